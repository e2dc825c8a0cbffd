/*
 * Checks the trip hub after two trips are made for one passenger through JourneyJobTest.trip, one
 * with false and one with true as its second argument. Clicking the hub's four rows in turn must
 * start the expected list screens, with the second row carrying orderType 3. The first row's ride
 * list is then opened: it must show only one trip, and that row opens with orderType 0.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.AllJourneyActivity;
import com.pelratix.YCNetCarPassenger.controller.journey.JourneyJobTest;
import com.pelratix.YCNetCarPassenger.controller.journey.activity.MyJourneyActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.ContractCarOrderQuery;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.RentCarHistoryOrderActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class AllJourneyJobTest {

    @Test
    public void theTripHubOpensCityRidesDesignatedDriverCharterAndRentalLists() {
        Backend.Passenger p = TestSupport.loggedIn("13811000021");
        String city = JourneyJobTest.trip(p, false, "cash");
        JourneyJobTest.trip(p, true, "cash");
        AllJourneyActivity hub = TestSupport.start(AllJourneyActivity.class, new Intent());
        // The rows are reached by position inside the first child of the content view. Child 0 is
        // skipped, so children 1 to 4 are the four rows clicked below.
        ViewGroup rows = (ViewGroup) ((ViewGroup) hub.findViewById(android.R.id.content)).getChildAt(0);
        String[] opens = {MyJourneyActivity.class.getName(), MyJourneyActivity.class.getName(),
                ContractCarOrderQuery.class.getName(), RentCarHistoryOrderActivity.class.getName()};
        Intent[] started = new Intent[4];
        for (int i = 0; i < 4; i++) {
            rows.getChildAt(i + 1).performClick();
            started[i] = TestSupport.nextStarted(hub);
            assertEquals(opens[i], started[i].getComponent().getClassName());
        }
        // The first two rows both start MyJourneyActivity; the second is checked to carry
        // orderType 3.
        assertEquals("3", started[1].getStringExtra("orderType"));

        MyJourneyActivity rides = JourneyJobTest.open(started[0]);
        List<String> shown = JourneyJobTest.rows(rides.journeyLv);
        // Only one of the two trips is listed, and its text must contain 市内 and the city returned
        // by the first trip call.
        assertEquals(1, shown.size());
        assertTrue(shown.get(0), shown.get(0).contains("市内") && shown.get(0).contains(city));
        assertEquals("0", JourneyJobTest.clickRow(rides, rides.journeyLv, 0).getStringExtra("orderType"));

        hub.findViewById(R.id.back_bn).performClick();
        assertTrue(hub.isFinishing());
    }
}
