/*
 * Callback for VoIP call events and video ratio changes, using the SDK's types.
 */
package com.evralio.kangscore.listener;

import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.VideoRatio;

public interface OnIMReceiveVoipListener {
	void onCallEvents(ECVoIPCallManager.VoIPCall voipCall);
	void onVideoRatioChanged(VideoRatio videoRatioChanged);
}
