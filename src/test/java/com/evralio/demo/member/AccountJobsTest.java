/*
 * Drives the app's start-up, login, registration, password, phone-binding, personal-detail,
 * logout, share and customer-service screens under Robolectric. Each test creates activities
 * directly or launches the intents the app starts, then checks toasts, started screens, saved
 * preferences and UserInfo against what MemberBackend holds. Accounts are created with
 * issueTestToken and SMS codes are read back with lastSmsCode, so no test guesses server state.
 * The helpers imitate a user: tap calls allowQuickClick before each click, type sets EditText
 * text, pickDate turns NumberPicker wheels and fires their listener, and startedOf and waitToast
 * poll until asynchronous requests finish. openSettings keeps the settings request in a field so
 * results can later be routed back to MainActivity by hand.
 */
package com.evralio.demo.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evralio.core.util.PreferenceHelper;
import com.evralio.demo.member.activity.LoginActivity;
import com.evralio.demo.member.activity.NoviceGuideActivity;
import com.evralio.demo.member.activity.WellcomeActivity;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.activity.ChangePasswordActivity;
import com.evralio.memberpublic.activity.FindPasswordActivity;
import com.evralio.memberpublic.activity.GetVerificationCodeActivity;
import com.evralio.memberpublic.activity.InputUserDetailActivity;
import com.evralio.memberpublic.activity.MainActivity;
import com.evralio.memberpublic.activity.ModifyPhoneActivity;
import com.evralio.memberpublic.activity.MyDetailActivity;
import com.evralio.memberpublic.activity.RegisterActivity;
import com.evralio.memberpublic.activity.SettingActivity;
import com.evralio.memberpublic.activity.UserAgreementActivity;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.share.ShareContent;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.widget.ShareDialog;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import backend.MemberBackend;

/** Jobs 1–16: start-up and account, driven through the app's screens against the stand-in server. */
public class AccountJobsTest extends AppTestSupport {

    // ------------------------------------------------------------------ 1, 2: splash and guide

    @Test
    public void splashWithTokenStoresShareContentAndOpensMain() throws Exception {
        // Clearing title and URL first means the checks below pass only if the splash screen
        // fetched and stored them itself.
        ShareContent.getInstance().setShareTitle(null);
        ShareContent.getInstance().setShareUrl(null);
        // The token comes from a real server account, so both of the splash screen's requests
        // succeed.
        storeToken(MemberBackend.issueTestToken("13910000001", "abc123"));
        grantStartPermissions();
        Robolectric.buildActivity(WellcomeActivity.class).setup();
        // The long wait allows for the splash screen's server requests before it opens the next
        // screen.
        assertEquals(MainActivity.class.getName(), nextStarted(15000).getComponent().getClassName());
        assertEquals("健康会员", ShareContent.getInstance().getShareTitle());
        assertEquals("专业医生团队，随时为您的健康服务。", ShareContent.getInstance().getShareContent());
        assertTrue(ShareContent.getInstance().getShareUrl().endsWith("/pages/share.html"));
        assertTrue(ShareContent.getInstance().getShareImageUrl().endsWith("/images/share.png"));
    }

    @Test
    public void splashWhoseRequestsFailShowsTheNetworkToastAndStillMovesOn() throws Exception {
        storeToken("forgotten1token"); // the server refuses both requests for it
        grantStartPermissions();
        Robolectric.buildActivity(WellcomeActivity.class).setup();
        // Both requests fail, yet the splash screen shows the network toast and still goes on to
        // MainActivity instead of stalling.
        waitToast("请检查您手机网络连接是否正常。");
        assertEquals(MainActivity.class.getName(), nextStarted(15000).getComponent().getClassName());
    }

    @Test
    public void splashAsksForItsPermissionsAndGoesOnOnceTheyAreGranted() {
        WellcomeActivity splash = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
        // With no permissions granted, setup leaves a pending request; its code and names are
        // passed back unchanged below.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(4, asked.requestedPermissions.length);
        grantStartPermissions();
        // A new int array is all zeros, which equals PERMISSION_GRANTED for each of the four
        // permissions.
        int[] granted = new int[4];
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        // No token is stored in this test, so the screen after the splash is login.
        startedOf(LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void guideKeepsFirstStartOffAndLeadsToMainWhenLoggedIn() throws Exception {
        // Setting the flag to true first, and reading it with a default of true, means the check
        // only passes if the guide wrote false itself.
        PreferenceHelper.getInstance(app()).putBoolean("FIRSTSTART", true);
        storeToken(MemberBackend.issueTestToken("13910000002", "abc123"));
        NoviceGuideActivity guide = Robolectric.buildActivity(NoviceGuideActivity.class).setup().get();
        assertFalse(PreferenceHelper.getInstance(app()).getBoolean("FIRSTSTART", true));
        ((ViewPager) guide.findViewById(R.id.mViewPager)).setCurrentItem(2, false);
        waitFor("last guide page", 2000, () -> guide.findViewById(R.id.tv_start_main) != null);
        tap(guide.findViewById(R.id.tv_start_main));
        assertEquals(MainActivity.class.getName(), nextStarted(2000).getComponent().getClassName());
    }

    // ------------------------------------------------------------------ 3: login

    @Test
    public void loginStoresTheUserAndOpensMain() throws Exception {
        // issueTestToken registers the account with this password on the server; the returned
        // token is not used here.
        MemberBackend.issueTestToken("13910000003", "abc123");
        LoginActivity login = login("13910000003", "abc123");
        assertEquals(MainActivity.class.getName(), nextStarted(10000).getComponent().getClassName());
        // Running pending main-thread work first lets a second start of MainActivity show up in
        // the next check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity()); // one main screen, not two
        assertTrue(login.isFinishing());
        assertFalse(UserInfo.getInstance().getToken().isEmpty());
        assertEquals("13910000003", UserInfo.getInstance().getUserName());
        // The account name is also kept in the PatientSetting preferences, which later tests clear
        // or read.
        assertEquals("13910000003", login.getSharedPreferences("PatientSetting", 0).getString("ACCOUNT", ""));
    }

    @Test
    public void loginRefusesEmptyFieldsUnknownAccountsAndWrongPasswords() throws Exception {
        MemberBackend.issueTestToken("13910000004", "abc123");
        // Empty fields are checked on the device, so the toast is there at once; the server's
        // refusals below need waitToast.
        login("", "");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        login("13910000004", "");
        assertEquals("密码不能为空，由字母与数字组成，不包括特殊符号", ShadowToast.getTextOfLatestToast());
        login("13910009999", "abc123");
        waitToast("账户不存在，请注册后再进行登录！");
        login("13910000004", "wrong1");
        waitToast("你输入的密码有误，请重新输入");
        // None of the four refused attempts started any screen or left a token behind.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(UserInfo.getInstance().getToken() == null || UserInfo.getInstance().getToken().isEmpty());
    }

    // ------------------------------------------------------------------ 4, 5, 6: register

    @Test
    public void registerStepOneSendsACodeAndOpensStepTwo() throws Exception {
        // An empty invitation code is allowed in step one.
        Intent step2 = registerStepOne("13910000005", "abc123", "");
        assertEquals("已向您的手机发送验证码，请查收！", ShadowToast.getTextOfLatestToast());
        assertEquals("13910000005", step2.getStringExtra("tel"));
        assertEquals("abc123", step2.getStringExtra("password"));
        // A recorded code proves the server actually sent an SMS for this number.
        assertNotNull(MemberBackend.lastSmsCode("13910000005"));
    }

    @Test
    public void registerRefusesMismatchesBadInvitationsAndTakenAccountsButLetsTheOwnerIn() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The password mismatch is refused locally, before any request.
        fillRegister(reg, "13910000006", "abc123", "abc124", "");
        assertEquals("两次输入的密码必须一致", ShadowToast.getTextOfLatestToast());
        fillRegister(reg, "13910000006", "abc123", "abc123", "nobody");
        waitToast("您输入的邀请码有误，请重新输入！");
        // Registering this number first makes the next attempt, with another password, meet an
        // existing account.
        MemberBackend.issueTestToken("13910000016", "abc123");
        fillRegister(reg, "13910000016", "other1", "other1", "");
        waitToast("该账号已存在，可直接登录");
        assertNull(shadowOf(app()).getNextStartedActivity());
        // None of the refused attempts made the server send an SMS to the first number.
        assertNull(MemberBackend.lastSmsCode("13910000006"));
        // Same form again, this time with the existing account's real password.
        fillRegister(reg, "13910000016", "abc123", "abc123", ""); // an existing account's own password signs in
        startedOf(MainActivity.class);
        assertEquals("13910000016", UserInfo.getInstance().getTel());
        assertFalse(reg.getSharedPreferences("PatientSetting", 0).getString("TOKEN", "").isEmpty());
    }

    @Test
    public void userAgreementLoadsTheAgreementPage() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        tap(reg.findViewById(R.id.tv_agreement_detail));
        UserAgreementActivity page = launch(startedOf(UserAgreementActivity.class));
        WebView web = page.findViewById(R.id.wv_show_agreement);
        // The agreement page is loaded from a fixed address with JavaScript enabled.
        assertEquals("http://www.memberapp.example/app/User_Agreement/client.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void registerStepTwoCreatesTheAccountAndOpensMain() throws Exception {
        GetVerificationCodeActivity step2 = launch(registerStepOne("13910000007", "abc123", ""));
        // fillStepTwo picks 1980-01-01 and the first option of the gender dialog; the checks below
        // show what the server stored for them.
        fillStepTwo(step2, MemberBackend.lastSmsCode("13910000007"), "王小明");
        assertEquals(MainActivity.class.getName(), startedOf(MainActivity.class).getComponent().getClassName());
        assertEquals("王小明", UserInfo.getInstance().getRealName());
        assertEquals("F", UserInfo.getInstance().getSex());
        assertEquals("1980-01-01", UserInfo.getInstance().getBirthday());
        assertEquals("13910000007", UserInfo.getInstance().getTel());
        assertFalse(step2.getSharedPreferences("PatientSetting", 0).getString("TOKEN", "").isEmpty());
        MemberBackend.issueTestToken("13910000007", "abc123"); // the account exists with this password
    }

    @Test
    public void registerStepTwoShowsTheServersRefusalOfAWrongCode() throws Exception {
        GetVerificationCodeActivity step2 = launch(registerStepOne("13910000008", "abc123", ""));
        // Tapping confirm with fields missing shows one validation toast at a time: code, then
        // birthday, then gender, all refused locally.
        tap(step2.findViewById(R.id.rl_verification_phone_number));
        assertEquals("请输入获取到的验证码", ShadowToast.getTextOfLatestToast());
        type(step2, R.id.et_input_verification_code, "123456");
        type(step2, R.id.et_input_real_name, "王小明");
        tap(step2.findViewById(R.id.rl_verification_phone_number));
        assertEquals("请选择您的出生日期", ShadowToast.getTextOfLatestToast());
        tap(step2.findViewById(R.id.tv_selected_birthday));
        pickDate(step2, 1980, 1, 1);
        tap(step2.findViewById(R.id.rl_verification_phone_number));
        assertEquals("请选择您的性别", ShadowToast.getTextOfLatestToast());
        String code = MemberBackend.lastSmsCode("13910000008");
        // Only the first digit of the real code is changed, so the code keeps its length but is
        // wrong: 123456 becomes 223456, 456789 becomes 156789.
        fillStepTwo(step2, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1), "王小明");
        // String.valueOf turns a missing toast into "null", so polling never throws before the
        // server's error code arrives.
        waitFor("refusal", 5000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("99005"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("操作失败"));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(code, MemberBackend.lastSmsCode("13910000008")); // the code still stands

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61)); // the resend countdown
        // Once the countdown has run out, the label is back to its starting text and a resend tap
        // is accepted.
        assertEquals("获取验证码", text(step2, R.id.tv_count_down));
        tap(step2.findViewById(R.id.rl_send_verification_code));
        waitToast("已向您的手机发送验证码，请查收！");
        // The code from the resend is the newest one recorded for this number, and it completes
        // registration.
        type(step2, R.id.et_input_verification_code, MemberBackend.lastSmsCode("13910000008"));
        tap(step2.findViewById(R.id.rl_verification_phone_number));
        startedOf(MainActivity.class);
        assertEquals("13910000008", UserInfo.getInstance().getTel());
    }

    // ------------------------------------------------------------------ 7: forgotten password

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        MemberBackend.issueTestToken("13910000009", "abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgotten-password screen is reached from the login screen's link, and its started
        // intent is then launched by hand.
        tap(login.findViewById(R.id.tv_forget_password));
        FindPasswordActivity find = launch(startedOf(FindPasswordActivity.class));
        type(find, R.id.et_input_phone_number, "13910000009");
        tap(find.findViewById(R.id.tv_count_down));
        waitToast("已向您的手机发送验证码，请查收！");
        type(find, R.id.et_input_verify_code, MemberBackend.lastSmsCode("13910000009"));
        type(find, R.id.et_input_password, "new456");
        type(find, R.id.et_repetition_input_password, "new456");
        tap(find.findViewById(R.id.rl_find_password_confirm));
        waitToast("您的密码已更换成功");
        assertTrue(find.isFinishing());
        // After the change the old password is rejected and the new one logs in.
        login("13910000009", "abc123");
        waitToast("你输入的密码有误，请重新输入");
        login("13910000009", "new456");
        assertEquals(MainActivity.class.getName(), startedOf(MainActivity.class).getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordRefusesUnregisteredPhones() throws Exception {
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(find, R.id.et_input_phone_number, "13910009998");
        tap(find.findViewById(R.id.tv_count_down));
        waitToast("该号码尚未注册，请重新输入!");
        // No SMS is recorded for a number the server does not know.
        assertNull(MemberBackend.lastSmsCode("13910009998"));
    }

    // ------------------------------------------------------------------ 8, 9, 12, 13: settings

    @Test
    public void changePasswordRefusesAWrongOldOneThenChangesAndLogsOut() throws Exception {
        // enter clears the double-tap guard and signs in, returning the main screen.
        MainActivity main = enter("13910000010", "abc123");
        SettingActivity setting = openSettings(main);
        tap(setting.findViewById(R.id.rl_setting_activity_change_password));
        // The request intent is kept so the change screen's result can be delivered back to
        // settings.
        Intent request = startedOf(ChangePasswordActivity.class);
        ChangePasswordActivity change = launch(request);
        fillChangePassword(change, "wrong1", "new789");
        waitToast("您输入的旧密码不对。");
        fillChangePassword(change, "abc123", "new789");
        waitToast("退出成功");
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertTrue(change.isFinishing());
        // Results are delivered by hand: the change screen's RESULT_OK to settings, which answers
        // 1002, and then 1002 to main, which opens login.
        shadowOf(setting).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(1002, shadowOf(setting).getResultCode());
        shadowOf(main).receiveResult(settingsRequest, 1002, null);
        assertEquals(LoginActivity.class.getName(), startedOf(LoginActivity.class).getComponent().getClassName());
        MemberBackend.issueTestToken("13910000010", "new789"); // the server holds the new password
    }

    @Test
    public void changePasswordFormRefusesBadNewPasswords() throws Exception {
        enter("13910000021", "abc123");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // A password containing a symbol is refused locally, as is an empty one.
        fillChangePassword(change, "abc123", "new!23");
        assertEquals("密码由字母与数字组成，不包括特殊符号", ShadowToast.getTextOfLatestToast());
        fillChangePassword(change, "abc123", "");
        assertEquals("密码由字母与数字组成，不包括特殊符号", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_input_new_password, "new789");
        type(change, R.id.et_input_verify_new_password, "new790");
        // A mismatch between the two new fields is checked before the old-equals-new rule.
        tap(change.findViewById(R.id.tv_input_content_finish));
        assertEquals("密码两次输入内容必须一致", ShadowToast.getTextOfLatestToast());
        fillChangePassword(change, "abc123", "abc123");
        assertEquals("您输入的旧密码和新密码一致，无需修改。", ShadowToast.getTextOfLatestToast());
        MemberBackend.issueTestToken("13910000021", "abc123"); // nothing reached the server
    }

    @Test
    public void changeTheBoundPhoneRefusesATakenNumberAndAWrongPassword() throws Exception {
        // This account makes 13910000122 an already-registered number, so binding to it must fail.
        MemberBackend.issueTestToken("13910000122", "abc123");
        enter("13910000022", "abc123");
        ModifyPhoneActivity modify = Robolectric.buildActivity(ModifyPhoneActivity.class).setup().get();
        type(modify, R.id.phoneET, "13910000122");
        tap(modify.findViewById(R.id.verificationCodeBtn));
        waitToast("操作失败，手机号码被占用。");
        type(modify, R.id.phoneET, "13910000222");
        tap(modify.findViewById(R.id.verificationCodeBtn)); // the button is free again after the refusal
        waitFor("SMS code", 5000, () -> MemberBackend.lastSmsCode("13910000222") != null);
        type(modify, R.id.verificationCodeET, MemberBackend.lastSmsCode("13910000222"));
        // A wrong password here makes the commit fail, and the bound phone stays unchanged.
        type(modify, R.id.newPasswordET, "wrong1");
        type(modify, R.id.oldPhone, "13910000022");
        tap(modify.findViewById(R.id.commitBtn));
        waitToast("你输入的密码有误，请重新输入");
        assertEquals("13910000022", UserInfo.getInstance().getTel());
        MemberBackend.issueTestToken("13910000022", "abc123");
    }

    @Test
    public void changeTheBoundPhone() throws Exception {
        MainActivity main = enter("13910000011", "abc123");
        SettingActivity setting = openSettings(main);
        tap(setting.findViewById(R.id.modifyPhoneLayout));
        ModifyPhoneActivity modify = launch(startedOf(ModifyPhoneActivity.class));
        type(modify, R.id.phoneET, "13910000111");
        tap(modify.findViewById(R.id.verificationCodeBtn));
        // This toast appears at once, before the server has answered.
        assertEquals("验证码已发送至您手机,请注意查收。", ShadowToast.getTextOfLatestToast());
        waitFor("SMS code", 5000, () -> MemberBackend.lastSmsCode("13910000111") != null);
        type(modify, R.id.verificationCodeET, MemberBackend.lastSmsCode("13910000111"));
        type(modify, R.id.newPasswordET, "abc123");
        type(modify, R.id.oldPhone, "13910000011");
        tap(modify.findViewById(R.id.commitBtn));
        waitToast("操作成功。");
        // Both the user name and the phone follow the newly bound number.
        assertEquals("13910000111", UserInfo.getInstance().getUserName());
        assertEquals("13910000111", UserInfo.getInstance().getTel());
        MemberBackend.issueTestToken("13910000111", "abc123"); // the account now answers to the new phone
        // The old number no longer names any account.
        login("13910000011", "abc123");
        waitToast("账户不存在，请注册后再进行登录！");
    }

    @Test
    public void versionCheckShowsTheUpdateDialogOnlyForANewerServerVersion() throws Exception {
        MainActivity main = enter("13910000012", "abc123");
        SettingActivity setting = openSettings(main);
        TextView shown = setting.findViewById(R.id.tv_setting_activity_version_show);
        // Before any check, the label shows the app's own version.
        assertEquals("当前版本 1.0", shown.getText().toString());
        tap(setting.findViewById(R.id.rl_setting_activity_version_updating));
        waitFor("latest version", 5000, () -> shown.getText().toString().startsWith("当前为最新版本"));
        assertEquals("当前为最新版本 1.0", shown.getText().toString());
        // A serial one above the app's makes the server's version newer; the finally block
        // restores the original so other tests see the app as current.
        MemberBackend.publishVersion(HttpConstants.SERIAL + 1, "2.0", "修复若干问题");
        try {
            tap(setting.findViewById(R.id.rl_setting_activity_version_updating));
            waitFor("update dialog", 5000, () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tv_versions_update_text_one) != null);
            String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_versions_update_text_one)).getText().toString();
            assertTrue(text, text.endsWith("发布最新版 2.0 啦!\n修复若干问题"));
            Dialog shownInSettings = ShadowDialog.getLatestDialog();
            // A freshly started main screen runs the same check and shows its own dialog, which
            // differs from the one opened in settings.
            Robolectric.buildActivity(MainActivity.class).setup(); // Main checks on every start
            waitFor("update dialog in main", 5000, () -> ShadowDialog.getLatestDialog() != shownInSettings
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tv_versions_update_text_one) != null);
            assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_versions_update_text_one)).getText().toString()
                    .endsWith("发布最新版 2.0 啦!\n修复若干问题"));
            // A connected Wi-Fi network is reported before the update is confirmed.
            shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // Earlier started intents are cleared, so the next one comes from the dialog's confirm
            // button.
            shadowOf(app()).clearNextStartedActivities();
            ShadowDialog.getLatestDialog().findViewById(R.id.rl_ok_update).performClick();
            assertEquals("https", shadowOf(app()).getNextStartedActivity().getData().getScheme()); // the package comes over TLS
        } finally {
            MemberBackend.publishVersion(HttpConstants.SERIAL, "1.0", "首个版本");
        }
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() throws Exception {
        MainActivity main = enter("13910000013", "abc123");
        // Waiting until the messaging device is initialised lets the test show that logout shuts
        // it down again.
        waitFor("IM login", 5000, ECDevice::isInitialized);
        String token = UserInfo.getInstance().getToken();
        SettingActivity setting = openSettings(main);
        tap(setting.findViewById(R.id.btn_out_account));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出登录?", shadowOf(confirm).getMessage().toString());
        tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(LoginActivity.class.getName(), startedOf(LoginActivity.class).getComponent().getClassName());
        // Logout wipes every PatientSetting preference, the token and the chat database.
        assertTrue(setting.getSharedPreferences("PatientSetting", 0).getAll().isEmpty());
        assertTrue(UserInfo.getInstance().getToken() == null || UserInfo.getInstance().getToken().isEmpty());
        assertFalse(ECDevice.isInitialized());
        assertFalse(com.evralio.database.chat.db.MemberChatDBManager.getInstance().isInit());
        assertTrue(new String(httpGet(avatarUrl(token)), "UTF-8").contains("59001")); // the server forgot the token
    }

    // ------------------------------------------------------------------ 10, 11: personal details

    @Test
    public void personalDetailsAreSavedOnTheServerAndShownAgain() throws Exception {
        MainActivity main = enter("13910000014", "abc123");
        MyDetailActivity detail = openMyDetail(main);
        // Each text row goes through the one-field editor; gender and document type are chosen by
        // tapping a row in their dialogs, and the re-read values below show which ones.
        editField(detail, R.id.rl_my_detail_set_name, "李四");
        tap(detail.findViewById(R.id.rl_my_detail_set_gender));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rl_photograph));
        tap(detail.findViewById(R.id.rl_my_detail_set_papers_type));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rl_select_image));
        editField(detail, R.id.rl_my_detail_set_papers_number, "E12345678");
        tap(detail.findViewById(R.id.rl_my_detail_set_birthday));
        pickDate(detail, 1975, 6, 15);
        editField(detail, R.id.rl_my_detail_set_email, "li@example.com");
        editField(detail, R.id.rl_my_detail_set_allergic_history, "青霉素");
        editField(detail, R.id.rl_my_detail_set_operation_history, "阑尾切除");
        editField(detail, R.id.rl_my_detail_set_family_history, "高血压");
        tap(detail.findViewById(R.id.img_my_detail_finish));
        // Saving is asynchronous, so the test polls until the detail screen finishes.
        waitFor("saved", 5000, detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // Clearing the local session means every value checked below is read back from the server.
        UserInfo.getInstance().exit(app());
        MyDetailActivity again = openMyDetail(enter("13910000014", "abc123")); // what the server now holds
        assertEquals("李四", text(again, R.id.tv_my_detail_name));
        assertEquals("男", text(again, R.id.tv_my_detail_select_gender));
        assertEquals("护照", text(again, R.id.tv_my_detail_select_papers));
        assertEquals("E12345678", text(again, R.id.tv_my_detail_papers_number));
        assertEquals("1975-06-15", text(again, R.id.tv_my_detail_select_birthday));
        assertEquals("li@example.com", text(again, R.id.tv_my_detail_email));
        assertEquals("青霉素", text(again, R.id.tv_my_detail_allergic_history));
        assertEquals("阑尾切除", text(again, R.id.tv_my_detail_operation_history));
        assertEquals("高血压", text(again, R.id.tv_my_detail_family_history));
    }

    @Test
    public void personalDetailsRefuseLongIdNumbersAndBirthdaysFromToday() throws Exception {
        MyDetailActivity detail = openMyDetail(enter("13910000015", "abc123"));
        // Nineteen digits, one more than the allowed 18.
        editField(detail, R.id.rl_my_detail_set_papers_number, "1234567890123456789");
        assertEquals("身份证最多不能超过18位。", ShadowToast.getTextOfLatestToast());
        String before = text(detail, R.id.tv_my_detail_select_birthday);
        java.util.Calendar now = java.util.Calendar.getInstance();
        tap(detail.findViewById(R.id.rl_my_detail_set_birthday));
        // Calendar months are zero-based, so +1 gives the picker's one-based month; today's date
        // itself is refused.
        pickDate(detail, now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.DAY_OF_MONTH));
        assertEquals("出生日期不能大于等于今天。", ShadowToast.getTextOfLatestToast());
        assertEquals(before, text(detail, R.id.tv_my_detail_select_birthday));
        // Neither refused value reaches the screen.
        assertFalse(text(detail, R.id.tv_my_detail_papers_number).equals("1234567890123456789"));
    }

    @Test
    public void changeAvatarUploadsThePickedImage() throws Exception {
        MyDetailActivity detail = openMyDetail(enter("13910000017", "abc123"));
        tap(detail.findViewById(R.id.rl_my_detail_set_head));
        Intent pick = startedOf(com.evralio.kangs.activity.SelectImgCanPhotographActivity.class);
        // The image picker is asked for one image only.
        assertEquals(1, pick.getIntExtra("maxNum", 0));
        File image = new File(app().getCacheDir(), "avatar.png");
        // A 40 by 30 image with one red pixel, written as PNG in the app's cache directory.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, 0xff0000);
        javax.imageio.ImageIO.write(img, "png", image);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(image.getAbsolutePath());
        // The current avatar bytes are kept so the wait below can detect the upload.
        byte[] before = httpGet(avatarUrl(UserInfo.getInstance().getToken()));
        // The picker's result is delivered by hand, carrying the file path under the key
        // "resultDate".
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("resultDate", picked));
        waitFor("upload", 10000, () -> !java.util.Arrays.equals(before, httpGet(avatarUrl(UserInfo.getInstance().getToken()))));
        java.awt.image.BufferedImage served = javax.imageio.ImageIO.read(
                new java.io.ByteArrayInputStream(httpGet(avatarUrl(UserInfo.getInstance().getToken()))));
        assertNotNull(served);
        // Cross-multiplying checks the 4:3 aspect ratio without division; a served 80 by 60 image
        // gives 40 * 60 = 30 * 80 = 2400.
        assertEquals(40 * served.getHeight(), 30 * served.getWidth()); // the same picture, maybe scaled
    }

    // ------------------------------------------------------------------ 14: session check

    @Test
    public void aTokenTheServerNoLongerKnowsClearsTheSessionAndOpensLogin() throws Exception {
        // A token the server refuses, together with a stored account name, forces the session
        // check to fail.
        storeToken("forgotten0token");
        app().getSharedPreferences("PatientSetting", 0).edit().putString("ACCOUNT", "13910000018").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), startedOf(LoginActivity.class).getComponent().getClassName());
        assertTrue(UserInfo.getInstance().getToken() == null || UserInfo.getInstance().getToken().isEmpty());
        // The session check clears every PatientSetting preference, not just the token.
        assertTrue(app().getSharedPreferences("PatientSetting", 0).getAll().isEmpty());
    }

    @Test
    public void mainWithoutATokenAsksTheServerAndOpensLogin() {
        // No token is stored at all; the main screen still asks the server and then opens login.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), startedOf(LoginActivity.class).getComponent().getClassName());
    }

    // ------------------------------------------------------------------ 15, 16: share and customer service

    @Test
    public void recommendTheAppOffersTheShareSheetWithTheSplashsContent() throws Exception {
        // Going through the splash screen fills ShareContent before the main screen opens.
        storeToken(MemberBackend.issueTestToken("13910000019", "abc123"));
        grantStartPermissions();
        Robolectric.buildActivity(WellcomeActivity.class).setup();
        MainActivity main = launch(startedOf(MainActivity.class));
        tap(main.findViewById(R.id.iv_share_btn));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The share sheet is a fragment found by its tag once pending main-thread work has run.
        ShareDialog sheet = (ShareDialog) main.getSupportFragmentManager().findFragmentByTag("shareDialog");
        assertEquals("健康会员", sheet.getTitle());
        assertEquals("专业医生团队，随时为您的健康服务。", sheet.getDescription());
        assertEquals(ShareContent.getInstance().getShareUrl(), sheet.getUrl());
        assertEquals(ShareContent.getInstance().getShareImageUrl(), sheet.getThumbImageUrl().get(0));
        // All five share targets are visible.
        for (int id : new int[]{R.id.wechatBtn, R.id.wxcircleBtn, R.id.sinaBtn, R.id.qqBtn, R.id.qZonBtn}) {
            assertTrue(sheet.getView().findViewById(id).isShown());
        }
        // WeChat is not installed here, which the share paths below depend on.
        assertFalse(ShareContent.getInstance().getWxapi().isWXAppInstalled());
        tap(sheet.getView().findViewById(R.id.qqBtn));
        // The toast appears at once, and the sheet is gone after the next idle.
        assertEquals("正在启动分享...", ShadowToast.getTextOfLatestToast());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("shareDialog"));
        tap(main.findViewById(R.id.iv_share_btn));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The sheet is reopened, and the weibo target is chosen this time.
        tap(((ShareDialog) main.getSupportFragmentManager().findFragmentByTag("shareDialog")).getView().findViewById(R.id.sinaBtn));
        waitToast("分享失败:未安装微博客户端"); // after fetching the thumbnail from the share content's own address
    }

    @Test
    public void customerServiceOffersTheNumberAndDials() throws Exception {
        MainActivity main = enter("13910000020", "abc123");
        tap(myTab(main).findViewById(R.id.rl_my_service_call));
        View dialog = dialogView(main, "contactCustomerServiceDialog");
        // The dialog shows the service number.
        assertEquals("客服电话：4000000000", ((TextView) dialog.findViewById(R.id.widgets_service_phone)).getText().toString());
        tap(dialog.findViewById(R.id.widgets_service_call));
        Intent dial = nextStarted(2000);
        // Without CALL_PHONE the app opens the dialler with ACTION_DIAL; once it is granted, the
        // same tap calls directly with ACTION_CALL.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        shadowOf(app()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        // The my tab is already showing, so the row is tapped on the main screen directly.
        tap(main.findViewById(R.id.rl_my_service_call));
        tap(dialogView(main, "contactCustomerServiceDialog").findViewById(R.id.widgets_service_call));
        assertEquals(Intent.ACTION_CALL, nextStarted(2000).getAction());
    }

    // ------------------------------------------------------------------ helpers

    private Intent settingsRequest;

    /**
     * Puts the token on the shared UserInfo and commits it to app storage, as a logged-in session
     * leaves it.
     */
    private static void storeToken(String token) throws Exception {
        UserInfo.getInstance().setToken(token);
        UserInfo.getInstance().commit(app());
    }

    /**
     * Builds a new login screen on each call and returns it so the caller can check whether it
     * finished.
     */
    private static LoginActivity login(String tel, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_input_account_number, tel);
        type(login, R.id.et_input_password, password);
        tap(login.findViewById(R.id.rl_login_start));
        return login;
    }

    /**
     * Walks from login through the first register step and returns the intent for step two, which
     * carries the tel and password extras.
     */
    private static Intent registerStepOne(String tel, String password, String invite) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.tv_register_account));
        RegisterActivity reg = launch(startedOf(RegisterActivity.class));
        fillRegister(reg, tel, password, password, invite);
        return startedOf(GetVerificationCodeActivity.class);
    }

    /**
     * ShadowToast.reset before the tap keeps a toast from an earlier attempt from satisfying the
     * caller's check.
     */
    private static void fillRegister(RegisterActivity reg, String tel, String password, String confirm, String invite) {
        type(reg, R.id.et_input_phone_number, tel);
        type(reg, R.id.et_input_password, password);
        type(reg, R.id.et_confirm_input_password, confirm);
        type(reg, R.id.et_confirm_input_id, invite);
        ShadowToast.reset();
        tap(reg.findViewById(R.id.rl_register_start));
    }

    /**
     * Fills step two completely, with the birthday fixed at 1980-01-01 and the first gender
     * option, then confirms.
     */
    private static void fillStepTwo(GetVerificationCodeActivity step2, String code, String name) {
        type(step2, R.id.et_input_verification_code, code);
        type(step2, R.id.et_input_real_name, name);
        tap(step2.findViewById(R.id.tv_selected_birthday));
        pickDate(step2, 1980, 1, 1);
        tap(step2.findViewById(R.id.tv_selected_gender));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rl_select_image));
        tap(step2.findViewById(R.id.rl_verification_phone_number));
    }

    /**
     * The same new password goes into both new fields; the toast is reset so only this attempt's
     * toast counts.
     */
    private static void fillChangePassword(ChangePasswordActivity change, String old, String fresh) {
        type(change, R.id.et_input_old_password, old);
        type(change, R.id.et_input_new_password, fresh);
        type(change, R.id.et_input_verify_new_password, fresh);
        ShadowToast.reset();
        tap(change.findViewById(R.id.tv_input_content_finish));
    }

    /**
     * Switches to the my tab, waits until the settings row is shown, and returns the decor view so
     * callers can search the whole window.
     */
    private static View myTab(MainActivity main) {
        tap(main.findViewById(R.id.rl_bottom_my));
        waitFor("my tab", 5000, () -> main.findViewById(R.id.rl_my_setting) != null && main.findViewById(R.id.rl_my_setting).isShown());
        return main.getWindow().getDecorView();
    }

    /**
     * Stores the request in settingsRequest so a later result can be passed back to the main
     * screen.
     */
    private SettingActivity openSettings(MainActivity main) {
        tap(myTab(main).findViewById(R.id.rl_my_setting));
        settingsRequest = startedOf(SettingActivity.class);
        return launch(settingsRequest);
    }

    private static MyDetailActivity openMyDetail(MainActivity main) {
        tap(myTab(main).findViewById(R.id.civ_doctor_head));
        return launch(startedOf(MyDetailActivity.class));
    }

    /** Opens the one-field editor from a detail row, types the text and hands the result back. */
    private static void editField(MyDetailActivity detail, int row, String value) {
        tap(detail.findViewById(row));
        Intent request = startedOf(InputUserDetailActivity.class);
        InputUserDetailActivity input = launch(request);
        type(input, R.id.et_input_content, value);
        tap(input.findViewById(R.id.tv_input_content_finish));
        // Hands the editor's result code and intent back to the detail screen, as the system would
        // when the editor closes.
        shadowOf(detail).receiveResult(request, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    /** Turns the date picker's wheels as a person does, then confirms. */
    private static void pickDate(FragmentActivity activity, int year, int month, int day) {
        // Idling before makes the dialog fragment attached; idling after runs whatever the confirm
        // button posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View view = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SelectDatePickerDialog")).getView();
        turn(view.findViewById(R.id.mYear), year);
        turn(view.findViewById(R.id.mMonth), month);
        turn(view.findViewById(R.id.mDay), day);
        tap(view.findViewById(R.id.suerBtn));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * setValue does not notify the listener, so the private listener field is read by reflection
     * and called with the old and new values, as a user scroll would.
     */
    private static void turn(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        try {
            Field f = NumberPicker.class.getDeclaredField("mOnValueChangeListener");
            f.setAccessible(true);
            ((NumberPicker.OnValueChangeListener) f.get(picker)).onValueChange(picker, old, value);
        } catch (ReflectiveOperationException e) {
            // If the field is missing or unreadable, the test fails instead of silently skipping
            // the change.
            throw new AssertionError(e);
        }
    }

    /**
     * The dialog sits in the child manager of one of the activity's fragments; the first match
     * that has a view is returned.
     */
    private static View dialogView(FragmentActivity main, String tag) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            Fragment d = f.getChildFragmentManager().findFragmentByTag(tag);
            if (d != null && d.getView() != null) {
                return d.getView();
            }
        }
        throw new AssertionError("no dialog " + tag);
    }

    /** Waits for the app to start the named screen, passing over any others it starts meanwhile. */
    private static Intent startedOf(Class<?> screen) {
        final Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName(), 15000, () -> {
            Intent next;
            // Drains the queue of started intents; those for other screens are discarded, not kept
            // for later checks.
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A tap, at least the app's double-tap guard (CoreUtil, 500 ms) after the one before, as a person taps. */
    private static void tap(View view) {
        allowQuickClick();
        // performClick returns false when the view has no click listener, which fails the test.
        assertTrue(view.performClick());
    }

    private static MainActivity enter(String tel, String password) {
        allowQuickClick();
        return signIn(tel, password);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitToast(String text) {
        // Passes only on an exact match with the latest toast, within eight seconds.
        waitFor("toast " + text, 8000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String avatarUrl(String token) {
        // Builds the avatar download address from the app id, a time-based encrypted key and the
        // session token.
        return HttpMethodPublicConstants.getRequestUrlFromMap("DOWNLOAD_USER_HEAD_10") + "?A=" + HttpMethodPublicConstants.getAppId()
                + "&S=" + java.net.URLEncoder.encode(HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime()))
                + "&T=" + token;
    }

    private static byte[] httpGet(String url) {
        try {
            // HttpURLConnection throws on an error status when the body is read, so any failure
            // becomes an AssertionError.
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads the whole response body into memory.
                in.transferTo(out);
                return out.toByteArray();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
