/*
 * Robolectric tests run PushService and the app's receivers against the stub server. They cover
 * channel login, the keep-alive, delivery of a push as a package-scoped broadcast, and a dropped
 * session that reopens the wait screen for an open order. They also cover being logged in
 * elsewhere, the one-byte heartbeat answer, a stopped service that does not reconnect, starting
 * offline, network changes and an incoming call. order() places an open order straight through the
 * server. awaitStarted() waits for the next started screen and keeps it in started, so later
 * checks can read its extras.
 */
package com.pelratix.YCNetCarPassenger.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.Response;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.pelratix.YCNetCarPassenger.utils.SPUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The screen last taken by awaitStarted, kept for the extra checks that follow.
     */
    private Intent started;

    /** An open city order of the passenger, placed as the main screen places it. */
    private static String order(Backend.Passenger p) {
        // Builds the same form fields the main screen sends to place a city order, and then takes
        // the id of the order the server created last.
        Map<String, String> f = new HashMap<String, String>();
        f.put("method", "order.placeCarOrder");
        f.put("tokenId", p.tokenId);
        f.put("carBusn", "0");
        f.put("orderType", "0");
        f.put("orderStartAddress", "合肥南站");
        f.put("orderStartLat", "31.79");
        f.put("orderStartLng", "117.29");
        f.put("orderEndAddress", "合肥站");
        f.put("orderEndLat", "31.88");
        f.put("orderEndLng", "117.31");
        TestSupport.server().call(f, "api.ridehail.example:8888");
        return TestSupport.server().lastOrder().orderId;
    }

    private Intent awaitStarted() {
        // peek only waits for a screen; get then removes it from the queue, so the next call sees
        // the screen after it. If none came, the assertion below fails with a message.
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        started = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", started);
        return started;
    }

    private Intent pushBroadcast() {
        // Returns the first recorded broadcast with the push action, or null when there is none.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.pelratix.NCNetCarPassenger.service".equals(i.getAction())) return i;
        }
        return null;
    }

    /**
     * The shared check for a reopened order: the wait screen is started with the order id, the
     * main-screen type and the start address, and the server received remindPassOrder for this
     * passenger.
     */
    private void assertReopensWaitScreen(Backend.Passenger p, String orderId) {
        Intent wait = awaitStarted();
        assertEquals(OrderWaitActivity.class.getName(), wait.getComponent().getClassName());
        assertEquals(orderId, wait.getStringExtra("orderId"));
        assertEquals("CallcarMainActivity", wait.getStringExtra("type"));
        assertEquals("合肥南站", wait.getStringExtra("startString"));
        assertEquals(p.passId, TestSupport.server().lastCall("passengers.remindPassOrder").get("passId"));
    }

    @Test
    public void pushChannelLogsInKeepsAliveDeliversAndRecovers() {
        String phone = "13814000101";
        Backend.Passenger p = TestSupport.loggedIn(phone);
        Intent start = shadowOf(app).getNextStartedService(); // BaseApplication.onCreate
        assertEquals(PushService.class.getName(), start.getComponent().getClassName());
        // Runs the service from the very intent that app start queued.
        Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
        assertTrue("login frame taken", TestSupport.await(() -> TestSupport.server().pushConnected(phone)));

        TestSupport.idle(11000); // idle: the keep-alive goes out and the stand-in's answer comes back
        TestSupport.server().sendPush(phone, "7", "附近暂无司机，是否继续等待？");
        // The push text arrives as the "json" extra of a broadcast addressed to the app's own
        // package.
        assertTrue(TestSupport.await(() -> pushBroadcast() != null));
        Intent b = pushBroadcast();
        assertEquals(app.getPackageName(), b.getPackage());
        assertTrue(b.getStringExtra("json").contains("附近暂无司机"));
        // The push's optionType is also saved in the "sp_demo" preferences.
        assertTrue(TestSupport.await(() -> "7".equals(app.getSharedPreferences("sp_demo", 0).getString("optionType", ""))));

        String orderId = order(p);
        // Dropping the session makes the service log in again and reopen the wait screen for the
        // open order.
        TestSupport.server().dropPushSession(phone);
        assertReopensWaitScreen(p, orderId);
        assertTrue(TestSupport.server().pushConnected(phone));

        // Being logged in elsewhere starts the main screen and stores the "other" flag.
        TestSupport.server().loggedInElsewhere(phone);
        assertEquals(CallcarMainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("other", new SPUtil().get(app, "other", "other", ""));
    }

    @Test
    public void theServersHeartbeatIsAnsweredWithTheOneByteAlone() {
        String phone = "13814000105";
        TestSupport.loggedIn(phone);
        Robolectric.buildService(PushService.class, new Intent(app, PushService.class)).create().startCommand(0, 1);
        assertTrue(TestSupport.await(() -> TestSupport.server().pushConnected(phone)));
        TestSupport.idle(500); // the service sets its listener right after the login frame
        TestSupport.server().pushHeartbeat(phone);
        assertTrue(TestSupport.await(() -> !TestSupport.server().pushAnswers(phone).isEmpty()));
        TestSupport.idle(300);
        // The only answer recorded is the single byte 01.
        assertEquals(List.of("byte 01"), TestSupport.server().pushAnswers(phone));
    }

    @Test
    public void aStoppedPushServiceStopsReconnectingAndLogsInWhenStartedAgain() {
        String phone = "13814000106";
        TestSupport.loggedIn(phone);
        ServiceController<PushService> push = Robolectric.buildService(PushService.class, new Intent(app, PushService.class)).create().startCommand(0, 1);
        assertTrue(TestSupport.await(() -> TestSupport.server().pushConnected(phone)));
        // Destroying the service closes its session.
        push.destroy();
        assertTrue(TestSupport.await(() -> !TestSupport.server().pushConnected(phone)));
        TestSupport.idle(4000); // longer than the 3 s between reconnect tries after a lost session
        // No reconnect broadcast was sent, and the session stays closed.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            assertNotEquals("com.scoketcl", i.getAction());
        }
        assertFalse(TestSupport.server().pushConnected(phone));

        // A newly created service logs in again.
        Robolectric.buildService(PushService.class, new Intent(app, PushService.class)).create().startCommand(0, 1);
        assertTrue(TestSupport.await(() -> TestSupport.server().pushConnected(phone)));
    }

    @Test
    public void offlineStartLeavesTheMainThreadFreeAndLogsInOnceOnline() {
        String phone = "13814000102";
        TestSupport.loggedIn(phone);
        final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        final NetworkInfo online = cm.getActiveNetworkInfo();
        // The service starts with no network; the network returns after 3 s on another thread.
        shadowOf(cm).setActiveNetworkInfo(null);
        Thread back = new Thread(() -> {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(cm).setActiveNetworkInfo(online);
        });
        back.start();
        long t0 = System.currentTimeMillis();
        Robolectric.buildService(PushService.class, new Intent(app, PushService.class)).create().startCommand(0, 1);
        // startCommand must return within a second, so waiting for the network cannot happen on
        // the main thread.
        assertTrue("main thread held", System.currentTimeMillis() - t0 < 1000);
        assertTrue(TestSupport.await(() -> TestSupport.server().pushConnected(phone)));
    }

    @Test
    public void networkLossToastsAndItsReturnReopensTheOpenOrder() {
        Backend.Passenger p = TestSupport.loggedIn("13814000103");
        String orderId = order(p);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A connectivity broadcast with no active network brings up the offline toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idle(200);
        assertEquals("您的设备处于断网状态！", ShadowToast.getTextOfLatestToast());

        // When the network comes back, the open order's wait screen is reopened.
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertReopensWaitScreen(p, orderId);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anIncomingCallReopensTheOrderWithItsDriver() {
        Backend.Passenger p = TestSupport.loggedIn("13814000104");
        String orderId = order(p);
        // With a driver assigned, the reopened screen also carries that driver's details.
        Backend.Driver d = TestSupport.server().driverAccept(orderId);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // A ringing call reopens the order.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13900000000");
        assertReopensWaitScreen(p, orderId);
        assertEquals("checkCode", started.getStringExtra("checkCode"));
        List<Response> drivers = (List<Response>) started.getSerializableExtra("resDvdInfo");
        assertEquals(d.plateNum, drivers.get(0).getPlateNum());
        OrderWaitActivity wait = TestSupport.start(OrderWaitActivity.class, started);
        assertEquals("等待接驾", ((TextView) wait.findViewById(R.id.order_wait_title)).getText().toString());
        ViewGroup card = (ViewGroup) ((ViewGroup) wait.findViewById(R.id.order_wait_vp)).getChildAt(0);
        // The driver card shows the first character of the driver's name followed by "师傅".
        assertEquals(d.name.charAt(0) + "师傅", ((TextView) card.findViewById(R.id.order_wait_driver_name)).getText().toString());

        // the order ends elsewhere; the next call finds none and closes the wait screen in the foreground
        TestSupport.server().driverStart(orderId);
        TestSupport.server().driverEnd(orderId);
        // Making the wait screen the top task lets the app treat it as being in the foreground.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = wait.getComponentName();
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(top));
        // Going to IDLE before ringing again gives a fresh ringing transition for the listener to
        // see.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13900000000");
        assertTrue(TestSupport.await(wait::isFinishing));
    }
}
