/*
 * Covers the trip-sharing screen: choosing a contact, switching auto-share on and setting the time
 * window with two wheel pickers. The test then checks what leaving the screen sends in the
 * passager.share call and what a reopened screen shows. A second case goes through contact
 * management, deleting one contact by long press and handing the result back so the list reloads.
 * It then checks what an untouched screen sends. Contacts are put on the server through
 * SettingSupport before the screen opens, and the helpers below read the list, compare drawables
 * and turn wheels.
 */
package com.pelratix.YCNetCarPassenger.controller.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.setting.activity.SettingContactActivity;
import com.pelratix.YCNetCarPassenger.controller.setting.activity.SettingSafeSwitchActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class SafeShareJobTest {

    /**
     * Logs the passenger in and adds two contacts on the server, so the screen's list loads two
     * rows in this order.
     */
    private static Backend.Passenger withTwoContacts(String phone) {
        Backend.Passenger p = TestSupport.loggedIn(phone);
        SettingSupport.serverCall(p, "passager.addContacts", "name", "王芳", "phone", "13800138000");
        SettingSupport.serverCall(p, "passager.addContacts", "name", "李雷", "phone", "13900139000");
        return p;
    }

    private static ListView list(SettingSafeSwitchActivity s) {
        return s.findViewById(R.id.setting_safe_contact_list);
    }

    private static int rows(SettingSafeSwitchActivity s) {
        // Gives -1 while no adapter is set, so awaiting a row count does not throw before the list
        // has loaded.
        return list(s).getAdapter() == null ? -1 : list(s).getAdapter().getCount();
    }

    private static boolean shows(ImageView v, int drawable) {
        // Two drawables loaded from the same resource report equal constant states, so this tells
        // which picture the view holds without comparing pixels.
        return v.getDrawable().getConstantState().equals(v.getResources().getDrawable(drawable).getConstantState());
    }

    /** Turns the wheel to the item and lets go. */
    private static void turn(View wheel, int index) {
        // Expects the wheel to hold one ViewGroup of equally tall items; the first item's height
        // is the step, so item 8 with 40-pixel rows scrolls to 320.
        int itemHeight = ((ViewGroup) ((ViewGroup) wheel).getChildAt(0)).getChildAt(0).getHeight();
        wheel.scrollTo(0, index * itemHeight);
        long t = SystemClock.uptimeMillis();
        // The lift ends the scroll so the wheel settles on the item at that position; the idle
        // gives it time to settle.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        TestSupport.idle(300);
    }

    @Test
    public void switchContactAndTimeWindowAreSavedAndShownAgain() {
        Backend.Passenger p = withTwoContacts("13813000041");
        SettingSafeSwitchActivity s = TestSupport.start(SettingSafeSwitchActivity.class, new Intent());
        // The list loads after the screen starts, so the two rows are awaited before any tap.
        assertTrue(TestSupport.await(() -> rows(s) == 2));
        s.findViewById(R.id.setting_switch_icon).performClick();
        // Position 1 is the second contact added, the one the share call must name.
        shadowOf(list(s)).performItemClick(1);
        s.findViewById(R.id.setting_safe_share_time).performClick();
        // The time picker opens as a popup window, so its wheels are found through the latest
        // popup rather than the activity.
        View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TestSupport.idle(300);
        // Start item 8 and end item 20 are expected to read 8:00 and 20:00.
        turn(wheels.findViewById(R.id.setting_safe_wv1), 8);
        turn(wheels.findViewById(R.id.setting_safe_wv2), 20);
        wheels.findViewById(R.id.setting_safe_wheelview_ok).performClick();
        assertEquals("8:00 - 20:00", ((TextView) s.findViewById(R.id.setting_safe_share_time)).getText().toString());

        // The share call is read only after back, since leaving the screen is what sends it.
        s.findViewById(R.id.setting_safe_back).performClick();
        assertTrue(TestSupport.await(s::isFinishing));
        // sent gives null unless the last share call was for this passenger, so another
        // passenger's call cannot pass for this one.
        Map<String, String> share = SettingSupport.sent("passager.share", p);
        assertEquals("1", share.get("autoShareTrip"));
        assertEquals("李雷", share.get("autoShareName"));
        assertEquals("13900139000", share.get("autoSharePhone"));
        assertEquals("8:00", share.get("autoShareTimeBegin"));
        assertEquals("20:00", share.get("autoShareTimeEnd"));

        SettingSafeSwitchActivity again = TestSupport.start(SettingSafeSwitchActivity.class, new Intent());
        assertTrue(TestSupport.await(() -> rows(again) == 2));
        // The reopened screen shows the window without spaces around the dash, unlike the text set
        // straight after the picker.
        assertEquals("8:00-20:00", ((TextView) again.findViewById(R.id.setting_safe_share_time)).getText().toString());
        assertTrue(shows(again.findViewById(R.id.setting_switch_icon), R.drawable.setting_safe_switch_on));
        // Builds row 1 straight from the adapter, so its tick can be checked whether or not the
        // row is laid out.
        View row = list(again).getAdapter().getView(1, null, list(again));
        assertTrue(shows(row.findViewById(R.id.setting_contact_item_tick), R.drawable.checkbox_checked));
    }

    @Test
    public void managingContactsReloadsTheListAndAnUntouchedScreenSavesSharingOff() {
        Backend.Passenger p = withTwoContacts("13813000042");
        SettingSafeSwitchActivity s = TestSupport.start(SettingSafeSwitchActivity.class, new Intent());
        assertTrue(TestSupport.await(() -> rows(s) == 2));
        s.findViewById(R.id.setting_safe_switch_manager).performClick();
        // The manage button starts the contacts screen for a result, which is handed back by hand
        // further down.
        Intent manage = TestSupport.nextStarted(s);
        assertEquals(SettingContactActivity.class.getName(), manage.getComponent().getClassName());

        SettingContactActivity c = TestSupport.start(SettingContactActivity.class, manage);
        ListView contacts = c.findViewById(R.id.setting_contact_list);
        assertTrue(TestSupport.await(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 2));
        // Lets the list lay out so the first row has a position to press.
        TestSupport.idle(300);
        // A long press 10 pixels into the first row opens the delete dialog, whose confirm button
        // removes that contact.
        SettingSupport.longPress(contacts, 10, contacts.getChildAt(0).getTop() + 10);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.setting_dialog_delete_ok).performClick();
        assertTrue(TestSupport.await(() -> contacts.getAdapter().getCount() == 1));
        c.findViewById(R.id.setting_contact_back).performClick();
        // Hands the contacts screen's result back to the share screen as the system would on
        // return; that is what makes the list reload to one row.
        shadowOf(s).receiveResult(manage, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertTrue(TestSupport.await(() -> rows(s) == 1));

        s.findViewById(R.id.setting_safe_back).performClick();
        assertTrue(TestSupport.await(s::isFinishing));
        Map<String, String> share = SettingSupport.sent("passager.share", p);
        // The switch, contact and time window were never touched, so the call carries sharing off,
        // an empty phone and 00:00 at both ends.
        assertEquals("0", share.get("autoShareTrip"));
        assertEquals("", share.get("autoSharePhone"));
        assertEquals("00:00", share.get("autoShareTimeBegin"));
        assertEquals("00:00", share.get("autoShareTimeEnd"));
    }
}
