/*
 * Tests the invite screen. On start it copies a share picture to external storage. Its QR code
 * opens a popup whose image must decode to the invite link carrying the passenger's phone, and its
 * WeChat, QQ and one-key share buttons report through toasts or a sheet. It also feeds a share
 * failure and a cancel straight to the screen's callbacks. Finally it checks the rewards rule
 * page's loading title, progress bar and in-place link loading. zxing is used only to read the QR
 * image back.
 */
package com.pelratix.YCNetCarPassenger.controller.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.share.activity.RecommendActivity;
import com.pelratix.YCNetCarPassenger.controller.share.activity.RewardsRule;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecommendJobTest {

    private static String toastAfter(View v) {
        // Clears earlier toasts first, so the text returned can only come from this click.
        ShadowToast.reset();
        v.performClick();
        TestSupport.idle(200);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void recommendShowsTheInviteQrAndSharesEverywhere() throws Exception {
        TestSupport.loggedIn("13814000001");
        // SlidingFragment's side-menu row starts it with no extras
        RecommendActivity a = TestSupport.start(RecommendActivity.class, new Intent());
        File picture = new File(Environment.getExternalStorageDirectory(), "p2Name.png");
        // The file must already hold bytes once the screen has started.
        assertTrue("share picture copied from assets", picture.length() > 0);

        a.findViewById(R.id.qr_code_iv).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        // Reads the QR bitmap from the popup's image view; the cast holds only while the image is
        // a BitmapDrawable.
        Bitmap qr = ((BitmapDrawable) ((ImageView) content.findViewById(R.id.share_ewm_iv)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        // Copies every pixel, row by row, into one ARGB array of width × height entries, the form
        // RGBLuminanceSource takes.
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The binarizer turns the pixels into black and white and the reader returns the code's
        // text, which must be the invite link with this passenger's phone.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertEquals("http://admin.ridehail.example:19351/inviteRegister/registerPage.shtml?invitePhone=13814000001&useFlag=0", link);

        assertEquals("微信分享成功", toastAfter(content.findViewById(R.id.share_to_wx)));
        // Tapping the popup's background view closes it.
        content.findViewById(R.id.erweima_rl).performClick();
        assertTrue(!popup.isShowing());

        assertEquals("微信分享成功", toastAfter(a.findViewById(R.id.wx_iv)));
        assertEquals("QQ分享成功", toastAfter(a.findViewById(R.id.qq_iv)));

        // the one-key sheet: the code gives it no listener, so the app shows no outcome of its own
        a.findViewById(R.id.more_share_bt).performClick();
        android.app.AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        // The sheet's first item is the QQ platform name, which is then tapped.
        assertEquals(QQ.NAME, sheet.getListView().getAdapter().getItem(0));
        sheet.getListView().performItemClick(null, 0, 0);
        assertTrue(!sheet.isShowing());

        a.findViewById(R.id.rule_tv).performClick();
        assertEquals(RewardsRule.class.getName(), TestSupport.nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void aFailedOrCancelledShareIsToldAsSuch() {
        RecommendActivity a = TestSupport.start(RecommendActivity.class, new Intent());
        // Calls the share callbacks directly with code 9 and an exception, without a real share;
        // the failure toast ends with the exception's message.
        a.onError(ShareSDK.getPlatform(QQ.NAME), 9, new Throwable("未安装客户端"));
        TestSupport.idle(200);
        assertEquals("分享失败未安装客户端", ShadowToast.getTextOfLatestToast());
        a.onCancel(ShareSDK.getPlatform(QQ.NAME), 9);
        TestSupport.idle(200);
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardsRuleLoadsItsPageAndShowsProgress() {
        RewardsRule r = TestSupport.start(RewardsRule.class, new Intent());
        WebView web = (WebView) r.findViewById(R.id.rule_wb);
        // The page must load the rule address as soon as the screen starts.
        assertEquals("http://api.ridehail.example:8888/html/", shadowOf(web).getLastLoadedUrl());

        // Drives the chrome client's progress callback by hand: below 100 the title shows the
        // percent and the bar is visible.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 45);
        assertEquals("页面加载中，请稍候...45%", r.getTitle().toString());
        assertEquals(View.VISIBLE, r.findViewById(R.id.rule_pb).getVisibility());
        // At 100 the title returns to the app name and the bar hides but keeps its layout space.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(r.getString(R.string.app_name), r.getTitle().toString());
        assertEquals(View.INVISIBLE, r.findViewById(R.id.rule_pb).getVisibility());

        // Returning true means the client handled the link itself, and it must have loaded it in
        // the same view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://api.ridehail.example:8888/html/rule2.html"));
        assertEquals("http://api.ridehail.example:8888/html/rule2.html", shadowOf(web).getLastLoadedUrl());
    }
}
