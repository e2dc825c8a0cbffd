/*
 * Launches the app from its launcher Intent and follows the splash screen. On the first launch the
 * splash goes to the guide, whose last page shows a button leading to the home screen; a later
 * launch skips the guide. When the server reports a newer version, the update dialog holds the
 * splash until it is dismissed. The newest version is set on the stub server before each launch
 * and restored afterwards.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarGuideActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarMainWelcome;
import com.pelratix.YCNetCarPassenger.utils.DownLoadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    private Activity launch() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The launcher Intent must point at the splash screen itself.
        Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(CallcarMainWelcome.class.getName(), i.getComponent().getClassName());
        return TestSupport.start(CallcarMainWelcome.class, i);
    }

    @Test
    public void splashRoutesToTheGuideOnceThenToTheMainScreen() {
        // Version 1 is reported, so no update dialog interrupts the splash.
        TestSupport.server().setNewestVersion(1, "1.0");
        Activity splash = launch();
        // The splash moves on only after its delay, so the clock is advanced by 2500 ms.
        TestSupport.idle(2500);
        Intent guide = TestSupport.nextStarted(splash);
        assertEquals(CallcarGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Activity pages = TestSupport.start(CallcarGuideActivity.class, guide);
        ((ViewPager) pages.findViewById(R.id.callcar_main_guide_vp)).setCurrentItem(3, true);
        View go = pages.findViewById(R.id.callcar_main_guide_btn);
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        assertEquals(CallcarMainActivity.class.getName(), TestSupport.nextStarted(pages).getComponent().getClassName());

        // A second launch in the same test goes straight to the home screen, so the guide is shown
        // only once.
        Activity again = launch();
        TestSupport.idle(2500);
        assertEquals(CallcarMainActivity.class.getName(), TestSupport.nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void aNewerVersionHoldsTheSplashOnItsDialog() {
        // Version 99 is newer, so the splash shows the update dialog.
        TestSupport.server().setNewestVersion(99, "9.9");
        try {
            Activity splash = launch();
            // The looper moves no faster than the clock here, so the reply can come before the animation ends.
            for (int i = 0; i < 300 && DownLoadUtils.getDialog() == null; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
            assertTrue(DownLoadUtils.getDialog() != null);
            TestSupport.idle(2500);
            // While the dialog is up, nothing is started even after the splash delay.
            assertNull(TestSupport.nextStarted(splash));
            DownLoadUtils.getDialog().dismiss();
            TestSupport.idle(500);
            // Dismissing the dialog lets the splash continue to the guide.
            assertEquals(CallcarGuideActivity.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
        } finally {
            // Restored in finally, so later tests see no newer version even if an assertion
            // failed.
            TestSupport.server().setNewestVersion(1, "1.0");
        }
    }
}
