/*
 * Tests the common address settings: a home address is chosen through the address picker and sent
 * to the server, and the picker opened from the main screen then offers it as a shortcut. Separate
 * tests delete an address by long press and confirmation, and show that a delete after the session
 * has ended keeps the address and the screen. Addresses are seeded through direct server calls or
 * through the picker's result, which is forwarded to the settings screen by hand.
 */
package com.pelratix.YCNetCarPassenger.controller.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarChoiceAddressActivity;
import com.pelratix.YCNetCarPassenger.controller.setting.activity.SettingAddressActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class CommonAddressJobTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void homeIsSetThroughThePickerAndTheMainPickerThenOffersIt() {
        Backend.Passenger p = TestSupport.loggedIn("13813000011");
        // the city the main screen stores once it has located the phone; the picker searches in it
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("currentCity", "合肥市").commit();
        SettingAddressActivity a = TestSupport.start(SettingAddressActivity.class, new Intent());
        // Waits for the address query to reach the server, then idles 300 ms so its answer is
        // applied; with no home stored, the row for an unset home is visible.
        assertTrue(TestSupport.await(() -> SettingSupport.sent("passager.showAdress", p) != null));
        TestSupport.idle(300);
        assertTrue(shown(a, R.id.setting_address_home));

        a.findViewById(R.id.setting_address_home).performClick();
        // Tapping the unset home row starts the picker with "from" set to
        // "SettingAddressActivity".
        Intent pick = TestSupport.nextStarted(a);
        assertEquals(CallcarChoiceAddressActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("SettingAddressActivity", pick.getStringExtra("from"));
        CallcarChoiceAddressActivity picker = TestSupport.start(CallcarChoiceAddressActivity.class, pick);
        ((EditText) picker.findViewById(R.id.callcar_choice_address_input)).setText("合肥站");
        // Gives the search for the typed text 300 ms to fill the list before the first row is
        // clicked.
        TestSupport.idle(300);
        shadowOf((ListView) picker.findViewById(R.id.callcar_choice_address_list)).performItemClick(0);
        // Choosing a row finishes the picker with its result set.
        assertTrue(picker.isFinishing());
        // The picker's result is forwarded by hand; the settings screen then shows the filled home
        // row and sends setAdress.
        shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertTrue(TestSupport.await(() -> shown(a, R.id.setting_address_home1)));
        assertEquals("合肥站", text(a, R.id.setting_address_home_name));
        assertEquals("站前路1号", text(a, R.id.setting_address_home_address));
        Map<String, String> set = SettingSupport.sent("passager.setAdress", p);
        // Type "1" marks home and "2" marks company, the same values the seeded calls below use.
        assertEquals("1", set.get("type"));
        assertEquals("合肥站", set.get("addrHomeOrCompy"));
        assertEquals("31.8837", set.get("addrHomeOrCompyLat"));
        // The company is still unset, so its unset row stays visible.
        assertTrue(shown(a, R.id.setting_address_company));

        // A picker opened from the main screen with a city name offers the stored home as a
        // shortcut, and tapping it returns result code 1 with the home's name and latitude.
        Intent fromMain = new Intent(RuntimeEnvironment.getApplication(), CallcarChoiceAddressActivity.class)
                .putExtra("from", "CallcarMainActivity").putExtra("fromWhere", "CallcarMainActivityStart")
                .putExtra("cityName", "合肥市");
        CallcarChoiceAddressActivity main = TestSupport.start(CallcarChoiceAddressActivity.class, fromMain);
        main.findViewById(R.id.callcar_choice_address_home).performClick();
        assertEquals(1, shadowOf(main).getResultCode());
        assertEquals("合肥站", shadowOf(main).getResultIntent().getStringExtra("nameResult"));
        assertEquals("31.8837", shadowOf(main).getResultIntent().getStringExtra("cityLat"));
    }

    @Test
    public void aLongPressAndConfirmDeletesTheAddressWithoutOpeningThePicker() {
        Backend.Passenger p = TestSupport.loggedIn("13813000012");
        // Seeds both addresses directly on the server, so each name ends with its type digit, for
        // example "合肥南站2" for the company.
        for (String type : new String[]{"1", "2"}) {
            SettingSupport.serverCall(p, "passager.setAdress", "type", type, "addrHomeOrCompy", "合肥南站" + type,
                    "addrHomeOrCompyDel", "南站广场", "addrHomeOrCompyLat", "31.7987", "addrHomeOrCompyLng", "117.2893",
                    "addrHomeOrCompyCityCode", "340100", "addrHomeOrCompyCityName", "合肥市");
        }
        SettingAddressActivity a = TestSupport.start(SettingAddressActivity.class, new Intent());
        assertTrue(TestSupport.await(() -> shown(a, R.id.setting_address_home1) && shown(a, R.id.setting_address_company1)));
        assertEquals("合肥南站2", text(a, R.id.setting_address_company_name));

        // A long press at (5, 5) inside the filled home row opens the confirmation dialog and
        // starts no picker.
        SettingSupport.longPress(a.findViewById(R.id.setting_address_home1), 5, 5);
        assertNull(TestSupport.nextStarted(a));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.setting_dialog_delete_ok).performClick();

        // After the confirmation the home row goes back to its unset form, while the company row
        // is left as it was.
        assertTrue(TestSupport.await(() -> shown(a, R.id.setting_address_home)));
        assertEquals("1", SettingSupport.sent("passager.deleteAddress", p).get("type"));
        assertTrue(shown(a, R.id.setting_address_company1));
    }

    @Test
    public void deletingAfterTheSessionEndedKeepsTheAddressAndTheScreen() {
        Backend.Passenger p = TestSupport.loggedIn("13813000013");
        SettingSupport.serverCall(p, "passager.setAdress", "type", "1", "addrHomeOrCompy", "合肥南站",
                "addrHomeOrCompyDel", "南站广场", "addrHomeOrCompyLat", "31.7987", "addrHomeOrCompyLng", "117.2893",
                "addrHomeOrCompyCityCode", "340100", "addrHomeOrCompyCityName", "合肥市");
        SettingAddressActivity a = TestSupport.start(SettingAddressActivity.class, new Intent());
        assertTrue(TestSupport.await(() -> shown(a, R.id.setting_address_home1)));
        TestSupport.server().login("13813000013"); // a log-in on another phone ends the stored session

        SettingSupport.longPress(a.findViewById(R.id.setting_address_home1), 5, 5);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.setting_dialog_delete_ok).performClick();
        // Waits until the delete reaches the server, then idles 1 s for the refusal to be handled;
        // the address row and the screen both remain.
        assertTrue(TestSupport.await(() -> SettingSupport.sent("passager.deleteAddress", p) != null));
        TestSupport.idle(1000);
        assertTrue(shown(a, R.id.setting_address_home1));
        assertFalse(a.isFinishing());
    }
}
