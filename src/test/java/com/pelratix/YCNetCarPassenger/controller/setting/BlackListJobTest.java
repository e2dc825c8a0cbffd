/*
 * Covers the blacklist settings screens: a blacklisted driver seeded on the stub server appears in
 * the list, the row opens a detail screen whose remove button clears him, the list then shows its
 * empty view, and a second removal from a stale detail screen fails. A second test shows that an
 * ended session leaves the list without an adapter and the screen open.
 */
package com.pelratix.YCNetCarPassenger.controller.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.setting.activity.SettingBlackListActivity;
import com.pelratix.YCNetCarPassenger.controller.setting.activity.SettingBlackListDetailsActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BlackListJobTest {

    @Test
    public void theListShowsADriverWhoseDetailRemovesHim() {
        Backend.Passenger p = TestSupport.loggedIn("13813000021");
        StubServer server = TestSupport.server();
        Backend.Driver dr = server.drivers.get(0);
        // The row is built in the shape the server returns for a blacklist entry, and the detail
        // screen reads its plate, reason and end address from it.
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("name", dr.name);
        entry.put("drvId", dr.driverId);
        entry.put("plateNum", dr.plateNum);
        entry.put("carColor", dr.color);
        entry.put("blackDesc", "绕路");
        entry.put("creatTime", "2024-05-01 08:00:00");
        entry.put("orderStartAddress", "合肥站");
        entry.put("orderEndAddress", "合肥南站");
        synchronized (server) {
            p.blacklist.add(entry);
        }

        // The screen is built through an ActivityController, unlike the others, so the test can
        // pause and resume it later.
        ActivityController<SettingBlackListActivity> c = Robolectric.buildActivity(SettingBlackListActivity.class, new Intent()).setup();
        SettingBlackListActivity list = c.get();
        ListView lv = list.findViewById(R.id.setting_blacklist);
        // The adapter is set only after the asynchronous list request completes, so the test waits
        // for it to hold exactly one row.
        assertTrue(TestSupport.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));
        // getView builds the row directly, with no layout pass needed.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals(dr.name, ((TextView) row.findViewById(R.id.setting_blacklist_name)).getText().toString());
        assertEquals(dr.plateNum, ((TextView) row.findViewById(R.id.setting_blacklist_carnum)).getText().toString());

        shadowOf(lv).performItemClick(0);
        // This detail intent is kept so a second, stale detail screen can be started from it
        // later.
        Intent detail = TestSupport.nextStarted(list);
        SettingBlackListDetailsActivity d = TestSupport.start(SettingBlackListDetailsActivity.class, detail);
        assertEquals(dr.plateNum, ((TextView) d.findViewById(R.id.setting_blacklistdetail_carnum)).getText().toString());
        assertEquals("绕路", ((TextView) d.findViewById(R.id.setting_blacklistdetail_reason)).getText().toString());
        assertEquals("合肥南站", ((TextView) d.findViewById(R.id.setting_blacklistdetail_termini)).getText().toString());
        d.findViewById(R.id.setting_blacklistdetail_remove).performClick();
        assertTrue(TestSupport.await(d::isFinishing));
        assertEquals("解除成功", ShadowToast.getTextOfLatestToast());
        // SettingSupport.sent gives the last request of that name for the passenger; the removal
        // sends the driver id.
        assertEquals(dr.driverId, SettingSupport.sent("passager.relieveBlack", p).get("driverId"));

        // Pausing and resuming makes the list screen request its data again, and the list is now
        // empty.
        c.pause().resume();
        TestSupport.await(() -> list.findViewById(R.id.empty_tv).getVisibility() == View.VISIBLE);
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_tv).getVisibility());
        // A positive height shows that the empty view was actually laid out, not just marked
        // visible.
        assertTrue(list.findViewById(R.id.empty_tv).getHeight() > 0);

        // The driver is already removed, so the server refuses; the screen shows the failure toast
        // and stays open.
        SettingBlackListDetailsActivity stale = TestSupport.start(SettingBlackListDetailsActivity.class, detail);
        stale.findViewById(R.id.setting_blacklistdetail_remove).performClick();
        assertTrue(TestSupport.await(() -> "解除失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(stale.isFinishing());
    }

    @Test
    public void anEndedSessionLeavesTheListEmptyAndTheScreenOpen() {
        Backend.Passenger p = TestSupport.loggedIn("13813000022");
        TestSupport.server().login("13813000022"); // a log-in on another phone ends the stored session
        SettingBlackListActivity list = TestSupport.start(SettingBlackListActivity.class, new Intent());
        // Waits until the list request reaches the server, then idles 1 s so the refusal is
        // handled before the checks.
        assertTrue(TestSupport.await(() -> SettingSupport.sent("passager.selectblacklist", p) != null));
        TestSupport.idle(1000);
        assertEquals(null, ((ListView) list.findViewById(R.id.setting_blacklist)).getAdapter());
        assertFalse(list.isFinishing());
    }
}
