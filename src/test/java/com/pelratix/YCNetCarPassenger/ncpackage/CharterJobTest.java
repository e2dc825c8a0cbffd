/*
 * Drives the group charter flow through the real screens under Robolectric. The form gets its
 * start, end and midway addresses from the address picker, its car type from a list screen, and
 * car count and dates from wheel dialogs. It then passes its fields as extras to the review
 * screen, which asks the server for a price and creates the order. The confirmation screen closes
 * the form and review once paused, and the order list and detail screens show the order and let a
 * confirmed one be paid. Static helpers chain the steps: open, then withRoute or pickAddress, fill
 * or oneWay, next and place; wheel and row helpers come from RentJobTest.
 */
package com.pelratix.YCNetCarPassenger.ncpackage;

import static com.pelratix.YCNetCarPassenger.ncpackage.RentJobTest.clickRow;
import static com.pelratix.YCNetCarPassenger.ncpackage.RentJobTest.pickedDate;
import static com.pelratix.YCNetCarPassenger.ncpackage.RentJobTest.text;
import static com.pelratix.YCNetCarPassenger.ncpackage.RentJobTest.wheel;
import static com.pelratix.YCNetCarPassenger.ncpackage.RentJobTest.wheelOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarChoiceAddressActivity;
import com.pelratix.YCNetCarPassenger.controller.order.PayJobTest;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.ChoiseCarActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.ContractCarActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.ContractCarBeforeIndentActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.ContractCarOrderQuery;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.ContractCarhistoryOrderDetailActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.ContratCarAfterFragment;
import com.pelratix.YCNetCarPassenger.ncpackage.activity.TeamActivity;
import com.pelratix.YCNetCarPassenger.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Group charter: the order form, review and create, the order list, one order and paying it. */
@RunWith(RobolectricTestRunner.class)
public class CharterJobTest {

    /**
     * The wheel, midway, return and invoice dialogs are not part of the activity's views, so their
     * views are found through the latest dialog's window.
     */
    static View dialog(int id) {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(id);
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Opens the address picker from the view, types the keyword, taps the first place and hands the result back. */
    static void pickAddress(Activity form, View opener, String keyword) {
        // The opener starts the picker for a result, read below as intent i and handed back by
        // hand.
        opener.performClick();
        Intent i = TestSupport.nextStarted(form);
        CallcarChoiceAddressActivity picker = TestSupport.start(CallcarChoiceAddressActivity.class, i);
        ((EditText) picker.findViewById(R.id.callcar_choice_address_input)).setText(keyword);
        ListView lv = picker.findViewById(R.id.callcar_choice_address_list);
        // The place list fills after the keyword is typed, so the first row is tapped only once a
        // row exists.
        assertTrue(TestSupport.await(() -> lv.getAdapter().getCount() > 0));
        clickRow(lv, 0);
        // Returns the picker's result code and intent to the form as the system would when the
        // picker closes.
        shadowOf(form).receiveResult(i, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The home screen's charter entry: extras currentCity, currentCityCode and passId. */
    static ContractCarActivity open(String phone) {
        // These extras mirror the home screen's entry; loggedIn also logs the passenger in on the
        // server, and its passId travels with the order.
        Intent in = new Intent().putExtra("currentCity", "合肥市").putExtra("currentCityCode", "0551")
                .putExtra("passId", TestSupport.loggedIn(phone).passId);
        return TestSupport.start(ContractCarActivity.class, in);
    }

    /** What every order needs: car type (the second), two cars, the start date (wheel item), contact and passengers. */
    static void fill(ContractCarActivity form, int startDay) {
        form.findViewById(R.id.carType_rl).performClick();
        Intent ct = TestSupport.nextStarted(form);
        ChoiseCarActivity types = TestSupport.start(ChoiseCarActivity.class, ct);
        ListView tl = types.findViewById(R.id.listview);
        // The car type list must show three types; row 1, the second, is the one the extras later
        // name.
        assertTrue(TestSupport.await(() -> tl.getAdapter().getCount() == 3));
        clickRow(tl, 1);
        shadowOf(form).receiveResult(ct, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        form.findViewById(R.id.carNum_rl).performClick();
        // Item 2 of the car-count wheel is expected to give two cars.
        wheel(R.id.wheel1, 2);
        wheelOk(R.id.confirm_bn);
        form.findViewById(R.id.startTime_ll).performClick();
        // startDay picks the day; hour item 8 and minute item 3 are expected to give 8:30, as the
        // takeTime check shows.
        wheel(R.id.main_wv, startDay);
        wheel(R.id.main_wv1, 8);
        wheel(R.id.main_wv2, 3);
        wheelOk();
        type(form, R.id.peoplenu_tv, "12");
        type(form, R.id.take_address_tv, "合肥站东广场");
        type(form, R.id.userName_tv, "张三");
        type(form, R.id.phone_number_tv, "13815000099");
    }

    static ContractCarActivity withRoute(String phone) {
        ContractCarActivity form = open(phone);
        pickAddress(form, form.findViewById(R.id.callcar_airport_start), "合肥站");
        pickAddress(form, form.findViewById(R.id.callcar_airport_termini), "滨湖");
        return form;
    }

    static Intent next(ContractCarActivity form) {
        // Lets queued main-thread work run so the form has settled before the button is pressed.
        TestSupport.idle(300);
        form.findViewById(R.id.choisecar_bn).performClick();
        // Null when the form refuses to go on, as the empty-form case checks.
        return TestSupport.nextStarted(form);
    }

    /** One-way trip from the start day to the end day (wheel items), confirmed without return addresses. */
    static void oneWay(ContractCarActivity form, int startDay, int endDay) {
        fill(form, startDay);
        // The charter length expected later is endDay minus startDay plus one, so items 1 and 2
        // give two days.
        form.findViewById(R.id.endtime_ll).performClick();
        wheel(R.id.main_wv, endDay);
        wheelOk();
        dialog(R.id.confirm_bn).performClick();
    }

    @Test
    public void theFormGoesOnWithTheRouteCarsDatesAndContact() {
        ContractCarActivity form = open("13815000010");
        // An empty form must not start the review; it shows the empty-fields toast instead.
        assertNull(next(form));
        assertEquals("信息填写不能为空!!!", ShadowToast.getTextOfLatestToast());

        pickAddress(form, form.findViewById(R.id.callcar_airport_start), "合肥站");
        pickAddress(form, form.findViewById(R.id.callcar_airport_termini), "滨湖");
        form.findViewById(R.id.halfAddr_rl).performClick();
        // The midway dialog's second field opens the picker; confirming the dialog marks the
        // midway address as chosen.
        pickAddress(form, dialog(R.id.halfAddr2_et), "三孝口");
        dialog(R.id.confirm_bn).performClick();
        assertEquals("已选择", text(form.getWindow().getDecorView(), R.id.halfAddr_tv));
        // Start item 2 and end item 30 give the 29 days checked below: 30 − 2 + 1.
        oneWay(form, 2, 30);
        Intent i = next(form);

        assertEquals(ContractCarBeforeIndentActivity.class.getName(), i.getComponent().getClassName());
        Bundle b = i.getExtras();
        assertEquals(TestSupport.server().byPhone("13815000010").passId, b.getString("passId"));
        assertEquals("站前路1号合肥站", b.getString("orderStartAddr"));
        assertEquals("340102", b.getString("startDistrictCode"));
        assertEquals("锦绣大道与紫云路交口滨湖国际会展中心", b.getString("orderEndAddr"));
        assertEquals("340111", b.getString("endDistrictCode"));   // still the end's after a midway pick
        // The midway address arrives as a one-item JSON-style list with spaces inside the quotes.
        assertEquals("[ \" 长江中路与金寨路交口三孝口 \" ]", b.getString("halfAddr"));
        // the route stand-in goes straight from 合肥站 (31.8837,117.3101) to the centre (31.738,117.3)
        assertEquals("16.23", b.getString("orderMile"));
        assertEquals("2", b.getString("carTypeId"));
        assertEquals("商务车(7座)", b.getString("chartType"));
        assertEquals("2", b.getString("carNum"));
        assertEquals("12", b.getString("passNum"));
        assertEquals("29", b.getString("chartDays"));
        // The date is matched loosely, so only the 8:30 from the hour and minute wheels is pinned.
        assertTrue(b.getString("takeTime"), b.getString("takeTime").matches("\\d{4}-\\d+-\\d+ 8:30:00"));
        // The end carries the last picked date with a midnight time.
        assertEquals(pickedDate() + " 00:00:00", b.getString("orderEndTime"));
        // Neither round trip nor invoice was chosen, so both flags are 0.
        assertEquals("0", b.getString("roungStatus"));
        assertEquals("0", b.getString("invoiceSatus"));
        // No note was typed; the extra holds the text null rather than being absent.
        assertEquals("null", b.getString("passNote"));
    }

    @Test
    public void aCancelledMidwayAddressIsNotSent() {
        ContractCarActivity form = withRoute("13815000015");
        form.findViewById(R.id.halfAddr_rl).performClick();
        // Here the first midway field is used and the dialog is then cancelled, which must leave
        // the midway address unchosen.
        pickAddress(form, dialog(R.id.halfAddr1_et), "三孝口");
        dialog(R.id.cancle_bn).performClick();
        assertEquals("未选择", text(form.getWindow().getDecorView(), R.id.halfAddr_tv));
        oneWay(form, 1, 1);
        // The cancelled pick must not reach the extras at all.
        assertNull(next(form).getStringExtra("halfAddr"));
    }

    @Test
    public void aStartTimeConfirmedWithUnturnedWheelsIsTheOneTheyShow() {
        ContractCarActivity form = open("13815000016");
        form.findViewById(R.id.startTime_ll).performClick();
        // Confirms the start-time dialog with no wheel turned.
        wheelOk();
        View f = form.getWindow().getDecorView();
        // Both texts must still be well formed: a full date, and hour and minute in the 点/分 form.
        assertTrue(text(f, R.id.starttime_tv), text(f, R.id.starttime_tv).matches("\\d{4}-\\d{2}-\\d{2}"));
        assertTrue(text(f, R.id.minute_tv), text(f, R.id.minute_tv).matches("\\d+点\\d+分"));
    }

    @Test
    public void aRoundTripWithInvoiceSendsItsAddressesAndCountsTheDay() {
        ContractCarActivity form = withRoute("13815000011");
        fill(form, 1);
        ((RadioButton) form.findViewById(R.id.radioButton2)).performClick();
        ((EditText) dialog(R.id.end1_et)).setText("滨湖东门");
        ((EditText) dialog(R.id.end2_et)).setText("合肥站北广场");
        // The round-trip radio opens a dialog for the return pick-up and drop-off; its confirm
        // keeps both.
        dialog(R.id.confirm_bn).performClick();
        ((RadioButton) form.findViewById(R.id.radioButton4)).performClick();
        int[] bill = {R.id.bill1_et, R.id.bill2_et, R.id.bill3_et, R.id.bill4_et, R.id.bill5_et};
        String[] values = {"某某公司", "9134010012345678X", "李四", "13815000098", "合肥市蜀山区长江西路1号"};
        // Each invoice field is filled from the value at the same index, so the arrays must stay
        // the same length.
        for (int k = 0; k < bill.length; k++) ((EditText) dialog(bill[k])).setText(values[k]);
        dialog(R.id.confirm_bn).performClick();
        Intent i = next(form);

        ContractCarBeforeIndentActivity review = TestSupport.start(ContractCarBeforeIndentActivity.class, i);
        // With no end date picked, the trip counts as one day.
        assertEquals("1", text(review.getWindow().getDecorView(), R.id.day_tv));
        review.findViewById(R.id.confirm_bn).performClick();
        String passId = TestSupport.server().byPhone("13815000011").passId;
        // Waits for a create call from this passenger, since another test's call could otherwise
        // be the latest.
        assertTrue(TestSupport.await(() -> TestSupport.server().lastCall("charter.createOrder") != null
                && passId.equals(TestSupport.server().lastCall("charter.createOrder").get("passId"))));
        Map<String, String> call = TestSupport.server().lastCall("charter.createOrder");
        assertEquals("1", call.get("chartDays"));
        // A one-day trip sends the same start and end time.
        assertEquals(call.get("orderStartTime"), call.get("orderEndTime"));
        assertEquals("滨湖东门", call.get("orderBackTakeAddr"));
        assertEquals("合肥站北广场", call.get("orderBackDebusAddr"));
        assertEquals("1", call.get("invoiceSatus"));
        assertEquals("某某公司", call.get("invoiceTitle"));
        assertEquals("9134010012345678X", call.get("invoiceTaxNumber"));
        assertEquals("合肥市蜀山区长江西路1号", call.get("invoiceAddr"));
    }

    /** Places an order through the form and the review screen; returns the confirmation screen's controller. */
    static ActivityController<ContratCarAfterFragment> place(ContractCarActivity form) {
        Intent i = next(form);
        ContractCarBeforeIndentActivity review = TestSupport.start(ContractCarBeforeIndentActivity.class, i);
        View r = review.getWindow().getDecorView();
        // Waits for the price so the order is confirmed after the quote has arrived.
        assertTrue(TestSupport.await(() -> !text(r, R.id.money_tv).isEmpty()));
        review.findViewById(R.id.confirm_bn).performClick();
        // The confirmation screen starts only after the create call returns, so its start is
        // awaited.
        assertTrue(TestSupport.await(() -> shadowOf(review).peekNextStartedActivity() != null));
        // Built with a controller rather than TestSupport.start, so callers can drive its
        // lifecycle, such as pause.
        return Robolectric.buildActivity(ContratCarAfterFragment.class, TestSupport.nextStarted(review)).setup();
    }

    @Test
    public void theReviewShowsThePriceCreatesTheOrderAndClosesTheFlow() {
        ContractCarActivity form = withRoute("13815000012");
        oneWay(form, 1, 2);
        Intent i = next(form);
        ContractCarBeforeIndentActivity review = TestSupport.start(ContractCarBeforeIndentActivity.class, i);
        View r = review.getWindow().getDecorView();
        // The total expected below is 2 × (2 × 600 + 3 × 16.23) = 2497.38, shown as 2497.
        assertTrue(TestSupport.await(() -> !text(r, R.id.money_tv).isEmpty()));
        // 商务车: 600 a day and 3 a km, two cars, two days, 16.23 km
        assertEquals("2497", text(r, R.id.money_tv));
        // The price request carries the same mileage as the form's extras.
        assertEquals("16.23", TestSupport.server().lastCall("charter.predictTripMoney").get("orderMile"));
        review.findViewById(R.id.confirm_bn).performClick();
        assertTrue(TestSupport.await(() -> shadowOf(review).peekNextStartedActivity() != null));
        Map<String, String> call = TestSupport.server().lastCall("charter.createOrder");
        assertEquals(TestSupport.server().byPhone("13815000012").passId, call.get("passId"));
        assertEquals("张三", call.get("contactName"));
        assertEquals("合肥站东广场", call.get("takeAddr"));

        ActivityController<ContratCarAfterFragment> after =
                Robolectric.buildActivity(ContratCarAfterFragment.class, TestSupport.nextStarted(review)).setup();
        // The first order on the server's charter list is taken as this one.
        String orderId = (String) TestSupport.server().charterOrders.get(0).get("orderId");
        View a = after.get().getWindow().getDecorView();
        assertEquals("订单号: " + orderId, text(a, R.id.orderId_tv));
        assertEquals("2497", text(a, R.id.money_tv));
        assertEquals("站前路1号合肥站", text(a, R.id.start_address_tv));
        // The earlier screens stay open while the confirmation shows and close only once it
        // pauses.
        assertFalse(form.isFinishing() || review.isFinishing());
        after.pause();
        assertTrue(form.isFinishing() && review.isFinishing());
    }

    @Test
    public void anOrderTheServerRefusesShowsTheFailureAndStays() {
        ContractCarActivity form = open("13815000013");   // no start or end address: the form lets it through
        oneWay(form, 1, 1);
        Intent i = next(form);
        ContractCarBeforeIndentActivity review = TestSupport.start(ContractCarBeforeIndentActivity.class, i);
        review.findViewById(R.id.confirm_bn).performClick();
        // A refused order is answered with an alert dialog, so the test waits for one to show.
        assertTrue(TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("下单失败,请稍后重试", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // No next screen may start after the refusal.
        assertNull(TestSupport.nextStarted(review));
    }

    @Test
    public void myOrdersOpenOneOrderThatOnlyAConfirmedPaymentPays() {
        ContractCarActivity form = withRoute("13815000014");
        // Start item 3 and end item 5 make a three-day charter.
        oneWay(form, 3, 5);
        // The end date is read from the form before placing, to compare with the detail's end time
        // later.
        String end = text(form.getWindow().getDecorView(), R.id.orderEndTime);
        place(form);
        String orderId = (String) TestSupport.server().charterOrders.get(0).get("orderId");

        ContractCarOrderQuery list = TestSupport.start(ContractCarOrderQuery.class, new Intent());
        ListView lv = list.findViewById(R.id.xListView);
        // The list must show three rows once loaded; row 1 is taken as the order just placed.
        assertTrue(TestSupport.await(() -> lv.getAdapter().getCount() == 3));
        // The list asks for the first page of ten.
        assertEquals("1", TestSupport.server().lastCall("charter.getPassCharterOrderInfo").get("pageNo"));
        assertEquals("10", TestSupport.server().lastCall("charter.getPassCharterOrderInfo").get("pageSize"));
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("订单号:" + orderId, text(row, R.id.orderId_tv));
        assertEquals("支付状态未支付", text(row, R.id.payState_tv));
        assertEquals("未确认", text(row, R.id.orderState_tv));
        clickRow(lv, 1);

        Intent d = TestSupport.nextStarted(list);
        assertEquals(orderId, d.getStringExtra("orderId"));
        View u = TestSupport.start(ContractCarhistoryOrderDetailActivity.class, d).getWindow().getDecorView();
        assertTrue(TestSupport.await(() -> orderId.equals(text(u, R.id.orderId_tv))));
        assertEquals("未支付", text(u, R.id.payState_tv));
        assertEquals(View.INVISIBLE, u.findViewById(R.id.payOrder_bn).getVisibility());   // not yet confirmed

        // The order's state is changed under the server object's lock, and the detail screen is
        // then started again so it loads the confirmed order.
        synchronized (TestSupport.server()) {
            TestSupport.server().charterOrders.get(0).put("orderState", 1);   // the charter desk confirms it
        }
        // A fresh detail screen loads the order again; the pay button is visible only now that the
        // order is confirmed.
        ContractCarhistoryOrderDetailActivity detail = TestSupport.start(ContractCarhistoryOrderDetailActivity.class, d);
        View v = detail.getWindow().getDecorView();
        assertTrue(TestSupport.await(() -> orderId.equals(text(v, R.id.orderId_tv))));
        assertEquals("已确认", text(v, R.id.orderState_tv));
        // The end time shows the form's end date with a midnight time.
        assertEquals(end + " 00:00:00", text(v, R.id.orderEndTime_tv));
        assertEquals("2辆", text(v, R.id.carNum_tv));
        assertEquals("未支付", text(v, R.id.payState_tv));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.payOrder_bn).getVisibility());
        // The total is kept to check that the pay screen fills in the same amount.
        String money = text(v, R.id.totalMoney_tv);
        detail.findViewById(R.id.payOrder_bn).performClick();

        TeamActivity pay = TestSupport.start(TeamActivity.class, TestSupport.nextStarted(detail));
        EditText amount = pay.findViewById(R.id.top_up_money_et);
        assertEquals(money, amount.getText().toString());
        // The amount is fixed to the order total and cannot be edited.
        assertFalse(amount.isEnabled());
        pay.findViewById(R.id.top_up_zfb_bn).performClick();
        // The consume call is matched by this order's id; it carries cashStatus 0, so the payment
        // fails, the screen stays open and the order stays unpaid.
        assertTrue(TestSupport.await(() -> TestSupport.server().lastCall("cash.thirdPartyConsume") != null
                && orderId.equals(TestSupport.server().lastCall("cash.thirdPartyConsume").get("orderId"))));
        assertEquals("0", TestSupport.server().lastCall("cash.thirdPartyConsume").get("cashStatus"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertEquals(0, TestSupport.server().charterOrders.get(0).get("payState"));

        WXAPIFactory.setNextPayResult(0); // this test's own payment
        pay.findViewById(R.id.top_up_wx_bn).performClick();
        // The answer intent comes from PayJobTest and is handed to the entry screen below.
        Intent answer = PayJobTest.weChatAnswer();
        // The server marks the trade paid before the entry screen handles the answer, so the
        // detail reopened afterwards can find it paid.
        TestSupport.server().confirmPayment(TestSupport.server().lastOutTradeNo);
        TestSupport.start(WXPayEntryActivity.class, answer);
        View paid = TestSupport.start(ContractCarhistoryOrderDetailActivity.class, d).getWindow().getDecorView();
        // The pay state is awaited, since the detail loads from the server after it starts.
        assertTrue(TestSupport.await(() -> "已支付".equals(text(paid, R.id.payState_tv))));
    }
}
