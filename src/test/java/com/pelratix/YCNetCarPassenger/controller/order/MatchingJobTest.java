/*
 * Drives the carpool matching screen under Robolectric against the test server. Each test places a
 * shared intercity order through Trip and starts OrderMatchingActivity with the extras of an
 * intercity booking. It then feeds the screen server pushes, main-looper time, clicks and activity
 * results, and checks the texts and the Intents the screen starts. Seat counts arrive only as
 * pushes, so every test opens the push channel before starting the screen. The @After hook ends or
 * cancels each order a test left open, so the server's drivers are free for later tests.
 */
package com.pelratix.YCNetCarPassenger.controller.order;

import static com.pelratix.YCNetCarPassenger.controller.order.Trip.app;
import static com.pelratix.YCNetCarPassenger.controller.order.Trip.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderCancelOrderActivity;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderMatchingActivity;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderSecondPayActivity;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.pelratix.YCNetCarPassenger.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Carpool seat matching (OrderMatchingActivity as CallcarIntercityActivity opens it for a shared ride). */
@RunWith(RobolectricTestRunner.class)
public class MatchingJobTest {

    /**
     * Runs after each test, pass or fail. Orders left open would keep the server's drivers taken
     * for the following tests in the same JVM.
     */
    @After
    public void freeTheDrivers() { Trip.closeAll(); }

    /**
     * Starts the matching screen for the given order. The start coordinates come from Trip, while
     * the end point, unit price, rider count and departure time are fixed here and reappear in the
     * assertions. Two examples: the end latitude is checked on the wait-screen Intent, and the
     * 14.4 unit price gives the 28.8 total for 2 tickets.
     */
    private static OrderMatchingActivity matching(Trip t) {
        return TestSupport.start(OrderMatchingActivity.class, new Intent(app(), OrderMatchingActivity.class)
                .putExtra("type", "CallcarIntercityActivity").putExtra("orderId", t.orderId).putExtra("orderType", "1")
                .putExtra("startString", "合肥市政府").putExtra("terminiString", "芜湖站")
                .putExtra("startLat", Trip.START_LAT).putExtra("startLon", Trip.START_LNG)
                .putExtra("endLat", "31.3346").putExtra("endLon", "118.3613").putExtra("carType", "1")
                .putExtra("countPass", "1").putExtra("singlePrice", "14.4").putExtra("orderTime", "2026-12-12 09:00:00")
                .putExtra("startCityName", "合肥市").putExtra("endCityName", "芜湖市"));
    }

    /**
     * The seat label text, for example "已有1人合乘" right after start with countPass "1", then
     * whatever the last seat push set.
     */
    private static String seats(Activity a) {
        return Trip.text(a, R.id.order_matching_personnum);
    }

    /**
     * Opens the screen's more popup and returns its first item. The label of that item depends on
     * the rider count: whole car with one rider, extra tickets once others have joined.
     */
    private static TextView buy(OrderMatchingActivity a) {
        return Trip.menu(a, R.id.order_matching_more).findViewById(R.id.order_matching_pop_item1);
    }

    @Test
    public void seatsComeByPushAndAFullCarGoesOnToTheWaitScreen() {
        Trip t = Trip.ordered("13810000401", 1, "1").pushChannel();
        OrderMatchingActivity a = matching(t);
        assertEquals("已有1人合乘", seats(a));
        assertEquals("2026-12-12 09:00:00", Trip.text(a, R.id.order_matching_starttime));
        // A type "7" push carries the new rider count as its payload. The label updates
        // asynchronously, so the assertion polls until the text changes.
        server().sendPush(t.phone, "7", "3");
        assertTrue(TestSupport.await(() -> "已有3人合乘".equals(seats(a))));
        assertEquals("多买票", buy(a).getText().toString());
        // Payload 4 fills the car. The screen finishes and starts OrderWaitActivity, passing on
        // the order id, the caller type and the end coordinates it was started with.
        server().sendPush(t.phone, "7", "4");
        assertTrue(TestSupport.await(a::isFinishing));
        Intent wait = Trip.next(a, OrderWaitActivity.class);
        assertEquals(t.orderId, wait.getStringExtra("orderId"));
        assertEquals("CallcarIntercityActivity", wait.getStringExtra("type"));
        assertEquals("31.3346", wait.getStringExtra("endLat"));
    }

    @Test
    public void aLoneRiderBuysTheWholeCarAndOthersBuyTheSeatsLeft() {
        Trip t = Trip.ordered("13810000402", 1, "1").pushChannel();
        OrderMatchingActivity a = matching(t);
        TextView item = buy(a);
        assertEquals("包车", item.getText().toString());
        // With one rider, the item starts the second-pay screen with flag 1 and 3 tickets, which
        // fits a four-seat car (4 - 1 = 3; with two riders below, 4 - 2 = 2).
        item.performClick();
        Intent whole = Trip.next(a, OrderSecondPayActivity.class);
        assertEquals(1, whole.getIntExtra("flag", -1));
        assertEquals(3, whole.getIntExtra("ticketNum", 0));

        server().sendPush(t.phone, "7", "2");
        assertTrue(TestSupport.await(() -> "已有2人合乘".equals(seats(a))));
        // After a push sets two riders, the same item starts the pay screen with flag 0 and 2
        // tickets for the same order.
        buy(a).performClick();
        Intent more = TestSupport.nextStarted(a);
        assertEquals(0, more.getIntExtra("flag", -1));
        assertEquals(2, more.getIntExtra("ticketNum", 0));
        assertEquals(t.orderId, more.getStringExtra("orderId"));

        OrderSecondPayActivity pay = TestSupport.start(OrderSecondPayActivity.class, more);
        // The count starts below the cap: the first press takes it to 2, and the second leaves it
        // at 2, the ticketNum passed in. That gives 2 × 14.4 = 28.8.
        pay.findViewById(R.id.order_secondpay_plus).performClick();
        pay.findViewById(R.id.order_secondpay_plus).performClick(); // no more than the seats left
        assertEquals("2张 合计 28.8元", Trip.text(pay, R.id.order_secondpay_num) + " " + Trip.text(pay, R.id.order_secondpay_total));
        WXAPIFactory.setNextPayResult(0); // this test's own payment
        pay.findViewById(R.id.order_secondpay_wx).performClick();
        Intent answer = PayJobTest.weChatAnswer();
        // The WeChat order is placed in fen: 28.8 yuan × 100 = 2880.
        assertEquals("2880", server().lastCall("cash.wxPay").get("totalFee"));
        // The server marks the trade paid before the answer reaches WXPayEntryActivity. Afterwards
        // the order counts 3 riders: the 1 booked plus the 2 bought.
        server().confirmPayment(server().lastOutTradeNo);
        TestSupport.start(WXPayEntryActivity.class, answer);
        assertTrue(TestSupport.await(pay::isFinishing));
        assertEquals(3, server().orders.get(t.orderId).countPass);
    }

    @Test
    public void noMatchAfterItsTimeOffersToWaitOnOrCancel() {
        Trip t = Trip.ordered("13810000403", 1, "1").pushChannel();
        OrderMatchingActivity a = matching(t);
        // Fifteen minutes of main-looper time without a match bring up the no-match dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The third button starts the cancel screen for this order while the dialog stays open;
        // the second button only closes the dialog.
        d.findViewById(R.id.order_matching_no_dialog_btn3).performClick();
        assertEquals(t.orderId, Trip.next(a, OrderCancelOrderActivity.class).getStringExtra("orderId"));
        d.findViewById(R.id.order_matching_no_dialog_btn2).performClick();
        assertFalse(d.isShowing());

        server().sendPush(t.phone, "0", "附近没有司机"); // no driver: keep waiting?
        // A new dialog, not the no-match one, must be showing. Its first button sends the
        // continue-waiting request for this order.
        assertTrue(TestSupport.await(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().isShowing()));
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.order_choicewait_dialog_btn1).performClick();
        assertTrue(TestSupport.await(() -> !choice.isShowing()));
        assertEquals(t.orderId, server().lastCall("passenger.passIsContinueWaitSendCar").get("orderId"));

        // Two back presses in a row lead to the cancel screen being started. Its result with
        // finishCheckCode 1 finishes the matching screen.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent again = Trip.next(a, OrderCancelOrderActivity.class);
        shadowOf(a).receiveResult(again, Activity.RESULT_FIRST_USER, new Intent().putExtra("finishCheckCode", 1));
        assertTrue(a.isFinishing());
    }
}
