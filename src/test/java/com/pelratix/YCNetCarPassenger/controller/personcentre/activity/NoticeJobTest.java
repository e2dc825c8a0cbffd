/*
 * Tests the notice list against the stub server: paging by ten with pull-to-refresh and a
 * load-more footer, tapping a notice to read it, and swipe-to-delete. open() logs a passenger in,
 * adds notices and waits until rows load asynchronously. rows() counts notices without the header
 * and footer. row() lays the list out at a fixed size so that child views exist before title(),
 * dot() or drag() use them. drag() produces a touch gesture in small steps.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.utils.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class NoticeJobTest {

    /** A logged-in passenger with the welcome notice and n more (newest last); the list started as the home screen's 消息 starts it. */
    private static MoreNoticeActivity open(String phone, int notices) {
        Backend.Passenger p = TestSupport.loggedIn(phone);
        ACache.get(RuntimeEnvironment.getApplication()).put("passId", p.passId); // the log-in keeps it there too
        for (int i = 1; i <= notices; i++) TestSupport.server().addNotice(phone, "通知" + i, "内容" + i);
        MoreNoticeActivity a = TestSupport.start(MoreNoticeActivity.class, new Intent());
        // Notices load asynchronously, so the screen is returned only once rows exist.
        assertTrue(TestSupport.await(() -> rows(a) > 0));
        return a;
    }

    private static ListView list(MoreNoticeActivity a) {
        return a.findViewById(R.id.more_notice_listView);
    }

    private static int rows(MoreNoticeActivity a) {
        ListView l = list(a);
        // For example, an adapter with one header, ten notices and one footer gives 10; with no
        // adapter yet, it gives 0.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** The row view of the notice at index i (after the header row), laid out. */
    private static ViewGroup row(MoreNoticeActivity a, int i) {
        ListView l = list(a);
        // A list that is never drawn has no children; a fixed 480 by 4000 pixel layout makes it
        // create views for the rows that fit.
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 4000);
        // The child index is the adapter position minus the first visible one: with one header and
        // no scrolling, notice 0 is child 1.
        return (ViewGroup) l.getChildAt(i + l.getHeaderViewsCount() - l.getFirstVisiblePosition());
    }

    private static String title(MoreNoticeActivity a, int i) {
        return ((TextView) row(a, i).findViewById(R.id.more_notice_item_title)).getText().toString();
    }

    private static boolean dot(MoreNoticeActivity a, int i) {
        return row(a, i).findViewById(R.id.image_show).getVisibility() == View.VISIBLE;
    }

    /**
     * A down event at (x, y), five moves in equal steps 10 ms apart, then an up event at 60 ms; dx
     * = -300 moves 60 pixels per step.
     */
    private static void drag(View v, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 5; k++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x + dx * k / 5, y + dy * k / 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static String noticeId(String phone, int i) {
        // Index 0 on the server is the notice in the top row, which the read and delete tests rely
        // on.
        return (String) TestSupport.server().byPhone(phone).notices.get(i).get("noticeId");
    }

    @Test
    public void pagesOfTenRefreshShowsTheNewestAndLoadMoreTheNext() {
        // Eleven notices plus the welcome notice make 12, so the first page holds the ten newest,
        // with "通知11" on top and unread.
        MoreNoticeActivity a = open("13812000009", 11);
        assertEquals(10, rows(a));
        assertEquals("通知11", title(a, 0));
        assertTrue(dot(a, 0));

        TestSupport.server().addNotice("13812000009", "通知12", "内容12");
        // Lays the list out so the drag lands on real rows.
        row(a, 0);
        // Dragging 600 pixels down from the top pulls to refresh, which reloads page 1 with the
        // new "通知12" on top.
        drag(list(a), 100, 50, 0, 600);
        assertTrue(TestSupport.await(() -> "通知12".equals(title(a, 0))));
        assertEquals("1", TestSupport.server().lastCall("common.noticeInfoList").get("pageNo"));
        assertEquals(10, rows(a));

        // The last child is the footer, and its first child loads the next page.
        ViewGroup footer = (ViewGroup) list(a).getChildAt(list(a).getChildCount() - 1);
        footer.getChildAt(0).performClick();
        // Thirteen notices leave three for page 2: 通知2, 通知1 and 欢迎使用. That page replaces the rows
        // shown, so the welcome notice ends up last.
        assertTrue(TestSupport.await(() -> "通知2".equals(title(a, 0))));
        assertEquals("2", TestSupport.server().lastCall("common.noticeInfoList").get("pageNo"));
        assertEquals("欢迎使用", title(a, rows(a) - 1));
    }

    @Test
    public void tappingANoticeReadsItAndShowsItsContent() {
        MoreNoticeActivity a = open("13812000010", 2);
        String first = noticeId("13812000010", 0);
        // Position 1 because the header occupies position 0.
        list(a).performItemClick(row(a, 0), 1, 0);
        Intent show = TestSupport.nextStarted(a);
        assertEquals("内容2", show.getStringExtra("content"));
        assertTrue(TestSupport.await(() -> !dot(a, 0)));
        assertEquals(first, TestSupport.server().lastCall("common.readNotice").get("noticeId"));
        assertTrue(dot(a, 1));

        // setup() runs create, start and resume with the intent the list launched.
        ActivityController<ShowContent> c = Robolectric.buildActivity(ShowContent.class, show).setup();
        assertEquals("内容2", ((TextView) c.get().findViewById(R.id.show_content)).getText().toString());
        // Finishing holds only if ShowContent finishes itself when paused or stopped.
        c.pause().stop();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void aRowSwipedOpenIsDeletedUntilNoneIsLeft() {
        MoreNoticeActivity a = open("13812000011", 1);
        // One added notice plus the welcome notice make two rows, so the top row is deleted twice.
        // left counts the rows that remain after each deletion.
        for (int left = 1; left >= 0; left--) {
            String id = noticeId("13812000011", 0);
            ViewGroup row = row(a, 0);
            // A 300-pixel left swipe through the row's middle reveals the menu, which is the row's
            // first child.
            drag(list(a), 400, row.getTop() + row.getHeight() / 2f, -300, 0);
            View menu = row.getChildAt(0);
            assertEquals(View.VISIBLE, menu.getVisibility());
            ((ViewGroup) menu).getChildAt(0).performClick();
            assertTrue(TestSupport.await(() -> TestSupport.server().lastCall("common.delNotice") != null
                    && id.equals(TestSupport.server().lastCall("common.delNotice").get("noticeId"))));
            // The lambda needs an effectively final copy of the loop variable.
            int n = left;
            assertTrue(TestSupport.await(() -> n == 0 ? a.findViewById(R.id.tv_tongzhi).getVisibility() == View.VISIBLE
                    : rows(a) == 1 && "欢迎使用".equals(title(a, 0))));
        }
        // With no notice left, the list is hidden and the empty-state text shows.
        assertEquals(View.GONE, list(a).getVisibility());
    }
}
