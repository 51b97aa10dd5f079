// Stand-in for the Yuntongxun ECSDK (IM/VoIP cloud service), which no registry serves: the local camera view (a plain view).
package com.yuntongxun.ecsdk.voip.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

/**
 * 本地摄像头视图：onResume 时报告摄像头能否打开（应用有无 CAMERA 权限）。
 */
public class ECCaptureView extends View {
    private OnCameraInitListener listener;
    private boolean frontCamera = true;

    public ECCaptureView(Context context) {
        super(context);
    }

    public void setOnCameraInitListener(OnCameraInitListener listener) {
        this.listener = listener;
    }

    public void onResume() {
        if (listener != null) {
            listener.onCameraInit(getContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        }
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }
}
