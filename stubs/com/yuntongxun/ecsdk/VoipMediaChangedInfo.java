// Stand-in for the Yuntongxun ECSDK (IM/VoIP cloud service), which no registry serves: media destination change (callback type only).
package com.yuntongxun.ecsdk;

public class VoipMediaChangedInfo {
}
