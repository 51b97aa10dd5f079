// Stand-in for the Yuntongxun ECSDK (IM/VoIP cloud service), which no registry serves: login parameters.
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

public class ECInitParams {

    public enum LoginMode { AUTO, FORCE_LOGIN }

    public enum LoginAuthType { NORMAL_AUTH }

    private String appKey, userid, token;
    private LoginMode mode;
    private LoginAuthType authType;

    public static ECInitParams createParams() {
        return new ECInitParams();
    }

    public void reset() {
        appKey = userid = token = null;
        mode = null;
        authType = null;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMode(LoginMode mode) {
        this.mode = mode;
    }

    public void setAuthType(LoginAuthType authType) {
        this.authType = authType;
    }

    /** appKey、userid、token 都不为空才可登录 */
    public boolean validate() {
        return !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(userid) && !TextUtils.isEmpty(token);
    }
}
