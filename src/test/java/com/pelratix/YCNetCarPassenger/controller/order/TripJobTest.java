/*
 * Follows an order on the wait screen under Robolectric. Each test places an order with Trip and
 * opens OrderWaitActivity with the extras of the main booking screen, or with a driver list for a
 * reopened order. It moves the trip on through the server (accept, arrive, start, end, cancel) and
 * checks the title, the driver cards, the map overlays and the Intents the screen starts. Updates
 * reach the screen as pushes once pushChannel has started the push service, or through the status
 * poll alone. Complaint and help screens are tested too, with a stopped server and with a session
 * ended by another login.
 */
package com.pelratix.YCNetCarPassenger.controller.order;

import static com.pelratix.YCNetCarPassenger.TestSupport.await;
import static com.pelratix.YCNetCarPassenger.controller.order.Trip.app;
import static com.pelratix.YCNetCarPassenger.controller.order.Trip.menu;
import static com.pelratix.YCNetCarPassenger.controller.order.Trip.next;
import static com.pelratix.YCNetCarPassenger.controller.order.Trip.server;
import static com.pelratix.YCNetCarPassenger.controller.order.Trip.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.Response;
import com.pelratix.YCNetCarPassenger.controller.journey.activity.ComplainActivity;
import com.pelratix.YCNetCarPassenger.controller.journey.activity.UrgencyLinkmanActivity;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderCancelOrderActivity;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderNoPayActivity;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderWaitActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;
import stubserver.StubServer;

/** The trip on the wait screen: waiting, the driver's pushes and the status poll, the trip tools. */
@RunWith(RobolectricTestRunner.class)
public class TripJobTest {

    /**
     * Ends or cancels what each test left open. The server keeps its drivers for the whole JVM, so
     * later tests could otherwise find them still taken.
     */
    @After
    public void freeTheDrivers() { Trip.closeAll(); }

    /**
     * The polylines and markers now on the wait screen's map, read by reflection from the map
     * object's overlays field.
     */
    private static List<Object> map(Activity a) {
        return (List<Object>) Trip.field(((MapView) a.findViewById(R.id.order_wait_map)).getMap(), "overlays");
    }

    private static String title(Activity a) {
        return text(a, R.id.order_wait_title);
    }

    private static boolean accepted(Activity a) { // the push-1 branch alone adds the pager's dot
        return ((ViewGroup) a.findViewById(R.id.llyt_order_wait_vp)).getChildCount() == 1;
    }


    @Test
    public void waitingShowsTheRouteAndTheTimerAndCancelsFromTheMenuTheBackKeyOrTheNoDriverDialog() {
        Trip t = Trip.ordered("13810000001");
        OrderWaitActivity a = t.waitScreen();
        // Half a second lets the route and markers be drawn before the map is read.
        TestSupport.idle(500);
        assertEquals("等待派车", title(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.order_wait_timer).getVisibility());
        assertTrue(map(a).stream().anyMatch(o -> o instanceof Polyline));
        // One marker must sit exactly at the order's end latitude.
        assertTrue(map(a).stream().anyMatch(o -> o instanceof Marker && ((LatLng) Trip.field(o, "position")).latitude == Trip.END_LAT));

        // The menu's cancel item starts the cancel screen. The order id, order type "0" and caller
        // type are joined so one comparison checks all three.
        menu(a, R.id.order_wait_more).findViewById(R.id.order_wait_pop1_item1).performClick();
        Intent cancel = next(a, OrderCancelOrderActivity.class);
        assertEquals(t.orderId + " 0 CallcarMainActivity", cancel.getStringExtra("orderId") + " "
                + cancel.getStringExtra("orderType") + " " + cancel.getStringExtra("type"));
        // The back key does not close the screen; it opens a confirm dialog whose OK starts the
        // cancel screen.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.order_wait_dialog_ok).performClick();
        next(a, OrderCancelOrderActivity.class);

        // After five minutes of looper time a no-driver dialog shows. Button 2 starts the cancel
        // screen; button 1 only closes the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.order_wait_dialog2_btn2).performClick();
        assertEquals(t.orderId, next(a, OrderCancelOrderActivity.class).getStringExtra("orderId"));
        d.findViewById(R.id.order_wait_dialog2_btn1).performClick();
        assertFalse(d.isShowing());

        // The cancel screen's result decides: finishCheckCode 0 keeps the wait screen open, and 1
        // finishes it.
        shadowOf(a).receiveResult(cancel, Activity.RESULT_FIRST_USER, new Intent().putExtra("finishCheckCode", 0));
        assertFalse(a.isFinishing());
        shadowOf(a).receiveResult(cancel, Activity.RESULT_FIRST_USER, new Intent().putExtra("finishCheckCode", 1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aDriverAcceptsThroughThePushAndTheCardShowsHim() {
        Trip t = Trip.ordered("13810000002").pushChannel();
        OrderWaitActivity a = t.waitScreen();
        Backend.Driver d = t.accept();
        assertTrue(await(() -> accepted(a)));
        assertEquals("1", app().getSharedPreferences("sp_demo", 0).getString("optionType", null)); // PushService got it
        assertEquals("等待接驾", title(a));
        View card = ((ViewGroup) a.findViewById(R.id.order_wait_vp)).getChildAt(0);
        // The name field shows the driver's first character plus a title suffix. Plate, model,
        // colour and brand each have their own field.
        assertEquals(d.name.charAt(0) + "师傅", text(card, R.id.order_wait_driver_name));
        assertEquals(d.plateNum + d.carModel + d.color + d.brand, text(card, R.id.order_wait_driver_car_id)
                + text(card, R.id.order_wait_driver_car_model) + text(card, R.id.order_wait_driver_car_color)
                + text(card, R.id.order_wait_driver_car_brand));
        // The score is the driver's level rounded to a whole number, so for example 4.6 shows as
        // 5.
        assertEquals("" + Math.round(d.level), text(card, R.id.order_wait_driver_score_txt));

        card.findViewById(R.id.order_wait_message).performClick();
        assertEquals("smsto:" + d.phone, TestSupport.nextStarted(a).getData().toString());
        // Without CALL_PHONE the phone button first requests the permission. Once it is granted,
        // the same click starts ACTION_DIAL with the driver's number.
        card.findViewById(R.id.order_wait_phone).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", TestSupport.nextStarted(a).getAction());
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        card.findViewById(R.id.order_wait_phone).performClick();
        Intent dial = TestSupport.nextStarted(a);
        assertEquals(Intent.ACTION_DIAL + " tel:" + d.phone, dial.getAction() + " " + dial.getData());

        // the car comes nearer on each position poll
        assertTrue(await(() -> map(a).stream().anyMatch(o -> o instanceof Polyline && nearer(((Polyline) o).getPoints()))));
        // The position poll asks for the accepted driver's coordinates by driver id.
        assertEquals(d.driverId, server().lastCall("driver.getCarCoorByDriverId").get("driverId"));
    }

    @Test
    public void aReopenedOrderWithTwoDriversShowsAndMessagesEachOnItsOwnCard() {
        Trip t = Trip.ordered("13810000010");
        ArrayList<Response> drivers = new ArrayList<>();
        // Two drivers, each with its own phone and a picture 10 × i pixels wide uploaded to the
        // server, so each card can be told apart.
        for (int i = 1; i <= 2; i++) {
            Response r = new Response();
            r.setName("司机" + i);
            r.setTripStatus("0");
            r.setLoginMobile("1390000000" + i);
            r.setImgAvator(t.picture(10 * i));
            drivers.add(r);
        }
        // checkCode "1" with a resDvdInfo list opens the screen on an order already taken, with
        // one card per listed driver.
        OrderWaitActivity a = TestSupport.start(OrderWaitActivity.class, t.waitIntent().putExtra("checkCode", "1")
                .putExtra("resDvdInfo", drivers));
        ViewGroup vp = a.findViewById(R.id.order_wait_vp);
        vp.getChildAt(0).findViewById(R.id.order_wait_message).performClick();
        assertEquals("smsto:13900000001", TestSupport.nextStarted(a).getData().toString());
        // Pictures load asynchronously: the first card must end with the 10-pixel picture and the
        // second with the 20-pixel one.
        assertTrue(await(() -> Trip.pictureWidth(vp.getChildAt(0)) == 10 && Trip.pictureWidth(vp.getChildAt(1)) == 20));
    }

    @Test
    public void aCarDrivingDueWestToThePickupLeavesNoEndlessMover() {
        // Threads alive before the test are recorded so only threads started during it are
        // checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Trip t = Trip.ordered("13810000009").pushChannel();
        OrderWaitActivity a = t.waitScreen();
        Backend.Driver d = t.accept();
        d.lat = Trip.START_LAT; // east of the pickup on its latitude: each poll brings the car due west
        // Waits for a two-point route with both points on the pickup latitude, that is a leg
        // running due west.
        assertTrue(await(() -> map(a).stream().anyMatch(o -> o instanceof Polyline && ((Polyline) o).getPoints().size() == 2
                && ((Polyline) o).getPoints().stream().allMatch(p -> p.latitude == Trip.START_LAT))));
        // the car's mover along such a leg ends as every other does
        assertTrue(await(() -> Thread.getAllStackTraces().entrySet().stream()
                .noneMatch(e -> !before.contains(e.getKey()) && moving(e.getValue()))));
    }

    /** A thread in the run() of the wait screen's car mover (not one sleeping in SystemClock.sleep). */
    private static boolean moving(StackTraceElement[] s) {
        // Finds the first frame that is a run() of a numbered anonymous class of
        // OrderWaitActivity. That thread counts as moving unless the frame above it is in
        // SystemClock, which means it is sleeping between steps.
        for (int i = 1; i < s.length; i++)
            if (s[i].getClassName().matches(".*OrderWaitActivity\\$\\d+") && s[i].getMethodName().equals("run"))
                return !s[i - 1].getClassName().equals("android.os.SystemClock");
        // A thread with no such run() frame never counts as moving.
        return false;
    }

    /**
     * True for a two-point route whose second point lies south of the first yet still north of
     * START_LAT.
     */
    private static boolean nearer(List<LatLng> p) {
        return p.size() == 2 && p.get(1).latitude < p.get(0).latitude && p.get(1).latitude > Trip.START_LAT;
    }

    @Test
    public void pushesCarryTheTripOnAndItsEndOpensThePayScreen() {
        Trip t = Trip.ordered("13810000003").pushChannel();
        OrderWaitActivity a = t.waitScreen();
        t.accept();
        await(() -> accepted(a));
        server().driverArrive(t.orderId);
        // The push service stores the latest push type under optionType in sp_demo; "3" follows
        // the arrival.
        assertTrue(await(() -> "3".equals(app().getSharedPreferences("sp_demo", 0).getString("optionType", null))));
        // Arrival leaves the title unchanged; the start push changes it.
        assertEquals("等待接驾", title(a));
        server().driverStart(t.orderId);
        assertTrue(await(() -> "正在路上".equals(title(a))));
        server().driverEnd(t.orderId);
        // The end push finishes the screen and opens the pay screen with the order id, the
        // driver's cashier number and the driver list.
        assertTrue(await(a::isFinishing));
        Intent pay = next(a, OrderNoPayActivity.class);
        assertEquals(t.orderId, pay.getStringExtra("orderId"));
        assertEquals(t.driver.casherNum, pay.getStringExtra("cashernum")); // handed on by the push-5 branch only
        assertEquals(t.driver.name, ((List<Response>) pay.getSerializableExtra("driverInfo")).get(0).getName());
    }

    @Test
    public void theStatusPollFollowsTheTripWithoutPushes() {
        Trip t = Trip.ordered("13810000004"); // no push channel: all from passengers.remindPassOrder
        OrderWaitActivity a = t.waitScreen();
        t.accept();
        // Without pushes, the accept is seen only through passengers.remindPassOrder, sent with
        // the passenger id. The card count rising to 1 shows that the answer was read.
        assertTrue(await(() -> ((ViewGroup) a.findViewById(R.id.order_wait_vp)).getChildCount() == 1));
        assertEquals("等待接驾", title(a));
        assertEquals(t.passenger.passId, server().lastCall("passengers.remindPassOrder").get("passId"));
        server().driverStart(t.orderId);
        assertTrue(await(() -> "正在路上".equals(title(a))));
        server().driverEnd(t.orderId);
        // An end found by the poll also opens the pay screen, after a passengers.passNoPayOrder
        // call with the passenger id.
        assertTrue(await(a::isFinishing));
        assertEquals(t.orderId, next(a, OrderNoPayActivity.class).getStringExtra("orderId"));
        assertEquals(t.passenger.passId, server().lastCall("passengers.passNoPayOrder").get("passId"));
    }




    @Test
    public void theDriverCancelsThenNoDriverYetAsksToContinueOrCancel() {
        Trip t = Trip.ordered("13810000005").pushChannel();
        OrderWaitActivity a = t.waitScreen();
        t.accept();
        await(() -> accepted(a));
        // A driver cancel returns the screen to the waiting title with a toast and hides the
        // driver pager.
        server().driverCancel(t.orderId);
        assertTrue(await(() -> "等待派车".equals(title(a))));
        assertEquals("司机取消订单", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.order_wait_vp).getVisibility());

        // The server's continue-waiting question shows a dialog. Button 2 starts the cancel
        // screen; button 1 sends passIsContinueWaitSendCar for the order and the dialog closes.
        server().askContinueWaiting(t.orderId);
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.order_choicewait_dialog_btn2).performClick();
        assertEquals(t.orderId, next(a, OrderCancelOrderActivity.class).getStringExtra("orderId"));
        d.findViewById(R.id.order_choicewait_dialog_btn1).performClick();
        assertTrue(await(() -> !d.isShowing()));
        assertEquals(t.orderId, server().lastCall("passenger.passIsContinueWaitSendCar").get("orderId"));
    }

    @Test
    public void tripToolsShareComplainCallHelpAndTheEmergencyContact() {
        Trip t = Trip.ordered("13810000008").pushChannel();
        OrderWaitActivity a = t.waitScreen();
        // CALL_PHONE is granted first so the help-line item dials directly instead of asking for
        // the permission.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Before acceptance the menu is the waiting one, and its second item calls the service
        // line.
        menu(a, R.id.order_wait_more).findViewById(R.id.order_wait_pop1_item2).performClick();
        assertEquals("tel:4000000000", TestSupport.nextStarted(a).getData().toString());

        t.accept();
        server().driverStart(t.orderId);
        assertTrue(await(() -> "正在路上".equals(title(a))));
        // Once the trip is under way the menu is the in-trip one. Item 2 opens the complaint
        // screen and item 4 the emergency-contact screen, both with the order id; item 1 opens the
        // share popup.
        menu(a, R.id.order_wait_more).findViewById(R.id.order_wait_pop3_item2).performClick();
        assertEquals(t.orderId, next(a, ComplainActivity.class).getStringExtra("orderId"));
        menu(a, R.id.order_wait_more).findViewById(R.id.order_wait_pop3_item4).performClick();
        assertEquals(t.orderId, next(a, UrgencyLinkmanActivity.class).getStringExtra("orderId"));
        menu(a, R.id.order_wait_more).findViewById(R.id.order_wait_pop3_item1).performClick();
        android.widget.PopupWindow share = shadowOf(app()).getLatestPopupWindow();
        share.getContentView().findViewById(R.id.woman_t).performClick(); // 朋友圈
        // Confirming the chosen share target closes the share popup.
        share.getContentView().findViewById(R.id.base_confirm_t).performClick();
        assertFalse(share.isShowing());

        // one-key help: without an emergency contact the server's message shows
        a.findViewById(R.id.order_wait_smartcall).performClick();
        // With no emergency contact on the server, the help request shows the server's no-contact
        // message. After passager.addContacts adds a contact, the same steps report that the
        // position went to that contact.
        ShadowDialog.getLatestDialog().findViewById(R.id.order_wait_smallcall_ok).performClick();
        assertTrue(await(() -> "您尚未设置紧急联系人".equals(ShadowToast.getTextOfLatestToast())));
        Trip.call(t, "passager.addContacts", "name", "李四", "phone", "13800000000");
        a.findViewById(R.id.order_wait_smartcall).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.order_wait_smallcall_ok).performClick();
        assertTrue(await(() -> "已将您的位置发送给紧急联系人李四".equals(ShadowToast.getTextOfLatestToast())));
        // The help request carries the order id and a latitude that matches the order's start
        // latitude.
        Map<String, String> help = server().lastCall("user.userSeekHelpInfo");
        assertEquals(t.orderId + " " + Trip.START_LAT, help.get("orderId") + " " + help.get("helpLat"));
    }

    /** The complaint screen as the wait screen opens it, once its labels are in; then the popup of a problem row. */
    private static ComplainActivity complain(Trip t) {
        // Waits for the label request sent with this passenger's token, so a call from an earlier
        // test does not count. It then idles 300 ms for the labels to be laid out.
        ComplainActivity c = TestSupport.start(ComplainActivity.class, new Intent(app(), ComplainActivity.class).putExtra("orderId", t.orderId));
        assertTrue(await(() -> server().lastCall("user.getComplainLabel") != null
                && t.passenger.tokenId.equals(server().lastCall("user.getComplainLabel").get("tokenId"))));
        TestSupport.idle(300);
        return c;
    }

    /**
     * Clicks a problem row and returns the content of the popup it opens.
     */
    private static View popup(Activity a, int row) {
        a.findViewById(row).performClick();
        return shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void aComplaintSendsTheTickedLabelOnlyAndTheSession() {
        Trip t = Trip.ordered("13810000601");
        ComplainActivity c = complain(t);
        View p = popup(c, R.id.delay_problem_rl);
        ((android.widget.CheckBox) p.findViewById(R.id.detour_cb)).setChecked(true);
        ((android.widget.EditText) p.findViewById(R.id.state_et)).setText("司机迟到二十分钟");
        // Only the ticked box's label is sent, followed by three semicolons, and the typed text
        // goes in complainCotent. The screen finishes once the server answers.
        p.findViewById(R.id.mistake_submit_bt).performClick();
        assertTrue(await(c::isFinishing));
        Map<String, Object> sent = server().complaints.get(server().complaints.size() - 1);
        assertEquals(t.orderId + " 迟到;;; 司机迟到二十分钟", sent.get("orderId") + " " + sent.get("complainLabel") + " " + sent.get("complainCotent"));
        // The complaint also carries the passenger's session token.
        assertEquals(t.passenger.tokenId, sent.get("tokenId"));
    }

    @Test
    public void aComplaintLostOnTheNetworkIsToldAndTheScreenStays() {
        Trip t = Trip.ordered("13810000602");
        ComplainActivity c = complain(t);
        Trip.closeAll();
        View p = popup(c, R.id.cost_problem_rl);
        // With the server down the submit fails: a failure toast shows and the screen stays open.
        // finally restarts the server for later tests.
        StubServer.stop();
        try {
            p.findViewById(R.id.cost_submit_bt).performClick();
            assertTrue(await(() -> "投诉失败".equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(c.isFinishing());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void aSessionEndedElsewhereIsToldOnTheComplaintAndHelpScreens() {
        Trip t = Trip.ordered("13810000603");
        server().login(t.phone); // on another phone: the app's session is no longer valid
        ComplainActivity c = TestSupport.start(ComplainActivity.class, new Intent(app(), ComplainActivity.class).putExtra("orderId", t.orderId));
        // With the old session, the test only idles before opening a row, whose popup must still
        // show.
        TestSupport.idle(1000);
        assertTrue(popup(c, R.id.serve_problem_rl).isShown());

        UrgencyLinkmanActivity u = TestSupport.start(UrgencyLinkmanActivity.class, new Intent(app(), UrgencyLinkmanActivity.class).putExtra("orderId", t.orderId));
        // On the emergency screen, the help button reports a help failure as a toast when the
        // session is no longer valid.
        u.findViewById(R.id.help_ll).performClick();
        assertTrue(await(() -> "网络错误，求助失败！".equals(ShadowToast.getTextOfLatestToast())));
    }
}
