// Stand-in for XListView: a ListView with a pull-to-refresh header row and a load-more footer row.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private TextView header, footer;
    private IXListViewListener listener;
    private boolean pullRefresh = true, pullLoad, refreshing, loading;
    private float lastY = -1;
    private float pulled; // > 0: header pulled down at the top, < 0: list pulled up at the end
    private int trigger;  // pull distance that starts a refresh or a load
    private String time = "";

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        trigger = (int) (60 * getResources().getDisplayMetrics().density);
        header = row(context);
        footer = row(context);
        footer.setText("查看更多");
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // header is row 0; neither row is an item the app's click listener sees
        addHeaderView((View) header.getParent(), null, false);
        addFooterView((View) footer.getParent(), null, false);
    }

    // a row whose text is hidden while its height is 0
    private TextView row(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return text;
    }

    /**
     * Heights change at once; the XListView library eases the header and footer back with a
     * Scroller.
     */
    private void setHeight(TextView row, int height) {
        ViewGroup.LayoutParams lp = row.getLayoutParams();
        lp.height = height;
        row.setLayoutParams(lp);
    }

    private void setHeaderText(String state) {
        header.setText(time.length() == 0 ? state : state + "\n" + time);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Only stops the pull; the header row keeps its height, while the library also hides the
     * header content when pull-to-refresh is disabled.
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        setHeight(footer, enable ? ViewGroup.LayoutParams.WRAP_CONTENT : 0);
    }

    /**
     * The time shows only with the next header text; the library writes it to the header's time
     * view straight away.
     */
    public void setRefreshTime(String time) {
        this.time = time;
    }

    public void stopRefresh() {
        refreshing = false;
        setHeight(header, 0);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText("查看更多");
    }

    private void startRefresh() {
        refreshing = true;
        setHeight(header, ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeaderText("正在刷新...");
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (loading) {
            return;
        }
        loading = true;
        footer.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getRawY() - lastY) / 1.8f;
                lastY = ev.getRawY();
                if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (pulled > 0 || dy > 0)) {
                    pulled = Math.max(0, pulled + dy);
                    setHeight(header, (int) pulled);
                    setHeaderText(pulled > trigger ? "松开刷新数据" : "下拉刷新");
                } else if (pullLoad && !loading && getLastVisiblePosition() == getCount() - 1 && (pulled < 0 || dy < 0)) {
                    // The footer keeps its height here; the library grows the footer's bottom
                    // margin as the list is pulled up.
                    pulled = Math.min(0, pulled + dy);
                    footer.setText(-pulled > trigger ? "松开载入更多" : "查看更多");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (pulled > trigger) {
                    startRefresh();
                } else if (pulled > 0) {
                    setHeight(header, 0);
                } else if (pulled < -trigger) {
                    startLoadMore();
                } else if (pulled < 0) {
                    footer.setText("查看更多");
                }
                pulled = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
