// Stand-in for the Yuntongxun ECSDK (IM/VoIP cloud service), which no registry serves: notification options (kept, not shown).
package com.yuntongxun.ecsdk;

public class ECNotifyOptions {
    private boolean newMsgNotify, silenceEnable, shake, sound;
    private int smallIcon;
    private int[] silenceTime;

    public void setNewMsgNotify(boolean enable) {
        newMsgNotify = enable;
    }

    public void setSmallIcon(int resId) {
        smallIcon = resId;
    }

    public void setSilenceEnable(boolean enable) {
        silenceEnable = enable;
    }

    public void setSilenceTime(int startHour, int startMinute, int endHour, int endMinute) {
        silenceTime = new int[]{startHour, startMinute, endHour, endMinute};
    }

    public void enableShake(boolean enable) {
        shake = enable;
    }

    public void enableSound(boolean enable) {
        sound = enable;
    }
}
