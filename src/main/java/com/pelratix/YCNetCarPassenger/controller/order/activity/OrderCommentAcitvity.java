/*
 * Shows a rating screen for a finished order: a pager of driver cards with dot indicators, a star
 * bar, six tappable label chips and a short text box, and posts the rating to the server. On start
 * it reads the driver list from the intent and stored login values, then fetches label sets whose
 * texts the star bar swaps into the six chips. Chip selection lives in six booleans. On submit,
 * those booleans are copied into a list, the chosen labels are joined with semicolons, and they
 * are sent with the rating and text on a background task. A successful reply closes the screen,
 * while a failed one restores the inputs hidden at submit.
 */
package com.pelratix.YCNetCarPassenger.controller.order.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.CommentLabelFile;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.Response;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.GsonFrame;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;
import com.pelratix.YCNetCarPassenger.view.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 订单评论
 */
@SuppressLint("InflateParams")
public class OrderCommentAcitvity extends BaseTitleActivity implements
        OnClickListener, TextWatcher, OnRatingBarChangeListener,
        OnPageChangeListener {
    private ImageView back;
    private RatingBar ratingBar;
    /**
     * The six label chips; their texts come from whichever server label list the current rating
     * selects.
     */
    private TextView hint1, hint2, hint3, hint4, hint5, hint6;
    /**
     * Selected state of each chip, flipped through setcheck on tap; all start unselected, so the
     * first tap on a chip selects it.
     */
    private boolean checkBG1 = false, checkBG2 = false, checkBG3 = false,
            checkBG4 = false, checkBG5 = false, checkBG6 = false;
    private EditText comment;
    private TextView submit, commentTxt;
    private LinearLayout ll, ll2;
    private TextView inputHint;
    /**
     * Row of dot buttons, one per driver card, whose backgrounds mark the pager's current page.
     */
    LinearLayout mVpLayout;

    /**
     * Picture view of the card the pager built most recently; each instantiateItem call reassigns
     * it, so it points at the right card only until the next card is built.
     */
    private CircleImageView circleImageView;

    /**
     * Label sets from the server; stays null until GetCommentTask finishes, and the rating
     * listener does nothing while it is null.
     */
    private CommentLabelFile commentLabelFile;
    /**
     * Read from the config preferences in onCreate before either network task starts, and sent
     * with both requests.
     */
    private String tokenId, passId, phoneNumber;

    /**
     * Built only in init at submit time, so these are null before the first submit; index i of
     * hintChecked pairs with index i of hints.
     */
    private List<Boolean> hintChecked;
    private List<TextView> hints;
    /**
     * Driver cards shown in the pager, taken from the starting intent.
     */
    private List<Response> driverInfo;
    private ViewPager vp;
    /**
     * Dot that was last turned green; null until the first page change.
     */
    Button mPreSelectedBt;
    private LinearLayout shared, hinta, hintb;
    private View space;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_comment);
        initView();
        initListener();
        // The intent must carry a serializable list under driverInfo; the adapter and the dot row
        // both take their size from it.
        driverInfo = (List<Response>) getIntent().getSerializableExtra(
                "driverInfo");
        VpAdapter adapter = new VpAdapter(this, driverInfo);
        // The first dot is turned green here because the pager opens on page 0; reading child 0
        // needs at least one driver in the list.
        addVpIndicator();
        ((Button) mVpLayout.getChildAt(0))
                .setBackgroundResource(R.drawable.login_button);
        vp.setAdapter(adapter);
        vp.setOnPageChangeListener(this);
        // Missing keys fall back to empty strings, which are then sent as they are.
        SharedPreferences preferences = getSharedPreferences("config",
                Context.MODE_PRIVATE);
        passId = preferences.getString("passId", "");
        tokenId = preferences.getString("tocken", "");
        phoneNumber = preferences.getString("phoneNumber", "");
        // The label fetch starts last, after tokenId has been read, because the task sends it.
        new GetCommentTask().execute();
    }

    /**
     * Builds one gray dot per driver, sizing each to the pixel width and height of the gray
     * drawable as decoded; clearing the row first keeps repeated calls from stacking extra dots.
     */
    private void addVpIndicator() {
        Bitmap bitmapOff = BitmapFactory.decodeResource(getResources(),
                R.drawable.callcar_slide_gray);
        mVpLayout.removeAllViews();
        for (int i = 0; i < driverInfo.size(); i++) {
            Button button = new Button(this);
            button.setLayoutParams(new ViewGroup.LayoutParams(bitmapOff
                    .getWidth(), bitmapOff.getHeight()));
            button.setBackgroundResource(R.drawable.callcar_slide_gray);
            mVpLayout.addView(button);
        }

    }

    /**
     * Snapshots the six chip states and chip views into parallel lists in the same order, so
     * submit can walk them by index; the Boolean values are copied, so a tap made after this call
     * is only seen once it runs again.
     */
    private void init() {
        hintChecked = new ArrayList<Boolean>();
        hintChecked.add(checkBG1);
        hintChecked.add(checkBG2);
        hintChecked.add(checkBG3);
        hintChecked.add(checkBG4);
        hintChecked.add(checkBG5);
        hintChecked.add(checkBG6);
        hints = new ArrayList<TextView>();
        hints.add(hint1);
        hints.add(hint2);
        hints.add(hint3);
        hints.add(hint4);
        hints.add(hint5);
        hints.add(hint6);
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.order_comment_back);
        ratingBar = (RatingBar) findViewById(R.id.order_comment_ratingbar);
        hint1 = (TextView) findViewById(R.id.order_comment_hint1);
        hint2 = (TextView) findViewById(R.id.order_comment_hint2);
        hint3 = (TextView) findViewById(R.id.order_comment_hint3);
        hint4 = (TextView) findViewById(R.id.order_comment_hint4);
        hint5 = (TextView) findViewById(R.id.order_comment_hint5);
        hint6 = (TextView) findViewById(R.id.order_comment_hint6);
        hinta = (LinearLayout) findViewById(R.id.order_comment_hinta);
        hintb = (LinearLayout) findViewById(R.id.order_comment_hintb);
        comment = (EditText) findViewById(R.id.order_comment_edit);
        space = findViewById(R.id.order_comment_space);
        submit = (TextView) findViewById(R.id.order_comment_submit);
        ll = (LinearLayout) findViewById(R.id.order_comment_ll);
        ll2 = (LinearLayout) findViewById(R.id.order_comment_ll2);
        commentTxt = (TextView) findViewById(R.id.order_comment_txt);
        inputHint = (TextView) findViewById(R.id.order_comment_inputHint);
        vp = (ViewPager) findViewById(R.id.order_comment_vp);
        mVpLayout = (LinearLayout) findViewById(R.id.llyt_order_comment_vp);
    }

    private void initListener() {
        ratingBar.setOnRatingBarChangeListener(this);
        back.setOnClickListener(this);
        hint1.setOnClickListener(this);
        hint2.setOnClickListener(this);
        hint3.setOnClickListener(this);
        hint4.setOnClickListener(this);
        hint5.setOnClickListener(this);
        hint6.setOnClickListener(this);
        submit.setOnClickListener(this);
        ll.setOnClickListener(this);
        ll2.setOnClickListener(this);
        // 监听输入
        comment.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_comment_back:
                finish();
                break;
            case R.id.order_comment_hint1:
                // setcheck returns the new state, which must be stored back because the boolean
                // argument is only a copy.
                checkBG1 = setcheck(hint1, checkBG1);
                break;
            case R.id.order_comment_hint2:
                checkBG2 = setcheck(hint2, checkBG2);
                break;
            case R.id.order_comment_hint3:
                checkBG3 = setcheck(hint3, checkBG3);
                break;
            case R.id.order_comment_hint4:
                checkBG4 = setcheck(hint4, checkBG4);
                break;
            case R.id.order_comment_hint5:
                checkBG5 = setcheck(hint5, checkBG5);
                break;
            case R.id.order_comment_hint6:
                checkBG6 = setcheck(hint6, checkBG6);
                break;
            case R.id.order_comment_submit:
                // 请使用CachedThreadPool线程池提交网络请求
                init();
                // Unselected chips are hidden, and each selected chip's text is added with a
                // trailing semicolon; with chips two and five selected holding A and B, the string
                // is A;B; and the other four chips are hidden.
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < hintChecked.size(); i++) {
                    if (!hintChecked.get(i)) {
                        hints.get(i).setVisibility(View.GONE);
                    } else {
                        stringBuffer.append(hints.get(i).getText().toString() + ";");
                    }
                }
                // The inputs are hidden and the typed text is shown read-only while the request
                // runs; CommentTask puts them back if it fails.
                comment.setVisibility(View.GONE);
                submit.setVisibility(View.GONE);
                commentTxt.setVisibility(View.VISIBLE);
                commentTxt.setText(comment.getText().toString());
                // The labels go as params[0] and the typed text as params[1]; the task reads the
                // star rating itself.
                new CommentTask()
                        .executeOnExecutor(
                                Executors.newCachedThreadPool(),
                                new String[] {stringBuffer.toString(),
                                        comment.getText().toString()});
                break;
            default:
                break;
        }
    }

    /**
     * Flips one chip between selected (btndown background, white text) and unselected (btnup
     * background, black text) and returns the new state, true meaning selected.
     */
    private boolean setcheck(TextView view, boolean check) {
        if (!check) {
            view.setBackgroundResource(R.drawable.btndown);
            view.setTextColor(getResources().getColor(R.color.white));
            return true;
        } else {
            view.setBackgroundResource(R.drawable.btnup);
            view.setTextColor(getResources().getColor(R.color.black));
            return false;
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating,
            boolean fromUser) {
        // Until the label fetch succeeds there is nothing to show, so rating changes are ignored
        // and the chips keep their current text.
        if (commentLabelFile == null || commentLabelFile.getResponse() == null) {
            return;
        }
        // Each whole-star band picks one label list, with the upper bound inclusive: 0 to 1 uses
        // value1, 1.5 falls in value2, 3.5 in value4 and 5 in value5. Whichever list is chosen
        // must hold at least six entries, since get(5) is read.
        if (rating >= 0 && rating <= 1) {
            hint1.setText(commentLabelFile.getResponse().getValue1().get(0));
            hint2.setText(commentLabelFile.getResponse().getValue1().get(1));
            hint3.setText(commentLabelFile.getResponse().getValue1().get(2));
            hint4.setText(commentLabelFile.getResponse().getValue1().get(3));
            hint5.setText(commentLabelFile.getResponse().getValue1().get(4));
            hint6.setText(commentLabelFile.getResponse().getValue1().get(5));
        } else if (rating > 1 && rating <= 2) {
            hint1.setText(commentLabelFile.getResponse().getValue2().get(0));
            hint2.setText(commentLabelFile.getResponse().getValue2().get(1));
            hint3.setText(commentLabelFile.getResponse().getValue2().get(2));
            hint4.setText(commentLabelFile.getResponse().getValue2().get(3));
            hint5.setText(commentLabelFile.getResponse().getValue2().get(4));
            hint6.setText(commentLabelFile.getResponse().getValue2().get(5));
        } else if (rating > 2 && rating <= 3) {
            hint1.setText(commentLabelFile.getResponse().getValue3().get(0));
            hint2.setText(commentLabelFile.getResponse().getValue3().get(1));
            hint3.setText(commentLabelFile.getResponse().getValue3().get(2));
            hint4.setText(commentLabelFile.getResponse().getValue3().get(3));
            hint5.setText(commentLabelFile.getResponse().getValue3().get(4));
            hint6.setText(commentLabelFile.getResponse().getValue3().get(5));
        } else if (rating > 3 && rating <= 4) {
            hint1.setText(commentLabelFile.getResponse().getValue4().get(0));
            hint2.setText(commentLabelFile.getResponse().getValue4().get(1));
            hint3.setText(commentLabelFile.getResponse().getValue4().get(2));
            hint4.setText(commentLabelFile.getResponse().getValue4().get(3));
            hint5.setText(commentLabelFile.getResponse().getValue4().get(4));
            hint6.setText(commentLabelFile.getResponse().getValue4().get(5));
        } else if (rating > 4 && rating <= 5) {
            hint1.setText(commentLabelFile.getResponse().getValue5().get(0));
            hint2.setText(commentLabelFile.getResponse().getValue5().get(1));
            hint3.setText(commentLabelFile.getResponse().getValue5().get(2));
            hint4.setText(commentLabelFile.getResponse().getValue5().get(3));
            hint5.setText(commentLabelFile.getResponse().getValue5().get(4));
            hint6.setText(commentLabelFile.getResponse().getValue5().get(5));
        }

    }

    /**
     * Fetches the label sets from the server on a background thread and puts the top-band texts on
     * the chips.
     */
    class GetCommentTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Pairs are sent in plist, while sparams repeats the same pairs only to compute sign,
            // so a parameter added to one list must also go into the other or the sign value will
            // not include it.
            List<NameValuePair> plist = new ArrayList<NameValuePair>();
            plist.add(new BasicNameValuePair("appKey", "android"));
            plist.add(new BasicNameValuePair("messageFormat", "json"));
            plist.add(new BasicNameValuePair("method", "user.getEvaluateLabel"));
            plist.add(new BasicNameValuePair("v", "1.0"));
            plist.add(new BasicNameValuePair("paramType", "passEval"));
            plist.add(new BasicNameValuePair("tokenId", tokenId));
            HashMap<String, String> sparams = new HashMap<String, String>();
            sparams.put("appKey", "android");
            sparams.put("method", "user.getEvaluateLabel");
            sparams.put("messageFormat", "json");
            sparams.put("v", "1.0");
            sparams.put("tokenId", tokenId);
            sparams.put("paramType", "passEval");
            plist.add(new BasicNameValuePair("sign", ApiUtils.sign(sparams, "YOUR_APP_SECRET")));
            return GsonFrame.getData("http://api.netcar.example:8888",
                    plist);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result or a missing response leaves the chips unchanged; otherwise they show
            // the value5 labels, the same set a rating above 4 selects.
            commentLabelFile = new GsonFrame<CommentLabelFile>()
                    .parseDataWithGson(result, CommentLabelFile.class);
            if (commentLabelFile == null || commentLabelFile.getResponse() == null) {
                return;
            }
            hint1.setText(commentLabelFile.getResponse().getValue5().get(0));
            hint2.setText(commentLabelFile.getResponse().getValue5().get(1));
            hint3.setText(commentLabelFile.getResponse().getValue5().get(2));
            hint4.setText(commentLabelFile.getResponse().getValue5().get(3));
            hint5.setText(commentLabelFile.getResponse().getValue5().get(4));
            hint6.setText(commentLabelFile.getResponse().getValue5().get(5));
        }

    }

    /**
     * Posts the rating, the chosen labels and the text for the order named by the intent's orderId
     * extra.
     */
    class CommentTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> plist = new ArrayList<NameValuePair>();
            plist.add(new BasicNameValuePair("appKey", "android"));
            plist.add(new BasicNameValuePair("evalType", "1"));
            plist.add(new BasicNameValuePair("orderId", getIntent()
                    .getStringExtra("orderId")));
            plist.add(new BasicNameValuePair("fromUserId", passId));
            plist.add(new BasicNameValuePair("tokenId", tokenId));
            // The star value is read when the task runs and cut to a whole number, so 4.5 stars is
            // sent as 4.
            float rating = ratingBar.getRating();
            plist.add(new BasicNameValuePair("evalLevel", "" + (int) rating));
            plist.add(new BasicNameValuePair("evalLabel", params[0]));
            plist.add(new BasicNameValuePair("anousStatus", "1"));
            plist.add(new BasicNameValuePair("evalContent", params[1]));
            plist.add(new BasicNameValuePair("method", "user.SubmitJujde"));
            plist.add(new BasicNameValuePair("v", "1.0"));
            plist.add(new BasicNameValuePair("messageFormat", "json"));
            // Holds the same pairs as plist and is used only to compute sign.
            HashMap<String, String> sparams = new HashMap<String, String>();
            sparams.put("appKey", "android");
            sparams.put("evalType", "1");
            sparams.put("orderId", getIntent().getStringExtra("orderId"));
            sparams.put("fromUserId", passId);
            sparams.put("tokenId", tokenId);
            sparams.put("messageFormat", "json");
            sparams.put("evalLevel", "" + (int) rating);
            sparams.put("evalLabel", params[0]);
            sparams.put("anousStatus", "1");
            sparams.put("evalContent", params[1]);
            sparams.put("method", "user.SubmitJujde");
            sparams.put("v", "1.0");
            plist.add(new BasicNameValuePair("sign", ApiUtils.sign(sparams, "YOUR_APP_SECRET")));
            return GsonFrame.getData("http://api.netcar.example:8888",
                    plist);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            CommentLabelFile commentResult = new GsonFrame<CommentLabelFile>()
                    .parseDataWithGson(result, CommentLabelFile.class);
            // Only a parsed reply whose code is 0000 counts as success and closes the screen. Any
            // other reply, including one that fails to parse, shows the failure toast and restores
            // the chips, text box and submit button that were hidden at submit.
            if (commentResult != null && "0000".equals(commentResult.getCode())) {
                ToastUtils.showTaost(OrderCommentAcitvity.this, "评价成功！");
                finish();
            } else {
                ToastUtils.showTaost(OrderCommentAcitvity.this, "评价失败");
                // hints was filled by init during the submit that started this task.
                for (TextView hint : hints) {
                    hint.setVisibility(View.VISIBLE);
                }
                comment.setVisibility(View.VISIBLE);
                submit.setVisibility(View.VISIBLE);
                commentTxt.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Only the after-change callback does any work here, updating the remaining count.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The count is 15 minus the current length; for example, 4 typed characters show 11.
        int hint = 15 - comment.length();
        inputHint.setText("您还可输入" + hint + "个字符");
    }

    /**
     * Downloads and decodes an image on the calling thread, so getImageTask calls it from its
     * background step; it returns null when the server answers with anything but 200 or an
     * IOException occurs.
     */
    private Bitmap getImageForJava(String path) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(path);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();

            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Loads one driver picture off the main thread and puts it into the card view captured at
     * construction; a null picture leaves that view as it was.
     */
    class getImageTask extends AsyncTask<String, Void, Bitmap> {
        // this card's picture view, taken when the task is made: the pager makes the next card before the picture comes
        private final CircleImageView view = circleImageView;

        @Override
        protected Bitmap doInBackground(String... params) {
            return getImageForJava(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            if (result != null) {
                view.setImageBitmap(result);
            }
        }

    }

    /**
     * Builds one driver card per list entry. Each page's key object is its own root view, which is
     * why isViewFromObject compares identity and destroyItem removes that same view.
     */
    class VpAdapter extends PagerAdapter {
        private Context context;
        private List<Response> list;

        public VpAdapter(Context context, List<Response> list) {
            super();
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.order_wait_vp, null);
            Button order_wait_phone = (Button) view
                    .findViewById(R.id.order_wait_phone);
            Button order_wait_message = (Button) view
                    .findViewById(R.id.order_wait_message);
            // Must be assigned before getImageTask is created below, because the task captures
            // circleImageView when it is constructed.
            circleImageView = (CircleImageView) view
                    .findViewById(R.id.order_wait_driver_img);
            TextView order_wait_driver_name = (TextView) view
                    .findViewById(R.id.order_wait_driver_name);
            TextView order_wait_driver_car_id = (TextView) view
                    .findViewById(R.id.order_wait_driver_car_id);
            TextView order_wait_driver_car_color = (TextView) view
                    .findViewById(R.id.order_wait_driver_car_color);
            TextView order_wait_driver_car_brand = (TextView) view
                    .findViewById(R.id.order_wait_driver_car_brand);
            RatingBar order_wait_driver_score_ratingbar = (RatingBar) view
                    .findViewById(R.id.order_wait_driver_score_ratingbar);
            TextView order_wait_driver_score_txt = (TextView) view
                    .findViewById(R.id.order_wait_driver_score_txt);
            // Held final so the call and message listeners use this card's number and not a later
            // card's.
            final String driverNumber = list.get(position).getLoginMobile();
            order_wait_driver_name.setText(list.get(position).getName());
            order_wait_driver_car_id.setText(list.get(position).getPlateNum());
            order_wait_driver_car_color.setText(list.get(position)
                    .getPlateColor());
            order_wait_driver_car_brand.setText(list.get(position).getBrand());
            // With no average given, the score fields keep their layout defaults; otherwise the
            // average's text is shown and also parsed to a float for the star bar.
            if (list.get(position).getAvgEvalStar() != null) {
                order_wait_driver_score_txt.setText(list.get(position)
                        .getAvgEvalStar().toString());
                order_wait_driver_score_ratingbar.setRating(Float
                        .parseFloat(list.get(position).getAvgEvalStar()
                                .toString()));
            }
            // A non-empty picture address is loaded in the background; otherwise the card shows
            // the bundled default picture.
            if (!TextUtils.isEmpty(list.get(position).getImgAvator())) {
                new getImageTask().execute(new String[] {list.get(position).getImgAvator()});
            } else {
                circleImageView.setImageResource(R.drawable.balance_photo);
            }
            order_wait_phone.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the call permission granted, the number is dialed straight away;
                    // otherwise the permission is requested with code 10001 and the tap does
                    // nothing more.
                    if (hasPermission(Manifest.permission.CALL_PHONE,
                            Manifest.permission.CALL_PHONE)) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri
                                .parse("tel:" + driverNumber));
                        startActivity(intent);
                    } else {
                        requestPermission(10001, Manifest.permission.CALL_PHONE);
                    }

                }
            });
            order_wait_message.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a messaging app with the driver's number filled in, which needs no
                    // runtime permission.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
                            .parse("smsto:" + driverNumber));
                    startActivity(intent);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Turns the previous dot gray and the new page's dot green. Before any page change
     * mPreSelectedBt is null, so dot 0, which onCreate made green, is the one grayed. Swiping from
     * page 0 to page 1 grays dot 0, turns dot 1 green and remembers dot 1.
     */
    @Override
    public void onPageSelected(int position) {
        if (mPreSelectedBt != null) {
            mPreSelectedBt.setBackgroundResource(R.drawable.callcar_slide_gray);
        } else {
            Button button = (Button) mVpLayout.getChildAt(0);
            button.setBackgroundResource(R.drawable.callcar_slide_gray);
        }
        Button button = (Button) mVpLayout.getChildAt(position);
        button.setBackgroundResource(R.drawable.callcar_slide_green);
        mPreSelectedBt = button;
    }

    /**
     * Left empty because views and listeners are set up in onCreate through initView and
     * initListener.
     */
    @Override
    public void initViews() {
    }

    @Override
    public void initEvents() {
    }

    @Override
    public void confirmClick(View v) {
    }
}
