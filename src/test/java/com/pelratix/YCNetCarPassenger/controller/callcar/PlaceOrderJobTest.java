/*
 * Drives the passenger home screen through placing a ride and checks two things: what the app
 * sends to the stub server, and which screen it opens next. Each test uses its own phone number
 * with Hail.home, sets a destination and taps the call button. The stub server records every
 * request, so the assertions read those recorded parameters and the last stored order. The tests
 * cover a plain private-car order, an unreachable server, a missing session, the open-order and
 * unpaid-order dialogs, and a designated-driver order at its own estimate.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarChoiceAddressActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.pelratix.YCNetCarPassenger.controller.journey.activity.MyJourneyActivity;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderWaitActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;
import stubserver.StubServer;

/** Placing the order, after the checks for an unpaid and an open order. */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderJobTest {

    @Test
    public void theOrderIsStoredAndTheWaitScreenOpensWithIt() {
        StubServer s = TestSupport.server();
        CallcarMainActivity a = Hail.home("13809000401");
        Hail.destination(a, "合肥站");
        // Index of the first request caused by the tap below, so the sequence check ignores the
        // requests made while the screen and destination were being set up.
        int from = s.calls.size();
        Intent wait = Hail.call(a, R.id.callcar_main_call);
        String seq = s.calls.subList(from, s.calls.size()).toString();
        // The (?s) flag lets .* cross line breaks in the list's text; the pattern needs the
        // unpaid-order check, then the open-order check, then the placement, in that order, with
        // anything allowed between them.
        assertTrue(seq, seq.matches("(?s).*passNoPayOrder.*remindPassOrder.*order\\.placeCarOrder.*"));
        Backend.Order o = s.lastOrder();
        assertEquals("合肥站", o.endAddress);
        assertEquals(o.startAddress, s.lastCall("order.placeCarOrder").get("addressDetail")); // the pickup's, not (0, 0)'s
        assertEquals(31.8837, o.endLat, 1e-6);
        // This is the same discounted private-car price that PriceJobTest reads for this
        // destination: 37.5 less 10% is 33.75, shown as 33.8.
        assertEquals(33.8, o.preMoney, 1e-6);
        assertEquals(OrderWaitActivity.class.getName(), wait.getComponent().getClassName());
        assertEquals(o.orderId, wait.getStringExtra("orderId"));
        assertEquals("CallcarMainActivity", wait.getStringExtra("type"));
        assertEquals("合肥站", wait.getStringExtra("terminiString"));
        // The pickup latitude travels as a double extra, while the end latitude below travels as a
        // string, so each one is read with its own getter.
        assertEquals(o.startLat, wait.getDoubleExtra("startLat", 0), 1e-9);
        assertEquals("31.8837", wait.getStringExtra("endLat"));
        // carNat "0" is the private-car value also sent with the estimate request; the taxi tab
        // sends "1".
        assertEquals("0", wait.getStringExtra("carNat"));
    }

    @Test
    public void withTheServerUnreachableTheCallSaysSoAndCanBeTappedAgain() {
        CallcarMainActivity a = Hail.home("13809000405");
        Hail.destination(a, "合肥站");
        StubServer.stop();
        try {
            ShadowToast.reset();
            a.findViewById(R.id.callcar_main_call).performClick();
            // The toast only appears once the failed request returns off the main thread, so the
            // test polls for it instead of checking straight after the click.
            assertTrue(TestSupport.await(() -> ShadowToast.getLatestToast() != null));
            assertEquals("网络错误,请检查网络！", ShadowToast.getTextOfLatestToast());
            // The call button must be enabled again after the failure, so the passenger can retry.
            assertTrue(a.findViewById(R.id.callcar_main_call).isEnabled());
        } finally {
            TestSupport.server();
        }
    }

    @Test
    public void withoutASessionTheLoginPopupOpensInstead() {
        CallcarMainActivity a = Hail.home(null);
        Hail.destination(a, "合肥站");
        // Taken before the tap; assertSame at the end passes only if no newer unpaid-order check
        // was recorded, which shows that the tap stopped at the login popup.
        Map<String, String> before = TestSupport.server().lastCall("passengers.passNoPayOrder");
        a.findViewById(R.id.callcar_main_call).performClick();
        // Gives the popup time to show, since it is read back from the application rather than
        // awaited.
        TestSupport.idle(500);
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(w.isShowing());
        assertNotNull(w.getContentView().findViewById(R.id.log_in_bt));
        assertSame(before, TestSupport.server().lastCall("passengers.passNoPayOrder"));
    }

    @Test
    public void anOpenOrderIsOfferedAgainAndAnUnpaidOneLeadsToTheTrips() {
        StubServer s = TestSupport.server();
        CallcarMainActivity a = Hail.home("13809000403");
        Hail.destination(a, "合肥站");
        // The first tap places an order and returns its id; the order stays open because no driver
        // has taken it yet.
        String id = Hail.call(a, R.id.callcar_main_call).getStringExtra("orderId");

        // The second tap reaches the open-order check, which shows the reconnection dialog instead
        // of placing a second order.
        a.findViewById(R.id.callcar_main_call).performClick();
        assertTrue(TestSupport.await(() -> Hail.inDialog(R.id.order_reconnection_dialog_btn) != null));
        assertEquals("您有未完成订单：起点：" + s.lastOrder().startAddress + ",终点：合肥站",
                ((TextView) Hail.inDialog(R.id.order_reconnection_dialog_info)).getText().toString());
        Hail.inDialog(R.id.order_reconnection_dialog_btn).performClick();
        Intent again = TestSupport.nextStarted(a);
        assertEquals(OrderWaitActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(id, again.getStringExtra("orderId"));
        // Status 0 is the resumed order's state before any driver accepts it.
        assertEquals(0, again.getIntExtra("orderStatus", -1));
        // The last order is still the first one, so the dialog resumed it rather than placing a
        // new order.
        assertEquals(id, s.lastOrder().orderId);

        // Accepting, starting and ending the trip on the server leaves it finished but unpaid,
        // which the next tap reports through the no-pay dialog.
        s.driverAccept(id);
        s.driverStart(id);
        s.driverEnd(id);
        a.findViewById(R.id.callcar_main_call).performClick();
        assertTrue(TestSupport.await(() -> Hail.inDialog(R.id.order_nopay_dialog_btn) != null));
        Hail.inDialog(R.id.order_nopay_dialog_btn).performClick();
        assertEquals(MyJourneyActivity.class.getName(), TestSupport.nextStarted(a).getComponent().getClassName());
        // The no-pay path also places nothing new.
        assertEquals(id, s.lastOrder().orderId);
    }

    @Test
    public void aDesignatedDriverIsOrderedAtItsOwnEstimate() {
        CallcarMainActivity a = Hail.home("13809000404");
        a.findViewById(R.id.callcar_main_item4).performClick(); // 代驾 before the destination: no private-car estimate
        CallcarChoiceAddressActivity p = Hail.picker(a, R.id.callcar_main_termini);
        Hail.tip(p, "合肥站");
        Hail.back(a, p);
        // The awaited result is not asserted here; the preMoney check on the placement request
        // below confirms that the 40.0 estimate was used.
        TestSupport.await(() -> "40.0".equals(Hail.text(a, R.id.daijia_price_tv))); // the estimate for the route
        Intent wait = Hail.call(a, R.id.callcar_main_call);
        Map<String, String> q = TestSupport.server().lastCall("dsnorder.placeCarOrder");
        assertEquals("40.0", q.get("preMoney"));
        assertEquals("合肥站", q.get("orderEndAddress"));
        // carBusn 3 on the stored order marks the designated-driver business; an intercity seat
        // sends 1 in ServicesJobTest.
        assertEquals(3, TestSupport.server().lastOrder().carBusn);
        assertEquals(TestSupport.server().lastOrder().orderId, wait.getStringExtra("orderId"));
        assertEquals("daijia", wait.getStringExtra("serveType"));
    }
}
