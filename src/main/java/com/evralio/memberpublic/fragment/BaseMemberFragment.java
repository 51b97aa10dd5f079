/*
 * Adds shared error handling and log-upload parameters on top of BaseFragment for the member
 * fragments. handleActionError turns a failed request's payload into a toast, ignores failures
 * tagged "commitLog", and for one code calls hasErrorRelogin instead. hasErrorRelogin clears
 * stored preferences, the user session and both database managers, logs out of ECDevice when it is
 * initialized, then opens the app's LoginActivity and finishes the current activity. getLogParams
 * builds the key/value map for a log upload from the package version, device build fields, the
 * active network type and the current user ID.
 */
package com.evralio.memberpublic.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.evralio.core.fragment.BaseFragment;
import com.evralio.core.util.JsonUtils;
import com.evralio.core.util.PreferenceHelper;
import com.evralio.database.chat.db.MemberChatDBManager;
import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.db.MemberDBManager;
import com.yuntongxun.ecsdk.ECDevice;

public abstract class BaseMemberFragment extends BaseFragment {

    /**
     * The order of the checks matters: null is tested first so the later toString calls have an
     * object, and a "commitLog" tag is dropped before any parsing, so a failed log upload never
     * shows a toast.
     */
    @Override
    public void handleActionError(String httpTag, Object object) {
        try {
            if(object == null){
                showToast("操作失败");
            }else if("commitLog".equals(httpTag)){
                // errors from uploading logs are not shown
            }else if(object != null && !TextUtils.isEmpty(object.toString())){
                // The payload text is read for its "code" value; when there is none, as with a
                // plain text error, the raw text is shown as it stands.
                String code = JsonUtils.getFiledData(object.toString(), "code");
                if(TextUtils.isEmpty(code)) {
                    showToast(object.toString());
                }else{
                    // A few known codes get a fixed message, and any other code shows the raw
                    // payload after a failure prefix.
                    if(code.equals("99007")){
                        showToast("账户不存在，请注册后再进行登录！");
                    }else if(code.equals("69001")){
                        showToast("版本滞后已无法使用，请手动下载最新版本！");
                    }else if(code.equals("99015")){
                        showToast("账户不存在，请注册后再进行登录！");
                    }else if(code.equals("99008")){
                        showToast("你输入的密码有误，请重新输入");
                    }else if(code.equals("99003")){
                        showToast("操作失败，手机号码被占用。");
                    }else if(code.equals("59001")){
                        // This code shows no toast; the session is torn down and the user is sent
                        // to the login screen.
                        hasErrorRelogin();
                    }else{
                        showToast("操作失败:" + object.toString());
                    }
                }
            }else{
                showToast("操作失败。");
            }
        }catch (Exception e){
            showToast("操作失败：" +object.toString());
            exception(e);
        }
    }

    /**
     * Local state is cleared in a fixed order (preferences, user session, chat database, member
     * database) before the login screen opens. The login class is looked up by name as the package
     * name plus ".activity.LoginActivity", so each app using this base class needs that class at
     * that path; otherwise Class.forName throws and the error goes to exception().
     */
    private void hasErrorRelogin() throws Exception{
        try{
            PreferenceHelper.getInstance(getActivity()).removeAll();
            UserInfo.getInstance().exit(BaseMemberApplication.getInstance());
            MemberChatDBManager.getInstance().releaseDb();
            MemberDBManager.getInstance().releaseDb();
            if (ECDevice.isInitialized()) {
                // When the SDK is initialized, navigation waits for the logout callback, so the
                // login screen opens only after logout finishes; otherwise it opens at once.
                ECDevice.logout(new ECDevice.OnLogoutListener() {
                    @Override
                    public void onLogout() {
                        try {
                            Intent intent = new Intent(getActivity(), Class.forName(getActivity().getPackageName()+".activity.LoginActivity"));
                            startActivity(intent);
                            finishActivity();
                        } catch (Exception e) {
                            exception(e);
                        }
                    }
                });
            }else{
                Intent intent = new Intent(getActivity(), Class.forName(getActivity().getPackageName()+".activity.LoginActivity"));
                startActivity(intent);
                finishActivity();
            }
        }catch(Exception e){
            exception(e);
        }

    }

    /**
     * Needs an attached activity; a failed package lookup throws to the caller rather than being
     * caught here.
     */
    protected ArrayMap<String, Object> getLogParams(String log) throws Exception {
        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("appName", "doctor");
        params.put("appVersion", info.versionName);
        params.put("brand", Build.MANUFACTURER);
        params.put("deviceMode", Build.MODEL);
        params.put("os", "Android");
        params.put("osVersion", Build.VERSION.RELEASE);
        ConnectivityManager connectivity = (ConnectivityManager) getActivity().getSystemService(Context
                .CONNECTIVITY_SERVICE);
        // The network type keeps the "unknown" label when there is no ConnectivityManager or no
        // active network; Wi-Fi gives "WIFI" and any other active type gets the mobile-data label.
        String cm = "未知";
        if (connectivity != null) {
            NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
            if (activeInfo != null) {
                if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    cm = "WIFI";
                } else {
                    cm = "移动数据";
                }
            }
        }
        params.put("networkType", cm);
        params.put("description", log);
        params.put("userID", UserInfo.getInstance().getUserID());
        return params;
    }
}
