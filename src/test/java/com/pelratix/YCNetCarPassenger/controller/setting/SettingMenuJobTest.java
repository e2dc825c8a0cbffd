/*
 * Checks the settings menu and the about screens. Each of the five menu rows starts its own
 * screen, and the update row shows a download dialog when the server reports a newer version. The
 * about screen shows the version and leads to contact us, whose call button opens the dialler.
 */
package com.pelratix.YCNetCarPassenger.controller.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.setting.activity.SettingAboutUsActivity;
import com.pelratix.YCNetCarPassenger.controller.setting.activity.SettingActivity;
import com.pelratix.YCNetCarPassenger.controller.setting.activity.SettingAddressActivity;
import com.pelratix.YCNetCarPassenger.controller.setting.activity.SettingBlackListActivity;
import com.pelratix.YCNetCarPassenger.controller.setting.activity.SettingContactActivity;
import com.pelratix.YCNetCarPassenger.controller.setting.activity.SettingContactUsActivity;
import com.pelratix.YCNetCarPassenger.controller.setting.activity.SettingSafeSwitchActivity;
import com.pelratix.YCNetCarPassenger.utils.DownLoadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingMenuJobTest {

    @Test
    public void eachEntryOpensItsScreen() {
        TestSupport.loggedIn("13813000001");
        SettingActivity s = TestSupport.start(SettingActivity.class, new Intent());
        // Rows and screens pair by index, so both arrays must keep the same order and length.
        int[] items = {R.id.setting_item1, R.id.setting_item2, R.id.setting_item3, R.id.setting_item4, R.id.setting_item5};
        Class<?>[] screens = {SettingContactActivity.class, SettingSafeSwitchActivity.class, SettingAddressActivity.class,
                SettingBlackListActivity.class, SettingAboutUsActivity.class};
        for (int i = 0; i < items.length; i++) {
            s.findViewById(items[i]).performClick();
            // Each click is checked right after it, so the intent read is the one that row
            // started.
            assertEquals(screens[i].getName(), TestSupport.nextStarted(s).getComponent().getClassName());
        }
    }

    @Test
    public void theUpdateCheckOffersANewerVersion() {
        // Version 99 is above the 1.0 the about screen shows, so the check offers an update.
        TestSupport.server().setNewestVersion(99, "9.9");
        try {
            SettingActivity s = TestSupport.start(SettingActivity.class, new Intent());
            s.findViewById(R.id.setting_item6).performClick();
            // The dialog appears after the server answers, so the test waits for it before
            // checking that it shows.
            assertTrue(TestSupport.await(() -> DownLoadUtils.getDialog() != null));
            assertTrue(DownLoadUtils.getDialog().isShowing());
        } finally {
            // Runs even when an assertion fails: dismisses the dialog and restores version 1 / 1.0
            // so the newer version does not reach later tests on the same server.
            if (DownLoadUtils.getDialog() != null) DownLoadUtils.getDialog().dismiss();
            TestSupport.idle(300);
            TestSupport.server().setNewestVersion(1, "1.0");
        }
    }

    @Test
    public void aboutShowsTheVersionAndLeadsToContactUs() {
        SettingAboutUsActivity about = TestSupport.start(SettingAboutUsActivity.class, new Intent());
        assertEquals("版本号:1.0", ((TextView) about.findViewById(R.id.tv_aboutUs_version)).getText().toString());
        about.findViewById(R.id.about_us_item1).performClick();
        Intent contactUs = TestSupport.nextStarted(about);
        assertEquals(SettingContactUsActivity.class.getName(), contactUs.getComponent().getClassName());
        // Opening contact us leaves the about screen open behind it.
        assertFalse(about.isFinishing());

        SettingContactUsActivity us = TestSupport.start(SettingContactUsActivity.class, contactUs);
        us.findViewById(R.id.contact_us_call_bn).performClick();
        Intent dial = TestSupport.nextStarted(us);
        // ACTION_DIAL only puts the number into the dialler; nothing is called.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }
}
