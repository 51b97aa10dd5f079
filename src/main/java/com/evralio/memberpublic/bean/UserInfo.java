/*
 * Keeps the current user as one process-wide UserInfo and saves or loads it through FileHelper
 * under PublicConstants.USER_FILE_NAME. Each constructor call makes the new object the shared
 * instance, so getInstance, restData and exit all swap that static field. commit saves the shared
 * instance, not necessarily the object it is called on. isLogin treats an empty user ID as logged
 * out.
 */
package com.evralio.memberpublic.bean;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evralio.core.util.FileHelper;
import com.evralio.memberpublic.PublicConstants;

public class UserInfo extends UserBean {

    private static final long serialVersionUID = -33330961459432448L;
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built object.
     */
    public static volatile UserInfo userInfo = null;

    public UserInfo() {
        // Any new UserInfo, including the one exit makes, replaces the shared instance right away.
        userInfo = this;
    }

    /**
     * 恢复用户信息
     *
     * @param context
     * @return
     * @throws Exception
     */
    public UserInfo restData(Context context) throws Exception {
        // The literal string "null" is rejected too, not just an empty name.
        if (TextUtils.isEmpty(PublicConstants.USER_FILE_NAME) || "null".equals(PublicConstants.USER_FILE_NAME)) {
            throw new Exception("加载用户信息的文件名称不能为空。");
        }

        UserInfo userInfoTemp = FileHelper.getEntity(context, PublicConstants.USER_FILE_NAME);
        // A missing or unreadable entity leaves the current instance in place, and the shared
        // instance is returned rather than this.
        if (userInfoTemp != null) {
            userInfo = userInfoTemp;
        }
        return userInfo;
    }

    /**
     * 提交用户信息
     *
     * @param context
     * @throws Exception
     */
    public void commit(Context context) throws Exception {
        FileHelper.saveEntity(context, userInfo, PublicConstants.USER_FILE_NAME);
    }

    /**
     * 获得用户信息的单例。
     *
     * @return
     */
    public static UserInfo getInstance() {
        if (userInfo == null) {
            synchronized (UserInfo.class) {
                if (userInfo == null) {
                    userInfo = new UserInfo();
                }
            }
        }

        return userInfo;
    }

    /**
     * 退出，清理用户信息
     *
     * @param context
     * @throws Exception
     */
    public void exit(Context context) throws Exception {
        // The empty instance is saved over the file, so a later restData loads a user with no ID
        // and isLogin is false.
        userInfo = new UserInfo();
        commit(context);
    }

    /**
     * 判斷用戶是否已經登錄.
     *
     * @return true: 已登錄 false：未登錄
     */
    public boolean isLogin() {
        // Reads the user ID of the object it is called on, while the null check is on the shared
        // field.
        return userInfo != null && !TextUtils.isEmpty(getUserID());
    }

    /**
     * 判斷用戶是否已經登錄.
     *
     * @return true: 已登錄 false：未登錄
     */
    public boolean isLogin(Context context, Class clazz) {

        // If starting the activity fails, the exception is logged and the method returns false.
        try {
            if (!isLogin()) {
                // Only a logged-out user is sent to clazz, typically a login screen, and the
                // caller gets false.
                Intent intent = new Intent(context, clazz);
                context.startActivity(intent);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
