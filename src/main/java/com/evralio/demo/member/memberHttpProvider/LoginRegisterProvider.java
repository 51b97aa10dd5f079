/*
 * HTTP provider for login and registration; login posts the caller's parameters and returns the
 * raw reply to the listener.
 */
package com.evralio.demo.member.memberHttpProvider;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.listener.DataParse;
import com.evralio.memberpublic.memberHttp.BaseMemberHttpProvider;

/**
 * 登录注册接口类
 */

public class LoginRegisterProvider extends BaseMemberHttpProvider{

    public LoginRegisterProvider(Context context, HttpActionListener actionHandle) {
        super(context, actionHandle);
    }


    /**
     * The parameter map is sent as given, and the URL is used without getNewUrl, unlike
     * AppDrugDeliveryProvider. The unparsed result string is delivered under httpTag, so the
     * listener must parse it itself.
     */
    public void login(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostNoAddParamsNoHead(httpTag,
                HttpMethodPublicConstants.getRequestUrlFromMap("USER_LOGIN_6"),
                params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }



}
