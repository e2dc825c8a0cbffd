/*
 * Taps the home screen's entries for services other than an ordinary ride and checks the Intent
 * each one starts, with its extras. It covers an intercity seat booked from the home screen's
 * pickup, an airport ride whose airport comes from the picker's list for the city, the bus entry
 * reached by a real touch on the more-services panel, two entries that only show a not-open toast,
 * and charter and rental opened with the city and the passenger. Screens are started from those
 * intents through TestSupport, and pickers return their results through Hail.back.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarChoiceAddressActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarChoiceAirportActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarIntercityActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderMatchingActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.BusActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.ContractCarActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.RentCarActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home screen's other services (intercity, airport, bus, charter, rental, not open yet). */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobTest {

    /**
     * Clicks the view and returns the next Intent the activity started, or null when none was
     * started.
     */
    private static Intent tap(CallcarMainActivity a, int id) {
        a.findViewById(id).performClick();
        return TestSupport.nextStarted(a);
    }

    /** Touches the view where it shows in the window, as a finger does. */
    private static Intent touch(CallcarMainActivity a, int id) {
        View v = a.findViewById(id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Sends ACTION_DOWN then ACTION_UP at the view's centre in window coordinates, with zero
        // event times; dispatching to the decor view lets whichever view is on top at that point
        // take the touch, whereas performClick would reach the given view even if it were covered.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
        // Lets the click posted by the touch run before the started Intent is read.
        TestSupport.idle(100);
        return TestSupport.nextStarted(a);
    }

    @Test
    public void anIntercitySeatIsBookedFromTheHomeScreensPlace() {
        CallcarMainActivity a = Hail.home("13809000601");
        Intent next = Hail.carpool(a, "芜湖站", 1);
        Map<String, String> q = TestSupport.server().lastCall("order.placeCarOrder");
        // Intercity seats send carBusn 1 and orderType 1, with the start city 340100 and the end
        // city 340200 as separate codes.
        assertEquals("1", q.get("carBusn"));
        assertEquals("1", q.get("orderType"));
        assertEquals("340100", q.get("cityCode"));
        assertEquals("340200", q.get("orderEndCityCode"));
        // The start address sent is the pickup text that the home screen shows.
        assertEquals(Hail.text(a, R.id.callcar_main_start), q.get("orderStartAddress"));
        assertEquals(OrderMatchingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TestSupport.server().lastOrder().orderId, next.getStringExtra("orderId"));
    }

    @Test
    public void anAirportRideTakesItsStartFromThePickerAndTheAirportFromTheCitysList() {
        CallcarMainActivity a = Hail.home("13809000602");
        CallcarIntercityActivity c = TestSupport.start(CallcarIntercityActivity.class, tap(a, R.id.relativebn_6));
        // The second tab switches the screen to the airport ride that this test books.
        c.findViewById(R.id.callcar_intercity_tab2).performClick();
        CallcarChoiceAddressActivity from = Hail.picker(c, R.id.callcar_intercity_start);
        Hail.tip(from, "合肥南站");
        Hail.back(c, from);
        assertEquals("合肥南站", Hail.text(c, R.id.callcar_intercity_start));
        // Tapping the end field asks the airport picker for the city of the chosen start.
        c.findViewById(R.id.callcar_intercity_end).performClick();
        Intent ask = TestSupport.nextStarted(c);
        assertEquals("合肥市", ask.getStringExtra("cityName"));
        CallcarChoiceAirportActivity p = TestSupport.start(CallcarChoiceAirportActivity.class, ask);
        ListView list = p.findViewById(R.id.callcar_choice_airport_addresslist);
        // The airport list fills after the picker's request returns, so the test waits for the
        // adapter.
        assertTrue(TestSupport.await(() -> list.getAdapter() != null));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("合肥新桥国际机场", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        // The item tap sets the result and finishes the picker.
        assertTrue(TestSupport.await(p::isFinishing));
        // Result code 3, with the airport's code and latitude, is what Hail.back then delivers to
        // the intercity screen.
        assertEquals(3, shadowOf(p).getResultCode());
        assertEquals("HFE", shadowOf(p).getResultIntent().getStringExtra("flyCode"));
        assertEquals("31.98887", shadowOf(p).getResultIntent().getStringExtra("cityLat"));
        Hail.back(c, p);
        assertEquals("合肥新桥国际机场", Hail.text(c, R.id.callcar_intercity_end));
    }

    @Test
    public void theBusAndTheEntriesNotOpenYetSaySo() {
        CallcarMainActivity a = Hail.home("13809000603");
        a.findViewById(R.id.callcar_more_ib).performClick(); // the more-services panel, its last entry over the pickup bar
        TestSupport.idle(100);
        // Opening the panel puts the bus entry over the pickup bar; touch checks that this entry,
        // not the bar, takes the touch.
        assertEquals(BusActivity.class.getName(), touch(a, R.id.relativebn_7).getComponent().getClassName());
        for (int id : new int[]{R.id.callcar_main_item2, R.id.callcar_main_item_city}) {
            // Reset for each entry, so each check reads the toast from this click and not the one
            // before it.
            ShadowToast.reset();
            a.findViewById(id).performClick();
            assertEquals("此功能暂未开放使用，敬请期待！", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void charterAndRentalOpenWithTheCityAndThePassenger() {
        CallcarMainActivity a = Hail.home("13809000604");
        String passId = TestSupport.server().byPhone("13809000604").passId;
        // Both entries open the charter screen with the same city and passenger.
        for (int id : new int[]{R.id.relativebn_1, R.id.callcar_main_item1}) {
            Intent i = tap(a, id);
            assertEquals(ContractCarActivity.class.getName(), i.getComponent().getClassName());
            assertEquals("合肥市", i.getStringExtra("currentCity"));
            assertEquals("0551", i.getStringExtra("currentCityCode"));
            assertEquals(passId, i.getStringExtra("passId"));
        }
        Intent r = tap(a, R.id.relativebn_5);
        assertEquals(RentCarActivity.class.getName(), r.getComponent().getClassName());
        // Rental gets a district code, while charter gets a city code in another form.
        assertEquals("340104", r.getStringExtra("districtCode"));
        assertEquals(passId, r.getStringExtra("passId"));
    }
}
