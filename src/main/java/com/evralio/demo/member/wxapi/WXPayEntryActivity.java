/*
 * Receives payment results from the WeChat SDK and turns them into the outcome of the inherited
 * pay result screen. onCreate creates the SDK api, stores it in the shared ShareContent instance
 * and hands it the launching intent, with this activity as the handler. onNewIntent passes later
 * intents through the same stored api. onResp records the error code, but only for pay responses:
 * it finishes on cancel, calls getData on success, and otherwise shows a message containing the
 * code.
 */
package com.evralio.demo.member.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.evralio.memberpublic.activity.PayResultActivity;
import com.evralio.memberpublic.share.ShareContent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends PayResultActivity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wechatPay = true;
        ShareContent.getInstance().setWxapi(WXAPIFactory.createWXAPI(this, ShareContent.getInstance().getWxAppId()));
        ShareContent.getInstance().getWxapi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return this one.
        setIntent(intent);
        ShareContent.getInstance().getWxapi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        wechatPay = true;
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            wechatPayResult = resp.errCode;
            if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                finishActivity();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                getData();
            } else {
                reSetMessage("微信支付失败，错误码为" + resp.errCode + "具体失败请联系微信或稍后支付。");
            }
        }
    }
}
