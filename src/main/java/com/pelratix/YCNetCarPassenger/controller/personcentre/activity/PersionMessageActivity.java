/*
 * Shows the passenger's cached profile (nickname, phone number, sex, email, avatar), lets the user
 * edit it, and saves it to the server. On create, cached values come from the "config"
 * SharedPreferences. An avatar taken by camera or picked from the album goes through the system
 * crop activity, is shown, and is written to photo.jpg under ALBUM_PATH. Saving posts the signed
 * profile; on code "0000" it uploads the stored photo and registers the returned file URL as the
 * avatar with a second call, while a 1500 ms delayed task writes the new values back to
 * preferences, returns result 22 and finishes. Email and phone changes from other screens arrive
 * as String events on the bus registered in onCreate and unregistered in onDestroy.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;
import com.pelratix.YCNetCarPassenger.bean.ImageBean;
import com.pelratix.YCNetCarPassenger.bean.PicData;
import com.pelratix.YCNetCarPassenger.bean.UserStatus;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.pelratix.YCNetCarPassenger.controller.personcentre.utils.StringUtils;
import com.pelratix.YCNetCarPassenger.controller.personcentre.utils.TranserImageUtils;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.HttpUtil;
import com.pelratix.YCNetCarPassenger.utils.TLog;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles taps on the four profile rows wired in initEvents; the buttons inside the popups use the
 * separate listener fields further down.
 */
public class PersionMessageActivity extends BaseTitleActivity implements View.OnClickListener {
    private ImageView myPhoto;
    private TextView photoNumberTv;
    private RelativeLayout sexRl;
    private RelativeLayout photoLl;
    private RelativeLayout showMailbox;
    private TextView mailboxTv;
    private EditText userNameEd;
    private PopupWindow photoPopupWindow;
    private PopupWindow sexPopupWindow;
    private TextView womanTv;
    private TextView manTv;
    private TextView showSex;
    /**
     * tokenId and passId are read from preferences under "tocken" and "passId" in onCreate and
     * sent with every request; each is an empty string if absent.
     */
    private String tokenId;
    private String passId;
    /**
     * Created lazily by showUser or uploadFiles; onCreate relies on showUser having created it
     * before passId and tokenId are read.
     */
    private SharedPreferences sp;
    /**
     * Set only by the upload response in uploadFiles and read by the delayed task in saveUserData.
     */
    private String fileUrl;
    /**
     * Target file for the camera; set in takePicture and read again when the camera and crop
     * results come back.
     */
    private File outFile;

    /**
     * setPicToView writes photo.jpg here, and saveUserData rebuilds the same path by hand to find
     * it, so the two must stay in step.
     */
    private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/download_test/";
    /**
     * The three request codes must stay distinct because onActivityResult routes only by this
     * value.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int PHOTO_REQUEST_CUT = 3;
    private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_persion_message);

        // Registers for bus events such as setMailBox; paired with the unregister in onDestroy.
        BusFactory.getInstance().register(this);

        initViews();
        initEvents();
        initHead("个人信息", true, "保存");
        // showUser must run before the two reads below because it creates sp; reading first would
        // hit a null sp.
        showUser();
        passId = sp.getString("passId","");
        tokenId = sp.getString("tocken","");
    }

    @Override
    public void initViews() {
        //获取控件
        myPhoto = (ImageView) this.findViewById(R.id.my_photo_iv);
        photoNumberTv = (TextView) findViewById(R.id.phone_number);
        sexRl = (RelativeLayout) findViewById(R.id.sex_tv);
        showSex = (TextView) findViewById(R.id.show_sex);
        photoLl = (RelativeLayout) findViewById(R.id.photo_ll);
        showMailbox = (RelativeLayout) findViewById(R.id.show_mailbox);
        mailboxTv = (TextView) findViewById(R.id.mailbox_tv);
        userNameEd = (EditText) findViewById(R.id.user_name_ed);
        numberTv = (TextView) findViewById(R.id.number_tv);
        persionPb = (ProgressBar) findViewById(R.id.persion_pb);
    }


    /**
     * 显示用户信息
     */
    private void showUser() {
        if (sp == null) {
            sp = getSharedPreferences("config", MODE_PRIVATE);
        }
        // The keys name, phoneNumber, sex, email and imageUrl are the ones saveUserData and
        // uploadFiles write, so renaming one here needs the same change there.
        userNameEd.setText(sp.getString("name", ""));
        String phoneNumber = sp.getString("phoneNumber", "");
        StringUtils.missNumber(numberTv, phoneNumber);
        showSex.setText(sp.getString("sex",""));
        mailboxTv.setText(sp.getString("email", ""));
        String imgUrl = sp.getString("imageUrl", "");
        // Skipped when empty because Picasso rejects an empty path with an
        // IllegalArgumentException; myPhoto then keeps the image from its layout.
        if (!TextUtils.isEmpty(imgUrl)){
            Picasso.with(this).load(imgUrl).into(myPhoto);
        }


    }


    //从File文件拿出图片以后
    public static Bitmap getLoacalBitmp(String url) {
        // Returns null when the file is missing, and decodeStream yields null when the bytes are
        // not an image, so callers must check for null.
        try {
            FileInputStream fis = new FileInputStream(url);
            return BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void initEvents() {
        photoNumberTv.setOnClickListener(this);
        sexRl.setOnClickListener(this);
        photoLl.setOnClickListener(this);
        showMailbox.setOnClickListener(this);
        userNameJudge();

    }

    private void userNameJudge() {
        userNameEd.getText();
    }


    @Override
    public void onClick(View v) {
        // Routes taps from the four rows registered in initEvents; any other id falls through with
        // no action.
        switch (v.getId()) {

            case R.id.photo_ll://头像
                showPhotoPopupWindow(v);

                break;

            case R.id.phone_number://更改手机号码
                startActivity(new Intent(v.getContext(), PhoneNumberActivity.class));
                break;

            case R.id.sex_tv://更改性别
                showSexPopupWindow(v);
                break;

            case R.id.show_mailbox://绑定邮箱
                Intent intent = new Intent(v.getContext(), BindMailboxActivity.class);
                // The label passed to BindMailboxActivity depends on whether preferences hold a
                // non-empty email: the edit label when one exists, the bind label otherwise.
                if (sp.getString("email", "") != null && !sp.getString("email", "").equals("")) {
                    intent.putExtra("BindMailbox", "修改邮箱");
                } else {
                    intent.putExtra("BindMailbox", "绑定邮箱");

                }
                startActivity(intent);
                break;
        }
    }


    /**
     * 头像
     *
     * @param v
     */
    private void showPhotoPopupWindow(View v) {
        //获取popyuview
        View contentView = View.inflate(v.getContext(), R.layout.view_person_photo_popupwindow, null);
        //获取窗口
        photoPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The window fills the screen, so its root photo_popup catches taps around the menu and
        // dismisses it. The transparent background (color 0) is set so outside touches reach the
        // window.
        photoPopupWindow.setOutsideTouchable(true);
        //背景色
        photoPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        //从底部弹出
        photoPopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        showPhotoPopupView(contentView);
    }

    private void showPhotoPopupView(View contentView) {
        LinearLayout photoPop = (LinearLayout) contentView.findViewById(R.id.photo_popup);
        TextView photoGtaph = (TextView) contentView.findViewById(R.id.photograph_tv);
        TextView photoAlbum = (TextView) contentView.findViewById(R.id.photo_album);
        LinearLayout photoCancle = (LinearLayout) contentView.findViewById(R.id.photo_cancle);

        //点击事件
        photoPop.setOnClickListener(photopopClickListener);
        photoGtaph.setOnClickListener(photopopClickListener);
        photoAlbum.setOnClickListener(photopopClickListener);
        photoCancle.setOnClickListener(photopopClickListener);
    }


    /**
     * 相机相册监听
     */
    private View.OnClickListener photopopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every branch dismisses the window first, so the menu never stays open behind the
            // camera, album or permission prompt.
            switch (v.getId()) {
                case R.id.photo_popup://pop窗口
                    photoPopupWindow.dismiss();
                    break;

                case R.id.photograph_tv:
                    photoPopupWindow.dismiss();
                    // Without CAMERA permission this click only requests it with code 10003 and
                    // does not start the camera.
                    if (hasPermission(Manifest.permission.CAMERA, Manifest.permission.CAMERA)) {
                        takePicture();
                    } else {
                        requestPermission(10003, Manifest.permission.CAMERA);
                    }
                    break;

                case R.id.photo_album:
                    photoPopupWindow.dismiss();
                    openAlbum();
                    break;

                case R.id.photo_cancle:
                    photoPopupWindow.dismiss();
                    break;
            }
        }
    };


    /**
     * 获得相机中的图像
     */
    public void takePicture() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //激活相机
            File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
            // Each capture gets a new millisecond-stamped name, e.g. 1234567890123.jpg, and
            // outFile is overwritten, so only the latest capture is tracked.
            outFile = new File(outDir, System.currentTimeMillis() + ".jpg"); //存储至Pictures文件夹
            // With EXTRA_OUTPUT the camera writes the full image to this file instead of returning
            // it in the result intent, which is why onActivityResult uses outFile.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
            outFile = new File(outDir, System.currentTimeMillis() + ".jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

        }

    }


    /**
     * 获得相册中的图像
     */
    public void openAlbum() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both sources end in startPhotoZoom at size 150, so every avatar goes through the crop
        // step before it is shown.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {//拍照进入

            if (resultCode == RESULT_OK) {
                // Ignores the result intent and crops outFile, since the camera wrote there.
                startPhotoZoom(Uri.fromFile(outFile), 150);
            }
        } else if (requestCode == PICK_IMAGE_ACTIVITY_REQUEST_CODE) {//相册进入
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData(); //相册
                // A picker may return OK without a Uri; then nothing happens.
                if (uri != null) {
                    startPhotoZoom(data.getData(), 150);
                }
            }

        } else if (requestCode == PHOTO_REQUEST_CUT) {//裁剪结束
            if (resultCode == RESULT_OK) {
                // Cancelling the crop (result not OK) leaves the current avatar and photo.jpg
                // untouched.
                setPicToView(data);
            }
        }
    }

    /**
     * Requests a crop with a 9:11 frame and a size×size output, e.g. 150×150 for the calls above.
     * return-data true makes the cropped bitmap come back in the result extras under "data", which
     * setPicToView reads.
     */
    private void startPhotoZoom(Uri uri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 9);// 裁剪框比例
        intent.putExtra("aspectY", 11);
        intent.putExtra("outputX", size);// 输出图片大小
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);

    }

    //保存的地址 /download_test/photo.jpg
    private void setPicToView(Intent picdata) {
        // outFile still exists after any camera capture in this session, so this block runs for
        // camera picks and also for album picks made afterwards; it shows and writes a downscaled
        // copy first.
        if (outFile != null && outFile.exists()) {  //outFile 是在拍照时候得到图片的对象
            final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // inSampleSize 8 keeps every eighth pixel per side, e.g. a 4000×3000 capture decodes
            // as 500×375, about 1/64 of the memory.
            bitmapOptions.inSampleSize = 8;
            final Bitmap bitmapPhoto = BitmapFactory.decodeFile(outFile.getPath(), bitmapOptions);
            myPhoto.setImageBitmap(bitmapPhoto);
            try {
                //保存图片
                saveFile(bitmapPhoto, "photo.jpg");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The cropped bitmap from the extras is shown and saved after the block above, so when
        // both run it replaces that image in myPhoto and in photo.jpg.
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {

            final Bitmap bitmap = (Bitmap) bundle.getParcelable("data");

            myPhoto.setImageBitmap(bitmap);
            try {
                //保存图片
                saveFile(bitmap, "photo.jpg");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Writes only while some network reports CONNECTED; with none connected it returns without
     * writing and without error, so photo.jpg may be absent at save time.
     */
    public void saveFile(Bitmap bm, String fileName) throws IOException {
        //获取系统的连接服务
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        //获取网络信息
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        //判断网络是否连接
        for (int i = 0; i < networkInfo.length; i++) {
            // The file is rewritten once per connected network, each time with the same bitmap to
            // the same path, so the end result matches a single write.
            if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                File dirFile = new File(ALBUM_PATH);
                if (!dirFile.exists()) {
                    // mkdir creates only the last directory level, which is enough here because
                    // the parent is the external storage root.
                    dirFile.mkdir();
                }
                File myCaptureFile = new File(ALBUM_PATH + fileName);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
                bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
                bos.close();
            }
        }
    }


    /**
     * 获取sd卡根目录
     *
     * @return
     */
    public String getSDPath() {
        // When storage is mounted, the result is the external storage root as a string.
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);    //判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取跟目录
        }
        return sdDir.toString();
    }


    /**
     * 选择性别
     *
     * @param v
     */
    private void showSexPopupWindow(View v) {
        //获取popyuview
        View contentView = View.inflate(v.getContext(), R.layout.view_person_sex_popupwindow, null);
        //获取窗口
        sexPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Same full-screen, transparent, bottom-anchored setup as the photo menu; tapping its ll
        // root closes it through the listener below.
        sexPopupWindow.setOutsideTouchable(true);
        //背景色
        sexPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        //从底部弹出
        sexPopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        showSexPopupView(contentView);
    }

    private void showSexPopupView(View contentView) {
        TextView cancleTv = (TextView) contentView.findViewById(R.id.cancle_tv);
        TextView confirmTv = (TextView) contentView.findViewById(R.id.base_confirm_tv);
         // manTv and womanTv are kept in fields because the shared listener recolours both when
         // either is tapped; each new popup inflates and replaces them.
         manTv = (TextView) contentView.findViewById(R.id.main_tv);
         womanTv = (TextView) contentView.findViewById(R.id.woman_tv);
        LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.ll);

        //点击事件
        cancleTv.setOnClickListener(cancleClickListern);
        confirmTv.setOnClickListener(cancleClickListern);
        manTv.setOnClickListener(cancleClickListern);
        womanTv.setOnClickListener(cancleClickListern);
        ll.setOnClickListener(cancleClickListern);

    }


    /**
     * One listener instance serves every sex popup, so chooseTv survives between openings: confirm
     * shows the last tapped option, or "男" if none was ever tapped.
     */
    private View.OnClickListener cancleClickListern = new View.OnClickListener() {
       private String mainText,womanText;
       private String chooseTv = "男";
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // Only confirm copies the choice to showSex; cancel and outside taps leave showSex
                // as it was, though chooseTv keeps the tapped value.
                case R.id.base_confirm_tv:
                    sexPopupWindow.dismiss();
                    showSex.setText(chooseTv);
                    break;

                case R.id.ll:
                    sexPopupWindow.dismiss();
                    break;

                case R.id.cancle_tv:
                    sexPopupWindow.dismiss();
                    break;

                case R.id.main_tv:
                    manTv.setTextColor(Color.BLACK);
                    womanTv.setTextColor(Color.GRAY);
                    // Stores the visible label, so the "男" test in saveUser depends on this text
                    // matching exactly.
                    chooseTv = (String) manTv.getText();
                    break;

                case R.id.woman_tv:
                    manTv.setTextColor(Color.GRAY);
                    womanTv.setTextColor(Color.BLACK);
                    chooseTv = (String)womanTv.getText();
                    break;
            }

        }
    };


    /**
     * Created on the main thread while the activity is constructed, so tasks posted to it run on
     * the UI thread and may touch views.
     */
    Handler handler = new Handler();
    /**
     * 头部的保存按钮
     * @param view
     */
    @Override
    public void confirmClick(View view) {
        //接口
        saveUser();
        // The bar is hidden again on failure in saveUser or when the delayed task in saveUserData
        // runs.
        persionPb.setVisibility(View.VISIBLE);
    }

    private void saveUser() {
        // Values are read once here and passed on to saveUserData, so edits made while the request
        // is in flight are not what gets cached.
        final String userName = userNameEd.getText().toString().trim();
        final String sex = showSex.getText().toString().trim();
        final String mailBox = mailboxTv.getText().toString().trim();
        String phoneNumber = sp.getString("phoneNumber","");

        // map and params must hold identical entries: the signature is computed over map and sent
        // in params, so a field added to params alone would not be covered by sign.
        HashMap<String, String> map = new HashMap<>();
        map.put("method", "passager.uploadPassInfo");
        map.put("appKey", "android");
        map.put("v", "1.0");
        map.put("messageFormat", "json");
        map.put("passId", passId);
        map.put("nickName",userName);
        map.put("loginMobile",phoneNumber);
        map.put("email",mailBox);
        // Any text other than exactly "男" sends 1, including an empty showSex, e.g. "女" → "1" and
        // "" → "1".
        if (sex.equals("男")){
            map.put("sex","0");
        }else {
            map.put("sex","1");
        }
        map.put("tokenId",tokenId);
        RequestParams params = new RequestParams();
        params.put("method", "passager.uploadPassInfo");
        params.put("appKey", "android");
        params.put("v", "1.0");
        params.put("messageFormat", "json");
        params.put("passId", passId);
        params.put("nickName",userName);
        params.put("loginMobile",phoneNumber);
        params.put("email",mailBox);
        if (sex.equals("男")){
            params.put("sex","0");
        }else {
            params.put("sex","1");
        }
        params.put("tokenId",tokenId);

        // sign is left out of map, so it is computed over the ten entries above.
        params.put("sign", ApiUtils.sign(map, "SIGN_SECRET_PLACEHOLDER"));
        HttpUtil.post("http://api.rideapp.example:8888", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                Log.e("TAGdata",data);
                // Only the code field is checked here; saveUserData parses the full body again.
                PicData picData = new Gson().fromJson(data, PicData.class);
                String code = picData.getCode();
                if (code.equals("0000")) {
                saveUserData(data,userName,sex,mailBox);
                }else {
                    persionPb.setVisibility(View.GONE);
                    ToastUtils.showTaost(PersionMessageActivity.this, "保存失败");
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                persionPb.setVisibility(View.GONE);
                ToastUtils.showTaost(PersionMessageActivity.this, "设置失败");
            }
        });
    }

    /**
     * Built by savePhoto and serialized by upLoad into the files JSON; the constructor takes
     * suffix before content, unlike the field order.
     */
    static class MyImage {
        public String name;
        public String content;
        public String suffix;

        public MyImage(String name, String suffix, String content) {
            this.name = name;
            this.content = content;
            this.suffix = suffix;

        }
    }

    private String imageContent;
    private TextView numberTv;
    private ProgressBar persionPb;


    private void savePhoto(Bitmap bitmap){
        // TranserImageUtils turns the bitmap into the string sent as the file content; the upload
        // names it image.jpg with suffix jpg.
        imageContent = TranserImageUtils.getString(bitmap);
        upLoad(new MyImage("image.jpg", "jpg", imageContent));
    }

    protected void saveUserData(String data, final String userName, String sex, String mailBox) {

        UserStatus userStatus = new Gson().fromJson(data, UserStatus.class);
        if (userStatus.getCode().equals("0000")) {
            // Same file setPicToView wrote through ALBUM_PATH; if it exists, whatever photo it
            // holds is uploaded, and if not, only the text fields are saved.
            String filePath = Environment.getExternalStorageDirectory() + "/download_test/photo.jpg";
            File mfile = new File(filePath);
            if (mfile.exists()) {
                Bitmap bm = BitmapFactory.decodeFile(filePath);
                savePhoto(bm);

            }
            //延时执行
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    persionPb.setVisibility(View.GONE);
                    ToastUtils.showTaost(PersionMessageActivity.this, "保存成功");
                    Intent intent = new Intent(PersionMessageActivity.this, CallcarMainActivity.class);
                    intent.putExtra("photoUrl", fileUrl);
                    TLog.e("fileUrl"+fileUrl);
                    // This intent starts nothing; it only carries photoUrl back to the caller with
                    // result code 22.
                    setResult(22, intent);

                    SharedPreferences.Editor edit = sp.edit();
                    if (fileUrl != null) {
                        edit.putString("imageUrl",fileUrl);
                    }
                    edit.putString("name", userName);
                    edit.putString("sex", sex);
                    edit.putString("email", mailBox);
                    // commit writes synchronously before finish, so the caller sees the new values
                    // when it reads preferences.
                    edit.commit();

                    finish();
                }
            }, 1500);
        } else {
            ToastUtils.showTaost(this, "保存失败");
        }

    }

    /**
     * 接收邮箱或手机号信息
     *
     * @param text
     */
    @Subscribe
    public void setMailBox(String text) {
        // One String event type carries both kinds of update: text that passes the phone check
        // goes to the number row, and anything else is shown as the email.
        if (StringUtils.isPhoneNumberValid(text)) {
            StringUtils.missNumber(numberTv, text);
        } else {
            mailboxTv.setText(text);
        }
    }

    /**
     * 注销总线
     */
    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the bus from delivering events into a
        // torn-down activity.
        BusFactory.getInstance().unregister(this);
        super.onDestroy();
    }


    private List<MyImage> files = new ArrayList<>();
    //上传图片集合
    private String filesJson;
    private void upLoad(MyImage myImage){

        //        加入一个对象
        files.add(myImage);
        JSONArray jsonArray = new JSONArray();
        int count = files.size();
        for (int i = 0; i < count; i++) {
            JSONObject tmpObj = new JSONObject();

            try {
                tmpObj.put("name",files.get(i).name);
                tmpObj.put("suffix",files.get(i).suffix);
                tmpObj.put("content",files.get(i).content);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonArray.put(tmpObj);
        }
        //清空图片集合
        files.clear();
        filesJson = jsonArray.toString();
        uploadFiles(filesJson);

    }

    public void uploadFiles(String filesData) {

        // Creates sp if this runs before showUser ever did.
        if (sp ==null) {
            sp = getSharedPreferences("config", MODE_PRIVATE);
        }

        // Same signing rule as saveUser: map and params mirror each other, and sign is added only
        // to params.
        HashMap<String, String> map = new HashMap<>();
        map.put("files", filesData);
        map.put("appKey", "android");
        map.put("method", "common.appUpload");
        map.put("messageFormat", "json");
        map.put("v", "1.0");
        map.put("tokenId", tokenId);
        RequestParams params = new RequestParams();
        params.put("files", filesData);
        params.put("appKey", "android");
        params.put("method", "common.appUpload");
        params.put("messageFormat", "json");
        params.put("v", "1.0");
        params.put("tokenId", tokenId);
        params.put("sign", ApiUtils.sign(map, "SIGN_SECRET_PLACEHOLDER"));


        HttpUtil.post("http://files.rideapp.example:8887", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.e("TAGdata", content);
                ImageBean imageBean = new Gson().fromJson(content, ImageBean.class);
                String code = imageBean.getCode();
                ImageBean.ResponseBean response = imageBean.getResponse();
                if (code.equals("0000")){
                    if (response != null) {
                        // Takes the path of the first returned file, matching the single image
                        // sent, caches it as imageUrl at once, and then registers it as the avatar
                        // through upLoadPhoto. With any other code or a null response, nothing is
                        // shown and fileUrl stays unchanged.
                        fileUrl = response.getFiles().get(0).getFilePath();
                        sp.edit().putString("imageUrl", fileUrl).commit();
                        upLoadPhoto(fileUrl);
                    }
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                ToastUtils.showTaost(PersionMessageActivity.this, "网络错误，请检查网络");
            }
        });


    }

    /**
     * Last step of the avatar chain: sends the new image URL for this passId to the profile API; a
     * success response is only logged.
     */
    protected void upLoadPhoto(String fileUrl) {
        HashMap<String, String> map = new HashMap<>();
        map.put("method", "passager.uploadImg");
        map.put("appKey", "android");
        map.put("v", "1.0");
        map.put("passId", passId);
        map.put("messageFormat", "json");
        map.put("tokenId",tokenId);
        map.put("imgAvator",fileUrl);
        RequestParams params = new RequestParams();
        params.put("method", "passager.uploadImg");
        params.put("appKey", "android");
        params.put("v", "1.0");
        params.put("passId", passId);
        params.put("messageFormat", "json");
        params.put("tokenId",tokenId);
        params.put("imgAvator",fileUrl);
        params.put("sign", ApiUtils.sign(map, "SIGN_SECRET_PLACEHOLDER"));

        HttpUtil.post("http://api.rideapp.example:8888", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                Log.e("TAGdata",data);


            }

            @Override
            public void onFailure(Throwable throwable) {
                ToastUtils.showTaost(PersionMessageActivity.this, "网络错误，请检查网络");
            }
        });

    }

}
