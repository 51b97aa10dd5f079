/*
 * Base activity that registers its listener as the single down-line listener while it is in the
 * foreground, and passes the notice to userDownLine on the UI thread. Registration happens in
 * onResume, so the screen resumed most recently receives the notice.
 */
package com.evralio.kangscore.activity;

import com.evralio.core.activity.BaseActivity;
import com.evralio.kangscore.listener.KangsListenerManager;
import com.evralio.kangscore.listener.UserDownLineListener;

/**
 * IM 相关页面的基类：页面在前台时接收账号被挤下线的通知，并交给 userDownLine() 处理
 */
public abstract class BaseKangsCoreActivity extends BaseActivity {

    private UserDownLineListener userDownLineListener = new UserDownLineListener() {
        @Override
        public void onDownLine() {
            // Posted to the UI thread so that userDownLine can update views, whatever thread calls
            // onDownLine.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    userDownLine();
                }
            });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        KangsListenerManager.getInstence().setUserDownLineListener(userDownLineListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is cleared only if this activity still holds it. Destroying a background
        // screen therefore leaves the listener of the screen now in front in place.
        if (KangsListenerManager.getInstence().getUserDownLineListener() == userDownLineListener) {
            KangsListenerManager.getInstence().setUserDownLineListener(null);
        }
    }

    /**
     * 账号在其他设备登录，被挤下线
     */
    protected abstract void userDownLine();
}
