// Stand-in for the Yuntongxun ECSDK (IM/VoIP cloud service), which no registry serves: a video render view (a plain view).
package com.yuntongxun.ecsdk.voip.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ECOpenGlView extends View {

    public enum RenderType { RENDER_REMOTE, RENDER_PREVIEW }

    public enum AspectMode { CROP }

    private RenderType glType;
    private AspectMode aspectMode;

    public ECOpenGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGlType(RenderType type) {
        glType = type;
    }

    public void setAspectMode(AspectMode mode) {
        aspectMode = mode;
    }
}
