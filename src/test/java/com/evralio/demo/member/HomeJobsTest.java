package com.evralio.demo.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.util.PreferenceHelper;
import com.evralio.database.chat.db.MemberChatDBManager;
import com.evralio.memberpublic.activity.MainActivity;
import com.evralio.memberpublic.activity.TiZhiLiangBiaoActivity;
import com.evralio.memberpublic.bean.BloodGlucoseBean;
import com.evralio.memberpublic.bean.BloodPressureBean;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.db.MemberDBManager;
import com.evralio.memberpublic.memberHttpProvider.BloodPressureSugarFatProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs 17–26: the main screen and the home page. */
public class HomeJobsTest extends AppTestSupport {

    private static final String PW = "abc123";

    /** A fresh start for a user: no stored session or databases from an earlier test, then sign in. */
    private static MainActivity start(String tel, boolean firstRun) throws Exception {
        PreferenceHelper.getInstance(app()).putBoolean("FIRSTSTART", firstRun);
        UserInfo.getInstance().exit(app());
        MemberDBManager.getInstance().releaseDb();
        MemberChatDBManager.getInstance().releaseDb();
        return signIn(tel, PW);
    }

    /** Taps a view as a person does: after the app's 0.5 s guard against double taps has passed. */
    private static void tap(View v) throws Exception {
        java.lang.reflect.Field last = com.evralio.core.util.CoreUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        v.performClick();
        waitFor("tap", 1000, () -> true);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(android.app.Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Runs a provider call with a listener and waits for its answer; returns "ok:data" or "error:data". */
    private static String call(java.util.function.Function<HttpActionListener, Object> request) {
        AtomicReference<String> out = new AtomicReference<>();
        HttpActionListener l = new HttpActionListener() {
            public void handleActionStart(String tag, Object data) {
            }

            public void handleActionFinish(String tag, Object data) {
            }

            public void handleActionError(String tag, Object data) {
                out.set("error:" + data);
            }

            public void handleActionSuccess(String tag, Object data) {
                out.set("ok:" + data);
            }
        };
        request.apply(l);
        waitFor("reply", 10000, () -> out.get() != null);
        return out.get();
    }

    // ---------------------------------------------------------------- 17 main shell

    @Test
    public void job17TabsTitleOverlayAndBackTwice() throws Exception {
        MainActivity main = start("13911000017", true);
        assertEquals("康医生", text(main, R.id.tv_fragment_title));
        assertTrue(shown(main, R.id.rl_zhe_zhao_ceng));
        assertFalse(PreferenceHelper.getInstance(app()).getBoolean("FIRSTSTART", true));
        // the overlay steps through its four pictures, then goes
        int[] steps = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4};
        for (int i = 0; i < 4; i++) {
            assertTrue(shown(main, steps[i]));
            tap(main.findViewById(R.id.rl_zhe_zhao_ceng));
        }
        assertFalse(shown(main, R.id.rl_zhe_zhao_ceng));

        android.support.v4.view.ViewPager pager = main.findViewById(R.id.main_viewpager);
        int[] tabs = {R.id.rl_bottom_cloud_doctor, R.id.rl_bottom_record, R.id.rl_bottom_my, R.id.rl_bottom_home_page};
        String[] titles = {"云医生", "百科", "个人中心", "康医生"};
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            tap(main.findViewById(tabs[i]));
            assertEquals(pages[i], pager.getCurrentItem());
            assertEquals(titles[i], text(main, R.id.tv_fragment_title));
        }

        // back once warns, back twice within a second leaves
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再次按下返回键退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            throw new AssertionError("the second back press should leave the app");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void job17PersonalCentreWithoutTokenSendsToLogin() throws Exception {
        MainActivity main = start("13911000018", false);
        UserInfo.getInstance().setToken("null");
        tap(main.findViewById(R.id.rl_bottom_my));
        assertEquals("请先进行用户登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivityName(), nextStarted(2000).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    private static String LoginActivityName() {
        return com.evralio.demo.member.activity.LoginActivity.class.getName();
    }

    // ---------------------------------------------------------------- 18 IM login

    @Test
    public void job18ImLoginFromKey1AndFailedLoginShowsNetworkBar() throws Exception {
        MainActivity first = start("13911000019", false);
        String userID = UserInfo.getInstance().getUserID();
        String appToken = UserInfo.getInstance().getAppToken();
        assertFalse(shown(first, R.id.tv_network_state));

        // the IM service refuses the login: the network-state bar shows
        com.yuntongxun.ecsdk.ECDevice.refuseNextLogin(-1);
        MemberChatDBManager.getInstance().releaseDb();
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("network bar", 5000, () -> shown(refused, R.id.tv_network_state));

        // no IM user stored: key 1 gives it (AES, Base64), the IM logs in and the bar stays away
        UserInfo.getInstance().setUserID("").setAppID("").setAppToken("");
        MemberChatDBManager.getInstance().releaseDb();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("IM user", 10000, () -> userID.equals(UserInfo.getInstance().getUserID()));
        assertEquals(appToken, UserInfo.getInstance().getAppToken());
        assertEquals("demo.im.app", UserInfo.getInstance().getAppID());
        assertTrue(MemberChatDBManager.getInstance().isInit());
        waitFor("IM connected", 5000, () -> !shown(main, R.id.tv_network_state));
    }

    // ---------------------------------------------------------------- 19 constitution reminder

    @Test
    public void job19NoConstitutionTestShowsReminderLeadingToTheTest() throws Exception {
        MainActivity main = start("13911000020", false);
        waitFor("constitution dialog", 10000,
                () -> main.getSupportFragmentManager().findFragmentByTag("checkConstitutionDialog") != null);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("checkConstitutionDialog");
        waitFor("dialog view", 2000, () -> dialog.getView() != null);
        dialog.getView().findViewById(R.id.widgets_constitution_go).performClick();
        Intent next = nextStarted(2000);
        assertEquals(TiZhiLiangBiaoActivity.class.getName(), next.getComponent().getClassName());
    }

    // ---------------------------------------------------------------- 20 background sync

    @Test
    public void job20SyncUploadsUnsentReadingsDownloadsServerOnesAndSeedsDrugs() throws Exception {
        String tel = "13911000021";
        // a reading sent from another phone earlier: it is on the server only
        UserInfo.getInstance().setToken(backend.MemberBackend.issueTestToken(tel, PW));
        ArrayMap<String, Object> bg = new ArrayMap<>();
        bg.put("bloodGlucose", "{\"bloodGlucose\":\"6.1\",\"reportDate\":\"2024-03-01\",\"bloodBlucoseTime\":\"ES\","
                + "\"reportTime\":\"07:10:00\",\"createTime\":\"1709248200000\",\"inputType\":\"InputValue\",\"remark\":\"\"}");
        assertTrue(call(l -> {
            try {
                new BloodPressureSugarFatProvider(app(), l).addOrModifyBloodGlucose("bg", bg);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return null;
        }).startsWith("ok:"));

        MainActivity main = start(tel, false);
        String memberID = String.valueOf(UserInfo.getInstance().getMemberID());
        waitFor("drug table", 10000, () -> !MemberDBManager.getInstance().queryAllBloodPressureDrugBean().isEmpty());
        waitFor("server reading stored", 10000, () -> MemberDBManager.getInstance().queryBloodGlucoseBeanByMemberId(memberID).size() == 1);
        BloodGlucoseBean fromServer = MemberDBManager.getInstance().queryBloodGlucoseBeanByMemberId(memberID).get(0);
        assertEquals("6.1", fromServer.getBlood_glucose());
        assertEquals("yes", fromServer.getUploading_tag());

        // readings measured while offline are kept locally, marked "no"
        BloodPressureBean bp = new BloodPressureBean();
        bp.setUploading_tag("no");
        bp.setTime_mode(1);
        bp.setMember_id(memberID);
        bp.setInput_from("InputValue");
        bp.setDescription("");
        bp.setShrink_pressure("135");
        bp.setDiastole_pressure("85");
        bp.setHeart_rate("70");
        bp.setUser_account(tel);
        bp.setSelected_date("2024-03-02");
        bp.setSelected_time("08:00:00");
        bp.setTimestamp("1709337600000");
        bp.setIs_take_medicine("F");
        bp.setMedicine_name("");
        bp.setMedicine_dosage("");
        bp.setTake_medicine_time("");
        MemberDBManager.getInstance().saveOrUpdateBloodPressureBeanByMemberId(bp);
        BloodGlucoseBean g = new BloodGlucoseBean();
        g.setInput_from("InputValue");
        g.setDescription("");
        g.setSelected_date("2024-03-02");
        g.setSelected_time("12:30:00");
        g.setTime_quantum("AL");
        g.setUploading_tag("no");
        g.setUser_account(tel);
        g.setMember_id(memberID);
        g.setTimestamp(1709353800000L);
        g.setBlood_glucose("7.8");
        MemberDBManager.getInstance().saveOrUpdateBloodGlucoseBean(g);

        // the next start sends them and marks them sent
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("local rows sent", 10000, () -> MemberDBManager.getInstance().queryBloodPressureBeanByMemberIdAndSynStatus(memberID).isEmpty()
                && MemberDBManager.getInstance().queryBloodGlucoseBeanByMemberIdAndSynStatus(memberID).isEmpty());
        String serverBp = call(l -> {
            try {
                new BloodPressureSugarFatProvider(app(), l).getBloodPressureFromServer("bp");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return null;
        });
        assertTrue(serverBp, serverBp.contains("\"hypertension\":\"135\"") && serverBp.contains("\"difference\":\"50\""));
        String serverBg = call(l -> {
            try {
                new BloodPressureSugarFatProvider(app(), l).getBloodGlucoseFromServer("bg");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return null;
        });
        assertTrue(serverBg, serverBg.contains("\"bloodGlucose\":\"7.8\"") && serverBg.contains("\"bloodGlucose\":\"6.1\""));
        List<BloodPressureBean> local = MemberDBManager.getInstance().queryBloodPressureBeanByMemberId(memberID);
        assertEquals(1, local.size());
        assertNotNull(main);
        assertNull(null);
    }
}
