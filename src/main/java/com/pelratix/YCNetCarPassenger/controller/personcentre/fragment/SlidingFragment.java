/*
 * Builds the side menu: a list of five icon-and-title rows, a photo that opens the personal
 * message screen, and a phone number read from the "config" preferences and shown through
 * StringUtils.missNumber. The fragment registers on the shared event bus when its view is created
 * and unregisters in onDestroy. While it is registered, a String posted on the bus reaches
 * setNumber and replaces the shown number if it passes the phone check. Rows at positions 0, 1 and
 * 3 open screens, and positions 2 and 4 do nothing.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.controller.journey.activity.MyJourneyActivity;
import com.pelratix.YCNetCarPassenger.controller.moneypackage.activity.MoneyPackageActivity;
import com.pelratix.YCNetCarPassenger.controller.personcentre.activity.BusFactory;
import com.pelratix.YCNetCarPassenger.controller.personcentre.activity.PersionMessageActivity;
import com.pelratix.YCNetCarPassenger.controller.personcentre.utils.StringUtils;
import com.pelratix.YCNetCarPassenger.controller.share.activity.RecommendActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 滑动菜单栏
 */
public class SlidingFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * title and imag are parallel arrays paired by index in getData, so both need the same length
     * and order, and that order also fixes the positions used in onItemClick.
     */
    private String[] title = {"行程", "钱包", "帮助", "推荐", "设置"};
    private int[] imag = {R.drawable.balance_icon_xingcheng,
            R.drawable.balance_icon_qianbao, R.drawable.balance_icon_help,
            R.drawable.balance_icon_tuijian, R.drawable.balance_icon_set};
    /**
     * Row maps for the SimpleAdapter, each holding an "img" drawable id and a "title" string.
     */
    private List<Map<String, Object>> data;
    private ListView personCenterLv;
    public ImageView photoIv;
    private TextView numberTv;
    private SharedPreferences sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sliding_menu, null);

        // The registration is matched by the unregister in onDestroy.
        BusFactory.getInstance().register(this);
        // Built before initEvents, because that method hands this list to the adapter.
        data = getData();
        initViews(view);
        initEvents();
        // Runs after initViews, since it writes into numberTv.
        showNumber();
        return view;

    }

    /**
     * 加载手机号码
     */
    private void showNumber() {
        // Reads the same "config" file and "phoneNumber" key that the login flow writes; the value
        // is an empty string when no login has been stored.
        sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        String numberStr = sp.getString("phoneNumber", "");
        StringUtils.missNumber(numberTv, numberStr);
    }

    private void initViews(View view) {

        personCenterLv = (ListView) view.findViewById(R.id.person_center_lv);
        photoIv = (ImageView) view.findViewById(R.id.persion_photo_iv);
        numberTv = (TextView) view.findViewById(R.id.sliding_number_tv);
    }

    public void initEvents() {
        // Opens the personal message screen from the photo's own context.
        photoIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(),
                        PersionMessageActivity.class));
            }
        });

        // The keys "img" and "title" map in order onto iv_icon and tv_title, and must match the
        // keys put in getData.
        personCenterLv.setAdapter(new SimpleAdapter(getActivity(), data,
                R.layout.view_person_list_item, new String[]{"img", "title"},
                new int[]{R.id.iv_icon, R.id.tv_title}));
        // 设置间距
        personCenterLv.setDividerHeight(0);
        personCenterLv.setOnItemClickListener(this);
    }

    // 获得数据
    private List<Map<String, Object>> getData() {
        // One map per title, e.g. index 1 gives img = balance_icon_qianbao and title "钱包".
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < title.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("img", imag[i]);
            map.put("title", title[i]);
            list.add(map);
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions follow the title array: 0 is journey, 1 is wallet and 3 is recommend, while
        // help (2) and settings (4) fall to default and open nothing.
        switch (position) {
            // 行程
            case 0:
                startActivity(new Intent(view.getContext(),
                        MyJourneyActivity.class));
                break;
            // 钱包
            case 1:
                startActivity(new Intent(view.getContext(),
                        MoneyPackageActivity.class));
                break;
            // 推荐
            case 3:
                startActivity(new Intent(view.getContext(),
                        RecommendActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * otto 传值
     */
    @Subscribe
    public void setNumber(String phoneNumber) {
        // Only a value that passes isPhoneNumberValid is shown; anything else is ignored and the
        // current number stays.
        if (StringUtils.isPhoneNumberValid(phoneNumber)) {
            StringUtils.missNumber(numberTv, phoneNumber);
        }

    }

    @Override
    public void onDestroy() {
        // Stops bus delivery to this fragment before the superclass tears it down.
        BusFactory.getInstance().unregister(this);
        super.onDestroy();
    }

}
