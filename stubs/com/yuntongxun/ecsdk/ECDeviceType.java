// Stand-in for the Yuntongxun ECSDK (IM/VoIP cloud service), which no registry serves: device kinds.
package com.yuntongxun.ecsdk;

public enum ECDeviceType { ANDROID_PHONE, ANDROID_PAD, IPHONE, IPAD, PC, WEB, UN_KNOW }
