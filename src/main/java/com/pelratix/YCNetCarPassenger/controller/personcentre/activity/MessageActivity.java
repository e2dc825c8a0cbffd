/*
 * Shows a message list and opens MessageDetailActivity for any tapped row; the back image closes
 * the screen.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelratix.YCNetCarPassenger.R;

public class MessageActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView messageLv;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_message);
        initViews();
    }

    private void initViews() {
        messageLv = (ListView) findViewById(R.id.message_lv);
        messageLv.setOnItemClickListener(this);
        back = (ImageView) findViewById(R.id.message_back);
        back.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No extras are added, so the detail screen gets no hint of which row was tapped.
        startActivity(new Intent(MessageActivity.this,MessageDetailActivity.class));
    }

    @Override
    public void onClick(View v) {
       // The back image is the only view registered for clicks here, so any click finishes the
       // activity.
       finish();
    }
}
