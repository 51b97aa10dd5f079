/*
 * Checks two start-up paths by seeding the state the splash reads (the FIRSTSTART flag and the
 * stored UserInfo), then waiting for the activity it starts and launching it. The first test also
 * taps through the guide; the second only checks that the main screen shows its bottom bar.
 */
package com.evralio.demo.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.evralio.demo.member.activity.LoginActivity;
import com.evralio.demo.member.activity.NoviceGuideActivity;
import com.evralio.demo.member.activity.WellcomeActivity;
import com.evralio.memberpublic.activity.MainActivity;
import com.evralio.memberpublic.bean.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: splash, then the guide on a first run and login after it; with a stored token, the main screen. */
public class StartTest extends AppTestSupport {

    @Test
    public void firstRunGoesThroughTheGuideToLogin() throws Exception {
        com.evralio.core.util.PreferenceHelper.getInstance(app()).putBoolean("FIRSTSTART", true);
        // Clearing the stored login keeps the splash off the token path, so the guide is the only
        // expected target.
        UserInfo.getInstance().exit(app());
        grantStartPermissions();
        Robolectric.buildActivity(WellcomeActivity.class).setup();
        Intent guide = nextStarted(15000);
        assertEquals(NoviceGuideActivity.class.getName(), guide.getComponent().getClassName());
        NoviceGuideActivity guideScreen = launch(guide);
        ViewPager pager = guideScreen.findViewById(R.id.mViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three pages asserted above; false jumps there without the
        // swipe animation.
        pager.setCurrentItem(2, false);
        waitFor("last guide page", 2000, () -> guideScreen.findViewById(R.id.tv_start_main) != null);
        guideScreen.findViewById(R.id.tv_start_main).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(2000).getComponent().getClassName());
        // The guide must close itself on the tap, not just start login.
        assertTrue(guideScreen.isFinishing());
    }

    @Test
    public void storedTokenLeadsToMain() throws Exception {
        com.evralio.core.util.PreferenceHelper.getInstance(app()).putBoolean("FIRSTSTART", false);
        UserInfo user = UserInfo.getInstance();
        // issueTestToken creates this account on first use and returns a fresh token, which commit
        // stores where the splash will read it.
        user.setToken(backend.MemberBackend.issueTestToken("13800000000", "abc123"));
        user.commit(app());
        grantStartPermissions();
        Robolectric.buildActivity(WellcomeActivity.class).setup();
        Intent main = nextStarted(15000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity mainScreen = launch(main);
        assertTrue(mainScreen.findViewById(R.id.rl_bottom_home_page).isShown());
    }
}
