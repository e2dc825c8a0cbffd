/*
 * Displays the message detail layout; it reads no intent extras, so each opening shows the same
 * layout.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.activity;

import android.app.Activity;
import android.os.Bundle;

import com.pelratix.YCNetCarPassenger.R;

public class MessageDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_message_detail);
    }
}
