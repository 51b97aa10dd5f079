/*
 * Splash screen shown before login that asks for runtime permissions, fetches share content and
 * then, three seconds later, opens the next screen. The activity passes itself to
 * MemberAppProvider as the listener, so every network reply comes back through the handleAction
 * callbacks, keyed by a tag string. The order of calls runs from sendRequest, optionally through
 * userRecodeLiveness, then to getShareContent. When getShareContent finishes, a timer starts, and
 * its task picks the novice guide, main or login screen from firstStart and the stored token.
 */
package com.evralio.demo.member.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evralio.core.util.PermissionUtil;
import com.evralio.core.util.PreferenceHelper;
import com.evralio.demo.member.R;
import com.evralio.memberpublic.activity.BaseMemberActivity;
import com.evralio.memberpublic.activity.MainActivity;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.MemberAppProvider;
import com.evralio.memberpublic.share.ShareContent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 用户登录前该界面的逻辑判断
 */

public class WellcomeActivity extends BaseMemberActivity {


    /**
     * Read from the "FIRSTSTART" preference, with true as the default when it is missing; while it
     * is true the timer opens the novice guide whatever the login state.
     */
    private boolean firstStart = true;
    private MemberAppProvider memberAppProvider = null;

    @Override
    protected int getLayoutId() {
        return R.layout.wellcome_activity;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // The activity is passed as both context and listener, so replies for every tag reach this
        // class's handleAction methods.
        memberAppProvider = new MemberAppProvider(this,this);

        //获取显示新手向导的标识
        firstStart = PreferenceHelper.getInstance(this).getBoolean("FIRSTSTART", true);
        // The request chain starts here only when the call returns true; otherwise it starts from
        // onRequestPermissionsResult once all four permissions are granted.
        if (PermissionUtil.requestPermission(this,
                new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_PHONE_STATE}, REQUEST_GET_CAMERA_PERMISSION)) {
            sendRequest();
        }




    }


    /**
     * The same code must be used in requestPermission and in onRequestPermissionsResult so the
     * result is routed to sendRequest.
     */
    private static final int REQUEST_GET_CAMERA_PERMISSION = 3;

    private void sendRequest() throws Exception{
        // A token that is empty or the literal text "null" counts as logged out, so the liveness
        // call is skipped and share content is fetched directly.
        if(UserInfo.getInstance()!=null&&!TextUtils.isEmpty(UserInfo.getInstance().getToken())&&!"null".equals(UserInfo.getInstance().getToken())){
            memberAppProvider.userRecodeLiveness("userRecodeLiveness");
        }else{
            memberAppProvider.getShareContent("getShareContent");
        }
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {

    }


    @Override
    public void handleActionSuccess(String tag, Object data) {
        try {
            // Only the share reply is parsed; getString throws on a missing key, and the exception
            // goes to exception(e), leaving ShareContent partly filled.
            if("getShareContent".equals(tag)){
                JSONObject share=new JSONObject(data.toString());
                ShareContent.getInstance().setShareTitle(share.getString("title"));
                ShareContent.getInstance().setShareImageUrl(share.getString("titleimg"));
                ShareContent.getInstance().setShareContent(share.getString("partcontent"));
                ShareContent.getInstance().setShareUrl(share.getString("url"));
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionError(String tag, Object data) {
        // Only a failed share request shows the network toast; a failed liveness request has no
        // message here.
        if("getShareContent".equals(tag)){
            showToast("请检查您手机网络连接是否正常。");
        }
    }

    @Override
    public void handleActionFinish(String tag, Object data) {
        super.handleActionFinish(tag, data);
        try {
            // Chains the requests: the end of liveness starts the share request, and the end of
            // share starts the timer, so navigation always waits for the share call.
            if("userRecodeLiveness".equals(tag)){
                memberAppProvider.getShareContent("getShareContent");
            }else if("getShareContent".equals(tag)){
                startTimerTask();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

//定时三秒执行跳转的方法
    private void startTimerTask() {
        // Timer runs this task on its own background thread, not the UI thread, 3000 ms after
        // scheduling.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (firstStart) {
                    Intent openPage = new Intent(WellcomeActivity.this, NoviceGuideActivity.class);
                    startActivity(openPage);
                } else if (!TextUtils.isEmpty(UserInfo.getInstance().getToken())&&!"null".equals(UserInfo.getInstance().getToken())){
                    Intent openMainPage = new Intent(WellcomeActivity.this, MainActivity.class);
                    startActivity(openMainPage);
                } else {
                    Intent loginPage = new Intent(WellcomeActivity.this, LoginActivity.class);
                    startActivity(loginPage);
                }
                // The splash activity is closed in every branch, once the next screen has been
                // started.
                finishActivity();
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 3000);
    }

    /**
     * 动态权限处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GET_CAMERA_PERMISSION:
                try {
                    // If any permission is denied, nothing is requested, so the timer never starts
                    // and the screen stays open.
                    boolean hasAllPermission = PermissionUtil.requestPermissionResult(
                            this, permissions, grantResults, REQUEST_GET_CAMERA_PERMISSION
                    );

                    if (hasAllPermission) {
                        sendRequest();
                    }
                } catch (Exception e) {
                    exception(e);
                }
                break;
        }
    }

}
