/*
 * An adapter-backed row that lays out all its items side by side and scrolls them by shifting
 * their positions. setAdapter and data changes set dataChanged and request a layout; onLayout then
 * rebuilds every child from the adapter and measures it, and positionChildren places the children
 * from the scroll offset. A GestureDetector fed from dispatchTouchEvent changes the offset on a
 * drag and turns taps into item clicks. Every item is created at once, and none are recycled.
 */
package com.pelratix.YCNetCarPassenger.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列、可左右滑动的列表
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private int offset; // 向左滑过的距离
    /**
     * Tells onLayout to recreate the children instead of only moving them. It is set by setAdapter
     * and by the observer.
     */
    private boolean dataChanged;
    private final GestureDetector gesture;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is needed for the detector to keep reporting scrolls and
                // taps for this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx is the distance since the previous scroll event and is positive when the
                // finger moves left. Dragging left therefore grows the offset and reveals items
                // further right.
                offset += (int) dx;
                positionChildren();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Children are kept in adapter order, so child index i is also adapter
                    // position i.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // A null adapter throws here, after the old adapter has already been unregistered.
        adapter.registerDataSetObserver(observer);
        offset = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged || changed) {
            dataChanged = false;
            removeAllViewsInLayout();
            // AT_MOST lets a child be shorter than the view but never taller. The UNSPECIFIED
            // width lets each item take its natural width.
            int heightSpec = MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.AT_MOST);
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // addViewInLayout adds the child without requesting another layout, which avoids a
                // layout loop from inside onLayout.
                addViewInLayout(child, -1, params, true);
                child.measure(MeasureSpec.UNSPECIFIED, heightSpec);
            }
        }
        positionChildren();
    }

    /** 按滑动距离摆放子项 */
    private void positionChildren() {
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        // Clamps offset to the range 0 to total minus width. For example, items 300 wide in total
        // inside a 200-wide view allow offsets 0 to 100. When the items are narrower than the
        // view, the upper bound is negative and the offset becomes 0.
        offset = Math.max(0, Math.min(offset, total - getWidth()));
        int x = -offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child is laid out, including those off screen; only the part inside the view
            // is visible.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector is called before the OR, so it sees every event, even ones a child has
        // consumed.
        return gesture.onTouchEvent(ev) || handled;
    }
}
