// Stand-in for the Yuntongxun ECSDK (IM/VoIP cloud service), which no registry serves: the receiver the service notifies.
package com.yuntongxun.ecsdk.booter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

/**
 * 服务的推送：附加项 "sdk_im_message" 按类型分给消息/群组通知/消息通知回调；带 callId 的是来电，交给 onCallArrived。
 */
public abstract class ECNotifyReceiver extends BroadcastReceiver {
    public static final String EXTRA_CALL_ID = "com.ccp.phone.callId";
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Parcelable p = intent.getParcelableExtra("sdk_im_message");
        if (p instanceof ECMessage) {
            onReceivedMessage(context, (ECMessage) p);
        } else if (p instanceof ECGroupNoticeMessage) {
            onReceiveGroupNoticeMessage(context, (ECGroupNoticeMessage) p);
        } else if (p instanceof ECMessageNotify) {
            onReceiveMessageNotify(context, (ECMessageNotify) p);
        } else if (intent.hasExtra(EXTRA_CALL_ID)) {
            onCallArrived(context, intent);
        }
    }

    public Context getContext() {
        return context;
    }

    public abstract void onReceivedMessage(Context context, ECMessage msg);

    public abstract void onCallArrived(Context context, Intent intent);

    public abstract void onReceiveMessageNotify(Context context, ECMessageNotify notify);

    public abstract void onReceiveGroupNoticeMessage(Context context, ECGroupNoticeMessage notice);

    public abstract void onNotificationClicked(Context context, int type, String content);

    public void onSoftVersion(Context context, String version, String content, boolean isForce) {
    }
}
