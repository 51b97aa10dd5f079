/*
 * Sets process-wide configuration at startup: request URLs, share parameters, public constants for
 * file names and customer service, and an activity lifecycle hook. The hook opens the member's
 * database as soon as a logged-in member ID can be found. Because the hook runs on every activity
 * creation, a member who logs in later gets a database on the next screen created.
 */
package com.evralio.demo.member;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.PublicConstants;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.db.MemberDBManager;
import com.evralio.memberpublic.share.ShareContent;

/**
 * 会员端 Application：初始化接口地址、分享参数、公共常量和会员数据库
 */
public class MemberApplication extends BaseMemberApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        HttpRequestManager.initHttpUrl();
        ShareContent.getInstance().init("wxd0e0m0o0m0e0m0", "1100000000", "1000000000",
                "http://www.memberapp.example", "email,direct_messages_read,direct_messages_write");
        PublicConstants.USER_FILE_NAME = "member_user_info";
        PublicConstants.SHARED_PREFERENCES = "member_shared_preferences";
        PublicConstants.CUSTOMER_SERVICE_IM_ID = "1000";
        PublicConstants.CUSTOMER_SERVICE_ICON = R.drawable.contact_customer_service_icon;
        PublicConstants.CHILD_CUSTOMER_SERVICE_CACHE_ROOT_PATH = "/demo";
        // Registered inside onCreate, before any activity exists, so the hook also sees the first
        // activity.
        registerActivityLifecycleCallbacks(new MemberDBInitCallbacks());
    }

    @Override
    public int getAppTag() {
        return 1;
    }

    /**
     * 会员数据库按会员 ID 建库；登录后（退出登录会释放数据库）每次创建页面时若未初始化则初始化
     */
    private class MemberDBInitCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The whole lookup is wrapped so that a failure while restoring the user or opening
            // the database never stops the activity from being created.
            try {
                UserInfo userInfo = UserInfo.getInstance();
                // A zero member ID means the in-memory user is not loaded, so it is restored from
                // storage. The object that restData returns replaces the one checked below.
                if (userInfo.getMemberID() == 0) {
                    userInfo = userInfo.restData(MemberApplication.this);
                }
                // If the ID is still zero after restoring, nobody is logged in and no database is
                // opened. Otherwise the member ID, as text, is passed to initDB.
                if (userInfo.getMemberID() != 0) {
                    MemberDBManager.getInstance().initDB(MemberApplication.this, String.valueOf(userInfo.getMemberID()));
                }
            } catch (Exception e) {
                // The error is only printed, and creation of the activity continues.
                e.printStackTrace();
            }
        }

        /**
         * The remaining lifecycle callbacks are required by the interface and do nothing.
         */
        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
