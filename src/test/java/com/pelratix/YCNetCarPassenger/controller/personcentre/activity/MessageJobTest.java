/*
 * Checks that MessageActivity, when started directly, shows a list with no adapter and closes on
 * its back view.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageJobTest {

    /** Nothing starts it; its list has no adapter, so no row can open MessageDetailActivity. */
    @Test
    public void messagesScreenHasNoRowsAndItsBackClosesIt() {
        MessageActivity a = TestSupport.start(MessageActivity.class, new Intent());
        assertNull(((ListView) a.findViewById(R.id.message_lv)).getAdapter());
        // Robolectric records finish() without destroying the activity, so finishing is what can
        // be checked.
        a.findViewById(R.id.message_back).performClick();
        assertTrue(a.isFinishing());
    }
}
