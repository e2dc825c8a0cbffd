/*
 * Shows the journey-end screen by inflating its layout, with no other logic or data.
 */
package com.pelratix.YCNetCarPassenger.controller.moneypackage.activity;

import android.app.Activity;
import android.os.Bundle;

import com.pelratix.YCNetCarPassenger.R;

public class JourneyEndActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moneypack_journey_end);
    }
}
