/*
 * Shows the passenger's account balance and a paged list of bill records. onCreate builds the
 * views and then sends two POSTs to the same endpoint: cash.selectUserBill for page 1 of the bills
 * and cash.selectAccountInfo for the balance. Both callbacks write into the views and into fields
 * shared with the adapter and the list listener. Bill records become MoneyListInfo entries
 * appended to arrayList, which MyAdapter renders and onItemClick uses to open a detail screen.
 * Later pages come from moneyLoadMore, driven by the XListView listener and bounded by totalPage
 * from the first response, while a bus subscription adds posted recharge amounts to the shown
 * balance.
 */
package com.pelratix.YCNetCarPassenger.controller.moneypackage.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.otto.Subscribe;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;
import com.pelratix.YCNetCarPassenger.bean.MoneyListInfo;
import com.pelratix.YCNetCarPassenger.bean.MoneyPackBean;
import com.pelratix.YCNetCarPassenger.bean.MoneyPackageBean;
import com.pelratix.YCNetCarPassenger.bean.MoneyPackageInfo;
import com.pelratix.YCNetCarPassenger.bean.balanceDetail;
import com.pelratix.YCNetCarPassenger.controller.assist.activity.AssistActivity;
import com.pelratix.YCNetCarPassenger.controller.personcentre.activity.BusFactory;
import com.pelratix.YCNetCarPassenger.utils.HttpUtil;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

public class MoneyPackageActivity extends BaseTitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView problemTv;
    private RelativeLayout couponRl;
    private RelativeLayout topUpLl;
    private MyAdapter myAdapter;
    private XListView moneyDetailLv;
    private TextView money;
    private ProgressBar monPb;
    private LinearLayout moneyLl;
    /**
     * Backing list for MyAdapter and onItemClick. It is only ever appended to, so pages pile up in
     * the order their responses arrive.
     */
    private ArrayList<MoneyListInfo> arrayList;
    private SharedPreferences sp;
    private String cashrNum;
    /**
     * Page count taken from the first bill response only. It stays 0 until that response lands, so
     * a load-more before then stops at once.
     */
    private int totalPage;
    private List<MoneyPackageInfo.ResponseBean.ListBean> listMonInfo;
    /**
     * Balance from the last entry of the account-info list. setMoney adds posted amounts to it for
     * display but never stores the sum back.
     */
    private double balance;
    /**
     * Scratch value shared by both bill parsers: the income amount when cashMethod is 0, the pay
     * amount otherwise.
     */
    private double moneyNum;
    private LinearLayout noDetailLl;

    /**
     * Created while the activity is built on the main thread, so the delayed runnables in the list
     * listener run there and may touch views.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moneypack_money_package);
        // The list must exist before initViews builds the adapter and before any response arrives,
        // since both read it.
        arrayList = new ArrayList<>();
        // Registers setMoney for bus events; the unregister in onDestroy is its pair.
        BusFactory.getInstance().register(this);
        initHead("我的余额", false, "");
        // Views are looked up before initNetData, because its callbacks write to money, monPb,
        // moneyLl and the list.
        initViews();
        initNetData();
        initEvents();
    }

    private void initNetData() {
        // Preferences are opened lazily. The cashier id is read fresh on each call, and an empty
        // string is sent if none is stored.
        if (sp == null) {
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        cashrNum = sp.getString("cashrNum", "");
        RequestParams params = new RequestParams();
        params.put("method", "cash.selectUserBill");
        params.put("appKey", "android");
        params.put("pageNo", "1");
        params.put("v", "1.0");
        params.put("casherId", cashrNum);

        HttpUtil.post("http://api.carservice.example:8888", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.i("获取账单明细",content+"list");
                MoneyPackBean moneyPackBean = new Gson().fromJson(content, MoneyPackBean.class);
                // Only code "0000" counts as success. Any other code just hides the spinner
                // without showing moneyLl.
                if (moneyPackBean.getCode().equals("0000")) {
                    monPb.setVisibility(View.GONE);
                    moneyLl.setVisibility(View.VISIBLE);
                    Log.e("test", "1111");

                    // The same body is parsed a second time into balanceDetail to read the paging
                    // and record fields.
                    balanceDetail balanceDetailBean = new Gson().fromJson(content, balanceDetail.class);
                    balanceDetail.ResponseBean response = balanceDetailBean.getResponse();
                    List<balanceDetail.ResponseBean.ResultBean> list = response.getResult();
                    totalPage = response.getTotalPage();
                    int total = response.getTotal();
                    // A total of 0 swaps the list for the empty-state layout; otherwise each
                    // record becomes a MoneyListInfo appended to arrayList.
                    if (total!=0){
                        for (balanceDetail.ResponseBean.ResultBean listBean : list) {
                            long cashTime = listBean.getCashTime();
                            double countResult = listBean.getCountResult();
                            int cashMethod = listBean.getCashMethod();
                            // For example, a record with cashMethod 0, incomeNum 50 and payNum 0
                            // is listed as 50, while with cashMethod 2 its payNum is listed
                            // instead.
                            if (cashMethod == 0){
                                moneyNum = listBean.getIncomeNum();
                            }else{
                                moneyNum = listBean.getPayNum();
                            }
                            String transNum = listBean.getTransNum();
                            MoneyListInfo moneyListInfo = new MoneyListInfo(cashTime, countResult, moneyNum, cashMethod, listBean.getLogCashRcrdId());
                            arrayList.add(moneyListInfo);
                        }
                        // One refresh after the whole page has been appended.
                        myAdapter.notifyDataSetChanged();
                    }else{
                        noDetailLl.setVisibility(View.VISIBLE);
                        moneyDetailLv.setVisibility(View.GONE);
                    }
                }else{
                    monPb.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // A network failure only hides the spinner; the list stays empty and moneyLl is
                // not shown.
                monPb.setVisibility(View.GONE);
            }
        });


//-------------------------------------获取余额 ----------------------------------------------


        params.put("method", "cash.selectAccountInfo");
        // The same params object is reused, so method, appKey and v replace the bill values, while
        // pageNo and casherId from the bill request are still sent alongside casherNum.
        params.put("casherNum", cashrNum);
        params.put("appKey", "android");
        params.put("v", "1.0");

        // Sent right after the bill request without waiting for it, so the two responses can
        // arrive in either order.
        HttpUtil.post("http://api.carservice.example:8888", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.i("获取余额= ",content);
                MoneyPackageBean moneyPackageBean = new Gson().fromJson(content, MoneyPackageBean.class);
                if (moneyPackageBean.getCode().equals("0000")) {
                    MoneyPackageInfo moneyPackageInfo = new Gson().fromJson(content, MoneyPackageInfo.class);
                    Log.i("获取余额money2 ","= "+moneyPackageInfo.toString());
                    MoneyPackageInfo.ResponseBean responseMonInfo = moneyPackageInfo.getResponse();
                    Log.i("获取余额money1 ","= "+responseMonInfo.toString());
                    listMonInfo = responseMonInfo.getList();
                    // Each list entry overwrites balance and the text, so the last entry is the
                    // one shown. A null or empty list shows 0 and leaves balance at its prior
                    // value.
                    if (listMonInfo!=null&&!listMonInfo.isEmpty()){
                        for (MoneyPackageInfo.ResponseBean.ListBean listMon : listMonInfo) {
                            balance = listMon.getCountMoney();
                            Log.i("获取余额money3 ","= "+listMon.toString());
                            Log.i("获取余额money4 ","= "+balance);
                            // Grouping separators are on, so 12345.5 shows as 12,345.5 in a locale
                            // that groups with commas.
                            NumberFormat nf = NumberFormat.getInstance();
                            nf.setGroupingUsed(true);
                            money.setText(""+nf.format(balance));
                        }
                    }else{
                        money.setText("0");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                monPb.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void initViews() {
        problemTv = (TextView) findViewById(R.id.problem_tv);
        couponRl = (RelativeLayout) findViewById(R.id.coupon_rl);

        // The coupon row is hidden, and onClick has no case for it either.
        couponRl.setVisibility(View.GONE);

        moneyDetailLv = (XListView) findViewById(R.id.money_details);
        topUpLl = (RelativeLayout) findViewById(R.id.top_up_ll);

        moneyLl = (LinearLayout) findViewById(R.id.money_ll);
        monPb = (ProgressBar) findViewById(R.id.mon_pb);

        money = (TextView) findViewById(R.id.money);
        noDetailLl = (LinearLayout) findViewById(R.id.no_detail_ll);

        // The adapter reads arrayList directly, so appending to it and calling
        // notifyDataSetChanged is all a refresh needs.
        myAdapter = new MyAdapter();
        moneyDetailLv.setAdapter(myAdapter);

    }


    @Override
    public void initEvents() {
        couponRl.setOnClickListener(this);
        problemTv.setOnClickListener(this);
        topUpLl.setOnClickListener(this);
        moneyDetailLv.setXListViewListener(moneyXListListener);
        // Turns on the footer that triggers onLoadMore.
        moneyDetailLv.setPullLoadEnable(true);
        moneyDetailLv.setOnItemClickListener(this);
    }


    /**
     * Paging listener. pageNum holds the last page requested and starts at 1 because initNetData
     * already loaded page 1.
     */
    private XListView.IXListViewListener moneyXListListener = new XListView.IXListViewListener() {
        private int pageNum = 1;

        @Override
        public void onRefresh() {
            // Refresh does not refetch anything; after 1.2 s it only stamps the refresh time and
            // closes the header.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    moneyDetailLv.setRefreshTime("刚刚");
                    moneyDetailLv.stopRefresh();
                }
            }, 1200);
        }

        @Override
        public void onLoadMore() {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // pageNum rises on every attempt, even past totalPage. With totalPage 3, loads
                    // ask for pages 2 and 3, then 4 > 3 shows the no-more toast, as does every
                    // later attempt.
                    int nextPage = ++pageNum;
                    Log.i("test", nextPage + "page");
                    if (nextPage > totalPage) {
                        moneyDetailLv.stopLoadMore();
                        Toast.makeText(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                    } else {
                        moneyLoadMore(nextPage + "");
                        // Closes the footer right after sending the request, before its response
                        // arrives; the new rows appear when moneyLoadMore's callback notifies the
                        // adapter.
                        moneyDetailLv.stopLoadMore();
                    }
                }
            }, 1200);
        }
    };

    /**
     * Fetches one bill page and appends its records to arrayList with the same income/pay rule as
     * page 1. Unlike page 1, it does no empty-state handling and touches no spinner.
     */
    private void moneyLoadMore(String page) {

//-------------------------------------加载更多 ----------------------------------------------
        RequestParams params = new RequestParams();
        params.put("method", "cash.selectUserBill");
        params.put("appKey", "android");
        params.put("pageNo", page);
        params.put("v", "1.0");
        params.put("casherId", cashrNum);

        HttpUtil.post("http://api.carservice.example:8888", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.e("casherId","=  "+content);
                super.onSuccess(content);

                MoneyPackBean moneyPackBean = new Gson().fromJson(content, MoneyPackBean.class);
                // A code other than "0000" adds nothing, but the adapter is still notified below.
                if (moneyPackBean.getCode().equals("0000")) {
                    balanceDetail balanceDetailBean = new Gson().fromJson(content, balanceDetail.class);
                    balanceDetail.ResponseBean response = balanceDetailBean.getResponse();
                    List<balanceDetail.ResponseBean.ResultBean> list = response.getResult();
                    for (balanceDetail.ResponseBean.ResultBean listBean : list) {
                        long cashTime = listBean.getCashTime();
                        double countResult = listBean.getCountResult();
                        int cashMethod = listBean.getCashMethod();
                        if (cashMethod == 0){
                            moneyNum = listBean.getIncomeNum();
                        }else{
                            moneyNum = listBean.getPayNum();
                        }
                        String logCashRcrdId = listBean.getLogCashRcrdId();
                        MoneyListInfo moneyListInfo = new MoneyListInfo(cashTime, countResult, moneyNum, cashMethod, logCashRcrdId);
                        arrayList.add(moneyListInfo);

                    }
                }
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
            }
        });

    }

    @Override
    public void confirmClick(View view) {

    }


    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Only the help text and the top-up row open screens; any other id does nothing.
        switch (v.getId()) {
            case R.id.problem_tv:
                intent = new Intent(v.getContext(), AssistActivity.class);
                startActivity(intent);
                break;
            case R.id.top_up_ll:
                intent = new Intent(this, TopUpMoneyActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    //获取充值金额
    @Subscribe
    public void setMoney(String amount) {
        // Expects a numeric string: with "10" and a balance of 12.5, it shows 22.5. A non-numeric
        // string makes Double.valueOf throw NumberFormatException, and the sum is shown by plain
        // concatenation, not by the grouped NumberFormat.
        Log.i("test", amount + "money");
        Double added = Double.valueOf(amount.toString());
        Log.i("test", added + "double");
        money.setText("" + (added + balance));
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so that bus events stop before teardown continues.
        BusFactory.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position counts the list's header row as position 0, so the first bill row
        // arrives as 1 and maps to arrayList index 0.
        startActivity(new Intent(this, ExpenseDetailActivity.class).putExtra("logCashRcrdId", arrayList.get(position - 1).getLogCashRcrdId()));
    }

    public class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list reports zero rows.
            return arrayList == null ? 0 : arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A ViewHolder is inflated and built only for a new row; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.view_money_detail_item, null);
                ViewHolder viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.payMode = ((TextView) convertView.findViewById(R.id.top_up_tv));
                viewHolder.time = ((TextView) convertView.findViewById(R.id.time_tv));
                viewHolder.money = ((TextView) convertView.findViewById(R.id.money_detail_tv));
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            MoneyListInfo listBean = arrayList.get(position);
            int payMethod = listBean.getCashMethod();
            // cashMethod 0 gets the recharge label; 1, 2 and any other value all get the spend
            // label.
            if (payMethod == 0){
                viewHolder.payMode.setText("充值");
            }else if (payMethod == 1){
                viewHolder.payMode.setText("消费");
            }else if (payMethod == 2){
                viewHolder.payMode.setText("消费");
            }else{
                viewHolder.payMode.setText("消费");
            }

            Log.e("TAGlistBean", listBean.toString());
            Log.e("TAGlistBean", String.valueOf(listBean.getMoneyNum()));

            long cashTime = listBean.getCashTime();
            // cashTime is read as epoch milliseconds and formatted in the device's default time
            // zone, with a new formatter built for each row.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(cashTime);
            String dateText = format.format(date);

            viewHolder.time.setText(dateText);
            // Appends the currency unit to the raw double, so 50.0 shows as 50.0元.
            viewHolder.money.setText(listBean.getMoneyNum() + "元");

            return convertView;
        }


    }

    /**
     * Holds the three text views of one row so getView skips repeated findViewById calls.
     */
    public class ViewHolder {
        TextView time;
        TextView payMode;
        TextView money;
    }
}
