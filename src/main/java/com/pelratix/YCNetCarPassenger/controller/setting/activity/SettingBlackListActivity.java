/*
 * Lists the drivers the passenger has blacklisted and opens a details screen for a tapped entry.
 * Each time the screen resumes, GetBlackListTask reads passId and the token from the "config"
 * preferences, posts a signed "passager.selectblacklist" request, and on a parsed reply builds a
 * new InfoAdapter over the response list. The parsed reply is kept in blackListFile so onItemClick
 * can hand the chosen entry as a Serializable extra to SettingBlackListDetailsActivity.
 */
package com.pelratix.YCNetCarPassenger.controller.setting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.controller.setting.gsonfile.GetBlackListFile;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.GsonFrame;
import com.pelratix.YCNetCarPassenger.utils.TLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 黑名单
 */
public class SettingBlackListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView back;
	private ListView listView;
	/**
	 * Last parsed reply, set only when both it and its response list are non-null; onItemClick
	 * reads its entries by position.
	 */
	private GetBlackListFile blackListFile;
	/**
	 * Hidden at start and made visible when a reply has an empty list; nothing hides it again
	 * after a later reply.
	 */
	private TextView empty_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_blacklist);
		initView();
		initListener();
	}

	/**
	 * Loading here rather than in onCreate makes the list reload each time the screen comes back,
	 * for example from the details screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		new GetBlackListTask().execute();
	}

	private void initView() {
		empty_tv = (TextView) findViewById(R.id.empty_tv);
		empty_tv.setVisibility(View.GONE);
		back = (ImageView) findViewById(R.id.setting_blacklist_back);
		listView = (ListView) findViewById(R.id.setting_blacklist);
	}

	private void initListener() {
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_blacklist_back:
			finish();
			break;
		}

	}

	/**
	 * The preferences are read on the background thread; the posted list and the signed map carry
	 * the same six pairs, and the signature is appended last.
	 */
	class GetBlackListTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			SharedPreferences sp = getSharedPreferences("config",
					MODE_PRIVATE);
			String passId = sp.getString("passId", "");
			String tokenId = sp.getString("tocken", "");

			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("appKey", "android"));
			list.add(new BasicNameValuePair("passId", passId));
			list.add(new BasicNameValuePair("messageFormat", "json"));
			list.add(new BasicNameValuePair("method",
					"passager.selectblacklist"));
			list.add(new BasicNameValuePair("v", "1.0"));
			list.add(new BasicNameValuePair("tokenId", tokenId));

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("appKey", "android");
			map.put("tokenId", tokenId);
			map.put("passId", passId);
			map.put("messageFormat", "json");
			map.put("method", "passager.selectblacklist");
			map.put("v", "1.0");
			String sign = ApiUtils.sign(map, "YOUR_SIGN_KEY");
			list.add(new BasicNameValuePair("sign", sign));
			return GsonFrame.getData("http://api.carhailing.example:8888", list);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			TLog.e("设置黑名单    \t" + result);
			GetBlackListFile file = new GsonFrame<GetBlackListFile>()
					.parseDataWithGson(result, GetBlackListFile.class);
			// A failed parse or missing response list leaves the previous adapter and
			// blackListFile in place.
			if (file == null || file.getResponse() == null) {
				return;
			}
			blackListFile = file;
			InfoAdapter adapter = new InfoAdapter(SettingBlackListActivity.this,blackListFile.getResponse());
			listView.setAdapter(adapter);
			// Item clicks are registered only after a list has arrived, so onItemClick never runs
			// while blackListFile is null.
			listView.setOnItemClickListener(SettingBlackListActivity.this);
			if (blackListFile.getResponse().size()==0) {
				empty_tv.setVisibility(View.VISIBLE);
			}
		}
	}

	class InfoAdapter extends BaseAdapter {
		private Context context;

		private List<GetBlackListFile.Response> list;

		public InfoAdapter(Context context, List<GetBlackListFile.Response> list) {
			this.context = context;
			this.list = list;

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row is inflated on every call and convertView is not reused; each row shows the
		 * driver's name and plate number.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View inflate = LayoutInflater.from(context).inflate(
					R.layout.setting_blacklist_item, null);
			TextView name = (TextView) inflate.findViewById(R.id.setting_blacklist_name);
			TextView carNum = (TextView) inflate.findViewById(R.id.setting_blacklist_carnum);
			name.setText(list.get(position).getName());
			carNum.setText(list.get(position).getPlateNum());
			return inflate;
		}

	}

	/**
	 * position indexes the same response list the adapter shows, so rows and entries line up. The
	 * entry is cast to Serializable, so its type has to implement it or the cast fails at run
	 * time.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Gson gson=new Gson();
		Intent intent=new Intent(SettingBlackListActivity.this, SettingBlackListDetailsActivity.class);
		intent.putExtra("driver", (Serializable)blackListFile.getResponse().get(position));
		startActivity(intent);
	}

}
