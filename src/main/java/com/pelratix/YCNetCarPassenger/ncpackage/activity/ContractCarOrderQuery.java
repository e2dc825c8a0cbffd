/*
 * Lists the passenger's charter orders in an XListView and opens an order's detail screen on tap.
 * onCreate sets up the adapter and the click handler, then calls initDate. initDate posts
 * "charter.getPassCharterOrderInfo" with the passId saved in the "config" preferences, page
 * pageNo, and a page size of 10. Each object in response.result is parsed by Gson into a BaoChe
 * and appended to baoCheList, which the adapter reads directly, and then the adapter is notified.
 */
package com.pelratix.YCNetCarPassenger.ncpackage.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.DBHttpUtils;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.DBRequestCallBack;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractCarOrderQuery extends BaseActivity {
	private XListView xListView;
	private CuntomAdapter adapter;
	/**
	 * Sent as the page number. Nothing in this class changes it, so only the first page of up to
	 * 10 orders is loaded.
	 */
	int pageNo = 1;
	List<BaoChe> baoCheList = new ArrayList<BaoChe>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contractcar_orderquery);
		((TextView) findViewById(R.id.title_tv)).setText("包车订单");
		 ImageButton back_bn = (ImageButton) findViewById(R.id.back_bn);
		back_bn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ContractCarOrderQuery.this.finish();
			}
		});

		xListView = (XListView) findViewById(R.id.xListView);

		adapter = new CuntomAdapter(this);
		xListView.setAdapter(adapter);
		xListView.setPullRefreshEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count the header row, so tapping the first order gives position 1,
				// which maps to baoCheList index 0.
				Intent intent = new Intent(ContractCarOrderQuery.this, ContractCarhistoryOrderDetailActivity.class);
				// XListView 头部占一行
				intent.putExtra("orderId", baoCheList.get(position-1).orderId);
				startActivity(intent);

			}
		});


		initDate();

	}

	private void initDate() {

		RequestParams params = new RequestParams();
		params.addBodyParameter("method", "charter.getPassCharterOrderInfo");
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		// If no passId is stored, an empty string is sent.
		String passId = sp.getString("passId", "");
		params.addBodyParameter("passId", passId);
		params.addBodyParameter("pageNo", pageNo + "");
		params.addBodyParameter("pageSize", "10");
		DBHttpUtils.postRequest("http://api.orders.example:8888", params,
				new DBRequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> result) {

						Log.e("包车订单接口查询suc", "=  " + result.result);

						Gson gson = new Gson();
						try {
							JSONObject jsonObject = new JSONObject(result.result);
							JSONArray jsonArray = jsonObject.getJSONObject(
									"response").getJSONArray("result");
							// Each array element is parsed on its own. If a JSONException occurs
							// partway through, the items already added stay in the list, but
							// notifyDataSetChanged is skipped.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject o = jsonArray.getJSONObject(i);
								BaoChe baoChe = gson.fromJson(o.toString(),
										BaoChe.class);
								
								baoCheList.add(baoChe);
							}
							
							adapter.notifyDataSetChanged();
							Log.e("包车订单接口baoCheList", "=  "+baoCheList.size());
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Log.e("包车订单接口查询fail", "=  " + msg);
					}
				});
	}

	// 自定义适配器
	private class CuntomAdapter extends BaseAdapter {
		private Context context;

		public CuntomAdapter(Context context) {
			this.context = context;

		}

		@Override
		public int getCount() {
			return baoCheList.size();

		}

		@Override
		public Object getItem(int position) {
			// getItem returns null and getItemId returns 0, so the click handler indexes
			// baoCheList itself.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and a new one is inflated only when none is given. Every
			// text view is set on each call, so a reused row never keeps another order's values.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.contractcar_orderquery_listitem, null);
			}
			TextView orderId_tv = (TextView) convertView
					.findViewById(R.id.orderId_tv);
			TextView orderStartTime_tv = (TextView) convertView
					.findViewById(R.id.orderStartTime_tv);
			TextView payState_tv = (TextView) convertView
					.findViewById(R.id.payState_tv);
			TextView orderState_tv = (TextView) convertView
					.findViewById(R.id.orderState_tv);
			TextView totalMoney_tv = (TextView) convertView
					.findViewById(R.id.totalMoney_tv);
			orderId_tv.setText("订单号:" + baoCheList.get(position).orderId);
			orderStartTime_tv.setText("出发时间:"
					+ baoCheList.get(position).orderStartTime);
			payState_tv.setText("支付状态" + baoCheList.get(position).payState);
			// The order state is shown raw, without a label.
			orderState_tv.setText(baoCheList.get(position).orderState);
			// totalMoney is an int and is shown with a 元 suffix, so 300 becomes "300元".
			totalMoney_tv.setText(baoCheList.get(position).totalMoney+"元");

			return convertView;
		}

	}

	/**
	 * Gson fills these fields by matching JSON key names, so renaming a field loses that value.
	 */
	static class BaoChe {
		public String orderId; // 订单编号
		public String orderStartTime; // 包车出发时间
		public String orderState; // 订单状态
		public String payState; // 支付状态
		public int totalMoney; // 总费用
	}

}
