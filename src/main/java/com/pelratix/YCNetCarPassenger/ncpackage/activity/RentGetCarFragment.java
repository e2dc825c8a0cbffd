/*
 * Shows the rental cars of one car category that are free for the requested rental period, and
 * passes the tapped car on to the hosting rental activity. When the view is built, it reads the
 * category id, rent times and company id from the fragment arguments. It then attaches an adapter
 * over the fragment's list and posts one request for the first page of up to 10 cars. The success
 * callback appends the parsed cars into that same list and notifies the adapter, which renders
 * rows from it. An empty result, a JSON error or a network failure reveals the empty-state text
 * instead.
 */
package com.pelratix.YCNetCarPassenger.ncpackage.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.hybean.RentCarType;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.DBHttpUtils;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.DBRequestCallBack;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentGetCarFragment extends Fragment {
    /**
     * Shared with ChoiseAdapter by reference, so cars added here in the request callback appear
     * once the adapter is notified; it starts empty and is only ever appended to.
     */
    private ArrayList<RentCarType> list = new ArrayList<>();
    private TextView empty_tv;
    private ChoiseAdapter adapter;
    private String carTypeId;
    /**
     * The fragment arguments, kept so queryAllCar can read the rent times and company id after
     * onCreateView has returned.
     */
    private Bundle bundle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rent_getcar, container, false);
        empty_tv = (TextView) rootView.findViewById(R.id.empty_tv);
        // getArguments() must be non-null here; its "carType" key supplies the category id sent as
        // the request's "id" parameter.
        carTypeId = getArguments().getString("carType");
        bundle = getArguments();
        XListView listview = (XListView) rootView.findViewById(R.id.listview);
        adapter = new ChoiseAdapter(getActivity(), list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("跳转", "0");
                // Hands the tapped car to the rental activity's confirm step through the
                // activity's static instance.
                RentGetCarActivity.getInstance().toRentCarConfirm(list.get((int)id));
                Log.e("跳转", "1   "+position);
                Log.e("跳转", "2     "+id);
            }
        });
        // Paging and pull-to-refresh are both off, so the list shows just the one page fetched
        // below.
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(false);
        // Runs after the adapter is attached, so the callback's notifyDataSetChanged has a list
        // view to refresh.
        queryAllCar();
        return rootView;
    }

    /**
     * Posts the category, takeWay fixed to "1", the rent window and the company id, asking for
     * page 1 with 10 items; the caller must put "rentBeginTime", "rentEndTime" and "cmpanyId" in
     * the arguments.
     */
    private void queryAllCar() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", carTypeId);
        params.addBodyParameter("method", "rent.getRentCarInfoByCategoryId");
        params.addBodyParameter("takeWay", "1");
        params.addBodyParameter("rentBeginTime", bundle.getString("rentBeginTime"));
        params.addBodyParameter("rentEndTime", bundle.getString("rentEndTime"));
        params.addBodyParameter("pageNo", "1");
        params.addBodyParameter("pageSize", "10");
        params.addBodyParameter("cmpyId", bundle.getString("cmpanyId"));
        Log.e("startTime", "= " + bundle.getString("rentBeginTime"));
        Log.e("startTime1", "= " + bundle.getString("rentEndTime"));
        DBHttpUtils.postRequest("http://api.carservice.example:8080", params, new DBRequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                Log.e("查询车辆信息sucess", "= " + result.result);
                try {
                    JSONObject jsonObject = new JSONObject(result.result);
                    Gson gson = new Gson();
                    // Expects a body shaped like {"response":{"result":[...]}}; a missing key or a
                    // non-array value throws JSONException and lands in the catch below.
                    JSONArray jsonArray = jsonObject.getJSONObject("response").getJSONArray("result");
                    //得到车辆列表list集合
                    list.addAll(gson.fromJson(jsonArray.toString(), new TypeToken<List<RentCarType>>() {}.getType()));
                    Log.e("查询车辆信息sucess", ""+list.size());
                    adapter.notifyDataSetChanged();
                    // A successful reply with an empty result array leaves the list empty, so the
                    // empty text shows with its default wording.
                    if (list.size() == 0) {
                        empty_tv.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    //解析出错
                    empty_tv.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                //访问服务器出错
                empty_tv.setVisibility(View.VISIBLE);
                // Unlike the parse-error path, a network failure also replaces the empty text with
                // a server-error message.
                empty_tv.setText("访问服务器出错!");
                Log.e("查询车辆信息fail", "= " + msg);
            }

        });
    }

    /**
     * Reads rows straight from the list it was given, which is the fragment's own list, so the
     * count follows every append there.
     */
    class ChoiseAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<RentCarType> list;

        public ChoiseAdapter(Context context, ArrayList<RentCarType> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // the click listener uses the id as index into the list
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds each row from scratch, filling in brand, a spec line and the price, and loads
            // imgPath through the shared ImageLoader.
            View rootView = View.inflate(context, R.layout.rent_car_listview_item, null);
            TextView item1_tv = (TextView) rootView.findViewById(R.id.item1_tv);
            TextView item2_tv = (TextView) rootView.findViewById(R.id.item2_tv);
            TextView item3_tv = (TextView) rootView.findViewById(R.id.item3_tv);
            ImageView imgView = (ImageView) rootView.findViewById(R.id.imgView);
            item1_tv.setText(list.get(position).brand);
            // For example, model A4, volume 2.0, type 自动 and 5 seats give "A4 2.0自动 乘坐5人"; there
            // is no space between the volume and the gearbox type.
            item2_tv.setText(list.get(position).model + " " + list.get(position).engineOutVol + list.get(position).speedChangingTypeStr + " 乘坐" + list.get(position).seats + "人");
            // Appending an empty string turns the price into text, so setText never treats it as a
            // resource id.
            item3_tv.setText(list.get(position).price + "");
            ImageLoader.getInstance().displayImage(list.get(position).imgPath, imgView);
            return rootView;
        }
    }
}
