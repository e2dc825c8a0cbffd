/*
 * List view whose rows slide left to uncover a row of menu buttons on their right. setAdapter
 * wraps each row view from the caller's adapter in a Row, a FrameLayout with the menu behind the
 * content. onTouchEvent treats the first clear horizontal move as the start of a swipe, cancels
 * the list's own handling, and opens or closes the touched Row depending on the drag direction.
 * openRow tracks at most one open row. Touching another row closes it, and a menu button click
 * closes its row unless the listener returns true.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import me.maxwin.view.XListView;

/**
 * 可左滑显示菜单的 XListView
 */
public class MySwipementListView extends XListView {

    /**
     * Returning true keeps the menu open; returning false lets the row close after the click.
     */
    public interface OnMenuItemClickListener {
        /** position 为适配器中的位置 (不含头部) */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    /**
     * The smallest drag, in pixels, that the platform treats as a scroll; shorter moves never
     * start a swipe.
     */
    private final int touchSlop;
    private float downX, downY;
    /**
     * true from the move that starts a swipe until the next up or cancel event.
     */
    private boolean swiping;
    /**
     * touchRow is the Row under the last down event, or null; openRow is the Row whose menu is
     * showing now.
     */
    private Row touchRow, openRow;

    public MySwipementListView(Context context) {
        this(context, null);
    }

    public MySwipementListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        // 每一行外面包一层带菜单的 Row
        super.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public int getViewTypeCount() {
                return adapter.getViewTypeCount();
            }

            @Override
            public int getItemViewType(int position) {
                return adapter.getItemViewType(position);
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                // Observers are registered on the inner adapter, so its notifyDataSetChanged
                // reaches the list directly.
                adapter.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled Row is reused. Its old content is offered to the inner adapter as
                // convertView, and bind replaces it only if the adapter returns a different view.
                Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
                row.bind(position, adapter.getView(position, row.content, parent));
                return row;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // pointToPosition gives an absolute position, and subtracting the first visible
                // position gives the child index. Off any row the index is negative and getChildAt
                // returns null. Header and footer views are not Rows, so touchRow is null for
                // them.
                View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touchRow = child instanceof Row ? (Row) child : null;
                // A down event anywhere outside the open row closes that row.
                if (openRow != null && openRow != touchRow) {
                    openRow.close();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A swipe starts only once the horizontal drag passes touchSlop and is larger than
                // the vertical drag. With a slop of 8, dx 20 and dy 5 start a swipe, while dx 20
                // and dy 30 stay a scroll.
                if (!swiping && touchRow != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // 横向滑动：列表本身不再处理这次触摸
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // The CANCEL copy makes the list drop its press and scroll tracking for this
                    // gesture; the obtained copy is then recycled.
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // dx is measured from the down point, so dragging left of it opens the row and
                    // dragging back to its right closes it. The row snaps fully open or closed
                    // instead of following the finger.
                    if (dx < 0) {
                        touchRow.open();
                    } else {
                        touchRow.close();
                    }
                    // Consuming the move keeps it away from the list's scrolling.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The up or cancel that ends a swipe is consumed and swiping is reset, so the next
                // gesture starts fresh.
                if (swiping) {
                    swiping = false;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** 一行：菜单在右侧底下，内容在上面，打开时内容左移露出菜单 */
    private class Row extends FrameLayout {
        /**
         * Each Row gets its own SwipeMenu, filled once by menuCreator at construction; without a
         * creator the menu stays empty and no buttons appear.
         */
        final SwipeMenu menu = new SwipeMenu();
        final LinearLayout menuView;
        View content;
        /**
         * Updated on every bind, so clicks report the current item even after the Row is recycled.
         */
        int position;

        Row(Context context) {
            super(context);
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuView = new LinearLayout(context);
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                ImageView view = new ImageView(context);
                view.setImageResource(item.icon);
                view.setBackground(item.background);
                view.setScaleType(ImageView.ScaleType.CENTER);
                // index is copied into a final local so each button's listener reports its own
                // slot.
                final int index = i;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemClickListener == null
                                || !menuItemClickListener.onMenuItemClick(position, menu, index)) {
                            close();
                        }
                    }
                });
                // Each button takes its item's width and the row's full height.
                menuView.addView(view, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
            // INVISIBLE views receive no touches, so the buttons cannot be pressed while the row
            // is closed.
            menuView.setVisibility(INVISIBLE);
            // The menu is added before any content, so the content added in bind draws on top of
            // it; RIGHT gravity pins the menu to the right edge.
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        }

        void bind(int position, View view) {
            this.position = position;
            // The content is swapped only when the adapter returns a different view; a reused view
            // stays attached.
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // Every bind closes the row, so a recycled Row never shows its menu for a new item.
            close();
        }

        void open() {
            menuView.setVisibility(VISIBLE);
            // Shifts the content left by the menu's measured width; two 120-pixel buttons move it
            // by 240.
            content.setTranslationX(-menuView.getWidth());
            // Any other open row was already closed on the down event, so openRow now points to
            // this Row alone.
            openRow = this;
        }

        void close() {
            menuView.setVisibility(INVISIBLE);
            content.setTranslationX(0);
            // openRow is cleared only when it points to this Row, so closing some other row leaves
            // it intact.
            if (openRow == this) {
                openRow = null;
            }
        }
    }
}
