/*
 * Checks the side menu fragment hosted in a plain Activity: it shows the logged-in phone number
 * masked, its list rows and avatar start their screens, and strings posted on BusFactory update
 * the number.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.journey.activity.MyJourneyActivity;
import com.pelratix.YCNetCarPassenger.controller.moneypackage.activity.MoneyPackageActivity;
import com.pelratix.YCNetCarPassenger.controller.personcentre.activity.BusFactory;
import com.pelratix.YCNetCarPassenger.controller.personcentre.activity.PersionMessageActivity;
import com.pelratix.YCNetCarPassenger.controller.share.activity.RecommendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingFragmentJobTest {

    /**
     * Returns the class name of the next started intent, or null when none was started, so a row
     * that opens nothing matches a null entry.
     */
    private static String next(Activity host) {
        Intent i = TestSupport.nextStarted(host);
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Nothing in the app adds the fragment; here it sits in a plain activity, as its code implies. */
    @Test
    public void menuShowsTheMaskedNumberAndOpensItsScreens() {
        TestSupport.loggedIn("13812000012");
        Activity host = TestSupport.start(Activity.class, new Intent());
        SlidingFragment menu = new SlidingFragment();
        // commitNow attaches the fragment synchronously, so getView is ready on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        View root = menu.getView();
        TextView number = root.findViewById(R.id.sliding_number_tv);
        assertEquals("138****0012", number.getText().toString());

        ListView items = root.findViewById(R.id.person_center_lv);
        // The list is in no laid-out window, so it is measured and laid out by hand at 480 by 2000
        // px; otherwise getChildAt would have no rows to return.
        items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 480, 2000);
        assertEquals("行程", ((TextView) items.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // Gives the expected target for each row; rows 2 and 4 start nothing.
        String[] opens = {MyJourneyActivity.class.getName(), MoneyPackageActivity.class.getName(), null,
                RecommendActivity.class.getName(), null};
        for (int i = 0; i < 5; i++) {
            // Both the position and the id passed are the row index.
            items.performItemClick(items.getChildAt(i), i, i);
            assertEquals(opens[i], next(host));
        }
        root.findViewById(R.id.persion_photo_iv).performClick();
        assertEquals(PersionMessageActivity.class.getName(), next(host));

        // A posted phone number replaces the shown masked number, while a posted e-mail leaves it
        // as it is and starts no screen.
        BusFactory.getInstance().post("13812000013");
        assertEquals("138****0013", number.getText().toString());
        BusFactory.getInstance().post("p@mail.example");
        assertEquals("138****0013", number.getText().toString());
        assertNull(next(host));
    }
}
