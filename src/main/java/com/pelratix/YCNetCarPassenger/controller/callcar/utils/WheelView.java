/*
 * A vertical scroller showing three rows at a time. setItems builds one row per item plus a blank
 * row above and below, so the first and the last item can both sit in the middle. When a touch
 * ends, a repeating check waits until the scroll position stops changing, then snaps to the
 * nearest row and reports it to the listener. select keeps selectedIndex, the scroll offset and
 * the row colours in step.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：显示三行，中间一行为选中项，松手后停在最近的一项
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        /** selectedIndex 为 items 中的下标 (从0开始) */
        void onSelected(boolean isUserScroll, int selectedIndex, String item);
    }

    private static final int OFFSET = 1; // 选中项上下各显示的行数
    private final LinearLayout container;
    private final int itemHeight;
    private List<String> items = new ArrayList<>();
    private int selectedIndex;
    private int lastScrollY = -1;
    private OnWheelViewListener listener;

    /**
     * Polls every 50 ms: while scrollY differs from the previous sample it reschedules itself, and
     * once two samples match the scroll has stopped.
     */
    private final Runnable checkStop = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() != lastScrollY) { // 还在滚动
                lastScrollY = getScrollY();
                postDelayed(this, 50);
                return;
            }
            // Rounds to the nearest row and clamps to the item range; with itemHeight 120 and
            // scrollY 170, (170 + 60) / 120 = 1, so item 1 is chosen. With no items, size - 1 is
            // -1 and max gives 0.
            select(Math.max(0, Math.min(items.size() - 1,
                    (getScrollY() + itemHeight / 2) / itemHeight)));
            // Skipped when the list is empty, since items.get would throw.
            if (listener != null && !items.isEmpty()) {
                listener.onSelected(true, selectedIndex, items.get(selectedIndex));
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Row height is 40 dp converted to pixels, for example 120 px at density 3.0.
        itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        setVerticalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    public void setItems(List<String> list) {
        // Copies the list, so later changes to the caller's list cannot shift the rows.
        items = new ArrayList<>(list);
        container.removeAllViews();
        // Runs from -OFFSET to size + OFFSET - 1, adding one blank padding row at each end; 3
        // items give 5 rows.
        for (int i = -OFFSET; i < items.size() + OFFSET; i++) {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(18);
            tv.setText(i >= 0 && i < items.size() ? items.get(i) : "");
            container.addView(tv, LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
        }
        // Resets the selection to the first item without notifying the listener.
        select(0);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    /**
     * Throws when no items are set, because selectedIndex is 0 and the list is empty.
     */
    public String getSelectedItem() {
        return items.get(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private void select(int index) {
        selectedIndex = index;
        // Row index + OFFSET lands in the middle at offset index * itemHeight, because the padding
        // row above takes exactly one row height.
        scrollTo(0, index * itemHeight);
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(
                    i == index + OFFSET ? Color.BLACK : Color.GRAY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to exactly three rows (OFFSET * 2 + 1), whatever the parent asks.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (OFFSET * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Reapplies the selected offset after layout, because a scrollTo made while the content
        // has no height yet can be clamped to 0.
        scrollTo(0, selectedIndex * itemHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Acts only on release or cancel: it records the position and restarts the stop check,
        // removing any pending one so that a single poll chain runs.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP
                || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            lastScrollY = getScrollY();
            removeCallbacks(checkStop);
            postDelayed(checkStop, 50);
        }
        return super.onTouchEvent(ev);
    }
}
