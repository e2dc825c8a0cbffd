/*
 * Robolectric tests for the order-cancel screen, run through the Trip helper against the stub
 * server. Each test creates an order, opens the screen with the orderId, orderType and type
 * extras, and waits for the reasons to load. It then ticks reasons and presses cancel, and checks
 * the submitted call, the toast, the screen's result and the server's order state. With type
 * "CallcarMainActivity" the submit goes to order.submitCancelOrder, and with
 * "CallcarIntercityActivity" it goes to order.submitCancelBagOrder.
 */
package com.pelratix.YCNetCarPassenger.controller.order;

import static com.pelratix.YCNetCarPassenger.controller.order.Trip.app;
import static com.pelratix.YCNetCarPassenger.controller.order.Trip.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderCancelOrderActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Cancelling an order with reasons (OrderCancelOrderActivity, as the wait and matching screens open it). */
@RunWith(RobolectricTestRunner.class)
public class CancelJobTest {

    /**
     * Trip.closeAll also runs in the middle of a test to cancel an order behind the screen's back.
     */
    @After
    public void freeTheDrivers() { Trip.closeAll(); }

    private static OrderCancelOrderActivity cancelScreen(Trip t, String type, String orderType) {
        OrderCancelOrderActivity a = TestSupport.start(OrderCancelOrderActivity.class, new Intent(app(), OrderCancelOrderActivity.class)
                .putExtra("orderId", t.orderId).putExtra("orderType", orderType).putExtra("type", type));
        // The eleventh reason reading "司机迟到" is taken as the sign that the reason list has loaded.
        // Clicks made before that could land on empty rows.
        assertTrue(TestSupport.await(() -> "司机迟到".equals(Trip.text(a, R.id.order_cancelorder_reason11))));
        return a;
    }

    private static Map<String, String> submitted(String method, Trip t) {
        // Filters on orderId so that a call left by another order on the shared server is not
        // taken. The boolean from the wait is ignored.
        TestSupport.await(() -> server().lastCall(method) != null && t.orderId.equals(server().lastCall(method).get("orderId")));
        return server().lastCall(method);
    }

    @Test
    public void reasonsFromTheServerAndOtherTextCancelTheOrder() {
        Trip t = Trip.ordered("13810000101");
        OrderCancelOrderActivity a = cancelScreen(t, "CallcarMainActivity", "0");
        assertEquals("不想等了", Trip.text(a, R.id.order_cancelorder_reason66));
        a.findViewById(R.id.order_cancelorder_cancel).performClick();
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast()); // nothing chosen, nothing sent
        a.findViewById(R.id.order_cancelorder_reason1).performClick();
        a.findViewById(R.id.order_cancelorder_reason4).performClick();
        a.findViewById(R.id.order_cancelorder_reason1).performClick(); // toggles back off
        assertFalse(((CheckBox) a.findViewById(R.id.order_cancelorder_checkbox1)).isChecked());
        // Choosing "other reason" reveals the free-text field, which must be shown before it is
        // filled.
        a.findViewById(R.id.order_cancelorder_otherreason).performClick();
        EditText other = a.findViewById(R.id.order_cancelorder_otherreason_edit);
        assertTrue(other.isShown());
        other.setText("临时有事");
        a.findViewById(R.id.order_cancelorder_cancel).performClick();

        Map<String, String> call = submitted("order.submitCancelOrder", t);
        // Reason 1 was toggled off, so only reason 4 remains. Its label ends in ";", and joining
        // it with the typed comment by a space gives the expected string.
        assertEquals("等待时间太长; 临时有事", call.get("reasonLabel") + " " + call.get("reasonComment"));
        assertTrue(TestSupport.await(a::isFinishing));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // A successful cancel finishes the screen with RESULT_FIRST_USER and finishCheckCode 1.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(a).getResultCode());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("finishCheckCode", 0));
        // The server marks the cancelled order with tripStatus "3".
        assertEquals("3", server().orders.get(t.orderId).tripStatus);
        // The empty first press sent nothing, so exactly one recorded call carries this orderId.
        assertEquals(1, server().calls.stream().filter(c -> t.orderId.equals(c.get("orderId"))).count());
    }

    @Test
    public void theServersRefusalShowsAndOnlyAnAlreadyCancelledOrderClosesTheScreen() {
        Trip t = Trip.ordered("13810000103");
        // Accepting the order and starting the drive put the trip in progress, which the server
        // refuses to cancel.
        t.accept();
        server().driverStart(t.orderId);
        OrderCancelOrderActivity a = cancelScreen(t, "CallcarMainActivity", "0");
        a.findViewById(R.id.order_cancelorder_reason2).performClick();
        a.findViewById(R.id.order_cancelorder_cancel).performClick();
        assertTrue(TestSupport.await(() -> "行程已开始，无法取消订单".equals(ShadowToast.getTextOfLatestToast())));
        // After a refusal the screen stays open, so the passenger can try again.
        assertFalse(a.isFinishing());

        Trip gone = Trip.ordered("13810000104");
        Trip.closeAll(); // cancelled elsewhere meanwhile
        OrderCancelOrderActivity b = cancelScreen(gone, "CallcarMainActivity", "0");
        b.findViewById(R.id.order_cancelorder_reason2).performClick();
        b.findViewById(R.id.order_cancelorder_cancel).performClick();
        assertTrue(TestSupport.await(b::isFinishing));
        assertEquals("订单已经被取消", ShadowToast.getTextOfLatestToast());
        // An order that was already cancelled closes the screen with the same finishCheckCode as a
        // successful cancel.
        assertEquals(1, shadowOf(b).getResultIntent().getIntExtra("finishCheckCode", 0));
    }

    @Test
    public void anIntercityOrderIsCancelledAsABagOrder() {
        Trip t = Trip.ordered("13810000105", 1, "0");
        // The intercity type makes the same button submit through the bag-order method, with the
        // reason label still ending in ";".
        OrderCancelOrderActivity a = cancelScreen(t, "CallcarIntercityActivity", "0");
        a.findViewById(R.id.order_cancelorder_reason3).performClick();
        a.findViewById(R.id.order_cancelorder_cancel).performClick();
        assertEquals("行程有变;", submitted("order.submitCancelBagOrder", t).get("reasonLabel"));
        assertTrue(TestSupport.await(a::isFinishing));
    }
}
