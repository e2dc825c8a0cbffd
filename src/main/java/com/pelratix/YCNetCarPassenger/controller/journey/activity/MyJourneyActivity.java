/*
 * Lists the passenger's past trips in a paged pull-to-refresh XListView, opens a trip's details on
 * tap, and, unless opened with orderType "3", lets the user select trips and delete them. Loading
 * starts in onResume or on pull-down: showJourney posts the signed history query, pageNumber
 * records totalPage from its reply and queries page 1 again, and requestSucess fills mList and
 * binds a new JourneyDetailAdapter; pull-up calls loadMore, and loadMoreSucess appends later
 * pages. Each request is signed with ApiUtils.sign over a HashMap of the fields, posted with
 * HttpUtil and parsed with Gson, where code "0000" means success and other codes lead to toasts of
 * the server's sub-error messages. Edit mode lives in JourneyDetailAdapter's static isShow and
 * listInfo together with the confirm button's text, which item clicks and confirmClick both read.
 */
package com.pelratix.YCNetCarPassenger.controller.journey.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;
import com.pelratix.YCNetCarPassenger.bean.CodeData;
import com.pelratix.YCNetCarPassenger.bean.JourSuccessInfo;
import com.pelratix.YCNetCarPassenger.bean.JourneyReqSucess;
import com.pelratix.YCNetCarPassenger.bean.MyJourneyBean;
import com.pelratix.YCNetCarPassenger.bean.ResultBean;
import com.pelratix.YCNetCarPassenger.bean.orderError;
import com.pelratix.YCNetCarPassenger.controller.journey.adapter.JourneyDetailAdapter;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.HttpUtil;
import com.pelratix.YCNetCarPassenger.utils.TLog;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;
import com.pelratix.YCNetCarPassenger.utils.WaitingLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import me.maxwin.view.XListView;

public class MyJourneyActivity extends BaseTitleActivity {
    /**
     * Page number and size are kept as strings because they go straight into the posted parameters
     * and the signed map; onResume and pull-to-refresh reset them to "1" and "10".
     */
    private String pageNo = "1";
    private String pageSize = "10";//请求10条数据
    /**
     * Last page fetched by load-more; starts at 1 because the initial load always fetches page 1,
     * and onLoadMore advances it before each next request.
     */
    private int currentPage = 1;
    List<ResultBean> resul = null;
    /**
     * Backing list handed to JourneyDetailAdapter, so the click handler and confirmClick index and
     * change the same rows the adapter draws; created once in onCreate and cleared, not replaced,
     * on reload.
     */
    private List<ResultBean> mList;
    private JourneyDetailAdapter adapter;

    public XListView journeyLv;
    private LinearLayout jourPbLl;
    /**
     * Built while the activity is constructed on the main thread, so the delayed runnables below
     * touch views on the UI thread.
     */
    Handler handler = new Handler();
    private String passId;
    private String tokenId;
    private SharedPreferences sp;
    private TextView tv_context;
    private WaitingLayer layer;
    private String genIdEntry;
    Set<ResultBean> ts = null;
    /**
     * The title bar's confirm button; its text ("编辑" edit, "完成" done, "删除" delete) is read by the
     * item click handler to decide whether a tap selects a row or opens details.
     */
    public static TextView confirmTv;
    public boolean isShow;

    /**
     * Reads passId and tokenId from the "config" preferences before views and listeners are set,
     * since every history request sends and signs both. Resetting the adapter's static isShow
     * starts the screen out of edit mode even if an earlier instance left it on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_myjourney);
        initHead(getResources().getString(R.string.journey_myjourney), true, getResources().getString(R.string.journey_myjourney_edit));
        mList = new ArrayList<>();
        layer=new WaitingLayer(this);
        if (sp == null) {
            sp = getSharedPreferences("config", MODE_PRIVATE);
        }
        this.passId = sp.getString("passId", "");
        this.tokenId = sp.getString("tocken", "");
        initViews();
        initEvents();

        JourneyDetailAdapter.isShow = false;
    }

    @Override
    protected void onResume() {
        // Runs on first show and again on each return to this screen, so the list is refetched
        // from page 1 every time; the progress layout stays shown and the list hidden until
        // pageNumber's second request succeeds.
        super.onResume();
        // 还原显示
        jourPbLl.setVisibility(View.VISIBLE);
        journeyLv.setVisibility(View.GONE);

        // 加载数据
        pageNo = "1";
        pageSize = "10";
        currentPage = 1;
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        TLog.e("MyJourney getPassHistoryTrip\t1");
        showJourney();
    }

    /**
     * 市内出行 订单展示
     */
    private void showJourney() {

        // The HashMap repeats the request fields only to compute the sign value; the RequestParams
        // below are what is actually posted.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "order.getPassHistoryTrip");
        map.put("appKey", "android");
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        map.put("v", "1.0");
        map.put("messageFormat", "json");
        map.put("tokenId", tokenId);
        map.put("passId", passId);

        RequestParams params = new RequestParams();
        params.put("method", "order.getPassHistoryTrip");
        params.put("appKey", "android");
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        // With orderType "3", carBusn "3" is added to the posted parameters only; it is not put
        // into map, so it is not among the signed fields.
        if ("3".equals(getIntent().getStringExtra("orderType"))) {
            params.put("carBusn", "3");
        }
        params.put("v", "1.0");
        params.put("messageFormat", "json");
        params.put("tokenId", tokenId);
        params.put("passId", passId);
        params.put("sign", ApiUtils.sign(map, "YOUR_APP_SECRET"));
        HttpUtil.post("http://api.trips.example:8888", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {

                TLog.e("MyJourney getPassHistoryTrip\t" + data);
                MyJourneyBean myJourneyBean = new Gson().fromJson(data, MyJourneyBean.class);
                String code = myJourneyBean.getCode();
                // A "0000" code hands the raw reply to pageNumber, which reads the page count and
                // then requests the same page again to fill the list; any other code goes to
                // requestFailure.
                if (code.equals("0000")) {
                    pageNumber(data);
                } else {
                    requestFailure(data);
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                // On network failure the progress layout is hidden after a one-second delay, and
                // the edit button is disabled since there are no rows to select.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jourPbLl.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "加载出错稍后重试", Toast.LENGTH_SHORT).show();
                        confirmTv.setEnabled(false);

                    }
                }, 1000);
            }
        });
    }

    /**
     * Page count from the latest pageNumber reply; onLoadMore stops once the next page would
     * exceed it. It is 0 until a first reply arrives, so a pull-up before then always reports no
     * more data.
     */
    private int totalPage;

    /**
     * 判断有没有多页码
     */
    protected void pageNumber(String data) {

        // Only totalPage is taken from this first reply; its rows are dropped and the same page is
        // fetched again below.
        JourneyReqSucess reqSucess = new Gson().fromJson(data, JourneyReqSucess.class);
        JourSuccessInfo response = reqSucess.getResponse();
        totalPage = response.getTotalPage();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "order.getPassHistoryTrip");
        map.put("appKey", "android");
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        map.put("v", "1.0");
        map.put("messageFormat", "json");
        map.put("tokenId", tokenId);
        map.put("passId", passId);

        RequestParams params = new RequestParams();
        params.put("method", "order.getPassHistoryTrip");
        params.put("appKey", "android");
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("v", "1.0");
        if ("3".equals(getIntent().getStringExtra("orderType"))) {
            params.put("carBusn", "3");
        }
        params.put("messageFormat", "json");
        params.put("tokenId", tokenId);
        params.put("passId", passId);
        params.put("sign", ApiUtils.sign(map, "YOUR_APP_SECRET"));
        HttpUtil.post("http://api.trips.example:8888", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                TLog.e("MyJourney getPassHistoryTrip-------" + data);
                MyJourneyBean myJourneyBean = new Gson().fromJson(data, MyJourneyBean.class);
                String code = myJourneyBean.getCode();
                // Only this second success swaps the progress layout for the list before
                // requestSucess builds the rows.
                if (code.equals("0000")) {
                    jourPbLl.setVisibility(View.GONE);
                    journeyLv.setVisibility(View.VISIBLE);
                    requestSucess(data);
                } else {
                    requestFailure(data);
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                jourPbLl.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "加载出错稍后重试", Toast.LENGTH_SHORT).show();
                confirmTv.setEnabled(false);
            }

        });
    }

    /**
     * 用于刷新功能--刚加载时候
     */
    protected void refashLoadSucess(String data) {
        // Clears mList and inserts each row at index 0, so rows end up in reverse of the server's
        // order: results A, B, C become C, B, A. The adapter must already exist, since it is only
        // notified here.
        JourneyReqSucess reqSucess = new Gson().fromJson(data, JourneyReqSucess.class);
        JourSuccessInfo response = reqSucess.getResponse();
        List<ResultBean> resul = response.getResult();
        mList.clear();
        for (ResultBean jourSuccessInfo : resul) {
            int carBusn = jourSuccessInfo.getCarBusn();
            String endTime = jourSuccessInfo.getEndTime();
            String genId = jourSuccessInfo.getGenId();
            String orderEndAddress = jourSuccessInfo.getOrderEndAddress();
            String orderStartAddress = jourSuccessInfo.getOrderStartAddress();
            String orderId = jourSuccessInfo.getOrderId();
            String payStatus = jourSuccessInfo.getPayStatus();
            String tripStatus = jourSuccessInfo.getTripStatus();
            String payFlag = jourSuccessInfo.getPayFlag();
            int carNat = jourSuccessInfo.getCarNat();
            boolean isSelector = false;

            ResultBean resultInfo = new ResultBean(carBusn, endTime, genId,
                    orderEndAddress, orderId, payStatus, tripStatus, orderStartAddress, isSelector, payFlag, carNat);
            mList.add(0, resultInfo);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 请求成功的处理用于总数据--刚进来
     */
    protected void requestSucess(String data) {

        // With a nonzero total, each result is copied into a fresh ResultBean with isSelector
        // false, so a reload drops any earlier selection; rows keep the server's order.
        JourneyReqSucess reqSucess = new Gson().fromJson(data, JourneyReqSucess.class);
        JourSuccessInfo response = reqSucess.getResponse();

        int total = response.getTotal();
        if (total != 0) {
            resul = response.getResult();
            mList.clear();
            for (ResultBean jourSuccessInfo : resul) {
                String orderEndAddress = jourSuccessInfo.getOrderEndAddress();
                int carBusn = jourSuccessInfo.getCarBusn();
                String endTime = jourSuccessInfo.getEndTime();
                String genId = jourSuccessInfo.getGenId();
                String orderStartAddress = jourSuccessInfo.getOrderStartAddress();
                String orderId = jourSuccessInfo.getOrderId();
                String payStatus = jourSuccessInfo.getPayStatus();
                String tripStatus = jourSuccessInfo.getTripStatus();
                String payFlag = jourSuccessInfo.getPayFlag();

                int carNat = jourSuccessInfo.getCarNat();
                boolean isSelector = false;
                ResultBean resultInfo = new ResultBean(carBusn, endTime, genId,
                        orderEndAddress, orderId, payStatus, tripStatus, orderStartAddress, isSelector, payFlag, carNat);

                mList.add(resultInfo);
            }
            // Reached only when the total is nonzero but the result list is empty.
            if (mList.size()==0){
                ToastUtils.showTaost(this,"您目前还没有订单哦");
            }
            // A new adapter is made on each initial load and refresh; loadMoreSucess and
            // confirmClick rely on this field having been set.
            adapter = new JourneyDetailAdapter(mList);
            journeyLv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            // A zero total shows the empty-state text and disables the edit button; mList and any
            // earlier adapter are left as they were.
            tv_context.setVisibility(View.VISIBLE);
            confirmTv.setEnabled(false);
        }
    }

    /**
     * 请求失败的处理
     */
    protected void requestFailure(String data) {
        // Toasts each sub-error message; hiding the progress layout and disabling the edit button
        // happen inside the loop, so they take effect only when the reply carries at least one
        // sub-error.
        orderError jourenyError = new Gson().fromJson(data, orderError.class);
        List<orderError.SubErrorsBean> sub_errors = jourenyError.getSub_errors();
        for (orderError.SubErrorsBean subErrorsBean : sub_errors) {
            String message = subErrorsBean.getMessage();
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            jourPbLl.setVisibility(View.GONE);
            confirmTv.setEnabled(false);
        }

    }

    @Override
    public void initViews() {
        // Must run after setContentView in onCreate so these ids resolve; the confirm button comes
        // from the title bar layout.
        confirmTv = (TextView) findViewById(R.id.base_confirm_tv);
        tv_context = (TextView) findViewById(R.id.tv_context);
        journeyLv = (XListView) findViewById(R.id.journey_lv);
        jourPbLl = (LinearLayout) findViewById(R.id.journey_pb_ll);

        // Turns on the footer's pull-up gesture, which calls onLoadMore.
        journeyLv.setPullLoadEnable(true);

    }

    @Override
    public void initEvents() {
        journeyLv.setXListViewListener(xListViewListener);
        journeyLv.setOnItemClickListener(journeyItemClick);
    }

    // 下拉刷新
    private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            // The 1.2-second delay keeps the pull-down header shown briefly; paging is then reset
            // and page 1 is fetched through the same two-step path as onResume.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    journeyLv.setRefreshTime("刚刚");
                    journeyLv.stopRefresh();
                    pageNo = "1";
                    pageSize = "10";// 请求10条数据
                    currentPage = 1;
                    TLog.e("MyJourney getPassHistoryTrip\t2");
                    showJourney();
                }
            }, 1200);

        }

        @Override
        public void onLoadMore() {// 加载刷新

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Post-increment: with currentPage 1, pageLoadMor is 2 and currentPage becomes
                    // 2. The counter advances even past totalPage, so with totalPage 2 a second
                    // pull-up computes 3, shows "没有更多数据了" (no more data) and leaves currentPage at
                    // 3.
                    int pageLoadMor = currentPage++ + 1;

                    if (pageLoadMor > totalPage) {
                        journeyLv.stopLoadMore();
                        Toast.makeText(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                    } else {
                        loadMore(pageLoadMor + "", pageSize);
                        // The footer is closed as soon as loadMore posts its request; new rows
                        // appear later, when loadMoreSucess notifies the adapter.
                        journeyLv.stopLoadMore();

                    }
                }
            }, 1200);
        }

    };


    // ListView的子项
    private AdapterView.OnItemClickListener journeyItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // For orderType "3" a tap always opens the details screen, with no selection handling,
            // and passes orderType "3" on.
            if ("3".equals(getIntent().getStringExtra("orderType"))) {
                Intent intent = new Intent(MyJourneyActivity.this, JourneyDetailsActivity.class);
                // XListView puts its refresh header at position 0, so data row i sits at position
                // i + 1; every lookup therefore uses position - 1.
                ResultBean dataInfo = mList.get(position - 1);
                String payStatus = mList.get(position - 1).getPayStatus();
                String tripStatus = mList.get(position - 1).getTripStatus();
                String genId = mList.get(position - 1).getGenId();
                String carBusn = mList.get(position - 1).getCarBusn() + "";
                String payFlag = mList.get(position - 1).getPayFlag() + "";
                String orderEndAddress = mList.get(position - 1).getOrderEndAddress();
                String orderStartAddress = mList.get(position - 1).getOrderStartAddress();

                intent.putExtra("endAddress", orderEndAddress);
                intent.putExtra("startAddress", orderStartAddress);
                intent.putExtra("payStatus", payStatus);
                intent.putExtra("genId", genId);
                intent.putExtra("tripStatus", tripStatus);
                intent.putExtra("carBusn", carBusn);
                intent.putExtra("payFlag", payFlag);
                intent.putExtra("orderType", "3");
                intent.putExtra("orderId", mList.get(position - 1).getOrderId());
                startActivity(intent);
            } else {
                // The button shows "完成" or "删除" only in edit mode, so here a tap toggles the row's
                // checkbox and keeps JourneyDetailAdapter.listInfo in step with the ResultBean
                // selector flag that confirmClick later reads.
                if (confirmTv.getText().equals("完成") | confirmTv.getText().equals("删除")) {
                    CheckBox cb = (CheckBox) view.findViewById(R.id.change_checkbox);
                    if (cb.isChecked() == false) {
                        cb.setChecked(true);
                        ResultBean info = mList.get(position - 1);
                        info.setSelector(cb.isChecked());
                        JourneyDetailAdapter.listInfo.add(info);
                    } else {
                        ResultBean info = mList.get(position - 1);
                        cb.setChecked(false);
                        info.setSelector(cb.isChecked());
                        JourneyDetailAdapter.listInfo.remove(info);
                        if (JourneyDetailAdapter.listInfo.isEmpty()) {
                            confirmTv.setText("完成");
                        }
                    }
                } else {
                    // Outside edit mode the tap opens the details screen with orderType "0" and,
                    // unlike the orderType "3" branch, also passes carNat.
                    Intent intent = new Intent(MyJourneyActivity.this, JourneyDetailsActivity.class);
                    ResultBean dataInfo = mList.get(position - 1);
                    String payStatus = mList.get(position - 1).getPayStatus();
                    String tripStatus = mList.get(position - 1).getTripStatus();
                    String genId = mList.get(position - 1).getGenId();
                    String carBusn = mList.get(position - 1).getCarBusn() + "";
                    String payFlag = mList.get(position - 1).getPayFlag() + "";
                    int carNat = mList.get(position - 1).getCarNat();
                    Log.e("TAGcarNat", "" + carNat);
                    String orderEndAddress = mList.get(position - 1).getOrderEndAddress();
                    String orderStartAddress = mList.get(position - 1).getOrderStartAddress();

                    intent.putExtra("endAddress", orderEndAddress);
                    intent.putExtra("startAddress", orderStartAddress);
                    intent.putExtra("payStatus", payStatus);
                    intent.putExtra("genId", genId);
                    intent.putExtra("tripStatus", tripStatus);
                    intent.putExtra("carBusn", carBusn);
                    intent.putExtra("payFlag", payFlag);
                    intent.putExtra("orderType", "0");
                    intent.putExtra("orderId", mList.get(position - 1).getOrderId());
                    intent.putExtra("carNat", carNat);
                    startActivity(intent);
                }
            }

        }
    };

    @Override
    public void confirmClick(View view) {
        // First press enters edit mode and labels the button "完成"; the next press leaves it,
        // labels it "编辑", and collects the genId of every row whose selector flag is set.
        if (!JourneyDetailAdapter.isShow) {
            JourneyDetailAdapter.isShow = true;
            confirmTv.setText("完成");
        } else {
            ArrayList<String> genIdList = new ArrayList<>();
            JourneyDetailAdapter.isShow = false;
            confirmTv.setText("编辑");
            Iterator<ResultBean> iterator = mList.iterator();
            while (iterator.hasNext()) {
                ResultBean info = iterator.next();
                if (info.isSelector()) {
                    String genId = info.getGenId();
                    genIdList.add(genId);
                    adapter.notifyDataSetChanged();
                    // Selected rows are removed from mList only while listInfo is non-empty; the
                    // iterator's own remove lets the loop keep walking the list it is changing.
                    if (!JourneyDetailAdapter.listInfo.isEmpty()) {
                        iterator.remove();
                    }
                }
            }
            for (int i = 0; i < genIdList.size(); i++) {

            }
            // The delete request goes out only when listInfo has entries; the rows have already
            // been dropped from mList above, and a failed delete does not put them back.
            if (JourneyDetailAdapter.listInfo != null && !JourneyDetailAdapter.listInfo.isEmpty()) {
                sendDeleteData(genIdList);
            }
        }
        // The null check covers a press before any successful load, when no adapter has been made
        // yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private String genIds;

    /**
     * 发送访问网络将选中的删除
     */
    private void sendDeleteData(ArrayList<String> genIdList) {
        // Each genId is appended with a trailing ";": ids "a" and "b" give "a;b;", which is both
        // signed and sent.
        StringBuffer stringBuffer = new StringBuffer();
        for (String genStr : genIdList) {
            genIdEntry = genStr + ";";
            genIds = stringBuffer.append(genIdEntry).toString();
        }
        // Unlike the history query, the delete request signs and sends tokenId and genId but not
        // passId.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "order.delectTripInfo");
        map.put("appKey", "android");
        map.put("v", "1.0");
        map.put("messageFormat", "json");
        map.put("tokenId", tokenId);
        map.put("genId", genIds);
        RequestParams params = new RequestParams();
        params.put("method", "order.delectTripInfo");
        params.put("appKey", "android");
        params.put("v", "1.0");
        params.put("messageFormat", "json");
        params.put("tokenId", tokenId);
        params.put("genId", genIds);
        params.put("sign", ApiUtils.sign(map, "YOUR_APP_SECRET"));
        HttpUtil.post("http://api.trips.example:8888", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                CodeData codeData = new Gson().fromJson(data, CodeData.class);
                // A "0000" reply needs no action because confirmClick already removed the rows
                // locally; other codes show the server's sub-error messages.
                if (codeData.getCode().equals("0000")) {

                } else {
                    deleteFailure(data);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Toast.makeText(getApplicationContext(), "加载出错稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 删除失败的处理
     */
    protected void deleteFailure(String data) {
        // Same message handling as requestFailure, but it leaves the progress layout and edit
        // button as they are.
        orderError jourenyError = new Gson().fromJson(data, orderError.class);
        List<orderError.SubErrorsBean> sub_errors = jourenyError.getSub_errors();
        for (orderError.SubErrorsBean subErrorsBean : sub_errors) {
            String message = subErrorsBean.getMessage();
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上啦加载更多的操作刷新
     */
    protected void loadMore(String pageLoadMor, String pageSize) {
        // Sends the same signed query as showJourney for the given page and passes a "0000" reply
        // straight to loadMoreSucess, without the pageNumber round trip, so totalPage is not
        // refreshed here.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "order.getPassHistoryTrip");
        map.put("appKey", "android");
        map.put("pageNo", pageLoadMor);
        map.put("pageSize", pageSize);
        map.put("v", "1.0");
        map.put("messageFormat", "json");
        map.put("tokenId", tokenId);
        map.put("passId", passId);
        RequestParams params = new RequestParams();
        params.put("method", "order.getPassHistoryTrip");
        params.put("appKey", "android");
        params.put("pageNo", pageLoadMor);
        params.put("pageSize", pageSize);
        if ("3".equals(getIntent().getStringExtra("orderType"))) params.put("carBusn", "3");
        params.put("v", "1.0");
        params.put("messageFormat", "json");
        params.put("tokenId", tokenId);
        params.put("passId", passId);
        params.put("sign", ApiUtils.sign(map, "YOUR_APP_SECRET"));
        HttpUtil.post("http://api.trips.example:8888", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                Log.e("市内历史订单刷新", "= " + data);
                MyJourneyBean myJourneyBean = new Gson().fromJson(data, MyJourneyBean.class);
                String code = myJourneyBean.getCode();
                if (code.equals("0000")) {
                    jourPbLl.setVisibility(View.GONE);
                    loadMoreSucess(data);
                } else {
                    requestFailure(data);
                }

            }

            // A network failure is only printed; no toast is shown, and currentPage, already
            // advanced by onLoadMore, is not rolled back.
            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

    }

    /**
     * 用于刷新功能-加载更多
     */

    protected void loadMoreSucess(String data) {
        // Appends each row to the end of mList with isSelector false, so earlier rows and their
        // selection stay as they are; only the adapter built by requestSucess is notified, so it
        // must already exist.
        JourneyReqSucess reqSucess = new Gson().fromJson(data, JourneyReqSucess.class);
        JourSuccessInfo response = reqSucess.getResponse();
        List<ResultBean> resul = response.getResult();
        for (ResultBean jourSuccessInfo : resul) {
            int carBusn = jourSuccessInfo.getCarBusn();
            String endTime = jourSuccessInfo.getEndTime();
            String genId = jourSuccessInfo.getGenId();
            String orderEndAddress = jourSuccessInfo.getOrderEndAddress();
            String orderStartAddress = jourSuccessInfo.getOrderStartAddress();
            String orderId = jourSuccessInfo.getOrderId();
            String payStatus = jourSuccessInfo.getPayStatus();
            String tripStatus = jourSuccessInfo.getTripStatus();
            String payFlag = jourSuccessInfo.getPayFlag();
            int carNat = jourSuccessInfo.getCarNat();
            boolean isSelector = false;

            ResultBean resultInfo = new ResultBean(carBusn, endTime, genId,
                    orderEndAddress, orderId, payStatus, tripStatus, orderStartAddress, isSelector, payFlag, carNat);
            // 追加到已加载的数据之后
            mList.add(mList.size(), resultInfo);
        }
        adapter.notifyDataSetChanged();
    }
}
