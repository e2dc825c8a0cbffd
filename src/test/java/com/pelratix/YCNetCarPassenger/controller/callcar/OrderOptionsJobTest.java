/*
 * Checks the optional parts of a hail: a scheduled time and a tip chosen on wheel popups, a ride
 * for another person, and a note to the driver. Each option is set on the home screen after a
 * destination is picked. The call button is then tapped, and the fields of the order.placeCarOrder
 * request are compared. The second test reads the earliest slot offered for today and checks that
 * it lies more than 20 and at most 30 minutes ahead.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarMsgActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarSomebodyActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.utils.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scheduled time, the tip, a ride for someone else and a message to the driver. */
@RunWith(RobolectricTestRunner.class)
public class OrderOptionsJobTest {

    /**
     * Taps the opener, lets 200 ms pass, then returns the content view of the application's newest
     * popup window, failing if that popup isn't showing.
     */
    private static View popup(Activity a, int opener) {
        a.findViewById(opener).performClick();
        TestSupport.idle(200);
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(w.isShowing());
        return w.getContentView();
    }

    /**
     * Taps the view and starts the screen it asked for from the Intent it sent.
     */
    private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        return TestSupport.start(cls, TestSupport.nextStarted(from));
    }

    @Test
    public void theOptionsChosenGoWithTheOrder() {
        CallcarMainActivity a = Hail.home("13809000301");
        Hail.destination(a, "合肥站");
        a.findViewById(R.id.termsCheckBox).performClick();
        View time = popup(a, R.id.callcar_choice_time);
        // Day row 2 and minute row 3, with the hour wheel untouched, give the label 明天 0点:30分. So
        // minute row 3 is 30, and the minutes step by ten from 0.
        Hail.spin((WheelView) time.findViewById(R.id.main_wv), 2);
        Hail.spin((WheelView) time.findViewById(R.id.main_wv2), 3); // the hour wheel left at the hour it shows
        time.findViewById(R.id.callcar_main_wheelview_ok).performClick();
        assertEquals("明天 0点:30分", Hail.text(a, R.id.callcar_main_time));
        View tip = popup(a, R.id.callcar_main_money);
        // Tip row 5 shows 5元, so the tip rows count whole yuan from 0.
        Hail.spin((WheelView) tip.findViewById(R.id.main_wvaMoney), 5);
        tip.findViewById(R.id.callcar_main_wheelview2_ok).performClick();
        assertEquals("5元", Hail.text(a, R.id.callcar_main_money2));

        CallcarSomebodyActivity s = open(a, R.id.callcar_main_somebody, CallcarSomebodyActivity.class);
        ((EditText) s.findViewById(R.id.callcar_somebody_name)).setText("李雷");
        ((EditText) s.findViewById(R.id.callcar_somebody_number)).setText("13809000399");
        s.findViewById(R.id.base_confirm_tv).performClick();
        // The result goes back to the home screen, which shows the other person's name in its
        // field.
        Hail.back(a, s);
        assertEquals("李雷", Hail.text(a, R.id.callcar_main_somebody));
        CallcarMsgActivity m = open(a, R.id.callcar_main_leaveword, CallcarMsgActivity.class);
        ((EditText) m.findViewById(R.id.callcar_msg_et)).setText("东门等");
        m.findViewById(R.id.base_confirm_tv).performClick();
        Hail.back(a, m);
        assertEquals("东门等", Hail.text(a, R.id.callcar_main_leaveword));

        Hail.call(a, R.id.callcar_main_call);
        Map<String, String> order = TestSupport.server().lastCall("order.placeCarOrder");
        // The expected orderTime is tomorrow's date as yyyy-MM-dd followed by 0:30:00, with no
        // leading zero on the hour.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 0:30:00", order.get("orderTime"));
        // The scheduled time sends orderPrescptType 1. The tip sends isAddFee 1 with feeMoney 5,
        // the other-person ride sends isOther 1 with the name and phone, and the note goes as
        // comment.
        assertEquals("1", order.get("orderPrescptType"));
        assertEquals("1", order.get("isAddFee"));
        assertEquals("5", order.get("feeMoney"));
        assertEquals("1", order.get("isOther"));
        assertEquals("李雷", order.get("otherName"));
        assertEquals("13809000399", order.get("otherPhone"));
        assertEquals("东门等", order.get("comment"));
    }

    @Test
    public void todayOffersTheFirstTenMinuteSlotMoreThanTwentyMinutesAhead() {
        Calendar now = Calendar.getInstance();
        // Skipped from 23:29 on. At 23:28 the first ten-minute slot more than 20 minutes ahead is
        // 23:50, while from 23:30 on that slot would fall past midnight.
        assumeTrue(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) < 23 * 60 + 29);
        CallcarMainActivity a = Hail.home("13809000302");
        Hail.destination(a, "合肥站");
        a.findViewById(R.id.termsCheckBox).performClick();
        View time = popup(a, R.id.callcar_choice_time);
        // Day row 1 is used here, with hour and minute rows 0, to read the first slot offered.
        Hail.spin((WheelView) time.findViewById(R.id.main_wv), 1);
        WheelView hour = time.findViewById(R.id.main_wv1), minute = time.findViewById(R.id.main_wv2);
        Hail.spin(hour, 0);
        Hail.spin(minute, 0);
        int h = Integer.parseInt(hour.getSelectedItem().replace("点", "")), m = Integer.parseInt(minute.getSelectedItem().replace("分", ""));
        // For example, at 14:07 (847 minutes) the first slot more than 20 minutes ahead is 14:30
        // (870), which is 23 minutes ahead and inside the range (20, 30].
        long ahead = h * 60 + m - (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
        assertTrue("slot " + h + ":" + m, ahead > 20 && ahead <= 30);
        time.findViewById(R.id.callcar_main_wheelview_ok).performClick();

        Hail.call(a, R.id.callcar_main_call);
        Map<String, String> order = TestSupport.server().lastCall("order.placeCarOrder");
        // The expected time is built from today's Calendar fields, adding 1 to the 0-based month,
        // then the slot's hour and minute with 00 seconds.
        assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH)
                + " " + h + ":" + m + ":00", order.get("orderTime"));
        assertEquals("1", order.get("orderPrescptType"));
    }
}
