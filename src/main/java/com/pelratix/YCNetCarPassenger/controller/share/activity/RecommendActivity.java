/*
 * Runs the invite screen that shares the app through ShareSDK to WeChat or QQ, through the one-key
 * share menu, or as a QR code built from the stored phone number. onCreate first makes sure a
 * share image exists on external storage by copying an asset into the cache dir, decoding it and
 * saving it as PNG, then binds views and click listeners. Every click, including the button inside
 * the QR popup, goes through one onClick switch. Share results return through the
 * PlatformActionListener callbacks, which post numbered messages to a Handler that shows toasts.
 */
package com.pelratix.YCNetCarPassenger.controller.share.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.zxing.WriterException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class RecommendActivity extends BaseTitleActivity implements View.OnClickListener, PlatformActionListener {

    private Button moreShareBt;
    private ImageView wxIv;
    private ImageView qqIv;
    private ImageView qrCodeIv;
    private TextView ruleTv;
    private ImageView imagPhoto;
    /**
     * Absolute path of the asset copy in the cache dir; set only in onCreate when the share image
     * is absent, and read by file2Bitmap.
     */
    private String assetsCacheFile;
    private SharedPreferences flagSp;
    private IWXAPI api;
    /**
     * Preferences named config, loaded lazily in initEvents or qrCodeShare and read for the
     * phoneNumber key.
     */
    private SharedPreferences sp;
    /**
     * Last QR code built by qrCodeShare; keeps its earlier value (null at first) if encoding
     * throws.
     */
    private Bitmap qrcodeBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        // Same external-storage path that saveBitmap writes and qqShare shares, so the asset is
        // copied and re-encoded only when this file is absent.
        File file = new File(Environment.getExternalStorageDirectory() + "/p2Name.png");
        if (!file.exists()) {
            assetsCacheFile = getAssetsCacheFile(this, "iconapp.png");
            // file2Bitmap reads assetsCacheFile, so the copy on the line above has to come first.
            saveBitmap(file2Bitmap());
        }

        initViews();
        initEvents();
        initHead("推荐", false, "");
    }


    @Override
    public void initViews() {
        moreShareBt = (Button) findViewById(R.id.more_share_bt);
        wxIv = (ImageView) findViewById(R.id.wx_iv);
        qqIv = (ImageView) findViewById(R.id.qq_iv);
        qrCodeIv = (ImageView) findViewById(R.id.qr_code_iv);
        imagPhoto = (ImageView) findViewById(R.id.imag_iv);
        ruleTv = (TextView) findViewById(R.id.rule_tv);
    }

    @Override
    public void initEvents() {
        moreShareBt.setOnClickListener(this);
        wxIv.setOnClickListener(this);
        qqIv.setOnClickListener(this);
        qrCodeIv.setOnClickListener(this);
        ruleTv.setOnClickListener(this);

        // Preferences are loaded here; wxQrCodeShare depends on this having run before it.
        if (sp==null){
            sp = getSharedPreferences("config", MODE_PRIVATE);
        }
    }

    @Override
    public void confirmClick(View view) {

    }

    @Override
    public void onClick(View v) {
        // One dispatcher for the screen's views and for the popup's share_to_wx button, which
        // qrCodeShare wires to this listener.
        switch (v.getId()) {
            case R.id.rule_tv:
                startActivity(new Intent(this, RewardsRule.class));
                break;
            case R.id.wx_iv:
                wxShare();

                break;
            case R.id.qq_iv:
                qqShare();
                break;
            case R.id.qr_code_iv:
                qrCodeShare(v);
                break;
            case R.id.more_share_bt:
                showShare();
                break;
            case R.id.share_to_wx:
                wxQrCodeShare();
                break;

            default:
                break;
        }
    }

    /**
     * 根据手机号生成二维码并分享到微信
     */
    private void wxQrCodeShare() {
        // With no stored number the empty default leaves invitePhone with no value in the URL.
        String phoneNumber = sp.getString("phoneNumber", "");
        String url="http://admin.ridehail.example:19351/inviteRegister/registerPage.shtml?invitePhone="+phoneNumber+"&useFlag=0";
        Bitmap bitmap= null;
        try {
            // Builds a fresh code instead of reusing qrcodeBitmap; on WriterException bitmap stays
            // null and is still handed to setImageData.
            bitmap = EncodingHandler.createQRCode(url,400);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // From here on, sp names this local ShareParams and shadows the preferences field.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("新安通打车软件");
        sp.setText("超好用的 ，安徽人自己的打车软件");
        sp.setImageData(bitmap);
        sp.setUrl("http://api.ridehail.example:8888/html/");
        sp.setShareType(Platform.SHARE_IMAGE);
        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
        weixin.setPlatformActionListener(this);
        // The outcome comes back later through onComplete, onCancel or onError on this activity.
        weixin.share(sp);
    }

    /**
     * 生成二维码和二维码分享
     *
     * @param v
     */
    private void qrCodeShare(View v) {
        // Same lazy load as in initEvents, so this path works even if sp was not yet set.
        if (sp==null){
            sp = getSharedPreferences("config", MODE_PRIVATE);
        }
        String phoneNumber = sp.getString("phoneNumber", "");
        String url="http://admin.ridehail.example:19351/inviteRegister/registerPage.shtml?invitePhone="+phoneNumber+"&useFlag=0";
        try {
            // Any Exception is caught; on failure qrcodeBitmap keeps its earlier value, and the
            // popup shows that.
            qrcodeBitmap = EncodingHandler.createQRCode(url, 400);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View contentView = View.inflate(v.getContext(), R.layout.qrcode_share_view, null);
        ImageView ewmIv = (ImageView) contentView.findViewById(R.id.share_ewm_iv);
        Button shareToWx = (Button) contentView.findViewById(R.id.share_to_wx);
        // Routes the popup's button to onClick, whose share_to_wx case calls wxQrCodeShare.
        shareToWx.setOnClickListener(this);
        final PopupWindow qrCodePopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        qrCodePopupWindow.setOutsideTouchable(true);
        ewmIv.setImageBitmap(qrcodeBitmap);
        // ColorDrawable(0) is a fully transparent background.
        qrCodePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        qrCodePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        qrCodePopupWindow.showAtLocation(contentView,
                Gravity.BOTTOM, 0, 0);
        // Adds the tap-to-dismiss handler on the popup's own layout.
        qrCodeListener(contentView, qrCodePopupWindow);
    }

    /**
     * Dismisses the given popup when its erweima_rl area is tapped; the popup is final so the
     * anonymous listener can capture it.
     */
    private void qrCodeListener(View contentView, final PopupWindow qrCodePopupWindow) {
        contentView.findViewById(R.id.erweima_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrCodePopupWindow.dismiss();
            }
        });
    }

    /**
     * Shares a web page to QQ with the app link as title URL and site URL, using the image
     * onCreate saved at p2Name.png.
     */
    private void qqShare() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("享约车乘客端");
        sp.setTitleUrl("http://api.ridehail.example:8888/html/");
        sp.setText("超好用的 ，安徽人自己的打车软件");
        sp.setImagePath(Environment.getExternalStorageDirectory() + "/p2Name.png");
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setSite("享约车");
        sp.setSiteUrl("http://api.ridehail.example:8888/html/");
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(this);
        qq.share(sp);
    }

    /**
     * Shares to WeChat with the app URL and an image read from picName.png on external storage.
     */
    private void wxShare() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("享约车乘客端");
        sp.setText("超好用的 ，安徽人自己的打车软件");
        sp.setImagePath(Environment.getExternalStorageDirectory() + "/picName.png");
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setUrl("http://api.ridehail.example:8888/html/");
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
        weixin.setPlatformActionListener(this);
        weixin.share(sp);
    }

    /**
     * Opens the one-key share menu with the same title, link and picName.png image, with SSO
     * turned off for authorization.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();

        oks.disableSSOWhenAuthorize();

        oks.setTitle("享约车乘客端");
        oks.setTitleUrl("http://api.ridehail.example:8888/html/");
        oks.setText("超好用的 ，安徽人自己的打车软件，快来下载吧！");
        oks.setImagePath(Environment.getExternalStorageDirectory() + "/picName.png");


        oks.setUrl("http://api.ridehail.example:8888/html/");
        oks.setComment("享约车就是牛");
        oks.setSite("享约车");
        oks.show(this);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // Message 2 makes handler show the cancel toast.
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Only QQ and WeChat completions post a message (1 and 4); a completion from any other
        // platform shows nothing.
        if (platform.getName().equals(QQ.NAME)) {
            handler.sendEmptyMessage(1);
        } else if (platform.getName().equals(Wechat.NAME)) {
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Code 3 carries the error text in obj; a null message ends up as the text null in the
        // toast.
        Message msg = new Message();
        msg.what = 3;
        msg.obj = throwable.getMessage();
        handler.sendMessage(msg);
    }

    /**
     * Built during construction, so it is bound to the thread that creates the activity and
     * handleMessage runs there; codes: 1 QQ success, 2 cancelled, 3 failed, 4 WeChat success; any
     * other code is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(getApplicationContext(), "QQ分享成功",
                            Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "取消分享",
                            Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "分享失败" + msg.obj,
                            Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "微信分享成功",
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * 加载assets 目录的图片
     *
     * @param fileName
     * @return 图片文件相对应的全路径
     */
    public String getAssetsCacheFile(Context context, String fileName) {
        // The path is returned whether or not the copy below succeeds; an IOException is only
        // printed.
        File cacheFile = new File(context.getCacheDir(), fileName);
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            try {
                FileOutputStream outputStream = new FileOutputStream(cacheFile);
                try {
                    // Copies in 1 KB chunks; read returns -1 at end of stream, which ends the
                    // loop.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buf)) > 0) {
                        outputStream.write(buf, 0, len);
                    }
                } finally {
                    // Runs even if a read or write throws, and before the outer finally closes the
                    // input.
                    outputStream.close();
                }
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cacheFile.getAbsolutePath();
    }

    /**
     * 将文件转成bitmap
     *
     * @return
     */
    public Bitmap file2Bitmap() {
        // Needs assetsCacheFile to be set first; BitmapFactory.decodeFile returns null if the file
        // cannot be decoded.
        return BitmapFactory.decodeFile(assetsCacheFile);
    }

    public void saveBitmap(Bitmap bm) {
        //指定我们想要存储文件的地址
        File f = new File(Environment.getExternalStorageDirectory(), "p2Name.png");
        // Any older file at this path is replaced by the new image.
        if (f.exists()) {
            f.delete();
        }
        try {
            // PNG is lossless, so the quality value 90 passed below has no effect on the output.
            FileOutputStream out = new FileOutputStream(f);
            //把位图的压缩信息写入到一个指定的输出流中
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
            //写完数据一定要调用这个方法，否则会出问题
            out.flush();
            out.close();
            Log.i("TAG", "已经保存");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
