/*
 * Shows the coupon screen as a ListView whose adapter always reports 20 rows, each an inflated
 * coupon item layout with no data bound to it.
 */
package com.pelratix.YCNetCarPassenger.controller.moneypackage.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseTitleActivity;

public class MyCouponActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moneypack_mycoupon);
        initHead("我的优惠券", false, "");
        initViews();
        initEvents();
    }

    @Override
    public void initViews() {
        // The adapter is set once here; initEvents registers nothing for this list.
        ListView myCoupon = (ListView) findViewById(R.id.mycoupon_lv);
        myCoupon.setAdapter(new MyAdapter());
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void confirmClick(View view) {

    }

    public class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A fixed count, so the list always shows 20 rows.
            return 20;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is returned as it is. Since nothing is bound to any row, every row
            // looks the same.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.view_mycoupon_item, null);

            }
            return convertView;
        }
    }
}
