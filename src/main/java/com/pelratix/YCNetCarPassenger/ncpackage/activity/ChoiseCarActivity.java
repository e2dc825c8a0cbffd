/*
 * Screen that fetches the charter car types from the server and returns the one the user picks to
 * the calling screen. onCreate binds an adapter to carTypeList and then posts "charter.carType".
 * On success, the JSON "response" array is parsed with Gson into CarType objects, appended to that
 * same list, and the adapter is notified. Tapping a row puts that row's chartType and chartTypeId
 * into an Intent, sets result code 1 and finishes.
 */
package com.pelratix.YCNetCarPassenger.ncpackage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseActivity;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.DBHttpUtils;
import com.pelratix.YCNetCarPassenger.ncpackage.hyutils.DBRequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiseCarActivity extends BaseActivity {
	private ListView listview;
	private ChoiseAdapter adapter;
	List<CarType> carTypeList=new ArrayList<CarType>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choisecar1);
		((TextView)findViewById(R.id.title_tv)).setText("选车");
		listview=(ListView)findViewById(R.id.listview);
		// The adapter is given this list instance itself, so rows added to carTypeList in the
		// callback appear once notifyDataSetChanged runs.
		adapter=new ChoiseAdapter(this,carTypeList);
		listview.setAdapter(adapter);
		RequestParams params=new RequestParams();
		params.addBodyParameter("method", "charter.carType");
		DBHttpUtils.postRequest("http://api.carhire.example:8080", params, new DBRequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				Log.e("包车获得车型", "=  "+result.result);
				try {
					Gson gson=new Gson();
					JSONObject jsonObject=new JSONObject(result.result);
					JSONArray jsonArray=jsonObject.getJSONArray("response");
					Log.e("包车获得车型", "jsonArray= "+jsonArray.length());
					// addAll appends to whatever the list already holds. Gson fills CarType by
					// matching the JSON keys chartType and chartTypeId. If a JSONException is
					// thrown, the list is left unchanged.
					carTypeList.addAll(gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<CarType>>(){}.getType()));
					Log.e("包车获得车型", "carTypeList= "+carTypeList.size());
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// Nothing happens on failure, so the list stays empty and no rows are shown.
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				intent.putExtra("chartType", carTypeList.get(position).chartType);
				intent.putExtra("chartTypeId", carTypeList.get(position).chartTypeId);
				// The caller must check for result code 1 and read the chartType and chartTypeId
				// extras.
				ChoiseCarActivity.this.setResult(1, intent);
				ChoiseCarActivity.this.finish();
				
			}
			
		});
		
	}
	
	
	 /**
	  * Gson target type. The field names must match the keys in the server response, or the values
	  * stay null.
	  */
	 private class CarType{
		 public String chartType;
		 public String chartTypeId;
	 }
	
	
	class ChoiseAdapter extends BaseAdapter {
		private Context context;
		List<CarType> carTypeList;
		
		public ChoiseAdapter(Context context,List<CarType> carTypeList) {
			this.context = context;
			this.carTypeList=carTypeList;

		}

		@Override
		public int getCount() {
			return carTypeList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null and getItemId returns 0, so the click handler reads carTypeList
			// by position instead of going through the adapter.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row. The text is the type name plus a trailing space, so
			// a null name shows as "null ".
			View rootView=View.inflate(context, R.layout.choise_car_listview_item, null);
			TextView carType_tv=(TextView)rootView.findViewById(R.id.carType_tv);
		    carType_tv.setText(carTypeList.get(position).chartType+" ");
			return rootView;
		}
	}

}
