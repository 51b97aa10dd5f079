// Stand-in for the Yuntongxun ECSDK (IM/VoIP cloud service), which no registry serves: the account's state on another device.
package com.yuntongxun.ecsdk;

public class ECMultiDeviceState {
    private ECDeviceType deviceType = ECDeviceType.UN_KNOW;
    private boolean online;

    public ECDeviceType getDeviceType() {
        return deviceType;
    }

    public boolean isOnline() {
        return online;
    }
}
