/*
 * Opens the side menu from the home screen's login button and walks through each row, the profile
 * photo and the message button, checking the screen each one starts. The menu is a PopupWindow
 * read back from the application. Each started Intent is then turned into a real activity by
 * opens, which checks that the screen does not finish itself at once. One row is not open yet, so
 * it only shows a toast.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SideMenuJobTest {

    @Test
    public void theMenuShowsTheProfileAndOpensEachScreen() throws Exception {
        String avatar = "http://files.rideapp.example:8887/files/13808000501.jpg";
        // loggedIn returns the stored passenger; setting its avatar before the start makes the
        // menu pass it on as photoUrl.
        TestSupport.loggedIn("13808000501").imgAvator = avatar;
        Context app = RuntimeEnvironment.getApplication();
        CallcarMainActivity home = TestSupport.start(CallcarMainActivity.class, new Intent(app, CallcarMainActivity.class));
        TestSupport.idle(500);
        // Drops the intents started during start-up, so nextStarted below sees only what the menu
        // starts.
        shadowOf(home).clearNextStartedActivities();
        // The array index is the menu row; null marks the row that shows the not-open toast and
        // starts nothing.
        String[] screens = {"controller.callcar.activity.AllJourneyActivity", "controller.moneypackage.activity.MoneyPackageActivity",
                null, "controller.assist.activity.AssistActivity", "controller.setting.activity.SettingActivity"};
        for (int i = 0; i < screens.length; i++) {
            // The menu is opened afresh for each row.
            PopupWindow menu = open(home);
            if (i == 0) {
                TextView name = menu.getContentView().findViewById(R.id.sliding_number_tv);
                // The phone is shown with its middle four digits masked; it is checked only in the
                // first round, once the profile has loaded.
                assertTrue(TestSupport.await(() -> "138****0501".equals(name.getText().toString())));
            }
            ListView list = menu.getContentView().findViewById(R.id.person_center_lv);
            // Passes row i's own view, with i as both position and id, as a tap on that row would.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            Intent next = TestSupport.nextStarted(home);
            if (screens[i] == null) {
                assertEquals("此功能暂未开放，敬请期待！", ShadowToast.getTextOfLatestToast());
                assertEquals(null, next);
                continue;
            }
            assertEquals("com.pelratix.YCNetCarPassenger." + screens[i], next.getComponent().getClassName());
            opens(next);
        }
        PopupWindow menu = open(home);
        menu.getContentView().findViewById(R.id.persion_photo_iv).performClick();
        // The photo starts the profile screen for a result, with request code 22.
        ShadowActivity.IntentForResult profile = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(22, profile.requestCode);
        assertEquals("com.pelratix.YCNetCarPassenger.controller.personcentre.activity.PersionMessageActivity",
                profile.intent.getComponent().getClassName());
        assertEquals(avatar, profile.intent.getStringExtra("photoUrl"));
        opens(profile.intent);

        home.findViewById(R.id.callcar_main_msg).performClick();
        Intent notices = TestSupport.nextStarted(home);
        assertEquals("com.pelratix.YCNetCarPassenger.controller.personcentre.activity.MoreNoticeActivity",
                notices.getComponent().getClassName());
        opens(notices);
    }

    private static PopupWindow open(CallcarMainActivity home) {
        home.findViewById(R.id.callcar_main_login).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu;
    }

    private static void opens(Intent intent) throws Exception {
        // Loads the screen's class by the name in the Intent and runs it through setup with that
        // Intent, so an exception during creation fails the test.
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        TestSupport.idle(300);
        // After 300 ms the screen must still be open.
        assertFalse(screen.isFinishing());
    }
}
