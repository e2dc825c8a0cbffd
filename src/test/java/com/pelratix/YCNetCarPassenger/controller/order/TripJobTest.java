package com.pelratix.YCNetCarPassenger.controller.order;

import static com.pelratix.YCNetCarPassenger.controller.order.Trip.app;
import static com.pelratix.YCNetCarPassenger.controller.order.Trip.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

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
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

/** The trip on the wait screen: waiting, the driver's pushes and the status poll, the trip tools. */
@RunWith(RobolectricTestRunner.class)
public class TripJobTest {

    @After
    public void freeTheDrivers() {
        Trip.closeAll();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static PopupWindow menu(OrderWaitActivity a) {
        a.findViewById(R.id.order_wait_more).performClick();
        return shadowOf(app()).getLatestPopupWindow();
    }

    private static Intent next(Activity a, Class<?> cls) {
        Intent i = TestSupport.nextStarted(a);
        assertNotNull("nothing started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void waitingShowsTheRouteAndTheTimerThenTheNoDriverDialog() {
        Trip t = Trip.ordered("13810000001");
        OrderWaitActivity a = t.waitScreen();
        TestSupport.idle(500);
        assertEquals("等待派车", text(a, R.id.order_wait_title));
        assertEquals("合肥市政府", text(a, R.id.callcar_wait_start));
        assertEquals(View.VISIBLE, a.findViewById(R.id.order_wait_timer).getVisibility());
        List<Object> map = Trip.overlays(((MapView) a.findViewById(R.id.order_wait_map)).getMap());
        assertTrue(map.stream().anyMatch(o -> o instanceof Polyline));
        assertTrue(map.stream().anyMatch(o -> o instanceof Marker && Trip.position((Marker) o).latitude == Trip.END_LAT));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.order_wait_dialog2_btn2).performClick();
        Intent cancel = next(a, OrderCancelOrderActivity.class);
        assertEquals(t.orderId, cancel.getStringExtra("orderId"));
        assertEquals("CallcarMainActivity", cancel.getStringExtra("type"));
        d.findViewById(R.id.order_wait_dialog2_btn1).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void aDriverAcceptsThroughThePushAndTheCardShowsHim() {
        Trip t = Trip.ordered("13810000002").pushChannel();
        OrderWaitActivity a = t.waitScreen();
        Backend.Driver d = t.accept();
        ViewGroup dots = a.findViewById(R.id.llyt_order_wait_vp);
        assertTrue(TestSupport.await(() -> dots.getChildCount() == 1)); // only the push path adds the dot
        assertEquals("1", app().getSharedPreferences("sp_demo", 0).getString("optionType", null));
        assertEquals("等待接驾", text(a, R.id.order_wait_title));
        ViewPager vp = a.findViewById(R.id.order_wait_vp);
        assertEquals(View.VISIBLE, vp.getVisibility());
        View card = vp.getChildAt(0);
        assertEquals(d.name.charAt(0) + "师傅", ((TextView) card.findViewById(R.id.order_wait_driver_name)).getText().toString());
        assertEquals(d.plateNum, ((TextView) card.findViewById(R.id.order_wait_driver_car_id)).getText().toString());
        assertEquals(d.carModel, ((TextView) card.findViewById(R.id.order_wait_driver_car_model)).getText().toString());
        assertEquals(d.color, ((TextView) card.findViewById(R.id.order_wait_driver_car_color)).getText().toString());
        assertEquals(d.brand, ((TextView) card.findViewById(R.id.order_wait_driver_car_brand)).getText().toString());
        assertEquals("" + Math.round(d.level), ((TextView) card.findViewById(R.id.order_wait_driver_score_txt)).getText().toString());
        assertEquals(d.level, ((RatingBar) card.findViewById(R.id.order_wait_driver_score_ratingbar)).getRating(), 0.25); // half-star steps

        card.findViewById(R.id.order_wait_message).performClick();
        assertEquals("smsto:" + d.phone, TestSupport.nextStarted(a).getData().toString());
        card.findViewById(R.id.order_wait_phone).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", TestSupport.nextStarted(a).getAction());
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        card.findViewById(R.id.order_wait_phone).performClick();
        Intent dial = TestSupport.nextStarted(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + d.phone, dial.getData().toString());

        // the car comes nearer on each position poll
        List<Object> map = Trip.overlays(((MapView) a.findViewById(R.id.order_wait_map)).getMap());
        assertTrue(TestSupport.await(() -> map.stream().anyMatch(o -> o instanceof Polyline && approaching((Polyline) o))));
        assertEquals(d.driverId, server().lastCall("driver.getCarCoorByDriverId").get("driverId"));
    }

    private static boolean approaching(Polyline l) {
        List<LatLng> p = l.getPoints();
        return p.size() == 2 && p.get(1).latitude < p.get(0).latitude && p.get(1).latitude > Trip.START_LAT;
    }

    @Test
    public void pushesCarryTheTripOnAndItsEndOpensThePayScreen() {
        Trip t = Trip.ordered("13810000003").pushChannel();
        OrderWaitActivity a = t.waitScreen();
        t.accept();
        TestSupport.await(() -> ((ViewGroup) a.findViewById(R.id.llyt_order_wait_vp)).getChildCount() == 1);
        server().driverArrive(t.orderId);
        assertTrue(TestSupport.await(() -> "3".equals(app().getSharedPreferences("sp_demo", 0).getString("optionType", null))));
        assertEquals("等待接驾", text(a, R.id.order_wait_title));
        server().driverStart(t.orderId);
        assertTrue(TestSupport.await(() -> "正在路上".equals(text(a, R.id.order_wait_title))));
        assertEquals(View.VISIBLE, a.findViewById(R.id.order_wait_smartcall).getVisibility());
        server().driverEnd(t.orderId);
        assertTrue(TestSupport.await(a::isFinishing));
        Intent pay = next(a, OrderNoPayActivity.class);
        assertEquals(t.orderId, pay.getStringExtra("orderId"));
        assertEquals(t.driver.casherNum, pay.getStringExtra("cashernum")); // handed on by the push-5 branch only
        assertEquals(t.driver.name, ((List<Response>) pay.getSerializableExtra("driverInfo")).get(0).getName());
    }

    @Test
    public void theStatusPollFollowsTheTripWithoutPushes() {
        Trip t = Trip.ordered("13810000004"); // no push channel: the screen learns it all from remindPassOrder
        OrderWaitActivity a = t.waitScreen();
        t.accept();
        assertTrue(TestSupport.await(() -> ((ViewGroup) a.findViewById(R.id.order_wait_vp)).getChildCount() == 1));
        assertEquals("等待接驾", text(a, R.id.order_wait_title));
        assertEquals(t.passenger.passId, server().lastCall("passengers.remindPassOrder").get("passId"));
        server().driverStart(t.orderId);
        assertTrue(TestSupport.await(() -> "正在路上".equals(text(a, R.id.order_wait_title))));
        server().driverEnd(t.orderId);
        assertTrue(TestSupport.await(a::isFinishing));
        Intent pay = next(a, OrderNoPayActivity.class);
        assertEquals(t.orderId, pay.getStringExtra("orderId"));
        assertEquals(t.passenger.passId, server().lastCall("passengers.passNoPayOrder").get("passId"));
    }

    @Test
    public void theDriverCancelsAndTheScreenWaitsAgain() {
        Trip t = Trip.ordered("13810000005").pushChannel();
        OrderWaitActivity a = t.waitScreen();
        t.accept();
        TestSupport.await(() -> ((ViewGroup) a.findViewById(R.id.llyt_order_wait_vp)).getChildCount() == 1);
        server().driverCancel(t.orderId);
        assertTrue(TestSupport.await(() -> "等待派车".equals(text(a, R.id.order_wait_title))));
        assertEquals("司机取消订单", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.order_wait_orderinfo).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.order_wait_vp).getVisibility());
    }

    @Test
    public void noDriverYetAsksToContinueOrCancel() {
        Trip t = Trip.ordered("13810000006").pushChannel();
        OrderWaitActivity a = t.waitScreen();
        server().askContinueWaiting(t.orderId);
        assertTrue(TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.order_choicewait_dialog_btn2).performClick();
        assertEquals(t.orderId, next(a, OrderCancelOrderActivity.class).getStringExtra("orderId"));
        d.findViewById(R.id.order_choicewait_dialog_btn1).performClick();
        assertTrue(TestSupport.await(() -> !d.isShowing()));
        assertEquals(t.orderId, server().lastCall("passenger.passIsContinueWaitSendCar").get("orderId"));
    }

    @Test
    public void cancellingFromTheMenuOrTheBackKeyOpensTheReasonsAndACancelClosesTheScreen() {
        Trip t = Trip.ordered("13810000007");
        OrderWaitActivity a = t.waitScreen();
        menu(a).getContentView().findViewById(R.id.order_wait_pop1_item1).performClick();
        Intent cancel = next(a, OrderCancelOrderActivity.class);
        assertEquals(t.orderId, cancel.getStringExtra("orderId"));
        assertEquals("0", cancel.getStringExtra("orderType"));

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.order_wait_dialog_ok).performClick();
        next(a, OrderCancelOrderActivity.class);

        shadowOf(a).receiveResult(cancel, Activity.RESULT_FIRST_USER, new Intent().putExtra("finishCheckCode", 0));
        assertFalse(a.isFinishing());
        shadowOf(a).receiveResult(cancel, Activity.RESULT_FIRST_USER, new Intent().putExtra("finishCheckCode", 1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void tripToolsShareComplainCallHelpAndTheEmergencyContact() {
        Trip t = Trip.ordered("13810000008").pushChannel();
        OrderWaitActivity a = t.waitScreen();
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        menu(a).getContentView().findViewById(R.id.order_wait_pop1_item2).performClick();
        assertEquals("tel:4000000000", TestSupport.nextStarted(a).getData().toString());

        t.accept();
        server().driverStart(t.orderId);
        assertTrue(TestSupport.await(() -> "正在路上".equals(text(a, R.id.order_wait_title))));
        View m = menu(a).getContentView();
        m.findViewById(R.id.order_wait_pop3_item2).performClick();
        assertEquals(t.orderId, next(a, ComplainActivity.class).getStringExtra("orderId"));
        menu(a).getContentView().findViewById(R.id.order_wait_pop3_item4).performClick();
        assertEquals(t.orderId, next(a, UrgencyLinkmanActivity.class).getStringExtra("orderId"));
        menu(a).getContentView().findViewById(R.id.order_wait_pop3_item1).performClick();
        PopupWindow share = shadowOf(app()).getLatestPopupWindow();
        share.getContentView().findViewById(R.id.woman_t).performClick(); // 朋友圈
        share.getContentView().findViewById(R.id.base_confirm_t).performClick();
        assertFalse(share.isShowing());

        // one-key help: without an emergency contact the server's message shows
        a.findViewById(R.id.order_wait_smartcall).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.order_wait_smallcall_ok).performClick();
        assertTrue(TestSupport.await(() -> "您尚未设置紧急联系人".equals(ShadowToast.getTextOfLatestToast())));
        server().call(new java.util.HashMap<>(Map.of("method", "passager.addContacts", "tokenId", t.passenger.tokenId,
                "name", "李四", "phone", "13800000000")), "api.carservice.example:8888");
        a.findViewById(R.id.order_wait_smartcall).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.order_wait_smallcall_ok).performClick();
        assertTrue(TestSupport.await(() -> "已将您的位置发送给紧急联系人李四".equals(ShadowToast.getTextOfLatestToast())));
        Map<String, String> help = server().lastCall("user.userSeekHelpInfo");
        assertEquals(t.orderId, help.get("orderId"));
        assertEquals("" + Trip.START_LAT, help.get("helpLat"));
    }
}
