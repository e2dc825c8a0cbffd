/*
 * Robolectric tests that drive the wallet screens against a stub backend. Each test logs a
 * passenger in, seeds the server with credits or a paid trip, and only then opens the wallet,
 * because the tests read the balance as soon as the screen has loaded. From there they follow bill
 * paging and bill details, WeChat and Alipay top-ups and the screens reached from the wallet.
 * Every wallet opened through the wallet helper is recorded so that the after-test hook can close
 * it.
 */
package com.pelratix.YCNetCarPassenger.controller.moneypackage;

import static org.junit.Assert.assertEquals;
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
import com.pelratix.YCNetCarPassenger.controller.assist.activity.AssistActivity;
import com.pelratix.YCNetCarPassenger.controller.journey.JourneyJobTest;
import com.pelratix.YCNetCarPassenger.controller.moneypackage.activity.ExpenseDetailActivity;
import com.pelratix.YCNetCarPassenger.controller.moneypackage.activity.JourneyEndActivity;
import com.pelratix.YCNetCarPassenger.controller.moneypackage.activity.MoneyPackageActivity;
import com.pelratix.YCNetCarPassenger.controller.moneypackage.activity.MyCouponActivity;
import com.pelratix.YCNetCarPassenger.controller.moneypackage.activity.TopUpMoneyActivity;
import com.pelratix.YCNetCarPassenger.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {
    /**
     * Holds the controllers of the wallets opened in this test. JUnit makes a new instance for
     * each test, so the list starts empty every time.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** The wallet subscribes to the app's event bus; it leaves it as the screen is closed. */
    @After
    public void closeWallets() {
        // Closes the wallets in lifecycle order: pause, then stop, then destroy.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private MoneyPackageActivity wallet(Intent i) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the wait below.
        ActivityController<MoneyPackageActivity> c = Robolectric.buildActivity(MoneyPackageActivity.class, i).setup();
        // The controller is recorded before the balance wait, so a wallet whose wait fails is
        // still closed after the test.
        opened.add(c);
        MoneyPackageActivity w = c.get();
        // Waits until the balance row shows and the balance text is non-empty. Callers then read
        // R.id.money without waiting again.
        assertTrue(TestSupport.await(() -> w.findViewById(R.id.money_ll).isShown() && text(w, R.id.money).length() > 0));
        return w;
    }

    private static Intent fromMenu() {
        // A bare intent with no extras, the way the wallet is opened from the menu.
        return new Intent(RuntimeEnvironment.getApplication(), MoneyPackageActivity.class);
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void walletShowsBalanceAndPagesOfBillsEachOpeningItsDetail() {
        Backend.Passenger p = TestSupport.loggedIn("13811000011");
        // Eleven credits of 10 plus one trip paid from the balance make 12 bills. That is ten on
        // the first page and two on the next.
        for (int i = 0; i < 11; i++) TestSupport.server().credit(p.phone, 10);
        JourneyJobTest.trip(p, false, "balance");
        MoneyPackageActivity w = wallet(fromMenu());
        // 11 × 10 − 25.2 = 84.8, where 25.2 is the fare seen in the first row.
        assertEquals("84.8", text(w, R.id.money));
        ListView bills = w.findViewById(R.id.money_details);
        List<String> rows = JourneyJobTest.rows(bills);
        assertEquals(10, rows.size());
        // The newest bill comes first, so the trip payment is row 0 and the credits follow it.
        assertTrue(rows.get(0), rows.get(0).startsWith("消费 ") && rows.get(0).endsWith(" 25.2元 "));
        assertTrue(rows.get(1), rows.get(1).startsWith("充值 ") && rows.get(1).endsWith(" 10.0元 "));

        // The second page adds the remaining 2 rows, giving 12. A third load has nothing left and
        // only shows the toast.
        JourneyJobTest.loadMore(bills);
        assertTrue(TestSupport.await(() -> JourneyJobTest.rows(bills).size() == 12));
        JourneyJobTest.loadMore(bills);
        assertTrue(TestSupport.await(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast())));

        // The passenger's first wallet record is the trip payment. Its transNum must match the one
        // on row 0's detail screen.
        Map<String, Object> paid = p.wallet.get(0);
        Intent i = JourneyJobTest.clickRow(w, bills, 0);
        assertEquals(ExpenseDetailActivity.class.getName(), i.getComponent().getClassName());
        ExpenseDetailActivity d = TestSupport.start(ExpenseDetailActivity.class, i);
        assertTrue(TestSupport.await(() -> text(d, R.id.tv_expense_pay).length() > 0));
        assertEquals("余额", text(d, R.id.tv_expense_pay));
        assertEquals("25.2元", text(d, R.id.tv_expense_money));
        assertEquals(p.cashrNum, text(d, R.id.tv_expense_pay_account));
        assertEquals(JourneyJobTest.driver.casherNum, text(d, R.id.tv_expense_gathering_account));
        assertEquals(paid.get("transNum"), text(d, R.id.tv_expense_transNum));

        // Row 11 is the last row once both pages are loaded, which makes it the oldest credit. Its
        // detail shows WeChat as the channel.
        ExpenseDetailActivity top = TestSupport.start(ExpenseDetailActivity.class, JourneyJobTest.clickRow(w, bills, 11));
        assertTrue(TestSupport.await(() -> "微信".equals(text(top, R.id.tv_expense_pay))));
        assertEquals("10.0元", text(top, R.id.tv_expense_money));
    }

    @Test
    public void anEmptyWalletShowsNoBillsAndANilBalance() {
        TestSupport.loggedIn("13811000012");
        MoneyPackageActivity w = wallet(fromMenu());
        // An empty wallet shows "0" with no decimals. The bill list is hidden and the no-detail
        // panel is shown instead.
        assertEquals("0", text(w, R.id.money));
        assertTrue(w.findViewById(R.id.no_detail_ll).isShown());
        assertEquals(View.GONE, w.findViewById(R.id.money_details).getVisibility());
    }

    /**
     * Opens the top-up screen from the wallet and types the amount without pressing a pay button.
     * Each caller then picks the channel.
     */
    private TopUpMoneyActivity topUp(MoneyPackageActivity w, String amount) {
        w.findViewById(R.id.top_up_ll).performClick();
        Intent i = TestSupport.nextStarted(w);
        assertEquals(TopUpMoneyActivity.class.getName(), i.getComponent().getClassName());
        TopUpMoneyActivity t = TestSupport.start(TopUpMoneyActivity.class, i);
        ((EditText) t.findViewById(R.id.top_up_money_et)).setText(amount);
        return t;
    }

    @Test
    public void aWeChatTopUpTheTestMarksPaidRaisesTheBalance() {
        Backend.Passenger p = TestSupport.loggedIn("13811000013");
        MoneyPackageActivity w = wallet(fromMenu());
        TopUpMoneyActivity t = topUp(w, "50");
        // The unpaid test leaves this call out and sees "取消支付!" instead.
        WXAPIFactory.setNextPayResult(0);
        t.findViewById(R.id.top_up_wx_bn).performClick();
        // Waits for the top-up screen to start the payment-answer activity.
        assertTrue(TestSupport.await(() -> shadowOf(t).peekNextStartedActivity() != null));
        // The trade is marked paid before the answer screen starts, so the recharge report it
        // sends finds the payment confirmed.
        TestSupport.server().confirmPayment(TestSupport.server().lastOutTradeNo);
        WXPayEntryActivity wx = TestSupport.start(WXPayEntryActivity.class, TestSupport.nextStarted(t));
        // The wallet still open underneath already shows "50.0" with no wait, as soon as the
        // answer screen has started.
        assertEquals("50.0", text(w, R.id.money));
        assertTrue(TestSupport.await(() -> shadowOf(wx).peekNextStartedActivity() != null));
        assertEquals("1", TestSupport.server().lastCall("cash.rechargeUser").get("cashStatus"));
        assertEquals(50.0, p.balance, 0);
        // The screen the answer activity starts next is opened as a fresh wallet. That wallet
        // shows "50", and its newest bill is the top-up.
        MoneyPackageActivity after = wallet(TestSupport.nextStarted(wx));
        assertEquals("50", text(after, R.id.money));
        assertTrue(JourneyJobTest.rows(after.findViewById(R.id.money_details)).get(0).endsWith(" 50.0元 "));
    }

    @Test
    public void aWeChatTopUpWhoseReportFindsNoServerSaysSo() {
        TestSupport.loggedIn("13811000016");
        TopUpMoneyActivity t = topUp(wallet(fromMenu()), "20");
        WXAPIFactory.setNextPayResult(0);
        t.findViewById(R.id.top_up_wx_bn).performClick();
        assertTrue(TestSupport.await(() -> shadowOf(t).peekNextStartedActivity() != null));
        Intent answer = TestSupport.nextStarted(t);
        // Stopping the server only after the answer intent is taken lets the top-up itself go
        // through while the report that follows fails.
        StubServer.stop(); // the recharge report cannot reach the server
        try {
            TestSupport.start(WXPayEntryActivity.class, answer);
            // The success toast is checked without waiting. The network-error toast comes later,
            // once the report has failed.
            assertTrue(ShadowToast.showedToast("支付成功!"));
            assertTrue(TestSupport.await(() -> "网络错误，请检查网络！".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            // Restarts the server even if an assertion failed, so later tests still have a
            // backend.
            StubServer.start();
        }
    }

    @Test
    public void unpaidTopUpsByWeChatOrAlipayLeaveTheBalance() {
        Backend.Passenger p = TestSupport.loggedIn("13811000014");
        MoneyPackageActivity w = wallet(fromMenu());
        TopUpMoneyActivity t = topUp(w, "30");
        // No pay result is set, so the WeChat answer reports a cancelled payment with cashStatus
        // "0".
        t.findViewById(R.id.top_up_wx_bn).performClick();
        assertTrue(TestSupport.await(() -> shadowOf(t).peekNextStartedActivity() != null));
        TestSupport.start(WXPayEntryActivity.class, TestSupport.nextStarted(t));
        assertEquals("取消支付!", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.await(() -> "0".equals(TestSupport.server().lastCall("cash.rechargeUser").get("cashStatus"))));

        t.findViewById(R.id.top_up_zfb_bn).performClick();
        // The last recorded recharge call is replaced by the Alipay report. Waiting for cashMethod
        // "1" tells it apart from the earlier WeChat report.
        assertTrue(TestSupport.await(() -> "1".equals(TestSupport.server().lastCall("cash.rechargeUser").get("cashMethod"))));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("0", TestSupport.server().lastCall("cash.rechargeUser").get("cashStatus"));
        // Neither failed top-up changes the balance or adds a wallet record.
        assertEquals(0.0, p.balance, 0);
        assertTrue(p.wallet.isEmpty());
    }

    @Test
    public void theCommonQuestionsOpenFromTheWallet() {
        TestSupport.loggedIn("13811000015");
        MoneyPackageActivity w = wallet(fromMenu());
        w.findViewById(R.id.problem_tv).performClick();
        AssistActivity help = TestSupport.start(AssistActivity.class, TestSupport.nextStarted(w));
        ListView questions = help.findViewById(R.id.assist_question_list);
        assertEquals(5, questions.getAdapter().getCount());
        assertEquals("当第一笔订单遇到问题", questions.getAdapter().getItem(0));
    }

    @Test
    public void theCouponAndTripEndScreensShowTheirContent() {
        // Started with an empty intent and no login. The coupon list still has 20 entries, and row
        // 0 reads "出行优惠券".
        MyCouponActivity c = TestSupport.start(MyCouponActivity.class, new Intent());
        assertEquals("我的优惠券", text(c, R.id.title_tv));
        ListView coupons = c.findViewById(R.id.mycoupon_lv);
        assertEquals(20, coupons.getAdapter().getCount());
        assertTrue(JourneyJobTest.texts(coupons.getAdapter().getView(0, null, coupons)).contains("出行优惠券"));
        JourneyEndActivity e = TestSupport.start(JourneyEndActivity.class, new Intent());
        assertTrue(JourneyJobTest.texts(e.findViewById(android.R.id.content)).contains("行程已结束"));
    }
}
