/*
 * Checks what happens when the home screen opens again while the stored session still has an open
 * order. Each test first places an order through the screens, sometimes moves it on through the
 * stub server, then starts CallcarMainActivity afresh and taps the reconnection dialog's button.
 * The Intent that the tap starts must lead to the wait screen or the carpool matching screen, with
 * the order's id, status and driver. Without an open order, starting the screen must offer nothing
 * and place nothing.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.Response;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderMatchingActivity;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderSecondPayActivity;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderWaitActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Backend;

/** An unfinished order is offered again when the app starts with a stored session. */
@RunWith(RobolectricTestRunner.class)
public class ResumeOrderJobTest {

    /**
     * Places a private-car order to 合肥站 as the given phone and returns its id; the session stays
     * stored for the restart below.
     */
    private static String order(String phone) {
        CallcarMainActivity a = Hail.home(phone);
        Hail.destination(a, "合肥站");
        return Hail.call(a, R.id.callcar_main_call).getStringExtra("orderId");
    }

    /** The app started again: the home screen's resume dialog, tapped; the Intent it starts. */
    private static Intent restart() {
        // A fresh start with an empty Intent, as a launch after the app was closed.
        CallcarMainActivity a = TestSupport.start(CallcarMainActivity.class, new Intent());
        assertTrue(TestSupport.await(() -> Hail.inDialog(R.id.order_reconnection_dialog_btn) != null));
        Hail.inDialog(R.id.order_reconnection_dialog_btn).performClick();
        Intent i;
        while ((i = TestSupport.nextStarted(a)) != null && i.getComponent() == null) ;
        return i;
    }

    @Test
    public void anOrderWaitingForADriverOpensTheWaitScreen() {
        String id = order("13809000501");
        Intent i = restart();
        assertEquals(OrderWaitActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(id, i.getStringExtra("orderId"));
        // Status 0: no driver has accepted yet.
        assertEquals(0, i.getIntExtra("orderStatus", -1));
        assertEquals("CallcarMainActivity", i.getStringExtra("type"));
        assertEquals("合肥站", i.getStringExtra("terminiString"));
        assertEquals("31.8837", i.getStringExtra("endLat"));
    }

    @Test
    public void anAcceptedOrderResumesWithItsDriver() {
        String id = order("13809000502");
        // driverAccept returns the driver whose name and plate the resumed screen must carry.
        Backend.Driver d = TestSupport.server().driverAccept(id);
        Intent i = restart();
        assertEquals(OrderWaitActivity.class.getName(), i.getComponent().getClassName());
        // Status 1: accepted, so the driver list travels as a serializable extra.
        assertEquals(1, i.getIntExtra("orderStatus", -1));
        @SuppressWarnings("unchecked")
        List<Response> drivers = (List<Response>) i.getSerializableExtra("resDvdInfo");
        assertEquals(d.name, drivers.get(0).getName());
        assertEquals(d.plateNum, drivers.get(0).getPlateNum());
    }

    @Test
    public void carpoolSeatsResumeOnTheMatchingScreenAtTheSeatPrice() {
        // Two seats to 芜湖站 on the intercity service.
        Hail.carpool(Hail.home("13809000503"), "芜湖站", 2);
        Backend.Order o = TestSupport.server().lastOrder();
        Intent i = restart();
        assertEquals(OrderMatchingActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("2", i.getStringExtra("seatNumber"));
        assertEquals("CallcarIntercityActivity", i.getStringExtra("type"));
        assertEquals(o.orderId, i.getStringExtra("orderId"));

        OrderMatchingActivity m = TestSupport.start(OrderMatchingActivity.class, i);
        m.findViewById(R.id.order_matching_more).performClick();
        // The first item of the more-options popup leads to the second-pay screen, which is
        // started from the Intent the matching screen sent.
        shadowOf(m.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.order_matching_pop_item1).performClick();
        OrderSecondPayActivity pay = TestSupport.start(OrderSecondPayActivity.class, TestSupport.nextStarted(m));
        // The price per seat is the order's preMoney divided by the two seats; the double is
        // concatenated as Java prints it.
        assertEquals("单价 " + o.preMoney / 2 + "元", ((TextView) pay.findViewById(R.id.order_secondpay_price)).getText().toString());
    }

    @Test
    public void withoutAnOpenOrderTheStartOffersAndPlacesNothing() {
        // A fresh passenger with no orders.
        String passId = TestSupport.loggedIn("13809000504").passId;
        // Compared by identity below, so any new placement, even with equal parameters, would fail
        // the test.
        Map<String, String> placed = TestSupport.server().lastCall("order.placeCarOrder");
        TestSupport.start(CallcarMainActivity.class, new Intent());
        // Waits until the start has asked for this passenger's open order, so the checks below run
        // after its answer could have arrived.
        assertTrue(TestSupport.await(() -> passId.equals(TestSupport.server().lastCall("passengers.remindPassOrder").get("passId"))));
        // Extra time for any dialog or placement that the answer might trigger.
        TestSupport.idle(500);
        assertSame(placed, TestSupport.server().lastCall("order.placeCarOrder"));
        // Passes when no dialog exists, or when the latest one is not the reconnection dialog.
        assertTrue(ShadowDialog.getLatestDialog() == null || Hail.inDialog(R.id.order_reconnection_dialog_btn) == null);
    }
}
