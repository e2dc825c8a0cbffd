/*
 * Shows a four-page swipeable introduction with a dot indicator that slides between fixed dots as
 * the pages scroll. The spacing between dots is measured once the layout is done. The scroll
 * callback uses that spacing to set the moving dot's left margin, and on the last page it swaps
 * the dot group for a button that opens CallcarMainActivity.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelratix.YCNetCarPassenger.R;

import java.util.ArrayList;
import java.util.List;

public class CallcarGuideActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager vp;
    private ImageView point;
    private ImageView btn;
    private List<Integer> picId;
    private LinearLayout pointGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callcar_main_guide);
        vp = (ViewPager) findViewById(R.id.callcar_main_guide_vp);
        picId = new ArrayList<Integer>();
        // Four images. The adapter's count follows this list's size, while onPageScrolled
        // hardcodes position 3 as the last page.
        picId.add(R.drawable.guide1);
        picId.add(R.drawable.guide2);
        picId.add(R.drawable.guide3);
        picId.add(R.drawable.guide4);
        point = (ImageView) findViewById(R.id.callcar_main_guide_point);
        btn = (ImageView) findViewById(R.id.callcar_main_guide_btn);
        btn.setOnClickListener(this);
        vp.setAdapter(new VpAdapter(this, picId));
        vp.setOnPageChangeListener(this);
        pointGroup = (LinearLayout) findViewById(R.id.callcar_main_guide_point_group);
        // The spacing is measured after layout because getLeft() returns 0 before the children are
        // positioned. It needs at least two children in pointGroup, and since the listener is
        // never removed it is recomputed on every layout pass.
        pointGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // 计算相邻两个指示点之间的间距
                width = pointGroup.getChildAt(1).getLeft() - pointGroup.getChildAt(0).getLeft();

            }
        });

    }

    // 相邻指示点之间的间距
    private int width;

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // position is the leftmost visible page, so the button appears only once page 3 is fully
        // in view. During a drag back from page 3, position is already 2.
        if (position == 3) {
            btn.setVisibility(View.VISIBLE);
            pointGroup.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.GONE);
            pointGroup.setVisibility(View.VISIBLE);
        }

        // The dot's offset is the page position plus the swipe fraction, times the dot spacing.
        // With a spacing of 30, position 1 and offset 0.5: 30*0.5 + 30*1 = 45 px. The cast
        // truncates fractions.
        int len = (int) (width * positionOffset + width * position);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) point.getLayoutParams();
        params.leftMargin = len;
        point.setLayoutParams(params);

    }

    @Override
    public void onPageSelected(int position) {
    }

    class VpAdapter extends PagerAdapter {

        private Context context;
        private List<Integer> list;

        public VpAdapter(Context context, List<Integer> list) {
            super();
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without a parent, added to the container by hand, and returned
            // as the page key, so isViewFromObject can compare by identity.
            View view = LayoutInflater.from(context).inflate(R.layout.callcar_main_guide_item, null);
            ImageView iv = (ImageView) view.findViewById(R.id.callcar_main_guide_item);
            iv.setImageResource(list.get(position));
            container.addView(view);
            return view;

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned for this page.
            container.removeView((View) object);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the button is registered here, so any click opens the main screen and closes the
        // guide.
        startActivity(new Intent(this, CallcarMainActivity.class));
        finish();
    }

}
