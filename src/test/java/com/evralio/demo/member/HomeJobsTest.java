/*
 * Drives the member app's main screen and home page under Robolectric. Each job signs a fresh user
 * in through start, then taps views, feeds IM messages or server calls, and checks the toasts,
 * started intents, visible views and local database rows that result. The UserInfo and
 * PreferenceHelper singletons, the two database managers and the main looper are shared by all
 * jobs, so start resets them before every sign-in, and jobs that call the server before signing in
 * set the token first. Each job signs in with a phone number of its own, and call turns a
 * listener-based provider request into a string that can be asserted on.
 */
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

    /**
     * One password for every sign-in and for every token issued directly by the backend, so a user
     * created either way can be used by the other.
     */
    private static final String PW = "abc123";

    /** A fresh start for a user: no stored session or databases from before (a booking made first is kept), then sign in. */
    private static MainActivity start(String tel, boolean firstRun) throws Exception {
        // Written before signIn so the main screen reads it while it starts: true brings up the
        // first-run overlay of job17, false leaves it away.
        PreferenceHelper.getInstance(app()).putBoolean("FIRSTSTART", firstRun);
        // The session and both databases are dropped in this order so that nothing from the
        // previous user, neither token nor open database, is seen by the next sign-in.
        UserInfo.getInstance().exit(app());
        MemberDBManager.getInstance().releaseDb();
        MemberChatDBManager.getInstance().releaseDb();
        allowQuickClick();
        MainActivity main = signIn(tel, PW);
        // what the main screen starts by itself is not under test
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(app()).clearNextStartedActivities();
        return main;
    }

    /** Taps a view as a person does: after the app's 0.5 s guard against double taps has passed. */
    private static void tap(View v) throws Exception {
        allowQuickClick();
        v.performClick();
        // The condition is constant true, so this line can never fail; it is used for the pass
        // through waitFor itself before the caller goes on.
        waitFor("tap", 1000, () -> true);
    }

    /**
     * Looks the home page up among the attached fragments rather than by pager position, and fails
     * the job at once if it is not attached. The returned view is null if the fragment has not yet
     * created its view.
     */
    private static View home(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.evralio.memberpublic.fragment.HomePageFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no home page");
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the id is
     * not in the view.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A blood pressure reading kept locally, as the input screen stores it ("no" while not sent). */
    private static void localBp(String tel, String date, String time, String shrink, String diastole, String sent) {
        BloodPressureBean bp = new BloodPressureBean();
        bp.setUploading_tag(sent);
        bp.setTime_mode(1);
        bp.setMember_id(String.valueOf(UserInfo.getInstance().getMemberID()));
        bp.setInput_from("InputValue");
        bp.setDescription("");
        bp.setShrink_pressure(shrink);
        bp.setDiastole_pressure(diastole);
        bp.setHeart_rate("70");
        bp.setUser_account(tel);
        bp.setSelected_date(date);
        bp.setSelected_time(time);
        // Timestamp.valueOf only accepts "yyyy-mm-dd hh:mm:ss", so date and time must come in
        // those forms; the result is milliseconds in the default time zone, kept here as text,
        // while the glucose bean below takes the same value as a long.
        bp.setTimestamp(String.valueOf(java.sql.Timestamp.valueOf(date + " " + time).getTime()));
        bp.setIs_take_medicine("F");
        bp.setMedicine_name("");
        bp.setMedicine_dosage("");
        bp.setTake_medicine_time("");
        MemberDBManager.getInstance().saveOrUpdateBloodPressureBeanByMemberId(bp);
    }

    /**
     * Same as localBp but for a glucose reading; quantum is the meal-time code the home page turns
     * into a label, and sent is "yes" or "no" as the sync expects.
     */
    private static void localBg(String tel, String date, String time, String quantum, String value, String sent) {
        BloodGlucoseBean g = new BloodGlucoseBean();
        g.setInput_from("InputValue");
        g.setDescription("");
        g.setSelected_date(date);
        g.setSelected_time(time);
        g.setTime_quantum(quantum);
        g.setUploading_tag(sent);
        g.setUser_account(tel);
        g.setMember_id(String.valueOf(UserInfo.getInstance().getMemberID()));
        g.setTimestamp(java.sql.Timestamp.valueOf(date + " " + time).getTime());
        g.setBlood_glucose(value);
        MemberDBManager.getInstance().saveOrUpdateBloodGlucoseBean(g);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Checks only the view's own visibility, not its parents', unlike View.isShown used in a few
     * jobs; an id missing from the view throws NullPointerException.
     */
    private static boolean shown(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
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

            // An error after a success overwrites it, so the string always reflects the latest
            // answer.
            public void handleActionError(String tag, Object data) {
                out.set("error:" + data);
            }

            public void handleActionSuccess(String tag, Object data) {
                out.set("ok:" + data);
            }
        };
        // Checked exceptions from a provider must be wrapped by the caller, since a Function
        // cannot throw them; every job here wraps them in RuntimeException.
        request.apply(l);
        waitFor("reply", 10000, () -> out.get() != null);
        return out.get();
    }

    // ---------------------------------------------------------------- 17 main shell

    @Test
    public void job17TabsTitleOverlayAndBackTwice() throws Exception {
        // true: this user gets the first-run overlay, and showing it must clear the flag, as the
        // next lines check.
        MainActivity main = start("13911000017", true);
        assertEquals("康医生", text(main, R.id.tv_fragment_title));
        assertTrue(shown(main, R.id.rl_zhe_zhao_ceng));
        assertFalse(PreferenceHelper.getInstance(app()).getBoolean("FIRSTSTART", true));
        // the overlay steps through its four pictures, then goes
        int[] steps = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4};
        // Each of the four pictures must be showing before the tap that moves past it; after the
        // fourth tap the whole overlay is gone.
        for (int i = 0; i < 4; i++) {
            assertTrue(shown(main, steps[i]));
            tap(main.findViewById(R.id.rl_zhe_zhao_ceng));
        }
        assertFalse(shown(main, R.id.rl_zhe_zhao_ceng));

        android.support.v4.view.ViewPager pager = main.findViewById(R.id.main_viewpager);
        int[] tabs = {R.id.rl_bottom_cloud_doctor, R.id.rl_bottom_record, R.id.rl_bottom_my, R.id.rl_bottom_home_page};
        String[] titles = {"云医生", "百科", "个人中心", "康医生"};
        // Tabs are visited cloud doctor, record, my, then home, so the pager goes 1, 2, 3 and ends
        // back on 0 where it started.
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            tap(main.findViewById(tabs[i]));
            assertEquals(pages[i], pager.getCurrentItem());
            assertEquals(titles[i], text(main, R.id.tv_fragment_title));
            // the page takes the screen between the title and the bottom bar
            assertTrue(titles[i], pager.isShown() && pager.getHeight() > main.getWindow().getDecorView().getHeight() / 2);
        }

        // back once warns, back twice within a second leaves
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再次按下返回键退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second back press ends the process with System.exit(0). A security manager that
        // allows every permission but throws on exit turns that into a SecurityException carrying
        // the status, so the JVM running the tests survives and the status can be checked.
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
            // Reached only if no exit was attempted, which means the second press did not leave.
            throw new AssertionError("the second back press should leave the app");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // The previous manager, often null, is put back even on failure, so later jobs can
            // exit and set managers as before.
            System.setSecurityManager(before);
        }
        // The activity is finished before exit is attempted, since it is already finishing when
        // the exception has been caught.
        assertTrue(main.isFinishing());
    }

    @Test
    public void job17PersonalCentreWithoutTokenSendsToLogin() throws Exception {
        MainActivity main = start("13911000018", false);
        // The literal string "null" is set after the screen is built, so only the tap on the
        // personal centre sees a signed-out user; the screen must answer with a toast, open login
        // and finish itself.
        UserInfo.getInstance().setToken("null");
        tap(main.findViewById(R.id.rl_bottom_my));
        assertEquals("请先进行用户登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivityName(), nextStarted(2000).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * Gives the login screen's class name for comparing with a started intent's component.
     */
    private static String LoginActivityName() {
        return com.evralio.demo.member.activity.LoginActivity.class.getName();
    }

    // ---------------------------------------------------------------- 18 IM login

    @Test
    public void job18ImLoginFromKey1AndFailedLoginShowsNetworkBar() throws Exception {
        MainActivity first = start("13911000019", false);
        // The IM user id and app token from the first sign-in are kept, so that after they are
        // cleared the job can check that the same values come back.
        String userID = UserInfo.getInstance().getUserID();
        String appToken = UserInfo.getInstance().getAppToken();
        assertFalse(shown(first, R.id.tv_network_state));

        // the IM service refuses the login: the network-state bar shows
        com.yuntongxun.ecsdk.ECDevice.refuseNextLogin(-1);
        // Releasing the chat database makes each new MainActivity set it up again, so isInit below
        // reflects the login done by that activity.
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
        // The bar is expected to go once the IM connects, so this waits for it to be hidden rather
        // than checking once.
        waitFor("IM connected", 5000, () -> !shown(main, R.id.tv_network_state));
    }

    // ---------------------------------------------------------------- 19 constitution reminder

    @Test
    public void job19NoConstitutionTestShowsReminderLeadingToTheTest() throws Exception {
        MainActivity main = start("13911000020", false);
        // The dialog is added under this tag after the server answers that no constitution test
        // exists, so the job waits for the fragment and then, separately, for its view.
        waitFor("constitution dialog", 10000,
                () -> main.getSupportFragmentManager().findFragmentByTag("checkConstitutionDialog") != null);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("checkConstitutionDialog");
        waitFor("dialog view", 2000, () -> dialog.getView() != null);
        // Clicked directly instead of through tap because the dialog's button is checked only for
        // the activity it starts.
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
        // The reading goes as a JSON string under the key "bloodGlucose"; its fields use the
        // server's names, including the spelling "bloodBlucoseTime".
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

        start(tel, false);
        String memberID = String.valueOf(UserInfo.getInstance().getMemberID());
        // Signing in must fill the blood pressure drug table and download the one server reading;
        // exactly one row proves it was stored once.
        waitFor("drug table", 10000, () -> !MemberDBManager.getInstance().queryAllBloodPressureDrugBean().isEmpty());
        waitFor("server reading stored", 10000, () -> MemberDBManager.getInstance().queryBloodGlucoseBeanByMemberId(memberID).size() == 1);
        BloodGlucoseBean fromServer = MemberDBManager.getInstance().queryBloodGlucoseBeanByMemberId(memberID).get(0);
        assertEquals("6.1", fromServer.getBlood_glucose());
        // A reading that came from the server is marked "yes", so the next sync does not send it
        // back.
        assertEquals("yes", fromServer.getUploading_tag());

        // readings measured while offline are kept locally, marked "no"
        localBp(tel, "2024-03-02", "08:00:00", "135", "85", "no");
        localBg(tel, "2024-03-02", "12:30:00", "AL", "7.8", "no");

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
        // The server keeps the pressure 135/85 as hypertension 135 and difference 50, that is 135
        // − 85, with heart rate 70 from localBp; serverBp is printed if this fails.
        assertTrue(serverBp, serverBp.contains("\"hypertension\":\"135\"") && serverBp.contains("\"difference\":\"50\"")
                && serverBp.contains("\"heartRate\":\"70\""));
        String serverBg = call(l -> {
            try {
                new BloodPressureSugarFatProvider(app(), l).getBloodGlucoseFromServer("bg");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return null;
        });
        // Both glucose readings are on the server now: 7.8 sent from this phone and 6.1 stored at
        // the start.
        assertTrue(serverBg, serverBg.contains("\"bloodGlucose\":\"7.8\"") && serverBg.contains("\"bloodGlucose\":\"6.1\""));
        // Only one local pressure row: sending it did not add a second copy when the server's list
        // came back.
        assertEquals(1, MemberDBManager.getInstance().queryBloodPressureBeanByMemberId(memberID).size());
    }

    // ---------------------------------------------------------------- 21 home dashboard

    /** Books the doctor's slot on the first day from {@code from} it is free (the server keeps other tests' bookings). */
    static java.time.LocalDate book(String doctorID, java.time.LocalDate from, int slot) {
        // Tries up to sixty days from from, one call per day, and returns the first day the server
        // accepts; a refused day just moves on, and if every day is taken the job fails.
        for (java.time.LocalDate day = from; day.isBefore(from.plusDays(60)); day = day.plusDays(1)) {
            // The visit id packs day, doctor and slot into one number: epoch day 20000, doctor 103
            // and slot 0 give 20000000000 + 10300 + 0 = 20000010300. The parts only stay apart
            // while slot is below 100 and the doctor number below 10000.
            long visitID = day.toEpochDay() * 1000000L + Long.parseLong(doctorID) * 100 + slot;
            String reply = call(l -> {
                try {
                    new com.evralio.memberpublic.memberHttpProvider.HomeProvider(app(), l).singleOrderVisit("book", "" + visitID, false, "", "");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return null;
            });
            if (reply.startsWith("ok:")) {
                return day;
            }
        }
        throw new AssertionError("no free slot");
    }

    @Test
    public void job21BookedDoctorShownAndAvatarOpensTheDoctor() throws Exception {
        String tel = "13911000022";
        // The token is set before booking because book talks to the server before start has signed
        // anyone in.
        UserInfo.getInstance().setToken(backend.MemberBackend.issueTestToken(tel, PW));
        // Starting from tomorrow keeps the booked slot in the future, so the home page treats it
        // as an upcoming visit.
        java.time.LocalDate day = book("103", java.time.LocalDate.now().plusDays(1), 0);
        MainActivity main = start(tel, false);
        View home = home(main);
        waitFor("doctor shown", 10000, () -> shown(home, R.id.rl_doctor_detail_frame));
        assertEquals("王芳", text(home, R.id.tv_doctor_name));
        assertEquals("主治医师", text(home, R.id.tv_doctor_post));
        // The countdown line shows the booked day in ISO form, the same text LocalDate.toString
        // gives, with slot 0 shown below as 08:30.
        assertEquals(day.toString(), text(home, R.id.tv_count_down_top_text));
        assertEquals("08:30", text(home, R.id.tv_count_down_time));
        // While a doctor card is shown, the readings frame is hidden.
        assertFalse(shown(home, R.id.rl_xueya_xuetang_detail_frame));
        tap(home.findViewById(R.id.civ_doctor_head));
        Intent next = nextStarted(2000);
        assertEquals(com.evralio.memberpublic.activity.DoctorDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("103", next.getStringExtra("doctorID"));
    }

    @Test
    public void job21WithoutBookingPrivateDoctorElseNewestReadings() throws Exception {
        // no doctor: the newest local readings, and the avatar opens my details
        String tel = "13911000023";
        // Signed in first, because localBp and localBg read the member id from the session that
        // start sets up.
        start(tel, false);
        localBp(tel, "2024-03-01", "08:00:00", "120", "80", "yes");
        localBp(tel, "2024-03-05", "20:00:00", "140", "90", "yes");
        localBg(tel, "2024-03-04", "19:00:00", "AD", "8.2", "yes");
        // A new main screen is built so the home page reads the rows just stored.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = home(main);
        // Of the two pressures the one from the later day, 140/90, is shown, and the pulse
        // difference below is 140 − 90 = 50.
        waitFor("readings", 10000, () -> text(home, R.id.tv_xue_ya_data).equals("血压: 140/90"));
        assertEquals("2024-03-05", text(home, R.id.tv_xue_ya_date));
        assertEquals("脉压差: 50", text(home, R.id.tv_ya_cha_data));
        assertEquals("晚餐后: 8.2", text(home, R.id.tv_xue_tang_data));
        // With readings present the add-pressure button is hidden; job24 waits for it to show for
        // a user without any.
        assertFalse(shown(home, R.id.rl_add_xue_ya));
        assertFalse(shown(home, R.id.rl_doctor_detail_frame));
        assertTrue(home.findViewById(R.id.civ_doctor_head).isShown());
        tap(home.findViewById(R.id.civ_doctor_head));
        assertEquals(com.evralio.memberpublic.activity.MyDetailActivity.class.getName(), nextStarted(2000).getComponent().getClassName());

        // a private doctor bound by customer service is shown next time, without the appointment time
        backend.MemberBackend.bindPrivateDoctor(tel, "1");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home2 = home(again);
        waitFor("private doctor", 10000, () -> shown(home2, R.id.rl_doctor_detail_frame));
        assertEquals("张明", text(home2, R.id.tv_doctor_name));
        assertEquals("主任医师", text(home2, R.id.tv_doctor_post));
        // A private doctor has no visit, so the countdown time is hidden.
        assertFalse(shown(home2, R.id.tv_count_down_time));
        tap(home2.findViewById(R.id.civ_doctor_head));
        assertEquals("101", nextStarted(2000).getStringExtra("doctorID"));
    }

    // ---------------------------------------------------------------- 22 banner carousel

    @Test
    public void job22BannersTurnAndATapOpensTheArticle() throws Exception {
        MainActivity main = start("13911000024", false);
        android.support.v4.view.ViewPager pager = home(main).findViewById(R.id.ssv_everyday_recommend).findViewById(R.id.viewPager);
        // Waits until the adapter is set and both banner pages are laid out, so the child lookup
        // below can find the current page.
        waitFor("banners", 10000, () -> pager.getAdapter() != null && pager.getChildCount() == 2);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Moving the looper clock ten seconds ahead lets the carousel timer turn to the second
        // banner without waiting in real time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertEquals(1, pager.getCurrentItem());
        View onScreen = null;
        // ViewPager does not keep its children in item order, so the page on screen is found
        // through the package-private position field of each child's layout params, read by
        // reflection.
        java.lang.reflect.Field position = android.support.v4.view.ViewPager.LayoutParams.class.getDeclaredField("position");
        position.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (position.getInt(pager.getChildAt(i).getLayoutParams()) == pager.getCurrentItem()) {
                onScreen = pager.getChildAt(i);
            }
        }
        // If no child matched, onScreen is still null and tap fails with NullPointerException.
        tap(onScreen);
        Intent article = nextStarted(2000);
        assertEquals(com.evralio.memberpublic.activity.CyclopediaArticleActivity.class.getName(), article.getComponent().getClassName());
        // A banner opens the article with fromTag "slideShowView"; for that source the article
        // page shows the shop button and hides the collect icon.
        assertEquals("slideShowView", article.getStringExtra("fromTag"));
        assertEquals("如何正确测量血糖", article.getStringExtra("title"));
        assertEquals(402L, article.getLongExtra("objectID", 0));
        assertTrue(article.getStringExtra("url").endsWith("/pages/article/302.html"));
        android.app.Activity page = launch(article);
        assertTrue(shown(page, R.id.shopBtn));
        assertFalse(shown(page, R.id.iv_collect));
        // the timer goes on round: after the last banner comes the first
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertEquals(0, pager.getCurrentItem());
    }

    // ---------------------------------------------------------------- 23 contact the doctor

    private static android.support.v4.view.ViewPager cloudPages(MainActivity main) {
        return main.findViewById(R.id.vp_viewpager);
    }

    @Test
    public void job23ContactDoctorOpensMyDoctorsWithRecordsElseTheTeams() throws Exception {
        String tel = "13911000025";
        MainActivity main = start(tel, false);
        android.support.v4.view.ViewPager tabs = main.findViewById(R.id.main_viewpager);
        tap(home(main).findViewById(R.id.rl_lian_xi_yi_sheng));
        waitFor("cloud doctor tab", 10000, () -> tabs.getCurrentItem() == 1);
        // Without a booking the contact shortcut lands on the team page of the cloud doctor tab.
        assertEquals(2, cloudPages(main).getCurrentItem());
        assertEquals("云医生", text(main, R.id.tv_fragment_title));

        // with a booking the same shortcut opens 我的医生
        book("103", java.time.LocalDate.now().plusDays(2), 1);
        // Back to the home tab first, so the shortcut is tapped on the page the user would see.
        tap(main.findViewById(R.id.rl_bottom_home_page));
        tap(home(main).findViewById(R.id.rl_lian_xi_yi_sheng));
        waitFor("my doctors", 10000, () -> tabs.getCurrentItem() == 1 && cloudPages(main).getCurrentItem() == 0);
    }

    // ---------------------------------------------------------------- 24 home shortcuts

    @Test
    public void job24ShortcutsOpenMonitorsRecordAndDrugDelivery() throws Exception {
        MainActivity main = start("13911000026", false);
        View home = home(main);
        waitFor("readings frame", 10000, () -> shown(home, R.id.rl_add_xue_ya));
        // The analytics event count is read before the tap, so the check below is for exactly one
        // new event at index events, whatever earlier jobs recorded.
        int events = com.alibaba.sdk.android.man.MANServiceProvider.getService().getMANAnalytics().getDefaultTracker().getEvents().size();
        tap(home.findViewById(R.id.rl_add_xue_ya));
        assertEquals(com.evralio.memberpublic.activity.XueYaMonitorActivity.class.getName(), nextStarted(2000).getComponent().getClassName());
        java.util.List<java.util.Map<String, String>> sent = com.alibaba.sdk.android.man.MANServiceProvider.getService().getMANAnalytics().getDefaultTracker().getEvents();
        assertEquals(events + 1, sent.size());
        assertEquals("index_btn_click_bp", sent.get(events).get("event"));
        tap(home.findViewById(R.id.rl_xue_tang_guan_li));
        assertEquals(com.evralio.memberpublic.activity.XueTangMonitorActivity.class.getName(), nextStarted(2000).getComponent().getClassName());
        tap(home.findViewById(R.id.rl_dian_zi_bing_li));
        assertEquals(com.evralio.memberpublic.activity.ElectronHistoryActivity.class.getName(), nextStarted(2000).getComponent().getClassName());

        // drug delivery: its "预约医生" answer (RESULT_OK) opens 云医生 on 专医团队
        tap(home.findViewById(R.id.rl_xue_zhi_guan_li));
        Intent drugs = nextStarted(2000);
        assertEquals(com.evralio.demo.member.activity.DrugDeliveryListActivity.class.getName(), drugs.getComponent().getClassName());
        // Moving to another tab first means that landing on tab 1 can only come from handling the
        // result.
        tap(main.findViewById(R.id.rl_bottom_record));
        // The result is delivered as if the drug list had finished with RESULT_OK; the screen must
        // switch to the cloud doctor tab and its team page.
        shadowOf(main).receiveResult(drugs, android.app.Activity.RESULT_OK, new Intent());
        waitFor("team page", 2000, () -> ((android.support.v4.view.ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem() == 1);
        assertEquals(2, cloudPages(main).getCurrentItem());
    }

    @Test
    public void job24MeasuringNeedsALogin() throws Exception {
        start("13911000027", false);
        String token = UserInfo.getInstance().getToken();
        // Each shortcut gets a screen built with the real token, which is then replaced by "null"
        // so only the tap meets a signed-out user; the toast is reset between rounds so the second
        // round cannot pass on the first round's toast.
        for (int id : new int[]{R.id.rl_add_xue_ya, R.id.rl_xue_tang_guan_li}) {
            UserInfo.getInstance().setToken(token);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            UserInfo.getInstance().setToken("null");
            tap(home(main).findViewById(id));
            assertEquals("进行测量前请先进行登陆", ShadowToast.getTextOfLatestToast());
            assertEquals(LoginActivityName(), nextStarted(2000).getComponent().getClassName());
            assertTrue(main.isFinishing());
            ShadowToast.reset();
        }
    }

    // ---------------------------------------------------------------- 25 face-to-face consultation

    private static android.app.Activity enterCode(MainActivity main, String code) throws Exception {
        // Opens the face-to-face keypad and enters code digit by digit; an empty code taps
        // nothing.
        tap(main.findViewById(R.id.memberFaceTofaceDiagnosis));
        android.app.Activity keypad = launch(nextStarted(2000));
        int[] keys = {R.id.inputCode0, R.id.inputCode1, R.id.inputCode2, R.id.inputCode3, R.id.inputCode4,
                R.id.inputCode5, R.id.inputCode6, R.id.inputCode7, R.id.inputCode8, R.id.inputCode9};
        for (char c : code.toCharArray()) {
            // c - '0' turns a digit character into its key's index, '7' giving 7; any character
            // other than 0–9 falls outside the array and throws.
            tap(keypad.findViewById(keys[c - '0']));
        }
        return keypad;
    }

    @Test
    public void job25CodeFetchesTheDoctorAndConfirmingBooksIt() throws Exception {
        MainActivity main = start("13911000028", false);
        android.app.Activity keypad = enterCode(main, "1357");
        tap(keypad.findViewById(R.id.rightBtn));
        Intent pay = nextStarted(10000);
        assertEquals(com.evralio.memberpublic.activity.FaceToFacePayResultActivity.class.getName(), pay.getComponent().getClassName());
        // The code entered goes on to the result screen as an extra, and the keypad finishes once
        // the doctor has been fetched.
        assertEquals("1357", pay.getStringExtra("code"));
        assertTrue(keypad.isFinishing());
        android.app.Activity result = launch(pay);
        assertEquals("王芳", text(result, R.id.doctorName));
        assertEquals("主治医师", text(result, R.id.doctorTitle));
        // Doctor 103's consultation here is free, so the cost shows as text, and no text on the
        // screen may speak of a payment.
        assertEquals("免费", text(result, R.id.mCost));
        StringBuilder shownText = new StringBuilder();
        MonitorJobsTest.collectText(result.getWindow().getDecorView(), shownText);
        assertFalse(shownText.toString(), shownText.toString().contains("支付成功")); // nothing is paid here
        tap(result.findViewById(R.id.suerBtn));
        // Confirming books the visit and closes the result screen; the toast then confirms the
        // booking.
        waitFor("booked", 10000, result::isFinishing);
        assertEquals("操作成功。", ShadowToast.getTextOfLatestToast());
        // the code is used up now
        android.app.Activity again = enterCode(main, "1357");
        tap(again.findViewById(R.id.rightBtn));
        waitFor("toast", 10000, () -> "code不存在或过期。".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void job25KeypadRulesUnknownCodeAndPaidDoctor() throws Exception {
        MainActivity main = start("13911000029", false);
        android.app.Activity keypad = enterCode(main, "");
        tap(keypad.findViewById(R.id.rightBtn));
        // Confirming with no digits gives a toast at once, without a server call.
        assertEquals("请先输入数字。", ShadowToast.getTextOfLatestToast());
        // at most four digits; delete takes the last one back
        for (int id : new int[]{R.id.inputCode9, R.id.inputCode9, R.id.inputCode9, R.id.inputCode9, R.id.inputCode1}) {
            tap(keypad.findViewById(id));
        }
        assertEquals("9", text(keypad, R.id.codeTV4));
        tap(keypad.findViewById(R.id.inputCodeDelete));
        assertFalse(shown(keypad, R.id.codeTV4));
        tap(keypad.findViewById(R.id.inputCode8));
        tap(keypad.findViewById(R.id.rightBtn));
        waitFor("unknown code", 10000, () -> "code不存在或过期。".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown code starts nothing; the keypad only shows the toast.
        assertNull(shadowOf(app()).getNextStartedActivity());

        // a doctor with a fee: the fee shows and confirming closes without the free toast
        ShadowToast.reset();
        android.app.Activity paid = enterCode(main, "2468");
        tap(paid.findViewById(R.id.rightBtn));
        android.app.Activity result = launch(nextStarted(10000));
        assertEquals("张明", text(result, R.id.doctorName));
        // Doctor 101 has a fee, shown as the number 50.0 instead of the free text.
        assertEquals("50.0", text(result, R.id.mCost));
        tap(result.findViewById(R.id.suerBtn));
        waitFor("booked", 10000, result::isFinishing);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- 26 message sessions

    private static void message(String from, String text) {
        // The sender doubles as session id, so messages from one sender fall into one session; a
        // random message id keeps every message distinct.
        com.yuntongxun.ecsdk.ECMessage m = com.yuntongxun.ecsdk.ECMessage.createECMessage(com.yuntongxun.ecsdk.ECMessage.Type.TXT);
        m.setFrom(from);
        m.setSessionId(from);
        m.setTo(UserInfo.getInstance().getUserID());
        m.setMsgId(java.util.UUID.randomUUID().toString());
        m.setBody(new com.yuntongxun.ecsdk.im.ECTextMessageBody(text));
        assertTrue(com.yuntongxun.ecsdk.ECDevice.receiveMessage(m));
    }

    @Test
    public void job26BadgeCountsUnreadAndSessionsOpenTheChat() throws Exception {
        MainActivity main = start("13911000030", false);
        // Both the chat manager and the chat database must be ready before messages are fed, or
        // they would have nowhere to go.
        waitFor("IM login", 10000, () -> com.yuntongxun.ecsdk.ECDevice.getECChatManager() != null && MemberChatDBManager.getInstance().isInit());
        assertFalse(shown(main, R.id.tv_unread_message_count));
        message("doctor101", "您好，请按时服药。");
        message("doctor101", "明天复查血压。");
        message("1000", "欢迎使用。");
        // Three unread messages over two sessions give a badge of 3; the badge is hidden while
        // nothing is unread.
        waitFor("badge", 5000, () -> shown(main, R.id.tv_unread_message_count) && text(main, R.id.tv_unread_message_count).equals("3"));

        tap(main.findViewById(R.id.img_home_page_message));
        android.app.Activity list = launch(nextStarted(2000));
        android.widget.ListView rows = list.findViewById(R.id.mListView);
        // Two rows, one per sender; the doctor's name comes from a lookup after the row is drawn,
        // so the job waits until it appears.
        waitFor("doctor name", 10000, () -> rows.getChildCount() == 2 && names(rows).contains("张明"));
        assertTrue(names(rows).contains("康医生客服"));
        View doctorRow = rowNamed(rows, "张明");
        // The doctor's row counts its own two messages and shows the later one as its last
        // message.
        assertEquals("2", text(doctorRow, R.id.unread_message_count));
        assertEquals("明天复查血压。", text(doctorRow, R.id.last_msg_tv));
        assertEquals("主任医师", text(doctorRow, R.id.tv_doctor_position));
        tap(doctorRow.findViewById(R.id.mItemRoot));
        Intent chat = nextStarted(2000);
        assertEquals(com.evralio.kangs.activity.ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat gets the doctor id 101 while keeping the IM id doctor101; identity "0" marks a
        // doctor and the service session opens with "2".
        assertEquals("101", chat.getStringExtra("receiveUserId"));
        assertEquals("张明", chat.getStringExtra("receiveUserName"));
        assertEquals("doctor101", chat.getStringExtra("receiveIMId"));
        assertEquals("0", chat.getStringExtra("receiveIdentity"));
        tap(rowNamed(rows, "康医生客服").findViewById(R.id.mItemRoot));
        assertEquals("2", nextStarted(2000).getStringExtra("receiveIdentity"));
    }

    @Test
    public void job26SessionWhoseDoctorIsUnknownDoesNotCrashOnATap() throws Exception {
        MainActivity main = start("13911000031", false);
        waitFor("IM login", 10000, () -> com.yuntongxun.ecsdk.ECDevice.getECChatManager() != null && MemberChatDBManager.getInstance().isInit());
        // A hundred messages from a sender with no known doctor push the badge into its "..."
        // form, which the list row shows too.
        for (int i = 0; i < 100; i++) {
            message("doctor999", "第" + i + "条");
        }
        waitFor("badge", 10000, () -> text(main, R.id.tv_unread_message_count).equals("..."));
        tap(main.findViewById(R.id.img_home_page_message));
        android.app.Activity list = launch(nextStarted(2000));
        android.widget.ListView rows = list.findViewById(R.id.mListView);
        waitFor("row", 5000, () -> rows.getChildCount() == 1);
        // Gives the doctor lookup a pass before the row is read; the name stays empty because no
        // doctor is found.
        waitFor("lookup answered", 2000, () -> true);
        assertEquals("", text(rows.getChildAt(0), R.id.doctorName));
        assertEquals("...", text(rows.getChildAt(0), R.id.unread_message_count));
        tap(rows.getChildAt(0).findViewById(R.id.mItemRoot));
        // Tapping a row without a doctor starts nothing and must not throw.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * Reads only the rows the ListView has laid out, which here are all of them since there are at
     * most two.
     */
    private static List<String> names(android.widget.ListView rows) {
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(text(rows.getChildAt(i), R.id.doctorName));
        }
        return out;
    }

    /**
     * Finds a laid-out row by its doctor name text and fails the job if no row carries it.
     */
    private static View rowNamed(android.widget.ListView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), R.id.doctorName).equals(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
