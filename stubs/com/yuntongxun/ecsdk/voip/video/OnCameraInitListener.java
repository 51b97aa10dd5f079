// Stand-in for the Yuntongxun ECSDK (IM/VoIP cloud service), which no registry serves: camera-open result callback.
package com.yuntongxun.ecsdk.voip.video;

public interface OnCameraInitListener {
    void onCameraInit(boolean result);
}
