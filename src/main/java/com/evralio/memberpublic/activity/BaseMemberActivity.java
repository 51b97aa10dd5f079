/*
 * Turns failed request results into toast messages for member screens. For one server code, or
 * when the user is forced offline, it wipes local login state and opens the login screen.
 * handleActionError reads a code field from the failure payload's text. hasErrorRelogin clears the
 * PatientSetting preferences, user info and both databases, then starts LoginActivity, after an
 * ECDevice logout when that SDK is initialized. getLogParams builds the app, device and network
 * description that goes with an error text.
 */
package com.evralio.memberpublic.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.evralio.core.util.JsonUtils;
import com.evralio.database.chat.db.MemberChatDBManager;
import com.evralio.kangs.activity.BaseKangsActivity;
import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.db.MemberDBManager;
import com.yuntongxun.ecsdk.ECDevice;

public abstract class BaseMemberActivity extends BaseKangsActivity{
    /**
     * A null payload gets a generic toast, and failures of the commitLog request are dropped
     * without any message.
     */
    @Override
    public void handleActionError(String requestCode, Object object) {
        try{
            if (object == null){
                showToast("操作失败");
                return;
            }
            if("commitLog".equals(requestCode)) return;

          if (object!=null && !TextUtils.isEmpty(object.toString())){

              // The payload's string form is parsed for its code field; when no code can be read,
              // the raw text itself is shown as the toast.
              String code = JsonUtils.getFiledData(object.toString(), "code");

              if (TextUtils.isEmpty(code)) {
                  showToast(object.toString());
                  return;
              }
              // Known codes map to fixed messages, and 99007 and 99015 share one. 59001 shows
              // nothing and forces a re-login instead. Any other code shows the raw payload after
              // a failure prefix.
              if(code.equals("99007")){
                 showToast("账户不存在，请注册后再进行登录！");
              }else if(code.equals("69001")) {
                  showToast("版本滞后已无法使用，请手动下载最新版本！");
              }else if(code.equals("99015")) {
                  showToast("账户不存在，请注册后再进行登录！");
              }else if(code.equals("99008")){
                  showToast("你输入的密码有误，请重新输入");
              }else if(code.equals("99003")){
                  showToast("操作失败，手机号码被占用。");
              }else if(code.equals("59001")){
              hasErrorRelogin();
          }else{
                  showToast("操作失败:" + object.toString());
              }
          }else{
              showToast("操作失败。");
          }
        } catch (Exception e) {
            // Any exception during parsing or re-login still reports the raw payload; object
            // cannot be null here because that case returned earlier.
            showToast("操作失败：" + object.toString());
            exception(e);
        }
    }

    /**
     * 清除登录信息并跳转到登录页
     * */
    protected void hasErrorRelogin() throws Exception{
        // Local state is cleared before any navigation, so the login screen starts without the
        // previous user's preferences, user info or open databases.
        try {
            SharedPreferences settings = this.getSharedPreferences("PatientSetting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("is_first_login");
            editor.clear();
            editor.commit();
            UserInfo.getInstance().exit(BaseMemberApplication.getInstance());// 清除用户信息
            MemberChatDBManager.getInstance().releaseDb();// 释放数据库
            MemberDBManager.getInstance().releaseDb();

            // When the ECDevice SDK is initialized, navigation waits for its logout callback;
            // otherwise the login screen opens at once. The target class is looked up by name
            // under the running package, so each app built on this base needs an
            // activity.LoginActivity in its own package.
            if (ECDevice.isInitialized()) {
                ECDevice.logout(new ECDevice.OnLogoutListener() {
                    @Override
                    public void onLogout() {
                        try {
                            Intent intent = new Intent(BaseMemberActivity.this,Class. forName(getPackageName() + ".activity.LoginActivity"));
                            startActivity(intent);
                            finishActivity();
                        } catch (Exception e) {
                            exception(e);
                        }
                    }
                });
            }else{
                Intent intent = new Intent(this, Class.forName(getPackageName() + ".activity.LoginActivity"));
                startActivity(intent);
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * Logs out of ECDevice first, then runs the full re-login cleanup from the logout callback.
     */
    @Override
    protected void userDownLine() {
        try {
            ECDevice.logout(new ECDevice.OnLogoutListener() {
                @Override
                public void onLogout() {
                    try {
                        hasErrorRelogin();
                    } catch (Exception e) {
                        exception(e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds app version, device maker and model, OS version, network type and current user ID to
     * the given error text. A failed package lookup throws and is passed on to the caller.
     */
    protected ArrayMap<String,Object> getLogParams(String error) throws Exception{
        //获取程序版本信息
        PackageManager manager = getPackageManager();
        PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("appName", "doctor");
        params.put("appVersion", info.versionName);
        params.put("brand", Build.MANUFACTURER);
        params.put("deviceMode", Build.MODEL);
        params.put("os", "Android");
        params.put("osVersion", Build.VERSION.RELEASE);

        ConnectivityManager cwjManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        String networkType = "未知";
        // With no active network the type stays 未知; any active connection other than Wi-Fi is
        // reported as 移动数据.
        if (cwjManager != null && cwjManager.getActiveNetworkInfo() != null) {
            if (cwjManager.getActiveNetworkInfo().getType() == cwjManager.TYPE_WIFI) {
                networkType = "WIFI";
            } else {
                networkType ="移动数据";
            }
        }
        params.put("networkType", networkType);
        params.put("description", error);
        params.put("userID", UserInfo.getInstance().getUserID());
        return params;
    }
}
