// Stand-in for the Yuntongxun ECSDK (IM/VoIP cloud service), which no registry serves: an error report.
package com.yuntongxun.ecsdk;

public class ECError {
    public int errorCode;

    ECError(int errorCode) {
        this.errorCode = errorCode;
    }
}
