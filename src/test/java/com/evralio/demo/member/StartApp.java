/*
 * Runs the launcher activity under Robolectric and follows each activity the app starts by itself,
 * saving a numbered PNG of every screen before moving on. Native graphics mode lets the decor view
 * draw real pixels into the bitmap. The only simulated input is the tap on the guide's last page;
 * every other screen has to start the next one on its own.
 */
package com.evralio.demo.member;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app from its launcher in Robolectric against the stand-in backend, lets it
 * run its own course, and writes a PNG of each screen shown to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

    @Test
    public void run() throws Exception {
        com.evralio.core.util.PreferenceHelper.getInstance(app()).removeAll(); // a fresh install: the guide shows first
        grantStartPermissions();
        // setup() carries the splash through create, start, resume and visible, so it is laid out
        // and begins its own course straight away.
        Activity screen = Robolectric.buildActivity(com.evralio.demo.member.activity.WellcomeActivity.class).setup().get();
        for (int i = 1; screen != null; i++) {
            save(screen, i);
            if (screen instanceof com.evralio.demo.member.activity.NoviceGuideActivity) {
                // a person swipes to the guide's last page and taps its button
                final Activity guide = screen;
                ((android.support.v4.view.ViewPager) guide.findViewById(R.id.mViewPager)).setCurrentItem(2, false);
                waitFor("the guide's last page", 2000, () -> guide.findViewById(R.id.tv_start_main) != null);
                guide.findViewById(R.id.tv_start_main).performClick();
            }
            Intent next;
            try {
                // An AssertionError here is read as the end of the course: the current screen
                // started nothing further within the wait.
                next = nextStarted(6000);
            } catch (AssertionError noMore) {
                return;
            }
            screen = launch(next);
        }
    }

    private static void save(Activity screen, int i) throws Exception {
        View decor = screen.getWindow().getDecorView();
        // Bitmap.createBitmap throws for a width or height of 0, so a decor view that has not been
        // laid out still gets a 1×1 bitmap instead of failing the run.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The counter keeps the files in visiting order; for example, the first screen becomes
        // 1-WellcomeActivity.png.
        File file = new File(dir, i + "-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
