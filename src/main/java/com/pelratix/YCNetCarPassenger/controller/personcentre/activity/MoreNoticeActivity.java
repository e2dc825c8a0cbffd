/*
 * Lists notices from the server in a pull-to-refresh, swipe-to-delete list. stateGetData fetches
 * one page for the userId held in ACache. On a "0000" reply it replaces both the adapter and the
 * shared result list with that page, and a null result hides the list and shows the placeholder
 * text. Pull refresh resets index to 1 and load-more increments it, but each reply replaces the
 * shown rows rather than appending. Tapping a row marks it read and opens ShowContent with its
 * text; the swipe menu item requests deletion and removes the row locally at once.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseDrvidTitleActivity;
import com.pelratix.YCNetCarPassenger.controller.personcentre.adapter.MoreNoticeAdapter;
import com.pelratix.YCNetCarPassenger.controller.personcentre.utils.MySwipementListView;
import com.pelratix.YCNetCarPassenger.controller.personcentre.utils.StateGetDataBean;
import com.pelratix.YCNetCarPassenger.controller.personcentre.utils.SwipeMenu;
import com.pelratix.YCNetCarPassenger.controller.personcentre.utils.SwipeMenuCreator;
import com.pelratix.YCNetCarPassenger.controller.personcentre.utils.SwipeMenuItem;
import com.pelratix.YCNetCarPassenger.utils.ACache;
import com.pelratix.YCNetCarPassenger.utils.HttpUtil;
import com.pelratix.YCNetCarPassenger.utils.TLog;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class MoreNoticeActivity extends BaseDrvidTitleActivity implements MySwipementListView.OnMenuItemClickListener {

    private MySwipementListView listView;
    private int initialCount = 5;
    private TextView tvFoot;
    private View footer;
    private ArrayList<String> data;
    private MoreNoticeAdapter adapter;
    private Gson gson = new Gson();
    /**
     * Reused by every request: each call overwrites the keys it sets, and keys it does not set
     * keep their earlier values.
     */
    private RequestParams requestParams = new RequestParams();
    /**
     * Rows of the last successful page; row clicks, swipe deletions and noticeAction all index
     * into it.
     */
    private List<StateGetDataBean.ResponseBean.ResultBean> result;
    private StateGetDataBean stateGetDataBean;
    /**
     * Page number for the next fetch; starts at 1 and grows by one on each load-more.
     */
    private int index = 1;
    private Handler mHandler;
    private TextView textViewTongzhi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_notice);
        mHandler = new Handler();
        initHead("通知", "", false);
        initView();
        initData();
        initEvent();
        // onStart also runs after onCreate and repeats this setup, so page 1 is requested twice on
        // launch.
        stateGetData(1);
    }

    private void initView() {
        listView = (MySwipementListView) findViewById(R.id.more_notice_listView);
        textViewTongzhi = (TextView) findViewById(R.id.tv_tongzhi);
        // Enables the footer gesture that triggers onLoadMore below.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                index = 1;
                stateGetData(index);
            }

            @Override
            public void onLoadMore() {
                // Example: after two load-mores index is 3, so page 3 is requested and its rows
                // replace those shown.
                index += 1;
                stateGetData(index);
            }
        });

    }

    /**
     * Ends both the refresh and load-more states; every reply, success or failure, reaches this.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    private void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // List position 1 maps to result index 0, so every data index is the position
                // minus one.
                showBaseToast(position - 1 + "");
                // The read request is fired and ShowContent opens at once, without waiting for the
                // reply.
                noticeAction(position - 1, "common.readNotice", 0);
                Intent intent = new Intent(MoreNoticeActivity.this, ShowContent.class);
                intent.putExtra("content", result.get(position - 1).getNoticeMsgContent());
                startActivity(intent);
            }
        });
    }

    /**
     * Sends a notice operation (read or delete) for result at posit. On a "0000" reply it starts
     * an asynchronous refetch of page 1, then repopulates the adapter from result as it stands at
     * that moment.
     */
    private void noticeAction(final int posit, String method, final int flag) {
        if (stateGetDataBean.getResponse().getResult() != null) {
            requestParams.put("method", method);
            requestParams.put("appKey", "android");
            requestParams.put("v", "1.0");
            requestParams.put("sign", "");
            requestParams.put("noticeId", result.get(posit).getNoticeId());
            HttpUtil.post("http://api.service.example:8888", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable e) {
                    super.onFailure(e);
                }

                @Override
                public void onSuccess(String content) {
                    //检查返回码
                    if (content.contains("0000")) {
                        stateGetData(1);
                        adapter.clear();
                        TLog.e("result.size:" + result.size());
                        adapter.addAll(result);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void initData() {

    }

    /**
     * Runs on every return to the screen, so views are re-bound and page 1 refetched; the index
     * field is not reset here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initView();
        initData();
        initEvent();
        stateGetData(1);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * The parameter shadows the field, so the page number comes only from the caller.
     */
    private void stateGetData(final int index) {
        Log.e("info", "------------");
        requestParams.put("method", "common.noticeInfoList");
        requestParams.put("appKey", "android");
        requestParams.put("v", "1.0");
        requestParams.put("sign", "");
        // Pages hold 10 notices; pageNo is sent as text, for example index 2 gives "2".
        requestParams.put("pageSize", "10");
        requestParams.put("pageNo", "" + index);
        ACache aCache = ACache.get(this);
        Log.e("info", "------------" + aCache.getAsString("passId"));
        // The user id is read from ACache under the key "passId".
        requestParams.put("userId", aCache.getAsString("passId"));
        HttpUtil.post("http://api.service.example:8888", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable e) {
                onLoad();
            }

            @Override
            public void onSuccess(String content) {
                Log.e("info", "------------" + content);
                //检查返回码
                if (content.contains("0000")) {
                    stateGetDataBean = gson.fromJson(content, StateGetDataBean.class);
                    if (stateGetDataBean.getResponse().getResult() != null) {
                        // A fresh adapter per reply means the list shows only this page; earlier
                        // pages are dropped.
                        adapter = new MoreNoticeAdapter(MoreNoticeActivity.this);
                        result = stateGetDataBean.getResponse().getResult();
                        adapter.clear();
                        // Reinstalls the swipe menu on every successful load.
                        initMenuListView();
                        TLog.e("result.size:" + result.size());
                        TLog.e("result.size进来了:" + result.size());
                        adapter.addAll(result);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }else{
                        // A null result hides the list and shows the placeholder text instead.
                        listView.setVisibility(View.GONE);
                        textViewTongzhi.setVisibility(View.VISIBLE);
                    }
                }
                onLoad();
            }
        });
    }

    private void initMenuListView() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem delItem = new SwipeMenuItem(
                        MoreNoticeActivity.this);
                delItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // 80 dp is converted to pixels for the current screen density via dp2px.
                delItem.setWidth(dp2px(80));
                delItem.setIcon(R.drawable.icon_del);
                menu.addMenuItem(delItem);
            }
        };

        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(this);
    }

    /**
     * applyDimension scales by screen density and the cast truncates, so 80 dp at density 1.5
     * gives 120 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The creator adds only one menu item, so index 0 is delete.
        switch (index) {
            case 0:
                // The delete request and the local removal run independently, so the row
                // disappears before the server answers.
                noticeAction(position, "common.delNotice", 1);
                if (stateGetDataBean.getResponse().getResult() != null) {
                    // With more than one row only a change notification is sent; removing the last
                    // row instead re-fills the adapter from the now-empty list and sets it on the
                    // list view again.
                    if (result.size() > 1) {
                        result.remove(position);
                        adapter.notifyDataSetChanged();
                    } else {
                        result.remove(position);
                        adapter.clear();
                        adapter.addAll(result);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }
}
