/*
 * Tests the end of a trip on the passenger side. Each test places an order with Trip, has the
 * server accept, start and end it, then opens the pay or rating screen with the extras the wait
 * screen passes. Balance, cash, Alipay and WeChat payments are checked through the calls the
 * server records (lastCall) and the order state it keeps (bill, payStatus, eval). WeChat's answer
 * is an Intent caught by weChatAnswer, which the test then delivers to WXPayEntryActivity itself.
 * Two tests stop the server to reach network-failure paths, restarting it in finally.
 */
package com.pelratix.YCNetCarPassenger.controller.order;

import static com.pelratix.YCNetCarPassenger.controller.order.Trip.app;
import static com.pelratix.YCNetCarPassenger.controller.order.Trip.server;
import static com.pelratix.YCNetCarPassenger.controller.order.Trip.text;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.RatingBar;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.Response;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderCommentAcitvity;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderExpenseDetailActivity;
import com.pelratix.YCNetCarPassenger.controller.order.activity.OrderNoPayActivity;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.CheckIsCity;
import com.pelratix.YCNetCarPassenger.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Paying an ended trip (OrderNoPayActivity, the pay screen the wait screen opens), WeChat's answer, rating the driver. */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {

    /** The pay screen as the wait screen opens it at the trip's end, its total loaded. */
    private static OrderNoPayActivity payScreen(Trip t) {
        Intent i = new Intent(app(), OrderNoPayActivity.class).putExtra("carNat", "0").putExtra("orderId", t.orderId)
                .putExtra("driverInfo", t.driverInfo()).putExtra("cashernum", t.driver.casherNum);
        OrderNoPayActivity a = TestSupport.start(OrderNoPayActivity.class, i);
        // The total is filled in only after the screen loads it from the server, so the helper
        // waits for non-empty text before any caller reads it.
        assertTrue(TestSupport.await(() -> total(a).length() > 0));
        return a;
    }

    private static String total(OrderNoPayActivity a) {
        return Trip.text(a, R.id.order_nopay_total);
    }

    /**
     * The bill the server stored for the order: the values the pay and detail screens must show.
     */
    private static Map<String, Object> bill(Trip t) {
        return server().orders.get(t.orderId).bill;
    }

    /**
     * Pay status as the server records it; in these tests "0" is unpaid and "1" is paid.
     */
    private static String paid(Trip t) {
        return server().orders.get(t.orderId).payStatus;
    }

    @Test
    public void theBillShowsWithItsBreakdown() {
        Trip t = Trip.ordered("13810000201").ended();
        OrderNoPayActivity a = payScreen(t);
        // The shown total must equal the stored totalMoney as Java prints that value.
        assertEquals("" + bill(t).get("totalMoney"), total(a));
        a.findViewById(R.id.order_nopay_expensedetail).performClick();
        OrderExpenseDetailActivity d = TestSupport.start(OrderExpenseDetailActivity.class, Trip.next(a, OrderExpenseDetailActivity.class));
        assertEquals(bill(t).get("startPrice") + "元", Trip.text(d, R.id.order_expdetail_priceNum1));
        assertEquals(bill(t).get("preRuleRateMoney") + "元", Trip.text(d, R.id.order_expdetail_priceNum7));
        assertEquals("10%", Trip.text(d, R.id.order_expdetail_priceNum8)); // Hefei: 90 of 100
        // The detail screen's total must match the pay screen's total.
        assertEquals(total(a), Trip.text(d, R.id.order_expdetail_total));
    }

    @Test
    public void theBalancePaysWhenItIsEnoughAndTheRatingOpens() {
        Trip t = Trip.ordered("13810000202").ended();
        OrderNoPayActivity a = payScreen(t);
        // With no credit, the balance payment is refused with a toast, the order stays unpaid and
        // the screen stays open.
        a.findViewById(R.id.order_nopay_pay1).performClick();
        assertTrue(TestSupport.await(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("0", paid(t));
        assertFalse(a.isFinishing());

        // After crediting 500, the same button pays. The screen closes and the payment goes to the
        // driver's cashier number. The balance drops by the bill total (500 - totalMoney, checked
        // within 0.001).
        server().credit(t.phone, 500);
        a.findViewById(R.id.order_nopay_pay1).performClick();
        assertTrue(TestSupport.await(a::isFinishing));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", paid(t));
        assertEquals(t.driver.casherNum, server().lastCall("cash.balanceConsume").get("recvCasherId"));
        // The sign is taken out of a copy of the sent fields and recomputed over the rest with
        // ApiUtils.sign. So the request must be signed over exactly the other fields it sends.
        Map<String, String> sent = new HashMap<>(server().lastCall("cash.balanceConsume"));
        String sign = sent.remove("sign");
        assertEquals(ApiUtils.sign(sent, "YOUR_API_SIGN_KEY"), sign); // signed over the fields it sends
        assertEquals(500 - (double) bill(t).get("totalMoney"), server().byPhone(t.phone).balance, 0.001);
        // The rating screen gets the order id and the driver list, read back as a List of
        // Response.
        Intent rate = Trip.next(a, OrderCommentAcitvity.class);
        assertEquals(t.orderId, rate.getStringExtra("orderId"));
        assertEquals(t.driver.name, ((List<Response>) rate.getSerializableExtra("driverInfo")).get(0).getName());
    }

    @Test
    public void cashIsReportedToTheServerAndTheRatingOpens() {
        Trip t = Trip.ordered("13810000203").ended();
        OrderNoPayActivity a = payScreen(t);
        // Cash payment reports the shown total as payMoneyCount to cash.cashConsume. The server
        // then has the order paid with payFlag "0", and the rating screen opens.
        a.findViewById(R.id.order_nopay_pay3).performClick();
        assertTrue(TestSupport.await(() -> "1".equals(paid(t))));
        Map<String, String> call = server().lastCall("cash.cashConsume");
        assertEquals(t.orderId, call.get("orderId"));
        assertEquals(total(a), call.get("payMoneyCount"));
        assertEquals("0", server().orders.get(t.orderId).payFlag);
        assertTrue(TestSupport.await(a::isFinishing));
        assertEquals(t.orderId, Trip.next(a, OrderCommentAcitvity.class).getStringExtra("orderId"));
    }

    @Test
    public void alipayAnswersUnpaidAndTheAppSaysSo() {
        Trip t = Trip.ordered("13810000204").ended();
        OrderNoPayActivity a = payScreen(t);
        a.findViewById(R.id.order_nopay_pay2).performClick();
        // The await also checks the orderId, so a cash.thirdPartyConsume call left by an earlier
        // test cannot satisfy it. Here cashStatus "0" goes with a failure toast and an unpaid
        // order.
        assertTrue(TestSupport.await(() -> server().lastCall("cash.thirdPartyConsume") != null
                && t.orderId.equals(server().lastCall("cash.thirdPartyConsume").get("orderId"))));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("0", server().lastCall("cash.thirdPartyConsume").get("cashStatus"));
        assertEquals("0", paid(t));
        assertFalse(a.isFinishing());
    }

    @Test
    public void weChatAnswersThroughWXPayEntryActivityAndAPaidOrderGoesOnToTheRating() {
        CheckIsCity.ISCITY = 0; // as a new process has it: earlier tests' screens that set it are never destroyed
        Trip t = Trip.ordered("13810000205");
        server().orders.get(t.orderId).feeMoney = 0.4; // the passenger added 0.4 to the fare: a total with cents
        t.ended();
        OrderNoPayActivity a = payScreen(t);
        // This first attempt runs without setNextPayResult, and its answer is handled as a
        // cancelled payment.
        a.findViewById(R.id.order_pay_pay4).performClick();
        Intent answer = weChatAnswer();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // WeChat amounts are whole fen: the shown total × 100, rounded. A total such as 12.4 yuan
        // becomes 1240, and rounding guards against a product like 1239.9999.
        assertEquals("" + Math.round(Double.parseDouble(total(a)) * 100), server().lastCall("cash.wxPay").get("totalFee"));
        TestSupport.start(WXPayEntryActivity.class, answer); // the stand-in WeChat answers unpaid
        assertEquals("取消支付!", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.await(() -> server().lastCall("cash.thirdPartyConsume") != null
                && t.orderId.equals(server().lastCall("cash.thirdPartyConsume").get("orderId"))));
        // The unpaid outcome is still reported to the server, with the trade number of the WeChat
        // order just placed, and the order stays unpaid.
        Map<String, String> report = server().lastCall("cash.thirdPartyConsume");
        assertEquals("0", report.get("cashStatus"));
        assertEquals(t.orderId, report.get("orderId"));
        assertEquals(server().lastOutTradeNo, report.get("outTradeNo"));
        assertEquals("0", paid(t));

        WXAPIFactory.setNextPayResult(0); // this test's own payment
        a.findViewById(R.id.order_pay_pay4).performClick();
        Intent paid = weChatAnswer();
        // The server marks this trade paid before the answer is delivered. The success toast then
        // shows, payStatus becomes "1", and the pay screen hands on to the rating screen.
        server().confirmPayment(server().lastOutTradeNo);
        TestSupport.start(WXPayEntryActivity.class, paid);
        // showedToast checks every toast shown, not only the latest, so toasts that follow the
        // success one do not hide it.
        assertTrue(ShadowToast.showedToast("支付成功!"));
        assertTrue(TestSupport.await(() -> "1".equals(paid(t))));
        assertTrue(TestSupport.await(a::isFinishing));
        assertEquals(t.orderId, Trip.next(a, OrderCommentAcitvity.class).getStringExtra("orderId"));
    }

    @Test
    public void aWeChatPaymentWhoseReportFindsNoServerSaysSo() {
        CheckIsCity.ISCITY = 0;
        OrderNoPayActivity a = payScreen(Trip.ordered("13810000206").ended());
        // The payment succeeds on WeChat's side; only the report that follows finds no server. So
        // the success toast shows first and the network-error toast comes after it.
        WXAPIFactory.setNextPayResult(0);
        a.findViewById(R.id.order_pay_pay4).performClick();
        Intent answer = weChatAnswer();
        StubServer.stop(); // the payment report cannot reach the server
        try {
            TestSupport.start(WXPayEntryActivity.class, answer);
            assertTrue(ShadowToast.showedToast("支付成功!"));
            assertTrue(TestSupport.await(() -> "网络错误，请检查网络！".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            // Restarted in finally so the server is back for later tests even when an assertion
            // fails.
            StubServer.start();
        }
    }

    @Test
    public void theStarsPickTheLabelsAndTheRatingIsSent() {
        Trip t = Trip.ordered("13810000301").ended();
        // The labels are fetched after start, so the first label text is awaited before the stars
        // are changed.
        OrderCommentAcitvity a = TestSupport.start(OrderCommentAcitvity.class, new Intent(app(), OrderCommentAcitvity.class)
                .putExtra("orderId", t.orderId).putExtra("driverInfo", t.driverInfo()).putExtra("cashernum", t.driver.casherNum));
        assertTrue(TestSupport.await(() -> "服务热情".equals(text(a, R.id.order_comment_hint1)))); // the five-star set first
        ViewPager vp = a.findViewById(R.id.order_comment_vp);
        // The pager's first card shows the driver's name and plate from the passed driver list.
        assertEquals(t.driver.name + t.driver.plateNum, text(vp.getChildAt(0), R.id.order_wait_driver_name)
                + text(vp.getChildAt(0), R.id.order_wait_driver_car_id));

        RatingBar stars = a.findViewById(R.id.order_comment_ratingbar);
        // Each star level swaps the label set: 1 and 2 stars put different texts in the same slot,
        // and the 2-star set fills a sixth slot.
        stars.setRating(1);
        assertEquals("态度恶劣", text(a, R.id.order_comment_hint1));
        stars.setRating(2);
        assertEquals("态度冷淡", text(a, R.id.order_comment_hint1));
        assertEquals("驾驶不稳", text(a, R.id.order_comment_hint6));
        // Label 2 is ticked, label 3 is ticked, then label 2 is unticked. So only label 3's text
        // is sent, with a trailing semicolon.
        a.findViewById(R.id.order_comment_hint2).performClick();
        a.findViewById(R.id.order_comment_hint3).performClick();
        a.findViewById(R.id.order_comment_hint2).performClick(); // toggled off again
        EditText comment = a.findViewById(R.id.order_comment_edit);
        comment.setText("车开得太快");
        // The hint counts what is left of the comment limit: 5 characters typed leave 10, so the
        // limit is 15.
        assertEquals("您还可输入10个字符", text(a, R.id.order_comment_inputHint));
        a.findViewById(R.id.order_comment_submit).performClick();

        // The submit sends user.SubmitJujde with the star level as "2", the label string and the
        // comment. The server keeps the label string in the order's eval.
        assertTrue(TestSupport.await(a::isFinishing));
        assertEquals("评价成功！", ShadowToast.getTextOfLatestToast());
        Map<String, String> call = server().lastCall("user.SubmitJujde");
        assertEquals(t.orderId, call.get("orderId"));
        assertEquals("2", call.get("evalLevel"));
        assertEquals("路线不熟;", call.get("evalLabel"));
        assertEquals("车开得太快", call.get("evalContent"));
        assertEquals("路线不熟;", server().orders.get(t.orderId).eval.get("evalLabel"));
    }

    @Test
    public void withTwoDriversEachCardShowsAndMessagesItsOwnDriver() {
        Trip t = Trip.ordered("13810000302").ended();
        // The first driver gets a phone and a 10-pixel-wide picture, and a second driver with a
        // 20-pixel picture is added. The cards can then be told apart by message target and
        // picture width.
        ArrayList<Response> drivers = t.driverInfo();
        drivers.get(0).setLoginMobile(t.driver.phone);
        drivers.get(0).setImgAvator(t.picture(10));
        Response other = new Response();
        other.setName("王五");
        other.setLoginMobile("13900000002");
        other.setImgAvator(t.picture(20));
        drivers.add(other);
        OrderCommentAcitvity a = TestSupport.start(OrderCommentAcitvity.class, new Intent(app(), OrderCommentAcitvity.class)
                .putExtra("orderId", t.orderId).putExtra("driverInfo", drivers));
        ViewPager vp = a.findViewById(R.id.order_comment_vp);
        // Each card's message button starts an smsto: Intent for its own driver's phone.
        vp.getChildAt(0).findViewById(R.id.order_wait_message).performClick();
        assertEquals("smsto:" + t.driver.phone, TestSupport.nextStarted(a).getData().toString());
        vp.getChildAt(1).findViewById(R.id.order_wait_message).performClick();
        assertEquals("smsto:13900000002", TestSupport.nextStarted(a).getData().toString());
        // Pictures load asynchronously from their server addresses, so the widths are awaited: 10
        // on the first card, 20 on the second.
        assertTrue(TestSupport.await(() -> Trip.pictureWidth(vp.getChildAt(0)) == 10 && Trip.pictureWidth(vp.getChildAt(1)) == 20));
    }

    @Test
    public void anExpiredSessionLeavesTheRatingScreenUsableAndItsFailedSubmitRetryable() {
        Trip t = Trip.ordered("13810000303").ended();
        // The token is read before loggedInElsewhere, so the check below proves the screen sent
        // the session token it held.
        String token = t.passenger.tokenId;
        server().loggedInElsewhere(t.phone); // the label and submit calls answer 登录已失效
        OrderCommentAcitvity a = TestSupport.start(OrderCommentAcitvity.class, new Intent(app(), OrderCommentAcitvity.class)
                .putExtra("orderId", t.orderId).putExtra("driverInfo", t.driverInfo()));
        // Waits for the label request made with that token, then idles 300 ms so the answer is
        // handled before the stars change.
        assertTrue(TestSupport.await(() -> server().lastCall("user.getEvaluateLabel") != null
                && token.equals(server().lastCall("user.getEvaluateLabel").get("tokenId"))));
        TestSupport.idle(300);
        ((RatingBar) a.findViewById(R.id.order_comment_ratingbar)).setRating(3);
        // The rejected submit shows the failure toast and leaves the screen open, with submit and
        // comment box still visible. The server stores no rating.
        a.findViewById(R.id.order_comment_submit).performClick();
        assertTrue(TestSupport.await(() -> "评价失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.order_comment_submit).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.order_comment_edit).getVisibility());
        assertNull(server().orders.get(t.orderId).eval);
    }

    /**
     * Holds the caught Intent across polls of the await condition. It is reset at each call so an
     * Intent from an earlier payment is not returned.
     */
    private static Intent next;

    /** What the WeChat stand-in starts once the app sent its PayReq: WeChat's answer to WXPayEntryActivity. */
    public static Intent weChatAnswer() {
        next = null;
        // Polls the application's started-activity queue until an Intent appears. The assignment
        // inside the condition keeps the first one found, since getNextStartedActivity takes it
        // off the queue.
        assertTrue(TestSupport.await(() -> next != null || (next = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity()) != null));
        return next;
    }
}
