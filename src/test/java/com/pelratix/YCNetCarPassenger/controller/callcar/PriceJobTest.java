/*
 * Checks the fare estimate that the home screen requests once a destination is set, and how it is
 * shown for each car class, for a taxi and for the designated driver. Each estimate comes from
 * order.getFuturePrice, or dsnorder.getFuturePrice for the designated driver, with the route
 * length sent as preMile. The tests compare the recorded request parameters with the price texts
 * on screen. A city outside the service area must leave the price empty and the call button
 * disabled.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarChoiceAddressActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarMainActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The estimate from the route length, for the service and the car class chosen. */
@RunWith(RobolectricTestRunner.class)
public class PriceJobTest {

    /**
     * Last recorded parameters of the named server method.
     */
    private static Map<String, String> asked(String method) {
        return TestSupport.server().lastCall(method);
    }

    /** Taps the car class and waits for the estimate asked with its car type. */
    private static String estimate(CallcarMainActivity a, int id, String carType) {
        a.findViewById(id).performClick();
        // Waits on the request rather than the text because two classes can show the same price:
        // carType "3" gives 33.8, the same as the first estimate, so a text check alone would pass
        // too early.
        assertTrue(TestSupport.await(() -> carType.equals(asked("order.getFuturePrice").get("carType"))));
        // The request is recorded before its reply reaches the screen, so the test idles to let
        // the reply be drawn.
        TestSupport.idle(300);
        return Hail.text(a, R.id.callcar_main_noPinche_price);
    }

    @Test
    public void theRouteLengthPricesThePrivateCarInEachClassAndTheTaxi() {
        CallcarMainActivity a = Hail.home("13809000201");
        Hail.destination(a, "合肥站");
        Map<String, String> q = asked("order.getFuturePrice");
        assertEquals("10.51", q.get("preMile"));
        assertEquals("0", q.get("carNat"));
        assertEquals("340100", q.get("cityCode"));
        // The discounted price, 37.5 less 10% giving 33.75 shown as 33.8, appears beside the
        // undiscounted line checked next.
        assertEquals("折扣后约 33.8元", Hail.text(a, R.id.callcar_main_noPinche_price));
        assertEquals("折扣前约37.5元  折扣率10%", Hail.text(a, R.id.callcar_main_noPinche_oldprice));
        // The carpool price is a separate figure from the same estimate.
        assertEquals("约27.0元", Hail.text(a, R.id.callcar_main_pinche_price));
        assertTrue(a.findViewById(R.id.callcar_main_call).isEnabled());

        // View ids and car types do not run in the same order: car1 sends "1", car3 sends "2" and
        // car2 sends "3".
        assertEquals("折扣后约 22.5元", estimate(a, R.id.callcar_main_car1, "1"));
        assertEquals("折扣后约 27.7元", estimate(a, R.id.callcar_main_car3, "2"));
        assertEquals("折扣后约 33.8元", estimate(a, R.id.callcar_main_car2, "3"));

        a.findViewById(R.id.relativebn_2).performClick(); // a taxi: no discount
        // The taxi tab switches carNat to "1"; the wait is on that parameter for the same reason
        // as in estimate.
        assertTrue(TestSupport.await(() -> "1".equals(asked("order.getFuturePrice").get("carNat"))));
        TestSupport.idle(300);
        assertEquals("0", asked("order.getFuturePrice").get("carType"));
        assertEquals("约 21.5元", Hail.text(a, R.id.callcar_main_noPinche_price));
        // Without a discount, the before-discount line is hidden rather than emptied.
        assertEquals(View.GONE, a.findViewById(R.id.callcar_main_noPinche_oldprice).getVisibility());
    }

    @Test
    public void theDesignatedDriverHasItsOwnEstimate() {
        CallcarMainActivity a = Hail.home("13809000203");
        Hail.destination(a, "合肥站");
        a.findViewById(R.id.callcar_main_item4).performClick();
        assertTrue(TestSupport.await(() -> Hail.text(a, R.id.daijia_price_tv).length() > 0));
        // The designated-driver request carries the same route length as the private-car one.
        assertEquals("10.51", asked("dsnorder.getFuturePrice").get("preMile"));
        assertEquals("40.0", Hail.text(a, R.id.daijia_price_tv));
    }

    @Test
    public void inACityNotServedTheEstimateSaysSoAndTheCallStaysOff() {
        // Moves the location for this test only, so the estimate request carries cityCode 341500
        // instead of 340100.
        System.setProperty("amap.location", "31.7480,116.5080");
        try {
            CallcarMainActivity a = Hail.home("13809000204");
            CallcarChoiceAddressActivity p = Hail.picker(a, R.id.callcar_main_termini);
            Hail.tip(p, "六安站");
            ShadowToast.reset();
            Hail.back(a, p);
            assertTrue(TestSupport.await(() -> "341500".equals(asked("order.getFuturePrice").get("cityCode"))));
            // The not-served toast follows the reply, so the test idles after the request is seen.
            TestSupport.idle(500);
            assertEquals("当前城市暂未开通服务", ShadowToast.getTextOfLatestToast());
            assertEquals("", Hail.text(a, R.id.callcar_main_noPinche_price));
            // The call button stays disabled when no estimate arrives.
            assertFalse(a.findViewById(R.id.callcar_main_call).isEnabled());
        } finally {
            // Cleared in finally, so later tests in the same run start from the default location
            // even if an assertion failed.
            System.clearProperty("amap.location");
        }
    }
}
