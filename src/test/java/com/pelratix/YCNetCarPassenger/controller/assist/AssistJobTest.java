/*
 * Drives the help screen end to end under Robolectric. It checks the question list, follows the
 * service button into the contact page and that page's call button, then tries the help screen's
 * own hotline and back buttons. Each click that should start a screen is checked through the
 * Intent that TestSupport.nextStarted returns. The contact page is then started from that same
 * Intent, so it receives exactly what the help screen sent.
 */
package com.pelratix.YCNetCarPassenger.controller.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.assist.activity.AssistActivity;
import com.pelratix.YCNetCarPassenger.controller.setting.activity.SettingContactUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssistJobTest {

    @Test
    public void helpListsTheQuestionsOpensServiceAndDialsTheHotline() {
        // the main screen's side menu (帮助) starts it with no extras
        AssistActivity a = TestSupport.start(AssistActivity.class, new Intent());
        ListView questions = (ListView) a.findViewById(R.id.assist_question_list);
        // Five questions are expected, and adapter item 0 is compared as a plain string, so the
        // list's items are strings rather than row objects.
        assertEquals(5, questions.getAdapter().getCount());
        assertEquals("当第一笔订单遇到问题", questions.getAdapter().getItem(0));

        a.findViewById(R.id.service_bn).performClick();
        Intent service = TestSupport.nextStarted(a);
        assertEquals(SettingContactUsActivity.class.getName(), service.getComponent().getClassName());
        SettingContactUsActivity s = TestSupport.start(SettingContactUsActivity.class, service);
        TextView call = (TextView) s.findViewById(R.id.contact_us_call_bn);
        assertEquals("客服电话: 4000000000", call.getText().toString());
        // The contact page builds an ACTION_DIAL Intent with a tel: URI, which opens the dialler
        // with the number filled in rather than placing the call.
        call.performClick();
        Intent dial = TestSupport.nextStarted(s);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // The help screen's own hotline button must build the same dial Intent as the contact
        // page.
        a.findViewById(R.id.assist_sevice).performClick();
        dial = TestSupport.nextStarted(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        a.findViewById(R.id.assist_main_back).performClick();
        // isFinishing turns true once finish() has run, so the back button closes the screen
        // instead of starting another.
        assertTrue(a.isFinishing());
    }
}
