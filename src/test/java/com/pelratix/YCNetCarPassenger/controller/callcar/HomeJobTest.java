/*
 * Tests the home screen's start-up and lifecycle: locating the user and filling the pickup, asking
 * the server for nearby cars, the mobile-data and offline dialogs, behaviour after the screen is
 * destroyed, and leaving by pressing back twice. home() gets the server ready and starts the
 * screen with an explicit Intent. Tests that need a session log in first. Server calls are read
 * from TestSupport.server's call log, which carCalls filters while holding its lock.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarMainActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    private static CallcarMainActivity home() {
        Context app = RuntimeEnvironment.getApplication();
        // Called only for its effect; the screen has no session unless the test logged in
        // beforehand.
        TestSupport.server();
        return TestSupport.start(CallcarMainActivity.class, new Intent(app, CallcarMainActivity.class));
    }

    @Test
    public void homeShowsTheUserOnTheMapWithPickupAndNearbyCars() {
        String token = TestSupport.loggedIn("13808000001").tokenId;
        CallcarMainActivity home = home();
        TextView start = home.findViewById(R.id.callcar_main_start);
        // The location stand-in puts the user at Hefei city hall; the map centres there and the centre is reverse-geocoded.
        assertTrue(TestSupport.await(() -> start.getText().length() > 0));
        // The pickup text is the reverse-geocoded address of the map centre. The car request then
        // carries the session token and that centre's latitude and longitude, compared as strings.
        assertEquals("蜀山区东流路100号合肥市政府附近", start.getText().toString());
        assertNotNull(home.marker);
        assertTrue(TestSupport.await(() -> {
            Map<String, String> cars = TestSupport.server().lastCall("common.getRandomCarXy");
            return cars != null && token.equals(cars.get("tokenId")) && "31.8206".equals(cars.get("lat")) && "117.2272".equals(cars.get("lng"));
        }));
        // At least three car markers must be placed from the reply.
        assertTrue(TestSupport.await(() -> home.markerList.size() >= 3));
    }

    @Test
    public void mobileDataAsksToTurnOnWifiUntilToldNeverAgain() {
        CallcarMainActivity home = home();
        // On the default mobile connection, the screen shows the prompt to turn on Wi-Fi.
        Dialog cue = ShadowDialog.getLatestDialog();
        assertTrue(cue.isShowing());
        // The tick is set before OK. OK closes the prompt and turns Wi-Fi on, and the tick keeps
        // the prompt from showing again.
        cue.findViewById(R.id.callcar_main_network_dialog2_tick).performClick();
        cue.findViewById(R.id.callcar_main_network_dialog2_ok).performClick();
        assertFalse(cue.isShowing());
        assertTrue(((WifiManager) home.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());

        home();
        // A second home screen shows no new dialog: the latest dialog is still the first prompt.
        assertEquals(cue, ShadowDialog.getLatestDialog());
    }

    @Test
    public void losingTheNetworkOffersTheNetworkSettings() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is connected first so start-up raises no mobile prompt. before is whatever dialog
        // was latest, and it may be null.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        CallcarMainActivity home = home();
        Dialog before = ShadowDialog.getLatestDialog();
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION makes the screen show a
        // new offline dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idle(100);
        Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(offline != before && offline.isShowing());
        offline.findViewById(R.id.callcar_main_network_dialog_ok).performClick();
        // The dialog's OK button opens the system Settings activity and closes the dialog.
        assertEquals("com.android.settings.Settings", TestSupport.nextStarted(home).getComponent().getClassName());
        assertFalse(offline.isShowing());
    }

    @Test
    public void aClosedHomeScreenNeitherLocatesNorAsksForCars() {
        String token = TestSupport.loggedIn("13808000005").tokenId;
        // Built through an ActivityController so the test can pause, stop and destroy the screen
        // itself.
        ActivityController<CallcarMainActivity> c = Robolectric.buildActivity(CallcarMainActivity.class, new Intent()).setup();
        CallcarMainActivity home = c.get();
        assertTrue(TestSupport.await(() -> carCalls(token) > 0));
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idle(500);
        // After destroy, 20 seconds of main-looper time are run. The marker must still be the same
        // object and the car-call count unchanged, so no location update or car request runs after
        // the screen is destroyed.
        c.pause().stop().destroy();
        TestSupport.idle(1000);
        long asked = carCalls(token);
        Object marker = home.marker;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        TestSupport.idle(1000);
        assertSame(marker, home.marker);
        assertEquals(asked, carCalls(token));
    }

    private static long carCalls(String token) {
        // The call list is read under its own lock, and the server may add to it while the stream
        // counts.
        synchronized (TestSupport.server().calls) {
            return TestSupport.server().calls.stream()
                    .filter(q -> "common.getRandomCarXy".equals(q.get("method")) && token.equals(q.get("tokenId"))).count();
        }
    }

    @Test
    public void backTwiceLeaves() {
        CallcarMainActivity home = home();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the toast and keeps the screen. The second press, sent
        // with the same event, finishes it.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }
}
