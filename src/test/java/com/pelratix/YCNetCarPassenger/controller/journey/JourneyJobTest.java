/*
 * Covers the trip list, trip detail, fare breakdown, route map, blacklist and payment screens.
 * trip creates finished, paid or cancelled trips directly through the stub server's API and
 * records the accepting driver in a static field; the list helpers then read rows through the
 * list's header-and-footer adapter. Tests open MyJourneyActivity with menuIntent, optionally
 * filtered by orderType, and check paging, refresh, edit mode and delete, including when the
 * server stops. Detail tests reach JourneyDetailsActivity by tapping the newest row, and the map
 * is inspected by reading private fields through reflection.
 */
package com.pelratix.YCNetCarPassenger.controller.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.Response;
import com.pelratix.YCNetCarPassenger.controller.journey.activity.BlacklistActivity;
import com.pelratix.YCNetCarPassenger.controller.journey.activity.ConsumeDetailActivity;
import com.pelratix.YCNetCarPassenger.controller.journey.activity.JourneyDetailsActivity;
import com.pelratix.YCNetCarPassenger.controller.journey.activity.JourneyShareActivity;
import com.pelratix.YCNetCarPassenger.controller.journey.activity.MyJourneyActivity;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderNoPayActivity;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class JourneyJobTest {

    /** A finished trip made through the server as the app and a driver make it: "unpaid", paid in "cash" or from the "balance", or "cancel"led. */
    /** The stand-in driver who took the last trip (the drivers are shared by every test in the run). */
    public static Backend.Driver driver;

    /**
     * Sends the placement with fixed start and end points and a preMile of 12, then reads the
     * order id from response.orderId in the reply. A cancelled trip returns before any driver is
     * involved; otherwise the server's driver accepts, starts and ends it, and the static driver
     * field is overwritten, so each test reads it right after its own trip call. Any end other
     * than "unpaid" or "cash" pays from the balance.
     */
    public static String trip(Backend.Passenger p, boolean daijia, String end) {
        String orderId = JsonParser.parseString(call("method", daijia ? "dsnorder.placeCarOrder" : "order.placeCarOrder",
                "tokenId", p.tokenId, "cityCode", "3401", "carBusn", "0", "carNat", "0", "carType", "1",
                "orderStartAddress", "合肥站", "orderStartLat", "31.88", "orderStartLng", "117.31", "orderEndAddress", "合肥南站",
                "orderEndLat", "31.80", "orderEndLng", "117.29", "preMile", "12")).getAsJsonObject()
                .getAsJsonObject("response").get("orderId").getAsString();
        if (end.equals("cancel")) {
            call("method", "order.submitCancelOrder", "tokenId", p.tokenId, "orderId", orderId);
            return orderId;
        }
        driver = TestSupport.server().driverAccept(orderId);
        TestSupport.server().driverStart(orderId);
        TestSupport.server().driverEnd(orderId);
        if (!end.equals("unpaid"))
            call("method", end.equals("cash") ? "cash.cashConsume" : "cash.balanceConsume", "payCasherId", p.cashrNum, "orderId", orderId);
        return orderId;
    }

    static String call(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        // Pairs the arguments as key, value in order into a LinkedHashMap, keeping the parameter
        // order; an odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return TestSupport.server().call(m, "api.trips.example:8888");
    }

    /** The trips shown, each as the texts of its row. */
    public static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        // Position 0 is the header and the last position is the footer; the loop skips both, so a
        // list with no trips gives an empty result.
        HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
        for (int i = 1; i < a.getCount() - 1; i++) out.add(texts(a.getView(i, null, lv)));
        return out;
    }

    public static String texts(View v) {
        // Walks the view tree depth first, adding each TextView's text followed by a space; views
        // that are neither text nor group add nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    public static void loadMore(ListView lv) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
        ((ViewGroup) a.getView(a.getCount() - 1, null, lv)).getChildAt(0).performClick();
    }

    static void pullDown(ListView lv) {
        long t = SystemClock.uptimeMillis();
        // Presses at y 10, moves to 200 and then 500, and lifts at 500, all at x 100 and one
        // timestamp: a downward drag from the top of the list that refreshes it.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 500},
                {MotionEvent.ACTION_UP, 500}})
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
    }

    public static Intent clickRow(Activity a, ListView lv, int row) {
        // row + 1 skips the header, so row 0 is the newest trip; the id argument is 0.
        lv.performItemClick(lv.getAdapter().getView(row + 1, null, lv), row + 1, 0);
        return TestSupport.nextStarted(a);
    }

    public static MyJourneyActivity open(Intent i) {
        MyJourneyActivity a = TestSupport.start(MyJourneyActivity.class, i);
        // Ready once either the list or the empty-state text is showing.
        assertTrue(TestSupport.await(() -> shown(a)));
        return a;
    }

    static boolean shown(MyJourneyActivity a) {
        return a.journeyLv.getVisibility() == View.VISIBLE || a.findViewById(R.id.tv_context).isShown();
    }

    static Intent menuIntent() {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MyJourneyActivity.class);
    }

    @Test
    public void myTripsShowLabelledPagesOfTenLoadMoreAndRefresh() {
        Backend.Passenger p = TestSupport.loggedIn("13811000001");
        // The credit covers the eight balance payments below.
        TestSupport.server().credit(p.phone, 300);
        // Eleven trips: the cancelled one oldest, then eight paid from the balance, one paid in
        // cash and the unpaid one newest; a page holds ten, so the cancelled trip lands on page 2.
        trip(p, false, "cancel");
        for (int i = 0; i < 8; i++) trip(p, false, "balance");
        trip(p, false, "cash");
        String unpaid = trip(p, false, "unpaid");
        MyJourneyActivity a = open(menuIntent());
        List<String> rows = rows(a.journeyLv);
        assertEquals(10, rows.size());
        // Rows run newest first: the unpaid trip, then the cash one, then the balance ones.
        assertTrue(rows.get(0), rows.get(0).contains("市内") && rows.get(0).contains("未支付") && rows.get(0).contains("合肥南站"));
        assertTrue(rows.get(1), rows.get(1).contains("已完成") && rows.get(1).contains("现金支付"));
        assertTrue(rows.get(2), rows.get(2).contains("已完成") && rows.get(2).contains("网络支付"));

        loadMore(a.journeyLv);
        assertTrue(TestSupport.await(() -> rows(a.journeyLv).size() == 11));
        assertTrue(rows(a.journeyLv).get(10).contains("已取消"));
        assertEquals("2", TestSupport.server().lastCall("order.getPassHistoryTrip").get("pageNo"));
        // A third page has nothing, which shows as the no-more-data toast.
        loadMore(a.journeyLv);
        assertTrue(TestSupport.await(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast())));

        // Pays the earlier unpaid trip in cash before a newer unpaid one is placed.
        call("method", "cash.cashConsume", "payCasherId", p.cashrNum, "orderId", unpaid);
        String newest = trip(p, false, "unpaid");
        pullDown(a.journeyLv);
        assertTrue(TestSupport.await(() -> rows(a.journeyLv).get(0).contains(newest)));
        // The refresh reloads page 1 in place of the rows already shown, so the count returns to
        // ten instead of growing.
        assertEquals(10, rows(a.journeyLv).size());
    }

    @Test
    public void designatedDriverListKeepsToItsTripsOnEveryPageAndOpensTheirDetail() {
        Backend.Passenger p = TestSupport.loggedIn("13811000002");
        // Eleven private trips and eleven designated-driver trips, so each kind fills more than
        // one page.
        for (int i = 0; i < 11; i++) trip(p, false, "cash");
        for (int i = 0; i < 11; i++) trip(p, true, "cash");
        MyJourneyActivity a = open(menuIntent().putExtra("orderType", "3"));
        loadMore(a.journeyLv);
        assertTrue(TestSupport.await(() -> rows(a.journeyLv).size() > 10));
        // Idles after the eleventh row arrives, so any extra rows would have arrived too; exactly
        // eleven shows that page 2 also kept to the filter.
        TestSupport.idle(500);
        List<String> rows = rows(a.journeyLv);
        assertEquals(11, rows.size());
        for (String r : rows) assertTrue(r, r.contains("代驾"));
        // Row 10 is the eleventh trip, the one from page 2.
        Intent detail = clickRow(a, a.journeyLv, 10);
        assertEquals(JourneyDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("orderType"));
        assertTrue(rows.get(10).contains(detail.getStringExtra("orderId")));
    }

    @Test
    public void noTripsShowTheEmptyStateAndNoEditing() {
        TestSupport.loggedIn("13811000003");
        MyJourneyActivity a = open(menuIntent());
        assertTrue(a.findViewById(R.id.tv_context).isShown());
        // With no trips, the edit button is disabled.
        assertFalse(a.findViewById(R.id.base_confirm_tv).isEnabled());
    }

    @Test
    public void editTappedWhileTheListLoadsShowsTheCheckboxesOnceItIsThere() {
        Backend.Passenger p = TestSupport.loggedIn("13811000008");
        trip(p, false, "cash");
        MyJourneyActivity a;
        synchronized (TestSupport.server()) { // the list's answer waits until edit is tapped
            a = TestSupport.start(MyJourneyActivity.class, menuIntent());
            // Tapped while the server is still held, so edit mode is turned on before any rows
            // exist.
            a.findViewById(R.id.base_confirm_tv).performClick();
        }
        assertTrue(TestSupport.await(() -> shown(a)));
        // Position 1 is the first trip; its checkbox shows once the rows arrive, so edit mode
        // applies to rows loaded later.
        assertEquals(View.VISIBLE, a.journeyLv.getAdapter().getView(1, null, a.journeyLv).findViewById(R.id.change_checkbox).getVisibility());
    }

    @Test
    public void theListStopsLoadingWhenItsPageRequestFails() throws InterruptedException {
        Backend.Passenger p = TestSupport.loggedIn("13811000009");
        trip(p, false, "cash");
        MyJourneyActivity a;
        synchronized (TestSupport.server()) { // the server answers the first request once the screen is up
            a = TestSupport.start(MyJourneyActivity.class, menuIntent());
        }
        Thread.sleep(2000); // the answer is in; the main thread takes it when the test idles
        StubServer.stop(); // the network goes before the list's page is asked for
        try {
            // The failed page request is reported by the error toast.
            assertTrue(TestSupport.await(() -> "加载出错稍后重试".equals(ShadowToast.getTextOfLatestToast())));
            // The loading indicator must be hidden after the failure.
            assertFalse(a.findViewById(R.id.journey_pb_ll).isShown());
        } finally {
            // Restarted in finally for the tests that follow.
            StubServer.start();
        }
    }

    @Test
    public void editModeSelectsPaidTripsAndDeletesThem() {
        Backend.Passenger p = TestSupport.loggedIn("13811000004");
        // Shown newest first: the unpaid trip at position 1, gone at 2, kept at 3.
        String kept = trip(p, false, "cash"), gone = trip(p, false, "cash");
        trip(p, false, "unpaid");
        MyJourneyActivity a = open(menuIntent());
        TextView edit = a.findViewById(R.id.base_confirm_tv);
        assertEquals("编辑", edit.getText().toString());
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        ListView lv = a.journeyLv;
        // An unpaid trip gets no checkbox, so it cannot be deleted.
        assertEquals(View.GONE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.change_checkbox).getVisibility());
        assertEquals(View.VISIBLE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.change_checkbox).getVisibility());
        // Read before the delete, which marks the stored order deleted.
        String genId = TestSupport.server().orders.get(gone).genId;
        // Row 1 is gone; selecting a row turns the button into the delete button.
        clickRow(a, lv, 1);
        assertEquals("删除", edit.getText().toString());
        edit.performClick();
        assertTrue(TestSupport.await(() -> TestSupport.server().orders.get(gone).deleted));
        Map<String, String> sent = new HashMap<>(TestSupport.server().lastCall("order.delectTripInfo"));
        // The selected genIds are sent each followed by a semicolon, so a single id gives the id
        // and one semicolon.
        assertEquals(genId + ";", sent.get("genId"));
        String sign = sent.remove("sign");
        // The request's sign must match one recomputed with ApiUtils.sign over the other
        // parameters.
        assertEquals(ApiUtils.sign(sent, "YOUR_APP_SECRET"), sign);
        assertEquals(2, rows(lv).size());
        assertTrue(rows(lv).get(1).contains(kept));
        // Position 2 now holds the kept paid trip, and its checkbox is hidden, so deleting also
        // ended edit mode.
        assertEquals(View.GONE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.change_checkbox).getVisibility());
    }

    @Test
    public void aDeleteLostOnTheNetworkIsTold() {
        Backend.Passenger p = TestSupport.loggedIn("13811000031");
        trip(p, false, "cash");
        MyJourneyActivity a = open(menuIntent());
        TextView edit = a.findViewById(R.id.base_confirm_tv);
        edit.performClick();
        // Selects the only trip before the server stops.
        clickRow(a, a.journeyLv, 0);
        StubServer.stop();
        try {
            // Tapping again sends the delete, which now fails.
            edit.performClick();
            assertTrue(TestSupport.await(() -> "加载出错稍后重试".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            // Restarted in finally for the tests that follow.
            StubServer.start();
        }
    }

    private JourneyDetailsActivity detailOf(String phone, String end, Backend.Passenger[] who) {
        Backend.Passenger p = TestSupport.loggedIn(phone);
        // who is an out parameter that hands the new passenger back to the caller.
        who[0] = p;
        trip(p, false, end);
        // The list is filtered to orderType "0,1"; row 0 is the trip just made.
        MyJourneyActivity list = open(menuIntent().putExtra("orderType", "0,1"));
        Intent i = clickRow(list, list.journeyLv, 0);
        assertEquals(JourneyDetailsActivity.class.getName(), i.getComponent().getClassName());
        JourneyDetailsActivity d = TestSupport.start(JourneyDetailsActivity.class, i);
        TextView driver = d.findViewById(R.id.journey_details_driver);
        // The detail fills after its request returns, so the driver text is awaited.
        assertTrue(TestSupport.await(() -> driver.getText().length() > 0));
        return d;
    }

    @Test
    public void tripDetailShowsDriverAndOpensTheFareBreakdownAndTheRoute() throws Exception {
        Backend.Passenger[] p = new Backend.Passenger[1];
        JourneyDetailsActivity d = detailOf("13811000005", "cash", p);
        assertEquals(driver.name + "师傅  " + driver.plateNum + "  " + driver.color + driver.carModel, ((TextView) d.findViewById(R.id.journey_details_driver)).getText().toString());
        // 10.0 starting fare plus 18.0 for mileage is 28.0; less the 10% rate this gives 25.2, the
        // same total the fare screen shows below.
        assertEquals("25.2元", ((TextView) d.findViewById(R.id.journey_details_money)).getText().toString());
        // A paid trip hides the pay button.
        assertFalse(d.findViewById(R.id.journey_details_pay).isShown());

        d.findViewById(R.id.journey_details_consume).performClick();
        ConsumeDetailActivity fare = TestSupport.start(ConsumeDetailActivity.class, TestSupport.nextStarted(d));
        TextView total = fare.findViewById(R.id.detail_money_tv);
        assertTrue(TestSupport.await(() -> total.getText().length() > 0));
        assertEquals("25.2元", total.getText().toString());
        assertEquals("10.0元", ((TextView) fare.findViewById(R.id.starting_fare_tv)).getText().toString());
        assertEquals("18.0元", ((TextView) fare.findViewById(R.id.mileage_tv)).getText().toString());
        assertEquals("10%", ((TextView) fare.findViewById(R.id.rule_rate)).getText().toString());

        d.findViewById(R.id.journey_details_track).performClick();
        JourneyShareActivity route = TestSupport.start(JourneyShareActivity.class, TestSupport.nextStarted(d));
        assertEquals("合肥站", ((TextView) route.findViewById(R.id.start_journey_tv)).getText().toString());
        View map = route.findViewById(R.id.journey_map);
        assertTrue(TestSupport.await(() -> map.getVisibility() == View.VISIBLE));
        // Only the start and end markers are drawn, at the coordinates trip sent; 31.80 prints as
        // 31.8 because it is a double.
        assertEquals("[起点@31.88,117.31, 终点@31.8,117.29]", markers(((com.amap.api.maps.MapView) map).getMap()).toString());
    }

    @Test
    public void theRouteOfATrackedTripMarksItsStartAndEndAndReleasesItsMap() throws Exception {
        Backend.Passenger p = TestSupport.loggedIn("13811000010");
        Backend.Order o = TestSupport.server().orders.get(trip(p, false, "cash"));
        // Two track points are added to the stored order between the start and the end.
        o.track.add(new double[]{31.86, 117.305});
        o.track.add(new double[]{31.83, 117.30});
        ActivityController<JourneyShareActivity> c = Robolectric.buildActivity(JourneyShareActivity.class, new Intent()
                .putExtra("genId", o.genId).putExtra("startAddress", "合肥站").putExtra("endAddress", "合肥南站")).setup();
        com.amap.api.maps.MapView map = c.get().findViewById(R.id.journey_map);
        assertTrue(TestSupport.await(() -> map.getVisibility() == View.VISIBLE));
        // The track points add no markers; only the start and the end are marked.
        assertEquals("[起点@31.88,117.31, 终点@31.8,117.29]", markers(map.getMap()).toString());
        c.pause().stop().destroy();
        // Destroying the screen must set the map's destroyed field.
        assertEquals(true, field(map.getMap(), "destroyed"));
    }

    /** The markers on the map stand-in, as title@lat,lng. */
    static List<String> markers(Object map) throws Exception {
        List<String> out = new ArrayList<>();
        // Reads the map's overlays, and each overlay's options, position and title, through
        // private fields.
        for (Object m : (List<?>) field(map, "overlays")) {
            Object o = field(m, "options");
            com.amap.api.maps.model.LatLng at = (com.amap.api.maps.model.LatLng) field(o, "position");
            out.add(field(o, "title") + "@" + at.latitude + "," + at.longitude);
        }
        return out;
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses; a missing
        // field throws NoSuchFieldException, which the calling tests pass on.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void blacklistingTheTripsDriverOnceThenTheAppsMessage() {
        Backend.Passenger[] p = new Backend.Passenger[1];
        JourneyDetailsActivity d = detailOf("13811000006", "cash", p);
        // Round 0 blacklists the driver; round 1 tries the same driver again.
        for (int round = 0; round < 2; round++) {
            d.findViewById(R.id.journey_details_black).performClick();
            Intent i = TestSupport.nextStarted(d);
            // The Intent carries the id of the driver who took the trip, from the static field
            // that trip set.
            assertEquals(driver.driverId, i.getStringExtra("driverId"));
            BlacklistActivity b = TestSupport.start(BlacklistActivity.class, i);
            b.findViewById(R.id.black_ll).performClick();
            if (round == 0) {
                assertTrue(TestSupport.await(() -> !b.findViewById(R.id.black_ll).isEnabled()));
                assertEquals("操作成功，已将该司机加入黑名单!", ((TextView) b.findViewById(R.id.black_detail_tv)).getText().toString());
                // The blacklist entry is stored on the passenger under the driver's name.
                assertEquals(driver.name, p[0].blacklist.get(0).get("name"));
            } else {
                assertTrue(TestSupport.await(() -> "该司机已经在黑名单中了".equals(ShadowToast.getTextOfLatestToast())));
                // The second attempt adds no duplicate.
                assertEquals(1, p[0].blacklist.size());
            }
        }
    }

    @Test
    public void anUnpaidTripIsPaidFromItsDetail() {
        Backend.Passenger[] p = new Backend.Passenger[1];
        JourneyDetailsActivity d = detailOf("13811000007", "unpaid", p);
        assertEquals("未支付", ((TextView) d.findViewById(R.id.journey_details_status)).getText().toString());
        d.findViewById(R.id.journey_details_pay).performClick();
        Intent pay = TestSupport.nextStarted(d);
        assertEquals(OrderNoPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(TestSupport.server().lastOrder().orderId, pay.getStringExtra("orderId"));
        @SuppressWarnings("unchecked")
        List<Response> driver = (List<Response>) pay.getSerializableExtra("driverInfo");
        assertNotNull(driver);
        // The cashier number must match that of the driver who took the trip.
        assertEquals(JourneyJobTest.driver.casherNum, driver.get(0).getCasherNum());
    }
}
