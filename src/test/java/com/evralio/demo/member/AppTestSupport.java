/*
 * Gives app tests a shared base. A class-level hook starts the backend once and publishes its
 * address, a per-test hook resets the app's static singletons, and an after hook waits for pending
 * HTTP calls to drain. Tests then use signIn, which drives the login screen and opens the next
 * activity through nextStarted and launch. All of these rest on waitFor, which idles the main
 * looper by hand because work posted there runs only when the test idles it.
 */
package com.evralio.demo.member;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import backend.MemberBackend;

/**
 * Runs the app in Robolectric against the stand-in backend: the server starts on a free loopback port before the
 * app's HttpConstants load, and the helpers below drive the main looper while the app's own threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    @BeforeClass
    public static void startBackend() {
        // Port 0 lets the server take any free port. The returned address is stored before any app
        // class reads member.server.
        System.setProperty("member.server", MemberBackend.start(0));
    }

    /**
     * Each test starts from a signed-out user with fresh preferences, closed databases, a logged-out IM and no
     * listeners or open screens left by an earlier test: the app keeps these in statics that outlive the test.
     */
    @Before
    public void resetAppStatics() throws Exception {
        com.evralio.memberpublic.bean.UserInfo.getInstance().exit(app());
        // Nulling the field makes the next getInstance build a fresh helper, so the flag written
        // below lands in that new instance.
        ReflectionHelpers.setStaticField(com.evralio.core.util.PreferenceHelper.class, "instance", null);
        com.evralio.core.util.PreferenceHelper.getInstance(app()).putBoolean("FIRSTSTART", false);
        com.evralio.memberpublic.db.MemberDBManager.getInstance().releaseDb();
        com.evralio.database.chat.db.MemberChatDBManager.getInstance().releaseDb();
        // refuseNextLogin is set back to 0 so no value from an earlier test carries over.
        com.yuntongxun.ecsdk.ECDevice.logout(null);
        com.yuntongxun.ecsdk.ECDevice.refuseNextLogin(0);
        // The names given to setStaticField must match the declared fields exactly, or the call
        // fails.
        ReflectionHelpers.setStaticField(com.evralio.kangscore.listener.KangsListenerManager.class, "instence", null);
        ReflectionHelpers.setStaticField(com.evralio.core.util.ScreenManager.class, "instance", null);
        allowQuickClick();
        ReflectionHelpers.setStaticField(com.evralio.core.util.CoreUtil.class, "mToast", null);
    }

    /**
     * The app's requests answer on the main looper from OkHttp's threads: a test ends only once those it started
     * have answered and their answers have run, so none reaches the next test (an answer of 59001 to a screen of an
     * earlier test would clear the next test's user and preferences).
     */
    @After
    public void letRequestsFinish() {
        // The dispatcher of the shared client counts both queued and running calls.
        okhttp3.Dispatcher calls = com.evralio.core.OkHttpClientManager.getInstance().getHttpClient().dispatcher();
        waitFor("the app's requests to end", 30000, () -> {
            // While calls are still open there is nothing to drain yet, so the loop keeps waiting.
            if (calls.runningCallsCount() + calls.queuedCallsCount() > 0) {
                return false;
            }
            // Idling runs the answers the finished calls posted. The counts are then checked again
            // because those answers may start new requests.
            shadowOf(Looper.getMainLooper()).idle();
            return calls.runningCallsCount() + calls.queuedCallsCount() == 0;
        });
    }

    /** Clears the app's guard that drops a tap within 500 ms of the last one (CoreUtil.isFastClick), as a person's pause would. */
    protected static void allowQuickClick() {
        // With zero stored, the time since the last tap always exceeds 500 ms, whatever the clock
        // reads.
        ReflectionHelpers.setStaticField(com.evralio.core.util.CoreUtil.class, "lastClickTime", 0L);
    }

    /** A private field's value, read by reflection. */
    protected static Object field(Object target, Class<?> owner, String name) throws Exception {
        // getDeclaredField searches only owner and not its superclasses, so owner must be the
        // declaring class. For a static field, target may be null.
        java.lang.reflect.Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grantStartPermissions() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Signs a user in as a person does: the account is made on the stand-in server, then LoginActivity takes the
     * phone and password and the app stores the user it gets back. Returns the main screen it opens.
     */
    protected static com.evralio.memberpublic.activity.MainActivity signIn(String tel, String password) {
        // The account must exist on the backend before the login screen submits it.
        MemberBackend.issueTestToken(tel, password);
        grantStartPermissions();
        com.evralio.demo.member.activity.LoginActivity login =
                Robolectric.buildActivity(com.evralio.demo.member.activity.LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.et_input_account_number)).setText(tel);
        ((android.widget.EditText) login.findViewById(R.id.et_input_password)).setText(password);
        // The answer to the login arrives on an OkHttp thread and is posted to the main looper, so
        // nextStarted polls for up to 10 seconds.
        login.findViewById(R.id.rl_login_start).performClick();
        // If the app opens an activity other than MainActivity, the cast here fails.
        return launch(nextStarted(10000));
    }

    /** Idles the main looper until the condition holds; fails after the timeout. */
    protected static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        // The deadline uses wall-clock time because OkHttp's threads run in real time, not looper
        // time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // The looper is idled before each check, so the condition is tested at least once even
            // with a zero timeout.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The short sleep gives the background threads time to work without a busy spin.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected static Intent nextStarted(long timeoutMs) {
        // A one-element array lets the lambda hand back the intent, since captured locals must be
        // effectively final.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call yields a later start.
        waitFor("a started activity", timeoutMs, () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start and resume. The idle then runs work
            // posted during those steps.
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
