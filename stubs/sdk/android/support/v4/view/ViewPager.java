// Stand-in for support-v4 ViewPager: shows one page of its PagerAdapter at a time, moves on setCurrentItem and a horizontal drag.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter adapter;
    private OnPageChangeListener listener;
    private final SparseArray<Object> items = new SparseArray<Object>(); // page position -> page object
    private int current;
    private int dragX; // how far the shown page is dragged, in pixels
    private float downX;
    private boolean dragging;
    private boolean firstLayout = true;
    private final int touchSlop;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            for (int i = 0; i < items.size(); i++) {
                this.adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
            }
            items.clear();
            removeAllViews();
            this.adapter.pager = null;
        }
        this.adapter = adapter;
        current = 0;
        if (adapter != null) {
            adapter.pager = this;
            populate();
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * smoothScroll is ignored and the page jumps at once, where the support ViewPager animates the
     * scroll.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != current;
        current = item;
        dragX = 0;
        requestLayout();
        if (listener != null) {
            if (changed) {
                listener.onPageSelected(item);
            }
            listener.onPageScrolled(item, 0, 0);
        }
    }

    /** Brings the pages in line with the adapter's count. */
    void populate() {
        // Only the count is compared; the support pager also asks getItemPosition whether each
        // page moved or went.
        int n = adapter.getCount();
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.keyAt(i) >= n) {
                adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
                items.removeAt(i);
            }
        }
        // Every page is instantiated, where the support ViewPager keeps only its offscreen limit,
        // one by default, on each side.
        for (int p = 0; p < n; p++) {
            if (items.get(p) == null) {
                items.put(p, adapter.instantiateItem(this, p));
            }
        }
        current = Math.max(0, Math.min(current, n - 1));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int p = pageOf(child);
            int x = p < 0 ? -w : (p - current) * w + dragX;
            child.layout(x, 0, x + w, b - t);
        }
        if (firstLayout && adapter != null) {
            firstLayout = false;
            if (listener != null) {
                listener.onPageScrolled(current, 0, 0);
            }
        }
    }

    private int pageOf(View child) {
        for (int i = 0; i < items.size(); i++) {
            if (adapter.isViewFromObject(child, items.valueAt(i))) {
                return items.keyAt(i);
            }
        }
        return -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int w = getWidth();
        if (adapter == null || adapter.getCount() == 0 || w == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && listener != null) {
                    listener.onPageScrollStateChanged(1); // dragging
                }
                dragging = true;
                dragX = Math.max(-w, Math.min(w, (int) (ev.getX() - downX)));
                if (current == 0 && dragX > 0 || current == adapter.getCount() - 1 && dragX < 0) {
                    dragX = 0;
                }
                requestLayout();
                if (listener != null) {
                    if (dragX <= 0) {
                        listener.onPageScrolled(current, -dragX / (float) w, -dragX);
                    } else {
                        listener.onPageScrolled(current - 1, 1 - dragX / (float) w, w - dragX);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A drag past a third of the width turns the page; fling speed, which the
                    // support pager also weighs, plays no part.
                    setCurrentItem(dragX < -w / 3 ? current + 1 : dragX > w / 3 ? current - 1 : current, true);
                    if (listener != null) {
                        // Goes from dragging straight to idle, skipping the settling state 2 the
                        // support pager reports.
                        listener.onPageScrollStateChanged(0); // idle
                    }
                }
                break;
        }
        return true;
    }
}
