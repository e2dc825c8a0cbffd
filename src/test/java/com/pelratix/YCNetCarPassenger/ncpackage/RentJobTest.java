/*
 * Tests drive the car-rental flow across five screens. The RentCarActivity form takes two stores
 * from RentCarChoiseAddressActivity and two times from wheel popups. RentGetCarActivity shows car
 * categories and their cars, RentCatConfirmActivity places the order, and
 * RentCarHistoryOrderActivity pages through orders. Helpers act as a finger would: they scroll
 * WheelViews and release them, tap list rows through their adapters, and hand activity results
 * back by hand. Each test logs in its own phone number, so the orders and calls the server records
 * can be told apart per passenger.
 */
package com.pelratix.YCNetCarPassenger.ncpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.utils.WheelView;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.RentCarActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.RentCarChoiseAddressActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.RentCarHistoryOrderActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.RentCatConfirmActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.RentGetCarActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Car rental: the request form, choosing a car, placing the order, the order list. */
@RunWith(RobolectricTestRunner.class)
public class RentJobTest {

    /**
     * Reads the text of the TextView with the given id under the view.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Builds the row view from the adapter instead of taking a laid-out child, so rows work
     * whether or not they are on screen.
     */
    static void clickRow(ListView lv, int row) {
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, lv.getAdapter().getItemId(row));
    }

    /** Turns a wheel of the shown popup to the item and lets go of it, as a finger would; on the day wheel the
     *  index counts days from today, which the wheel leaves out from 23:30. */
    static void wheel(int id, int index) {
        // Lets the popup appear before it is looked up. The wheel must sit in the most recently
        // shown popup window.
        TestSupport.idle(200);
        WheelView w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
        // Turning the day wheel to 0 first reveals its top item. If that item is not today's
        // label, today has been left out, so the index drops by one and keeps counting days from
        // today. For example, at 23:45 wheel(main_wv, 1) turns to item 0, which is then tomorrow.
        if (id == R.id.main_wv) {
            turn(w, 0);
            if (!"今天".equals(w.getSelectedItem())) index--;
        }
        turn(w, index);
    }

    private static void turn(WheelView w, int index) {
        // The scroll offset takes each item as 40 dp tall: index 9 at density 2.0 scrolls 9 × 80 =
        // 720 px.
        w.scrollTo(0, index * (int) (40 * w.getResources().getDisplayMetrics().density));
        // Releasing the wheel after the scroll lets it settle on the item, and the idle gives that
        // settling time to run.
        w.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TestSupport.idle(300);
    }

    /** The date of the day wheel's last pick: this year, or the next once the wheel's month wrapped past 12. */
    static String pickedDate() {
        String day = ((WheelView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.main_wv)).getSelectedItem();
        // The selected item has the form "MM月DD号", so its first two characters are the month.
        int month = Integer.parseInt(day.substring(0, 2)), now = Calendar.getInstance().get(Calendar.MONTH) + 1;
        assertTrue(day, month <= 12);
        // The year and the 0-or-1 are added as ints before the string joins. For example, picking
        // "01月15号" in December gives month 1 < 12, so the result is year+1 followed by "-01-15".
        return Calendar.getInstance().get(Calendar.YEAR) + (month < now ? 1 : 0) + "-" + day.replace("月", "-").replace("号", "");
    }

    static void wheelOk() {
        // Confirms with the time popup's default OK button.
        wheelOk(R.id.callcar_main_wheelview_ok);
    }

    static void wheelOk(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** Opens the store list from the form's row, taps the store at the row and hands the result back. */
    static void pickStore(RentCarActivity rent, int rowId, int row) {
        // Clicking the row starts the store list. Its intent is taken and started here by hand,
        // because the screens are not linked automatically.
        rent.findViewById(rowId).performClick();
        Intent i = TestSupport.nextStarted(rent);
        RentCarChoiseAddressActivity stores = TestSupport.start(RentCarChoiseAddressActivity.class, i);
        ListView lv = stores.findViewById(R.id.xListView);
        // At least two rows are needed, since the tests tap rows 0 and 1.
        assertTrue(TestSupport.await(() -> lv.getAdapter().getCount() > 1));
        clickRow(lv, row);
        // Hands the list's result code and intent back to the form, as the framework would do when
        // the list finishes.
        shadowOf(rent).receiveResult(i, shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());
    }

    /** The home screen's rental entry: extras districtCode and passId. */
    static RentCarActivity open(String phone) {
        // loggedIn returns the passenger whose passId the form is opened with.
        Intent in = new Intent().putExtra("districtCode", "340104").putExtra("passId", TestSupport.loggedIn(phone).passId);
        return TestSupport.start(RentCarActivity.class, in);
    }

    /** Fills the form: pick-up at the first store, return at the second, tomorrow 9:20 to the wheel's last day at 8:00. */
    static Intent request(RentCarActivity rent) {
        pickStore(rent, R.id.takeCar_tv, 0);
        pickStore(rent, R.id.end_address_tv, 1);
        rent.findViewById(R.id.getCarTime_ll).performClick();
        // Day 1, hour 9 and minute index 2, which the assertions below see as 9:20.
        wheel(R.id.main_wv, 1);
        wheel(R.id.main_wv1, 9);
        wheel(R.id.main_wv2, 2);
        wheelOk();
        rent.findViewById(R.id.endtime_ll).performClick();
        // Day 30 and hour 8, with minutes left unturned, which gives "8:0:00" and 30 rental days.
        wheel(R.id.main_wv, 30);
        wheel(R.id.main_wv1, 8);
        wheelOk();
        rent.findViewById(R.id.choisecar_bn).performClick();
        return TestSupport.nextStarted(rent);
    }

    @Test
    public void theRequestGoesOnWithStoresTimesDaysAndReturnMethod() {
        RentCarActivity rent = open("13815000001");
        // With nothing filled in, no next screen starts and a toast says the fields cannot be
        // empty.
        rent.findViewById(R.id.choisecar_bn).performClick();
        assertNull(TestSupport.nextStarted(rent));
        assertEquals("信息填写不能为空!!!", ShadowToast.getTextOfLatestToast());

        ((Spinner) rent.findViewById(R.id.spinner)).setSelection(1);
        // Lets the spinner's selection listener run. This choice is what makes collectCatType "2"
        // below.
        TestSupport.idle(200);
        Intent next = request(rent);
        // The store list was requested with the district code the form received.
        assertEquals("340104", TestSupport.server().lastCall("rent.getCmpyInfo").get("code"));
        assertEquals("合肥租车蜀山店", text(rent.getWindow().getDecorView(), R.id.takeCar_tv));
        assertEquals("合肥租车包河店", text(rent.getWindow().getDecorView(), R.id.end_address_tv));

        assertEquals(RentGetCarActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("30天", text(rent.getWindow().getDecorView(), R.id.dayNum_tv));
        // The end-time row shows the picked date, then a newline, then the time.
        assertTrue(text(rent.getWindow().getDecorView(), R.id.endtime_tv).startsWith(pickedDate() + "\n"));
        Bundle b = next.getBundleExtra("bundle");
        assertEquals("合肥租车蜀山店", b.getString("takePosition"));
        assertEquals("1", b.getString("cmpanyId"));       // the pick-up store, not the return store
        assertEquals("340104", b.getString("districtCode"));
        assertEquals("30", b.getString("rentDays"));
        // The date depends on today, but the time is fixed at 9:20:00.
        assertTrue(b.getString("rentBeginTime"), b.getString("rentBeginTime").matches("\\d{4}-\\d+-\\d+ 9:20:00"));
        // Hours and minutes are not zero-padded, so 8:00 is sent as "8:0:00".
        assertEquals(pickedDate() + " 8:0:00", b.getString("rentEndTime"));
        assertEquals("2", b.getString("collectCatType"));  // "上门取车"
        // The same choice also travels as an int extra, outside the bundle.
        assertEquals(2, next.getIntExtra("collectCatType", 0));
    }

    /** Opens the time row's popup, turns the day and hour wheels (minutes left at the top) and confirms. */
    static void time(RentCarActivity rent, int rowId, int day, int hour) {
        // Opens the popup for a time row, turns the day and hour wheels with minutes left at the
        // top, and confirms.
        rent.findViewById(rowId).performClick();
        wheel(R.id.main_wv, day);
        wheel(R.id.main_wv1, hour);
        wheelOk();
    }

    @Test
    public void aReturnBeforeThePickUpStopsTheBooking() {
        RentCarActivity rent = open("13815000004");
        pickStore(rent, R.id.takeCar_tv, 0);
        pickStore(rent, R.id.end_address_tv, 1);
        time(rent, R.id.getCarTime_ll, 1, 9);
        time(rent, R.id.endtime_ll, 3, 8);
        // The count includes both end days: day 1 at 9:00 to day 3 at 8:00 shows 3 days.
        assertEquals("3天", text(rent.getWindow().getDecorView(), R.id.dayNum_tv));

        // An invalid start shows a toast and blocks the next screen.
        time(rent, R.id.getCarTime_ll, 5, 9);   // the pick-up day moved past the return day
        assertEquals("用车时间不可大于还车时间", ShadowToast.getTextOfLatestToast());
        rent.findViewById(R.id.choisecar_bn).performClick();
        assertNull(TestSupport.nextStarted(rent));

        time(rent, R.id.getCarTime_ll, 3, 9);   // the return day, an hour after the return time
        assertEquals("用车时间不可大于还车时间", ShadowToast.getTextOfLatestToast());
        rent.findViewById(R.id.choisecar_bn).performClick();
        assertNull(TestSupport.nextStarted(rent));

        // Same day, an hour before the return: day 3 to day 3 gives 1 day.
        time(rent, R.id.getCarTime_ll, 3, 7);
        rent.findViewById(R.id.choisecar_bn).performClick();
        assertEquals("1", TestSupport.nextStarted(rent).getBundleExtra("bundle").getString("rentDays"));
    }

    @Test
    public void aTimeConfirmedWithUnturnedWheelsIsTheOneTheyShow() {
        RentCarActivity rent = open("13815000005");
        // Confirms without turning any wheel.
        rent.findViewById(R.id.getCarTime_ll).performClick();
        wheelOk();
        String shown = text(rent.getWindow().getDecorView(), R.id.starttime_tv);
        // The start time reads as yyyy-MM-dd, a newline, then hour 点 and minute 分.
        assertTrue(shown, shown.matches("\\d{4}-\\d{2}-\\d{2}\n\\d+点\\d+分"));
    }

    @Test
    public void aCarOfTheTappedCategoryIsRentedAndTheOrderListed() {
        RentCarActivity rent = open("13815000002");
        Intent next = request(rent);
        RentGetCarActivity choose = TestSupport.start(RentGetCarActivity.class, next);
        AdapterView<?> tabs = choose.findViewById(R.id.horizontalListView);
        // The category strip loads asynchronously, and its first tab starts out checked.
        assertTrue(TestSupport.await(() -> tabs.getChildCount() == 3));
        assertTrue(((CheckBox) tabs.getChildAt(0).findViewById(R.id.car_type_tv)).isChecked());

        View tab = tabs.getChildAt(1);
        // Taps the middle of the second tab with a DOWN and an UP 50 ms apart. The coordinates are
        // relative to the strip, because the tab's left and right edges are measured in its
        // parent.
        float x = (tab.getLeft() + tab.getRight()) / 2f, y = tab.getHeight() / 2f;
        tabs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        tabs.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle(300);
        CheckBox second = tab.findViewById(R.id.car_type_tv);
        assertEquals("舒适型", second.getText().toString());
        assertTrue(second.isChecked());
        ViewPager pager = choose.findViewById(R.id.viewPager);
        ListView cars = null;
        // Takes the pager child whose left edge is at 0.
        for (int k = 0; k < pager.getChildCount(); k++) {
            if (pager.getChildAt(k).getLeft() == 0) cars = pager.getChildAt(k).findViewById(R.id.listview);
        }
        // A final copy of the list, so the lambda below can capture it.
        ListView shown = cars;
        assertTrue(TestSupport.await(() -> shown.getAdapter().getCount() == 3)); // header, 雅阁 of store 1, footer
        View row = shown.getAdapter().getView(1, null, shown);
        assertEquals("本田", text(row, R.id.item1_tv));
        assertEquals("雅阁 2.0L自动 乘坐5人", text(row, R.id.item2_tv));
        // Tapping the car row starts the confirm screen.
        clickRow(shown, 1);

        Intent c = TestSupport.nextStarted(choose);
        RentCatConfirmActivity confirm = TestSupport.start(RentCatConfirmActivity.class, c);
        // The daily rent multiplied by the days: 280.0 × 30 = 8400.
        assertEquals("日租金 280.0元  合计 8400元", text(confirm.getWindow().getDecorView(), R.id.money_tv));  // 30 days
        confirm.findViewById(R.id.confirm_bn).performClick();
        assertTrue(TestSupport.await(confirm::isFinishing));
        assertEquals(RentCarHistoryOrderActivity.class.getName(), TestSupport.nextStarted(confirm).getComponent().getClassName());
        // The order call carries the tapped car's id, the requested start time and the passenger's
        // passId.
        Map<String, String> call = TestSupport.server().lastCall("rent.createOrder");
        assertEquals("3", call.get("carId"));
        assertEquals(next.getBundleExtra("bundle").getString("rentBeginTime"), call.get("rentBeginTime"));
        assertEquals(TestSupport.server().byPhone("13815000002").passId, call.get("passId"));
        // After ordering, the form, the car list and the confirm screen have all finished.
        assertTrue(rent.isFinishing() && choose.isFinishing() && confirm.isFinishing());
        assertEquals(8400, TestSupport.server().rentOrders.get(0).get("rentAmount"));
        // No spinner choice is made in this test, and the stored order has collectCatType "1".
        assertEquals("1", TestSupport.server().rentOrders.get(0).get("collectCatType"));  // "到店还车"

        RentCarHistoryOrderActivity orders = TestSupport.start(RentCarHistoryOrderActivity.class, new Intent());
        ListView lv = orders.findViewById(R.id.xListView);
        // Three rows: a header, this passenger's single order and a footer.
        assertTrue(TestSupport.await(() -> lv.getAdapter().getCount() == 3));
        View o = lv.getAdapter().getView(1, null, lv);
        assertEquals("本田 雅阁", text(o, R.id.carbrand_tv));
        assertEquals("2.0L|自动|乘坐5人", text(o, R.id.configuration_tv));
        // The listed order shows the same start time and pick-up place that were sent to
        // createOrder.
        assertEquals(call.get("rentBeginTime"), text(o, R.id.getCar_tv));
        assertEquals(call.get("takePosition"), text(o, R.id.takeAddr_tv));
    }

    @Test
    public void theOrderListLoadsMorePagesUntilTheLast() {
        String passId = TestSupport.loggedIn("13815000003").passId;
        // Adds 51 orders for this passenger while holding the server object's monitor.
        synchronized (TestSupport.server()) {
            for (int k = 0; k < 51; k++) {
                Map<String, Object> o = new HashMap<>();
                o.put("orderId", "R" + k);
                o.put("carId", "0");
                o.put("passId", passId);
                o.put("brand", "大众");
                o.put("seats", 5);
                TestSupport.server().rentOrders.add(o);
            }
        }
        RentCarHistoryOrderActivity orders = TestSupport.start(RentCarHistoryOrderActivity.class, new Intent());
        ListView lv = orders.findViewById(R.id.xListView);
        // The first page holds 50 of the 51 orders, and with the header and footer the list counts
        // 52.
        assertTrue(TestSupport.await(() -> lv.getAdapter().getCount() == 52));
        // The footer row's first child is the load-more view.
        View more = ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0);
        more.performClick();
        // Page 2 brings the one remaining order, so the count becomes 53.
        assertTrue(TestSupport.await(() -> lv.getAdapter().getCount() == 53));
        assertEquals("2", TestSupport.server().lastCall("rent.getRentOrderInfoByPassId").get("pageNo"));
        // A third tap, after the last page, sends no new request: this passenger has made only two
        // order-list calls.
        more.performClick();
        TestSupport.idle(500);
        assertEquals(2, TestSupport.server().calls.stream().filter(c -> passId.equals(c.get("passId"))
                && "rent.getRentOrderInfoByPassId".equals(c.get("method"))).count());
        // The footer label goes back to "查看更多" ("view more").
        assertEquals("查看更多", ((TextView) more).getText().toString());
    }

    @Test
    public void aLoadMoreThatFailsStopsAndTheRetryAsksForThatPage() {
        String passId = TestSupport.loggedIn("13815000006").passId;
        synchronized (TestSupport.server()) {
            for (int k = 0; k < 51; k++) {
                // Map.of is wrapped in a HashMap, so the stored orders can be changed.
                TestSupport.server().rentOrders.add(new HashMap<>(Map.of("orderId", "R" + k, "carId", "0", "passId", passId)));
            }
        }
        RentCarHistoryOrderActivity orders = TestSupport.start(RentCarHistoryOrderActivity.class, new Intent());
        ListView lv = orders.findViewById(R.id.xListView);
        assertTrue(TestSupport.await(() -> lv.getAdapter().getCount() == 52));
        TextView more = (TextView) ((ViewGroup) lv.getAdapter().getView(52 - 1, null, lv)).getChildAt(0);
        StubServer.stop();   // the network is gone
        more.performClick();
        // When the load fails, the footer's label goes back to its idle text.
        assertTrue(TestSupport.await(() -> "查看更多".equals(more.getText().toString())));
        TestSupport.loggedIn("13815000006");   // back, on a new server
        more.performClick();
        // The retry still asks for page 2, so the failed load did not move the page counter.
        assertTrue(TestSupport.await(() -> TestSupport.server().lastCall("rent.getRentOrderInfoByPassId") != null));
        assertEquals("2", TestSupport.server().lastCall("rent.getRentOrderInfoByPassId").get("pageNo"));
    }
}
