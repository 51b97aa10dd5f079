// Stand-in for the Yuntongxun ECSDK (IM/VoIP cloud service), which no registry serves: VoIP call control.
package com.yuntongxun.ecsdk;

/**
 * 通话控制：对当前来电 acceptCall 报 ECCALL_ANSWERED，rejectCall/releaseCall 报 ECCALL_RELEASED
 * （一通电话只报一次）。事件在主线程交给 setOnVoIPCallListener 注册的监听。
 */
public class ECVoIPCallManager {

    public enum CallType { VOICE, VIDEO }

    public enum ECCallState {
        ECCALL_PROCEEDING, ECCALL_ALERTING, ECCALL_ANSWERED, ECCALL_FAILED, ECCALL_RELEASED, ECCALL_PAUSED, ECCALL_PAUSED_BY_REMOTE
    }

    public static class VoIPCall {
        public ECCallState callState;

        VoIPCall(ECCallState callState) {
            this.callState = callState;
        }
    }

    public interface OnVoIPListener {
        void onDtmfReceived(String callId, char dtmf);

        void onCallEvents(VoIPCall voipCall);

        void onMediaDestinationChanged(VoipMediaChangedInfo info);

        void onSwitchCallMediaTypeRequest(String callId, CallType callType);

        void onSwitchCallMediaTypeResponse(String callId, CallType callType);

        void onVideoRatioChanged(VideoRatio videoRatio);
    }

    private OnVoIPListener listener;
    private String activeCallId;

    ECVoIPCallManager() {
    }

    public void setOnVoIPCallListener(OnVoIPListener listener) {
        this.listener = listener;
    }

    public void acceptCall(String callId) {
        if (isActive(callId)) report(ECCallState.ECCALL_ANSWERED);
    }

    public void rejectCall(String callId, int reason) {
        releaseCall(callId);
    }

    public void releaseCall(String callId) {
        if (!isActive(callId)) return;
        activeCallId = null;
        report(ECCallState.ECCALL_RELEASED);
    }

    void incoming(String callId) {
        activeCallId = callId;
    }

    private boolean isActive(String callId) {
        return callId != null && callId.equals(activeCallId);
    }

    private void report(ECCallState state) {
        final OnVoIPListener l = listener;
        final VoIPCall call = new VoIPCall(state);
        if (l != null) ECDevice.post(() -> l.onCallEvents(call));
    }
}
