/*
 * Tests the address picker as the home, charter, intercity and settings screens open it. Each test
 * opens the picker by a tap, types a keyword or taps a row, and checks the result code and result
 * Intent the picker leaves. Where the calling screen must react, the result is handed back with
 * Hail.back. Picks made from one entry point show up in the history list offered from another for
 * the same logged-in phone. Server effects are read from TestSupport.server's log of calls.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarChoiceAddressActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarIntercityActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.HistoryAddressFile;
import com.pelratix.YCNetCarPassenger.controller.setting.activity.SettingAddressActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.ContractCarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The pickup and the destination from the address picker. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobTest {

    /**
     * Reads the place name of row i. The history list and the nearby list both hold
     * HistoryAddressFile items, and getNameResult is the text every assertion here compares.
     */
    private static String row(ListView list, int i) {
        return ((HistoryAddressFile) list.getAdapter().getItem(i)).getNameResult();
    }

    @Test
    public void aTipInTheCityBecomesTheDestinationOnTheHomeScreen() {
        CallcarMainActivity a = Hail.home("13809000101");
        a.findViewById(R.id.callcar_main_termini).performClick();
        Intent ask = TestSupport.nextStarted(a);
        // The fromWhere extra tells the picker which field asked for an address, here the home
        // screen's destination.
        assertEquals("CallcarMainActivityTermini", ask.getStringExtra("fromWhere"));
        CallcarChoiceAddressActivity p = TestSupport.start(CallcarChoiceAddressActivity.class, ask);
        // Letting 300 ms pass allows the picker's start-up request to go out. The city-list call
        // must carry the city name the home screen passed on.
        TestSupport.idle(300);
        assertEquals("合肥市", TestSupport.server().lastCall("passager.getCityList").get("cityName"));
        Hail.tip(p, "合肥站");
        // Tapping the first tip sets result code 1 and puts the tip's latitude and longitude in
        // the result Intent, and the picker finishes itself.
        assertEquals(1, shadowOf(p).getResultCode());
        Intent r = shadowOf(p).getResultIntent();
        assertEquals("31.8837", r.getStringExtra("cityLat"));
        assertEquals("117.3101", r.getStringExtra("cityLon"));
        assertTrue(p.isFinishing());
        // Once the result is handed back, the home screen writes the place name into the
        // destination field and shows the call button.
        Hail.back(a, p);
        assertEquals("合肥站", Hail.text(a, R.id.callcar_main_termini));
        assertEquals(View.VISIBLE, a.findViewById(R.id.callcar_main_call).getVisibility());
    }

    @Test
    public void picksAreKeptOnceEachNewestLastAndTheStartIsPickedFromTheHistory() {
        CallcarMainActivity a = Hail.home("13809000102");
        // 合肥站 is picked twice. The history below has two rows, [合肥南站, 合肥站], so a repeated pick is
        // kept once and ends up last, as the newest.
        for (String k : new String[]{"合肥站", "合肥南站", "合肥站"}) {
            CallcarChoiceAddressActivity p = Hail.picker(a, R.id.callcar_main_termini);
            Hail.tip(p, k);
            Hail.back(a, p);
        }
        // The start field opens the same picker, and its history list offers the picks made for
        // the destination.
        CallcarChoiceAddressActivity p = Hail.picker(a, R.id.callcar_main_start);
        ListView history = p.findViewById(R.id.callcar_choice_historyaddress_list);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("合肥南站", row(history, 0));
        assertEquals("合肥站", row(history, 1));
        // Tapping row 0 (合肥南站) returns result code 1 with that row's latitude, without any typing.
        shadowOf(history).performItemClick(0);
        assertEquals(1, shadowOf(p).getResultCode());
        assertEquals("31.7987", shadowOf(p).getResultIntent().getStringExtra("cityLat"));
        Hail.back(a, p);
        // When the new start reaches the home screen, it asks for nearby cars at that latitude.
        // The start field then reads the place name followed by 附近.
        assertTrue(TestSupport.await(() -> "31.7987".equals(TestSupport.server().lastCall("common.getRandomCarXy").get("lat"))));
        assertTrue(Hail.text(a, R.id.callcar_main_start).endsWith("合肥南站附近"));
    }

    @Test
    public void aCharterPickJoinsThePicksKeptBefore() {
        CallcarMainActivity a = Hail.home("13809000106");
        CallcarChoiceAddressActivity p = Hail.picker(a, R.id.callcar_main_termini);
        Hail.tip(p, "合肥站");
        Hail.back(a, p);
        // relativebn_1 starts the charter screen; the test starts ContractCarActivity from the
        // Intent that the tap sent.
        a.findViewById(R.id.relativebn_1).performClick();
        ContractCarActivity charter = TestSupport.start(ContractCarActivity.class, TestSupport.nextStarted(a));
        p = Hail.picker(charter, R.id.callcar_airport_termini);
        Hail.tip(p, "合肥南站");
        // From the charter screen the picker answers with result code 102 instead of 1. This
        // result is never handed back to the charter screen, yet the pick appears in the shared
        // history after the home-screen pick, so the picker records it itself.
        assertEquals(102, shadowOf(p).getResultCode());
        ListView history = Hail.picker(a, R.id.callcar_main_start).findViewById(R.id.callcar_choice_historyaddress_list);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("合肥站", row(history, 0));
        assertEquals("合肥南站", row(history, 1));
    }

    @Test
    public void anAirportRidesStartIsOfferedFromItsEarlierPicks() {
        CallcarMainActivity a = Hail.home("13809000107");
        // relativebn_6 opens the intercity screen, and its second tab is selected before the start
        // is picked.
        a.findViewById(R.id.relativebn_6).performClick();
        CallcarIntercityActivity c = TestSupport.start(CallcarIntercityActivity.class, TestSupport.nextStarted(a));
        c.findViewById(R.id.callcar_intercity_tab2).performClick();
        CallcarChoiceAddressActivity p = Hail.picker(c, R.id.callcar_intercity_start);
        Hail.tip(p, "合肥南站");
        Hail.back(c, p);
        p = Hail.picker(c, R.id.callcar_intercity_start);
        ListView history = p.findViewById(R.id.callcar_choice_historyaddress_list);
        // After one pick there is one history row, and tapping it returns result code 4 with the
        // pick's latitude.
        assertEquals(1, history.getAdapter().getCount());
        shadowOf(history).performItemClick(0);
        // The finish is awaited rather than checked at once after the row tap.
        assertTrue(TestSupport.await(p::isFinishing));
        assertEquals(4, shadowOf(p).getResultCode());
        assertEquals("31.7987", shadowOf(p).getResultIntent().getStringExtra("cityLat"));
    }

    @Test
    public void withoutHistoryTheNearbyPlacesAreOfferedAndAPickCarriesItsCity() {
        CallcarMainActivity a = Hail.home("13809000103");
        CallcarChoiceAddressActivity p = Hail.picker(a, R.id.callcar_main_termini);
        ListView near = p.findViewById(R.id.callcar_choice_historyaddress_list);
        // With no picks yet, the same list shows nearby places, compared here by name in rows 0
        // and 1.
        assertEquals("合肥市政府", row(near, 0));
        assertEquals("天鹅湖公园", row(near, 1));
        // Row 1 is picked without typing. The order placed afterwards must carry it as the end
        // address together with the city code 340100.
        shadowOf(near).performItemClick(1);
        Hail.back(a, p);
        // The fare estimate is waited for before the call button is tapped.
        TestSupport.await(() -> Hail.text(a, R.id.callcar_main_noPinche_price).length() > 0);
        a.findViewById(R.id.callcar_main_call).performClick();
        assertTrue(TestSupport.await(() -> TestSupport.server().lastOrder() != null
                && "天鹅湖公园".equals(TestSupport.server().lastOrder().endAddress)));
        assertEquals("340100", TestSupport.server().lastCall("order.placeCarOrder").get("orderEndCityCode"));
    }

    @Test
    public void theHomeShortcutNeedsAHomeSetInTheSettings() {
        // Only a session is stored here. The picker is started directly with the extras the home
        // screen sends for its start field.
        TestSupport.loggedIn("13809000104");
        Intent ask = new Intent().putExtra("from", "CallcarMainActivity").putExtra("fromWhere", "CallcarMainActivityStart")
                .putExtra("cityName", "合肥市");
        CallcarChoiceAddressActivity p = TestSupport.start(CallcarChoiceAddressActivity.class, ask);
        p.findViewById(R.id.callcar_choice_address_home).performClick();
        // With no home address saved, the home shortcut only shows a toast and leaves the picker
        // open.
        assertEquals("未设置家庭常用地址", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());

        // The home address is set through the settings screen's own picker. The settings screen
        // then stores it in the homeAndCompyAddress preferences under homeName.
        SettingAddressActivity s = TestSupport.start(SettingAddressActivity.class, new Intent());
        CallcarChoiceAddressActivity sp = Hail.picker(s, R.id.setting_address_home);
        Hail.tip(sp, "合肥南站");
        Hail.back(s, sp);
        assertTrue(TestSupport.await(() -> s.getSharedPreferences("homeAndCompyAddress", 0).contains("homeName")));

        // A fresh picker with the same request now answers the shortcut with result code 1, the
        // saved place's name and its longitude.
        p = TestSupport.start(CallcarChoiceAddressActivity.class, ask);
        p.findViewById(R.id.callcar_choice_address_home).performClick();
        assertEquals(1, shadowOf(p).getResultCode());
        assertEquals("合肥南站", shadowOf(p).getResultIntent().getStringExtra("nameResult"));
        assertEquals("117.2893", shadowOf(p).getResultIntent().getStringExtra("cityLon"));
    }

    @Test
    public void aCityNotServedStopsTheIntercityPickButNotTheHomeScreens() {
        TestSupport.loggedIn("13809000105");
        // When the home screen's start field asks for 黄山市, no dialog appears and the address list
        // stays visible.
        Intent home = new Intent().putExtra("from", "CallcarMainActivity").putExtra("fromWhere", "CallcarMainActivityStart")
                .putExtra("cityName", "黄山市");
        CallcarChoiceAddressActivity p = TestSupport.start(CallcarChoiceAddressActivity.class, home);
        TestSupport.idle(500);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, p.findViewById(R.id.callcar_choice_address_list).getVisibility());

        // The same city asked for from the intercity screen, with checkTogether set to 1, raises a
        // dialog, and its OK button closes the picker.
        Intent intercity = new Intent().putExtra("from", "CallcarIntercityActivity")
                .putExtra("fromWhere", "CallcarIntercityActivityStart").putExtra("cityName", "黄山市").putExtra("checkTogether", "1");
        p = TestSupport.start(CallcarChoiceAddressActivity.class, intercity);
        TestSupport.idle(500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Hail.inDialog(R.id.callcar_choice_address_dialog2_ok).performClick();
        assertTrue(p.isFinishing());
    }
}
