package com.pelratix.YCNetCarPassenger.controller.callcar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarChoiceAddressActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarIntercityActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.utils.WheelView;

import org.robolectric.shadows.ShadowDialog;

/** Steps the hail tests share: the home screen, an address picked as a user picks it, a wheel turned. */
final class Hail {

    private Hail() {
    }

    /** The home screen, with the session of the phone stored (none for null), once it has named the pickup. */
    static CallcarMainActivity home(String phone) {
        // A null phone still starts the server for the screen to talk to, but stores no session.
        if (phone == null) TestSupport.server();
        else TestSupport.loggedIn(phone);
        CallcarMainActivity a = TestSupport.start(CallcarMainActivity.class, new Intent());
        // Ready once the pickup label has text.
        TestSupport.await(() -> text(a, R.id.callcar_main_start).length() > 0);
        while (TestSupport.nextStarted(a) != null) ;
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the view that opens the address picker and starts the picker with the Intent it sent. */
    static CallcarChoiceAddressActivity picker(Activity from, int id) {
        from.findViewById(id).performClick();
        // The 300 ms give the picker's city lookup time to run.
        CallcarChoiceAddressActivity p = TestSupport.start(CallcarChoiceAddressActivity.class, TestSupport.nextStarted(from));
        TestSupport.idle(300);
        return p;
    }

    /** Types the keyword into the picker and taps the first tip. */
    static void tip(CallcarChoiceAddressActivity p, String keyword) {
        ((EditText) p.findViewById(R.id.callcar_choice_address_input)).setText(keyword);
        // Tips fill in after the text changes. The 300 ms let the list fill before row 0 is
        // tapped.
        TestSupport.idle(300);
        shadowOf((ListView) p.findViewById(R.id.callcar_choice_address_list)).performItemClick(0);
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void back(Activity from, Activity done) {
        // Robolectric does not route a finished screen's result to its caller, so the request
        // Intent, code and data are passed by hand. Call this only after the screen has set its
        // result.
        shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Picks the destination by a tip on the home screen and waits for the estimate. */
    static void destination(CallcarMainActivity a, String keyword) {
        CallcarChoiceAddressActivity p = picker(a, R.id.callcar_main_termini);
        tip(p, keyword);
        back(a, p);
        // Returns once the price text is non-empty.
        TestSupport.await(() -> text(a, R.id.callcar_main_noPinche_price).length() > 0);
    }

    /** Taps the call button and returns the Intent of the screen that follows. */
    static Intent call(Activity a, int id) {
        a.findViewById(id).performClick();
        // The next screen starts after the server answers, so the test waits until one is queued.
        TestSupport.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return TestSupport.nextStarted(a);
    }

    /** Books intercity carpool seats from the home screen's intercity entry to the place named; the Intent that follows. */
    static Intent carpool(CallcarMainActivity a, String keyword, int seats) {
        a.findViewById(R.id.relativebn_6).performClick();
        CallcarIntercityActivity c = TestSupport.start(CallcarIntercityActivity.class, TestSupport.nextStarted(a));
        CallcarChoiceAddressActivity p = picker(c, R.id.callcar_intercity_end);
        tip(p, keyword);
        back(c, p);
        TestSupport.await(() -> text(c, R.id.callcar_intercity_price).length() > 0);
        // Booking starts at one seat and each plus adds one. For example, 3 seats takes two taps.
        for (int n = 1; n < seats; n++) c.findViewById(R.id.callcar_intercity_plus).performClick();
        return call(c, R.id.callcar_intercity_call);
    }

    /** Turns the wheel to the row and lets go, as a finger does. */
    static void spin(WheelView w, int row) {
        // Assumes 40 dp per row. At density 1.5, row 2 scrolls to 2 × 60 = 120 px.
        w.scrollTo(0, row * (int) (40 * w.getResources().getDisplayMetrics().density));
        // The up event ends the gesture as a lifted finger would. The 200 ms let the wheel settle.
        w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TestSupport.idle(200);
    }

    static View inDialog(int id) {
        // Looks the id up in the most recent dialog, whichever screen opened it.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }
}
