/*
 * Shows and edits the passenger's trip-sharing settings: an on/off switch, one contact chosen from
 * a list, and a daily time window. On create it reads the passenger id and token from the "config"
 * preferences and runs SearchSwitchTask in query mode, whose result fills contactsList, the switch
 * image and the time text. The user toggles the switch, ticks one contact and picks begin and end
 * hours in a bottom popup of two wheels. Pressing back, or destroying the activity, calls save,
 * which reads those widgets back into strings and runs the task in update mode. A successful
 * update shows the server message and finishes the activity.
 */
package com.pelratix.YCNetCarPassenger.controller.setting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.pelratix.YCNetCarPassenger.controller.callcar.utils.WheelView;
import com.pelratix.YCNetCarPassenger.controller.setting.gsonfile.SearchSafeFile;
import com.pelratix.YCNetCarPassenger.controller.setting.gsonfile.SetSafeFile;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.GsonFrame;
import com.pelratix.YCNetCarPassenger.utils.TLog;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 行程安全
 */
public class SettingSafeSwitchActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	// 标题栏
	private ImageView back;
	/**
	 * The image shown here is what save reads to decide the uploaded switch value, so every state
	 * change must set the matching drawable.
	 */
	private ImageView safeSwitch;
	private RelativeLayout contactmanager;
	private ListView list;
	private TextView shareTime;

	
	private String phoneNumber;
	private PopupWindow popupWindow;
	private View pView;
	private WheelView beginWheel;
	private WheelView endWheel;
	/**
	 * Hold "H:00" strings updated live as the wheels scroll; they reach shareTime only when ok is
	 * pressed.
	 */
	private String beginHour;
	private String endHour;
	private TextView ok;
	private TextView cancel;
	private View space;

	/**
	 * Loaded in onCreate; tokenId is read directly by the background task for every request.
	 */
	private String passId;
	private String tokenId;
	/**
	 * Staging values for the update request, filled by save or taken from a query result.
	 */
	private String autoShareTrip;
	private String autoShareName;
	private String autoSharePhone;
	private String autoShareTimeBegin;
	private String autoShareTimeEnd;
	
	/**
	 * Mode of the last task run, 0 for query and 1 for update; set in doInBackground and read in
	 * onPostExecute to pick the response type.
	 */
	private int check;
	/**
	 * Stays null until the first successful query builds it.
	 */
	private SafeAdapter adapter;

	// 开关的状态 默认关
	private boolean checkSwitch = false;
	
	private ContactsFile contactsFile;
	/**
	 * The same list object is handed to SafeAdapter, so edits here show after
	 * notifyDataSetChanged; clicks keep at most one entry with status "1".
	 */
	private List<ContactsFile> contactsList = new ArrayList<SettingSafeSwitchActivity.ContactsFile>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_safe_switch);
		initView();
		initListener();
		
		// These must be loaded before the task below runs, because it sends passId and tokenId.
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		passId = sp.getString("passId", "");
		tokenId = sp.getString("tocken", "");
		phoneNumber = sp.getString("phoneNumber", "");
		// The popup is built once here and reused on every tap of the time text.
		initPopup(R.layout.setting_safe_wheelview);
		
		new SearchSwitchTask().execute("0",passId);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.setting_safe_back);
		safeSwitch = (ImageView) findViewById(R.id.setting_switch_icon);
		contactmanager = (RelativeLayout) findViewById(R.id.setting_safe_switch_manager);
		list = (ListView) findViewById(R.id.setting_safe_contact_list);
		shareTime = (TextView) findViewById(R.id.setting_safe_share_time);
		space = findViewById(R.id.setting_safe_space);
		
	}

	private void initListener() {
		back.setOnClickListener(this);
		safeSwitch.setOnClickListener(this);
		contactmanager.setOnClickListener(this);
		shareTime.setOnClickListener(this);
		list.setOnItemClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.setting_safe_back:
			save();
			break;
		// 开关
		case R.id.setting_switch_icon:
			// The flag and image are flipped together; save recomputes autoShareTrip from the
			// image, so the value set here is only provisional.
			if (checkSwitch == false) {
				// 开
				safeSwitch.setImageResource(R.drawable.setting_safe_switch_on);
				checkSwitch = true;
				autoShareTrip = "1";
			} else {
				safeSwitch
						.setImageResource(R.drawable.setting_safe_switch_off);
				checkSwitch = false;
				autoShareTrip = "0";
			}
			break;

		// 联系人管理
		case R.id.setting_safe_switch_manager:
			// Request code 1 pairs with the check in onActivityResult, which reloads the contact
			// list when the child returns result 1.
			Intent intent = new Intent(SettingSafeSwitchActivity.this,
					SettingContactActivity.class);
			intent.putExtra("from", "SettingSafeSwitchActivity");
			startActivityForResult(intent, 1);
			
			break;

		case R.id.setting_safe_share_time:
			// Anchored to the space view at the bottom of the screen.
			popupWindow.showAtLocation(space, Gravity.BOTTOM, 0, 0);
			break;

		default:
			break;
		}
	}
	
	

	// 关闭activity调用一次接口
	@Override
	protected void onDestroy() {
		super.onDestroy();
		save();
	}

	private void save() {
		// 上传分享行程开关是否打开
		Drawable.ConstantState current = safeSwitch
				.getDrawable().getConstantState();
		Drawable.ConstantState open = getResources().getDrawable(
				R.drawable.setting_safe_switch_on).getConstantState();
		if (current.equals(open)) {
			autoShareTrip = "1";
		} else {
			autoShareTrip = "0";
		}
		
		// 找到状态是1代表那个联系人被选中
		autoShareName = "";
		autoSharePhone = "";
		// The first contact with status "1" is sent; if none is ticked, name and phone go out as
		// empty strings.
		for (int i = 0; i < contactsList.size(); i++) {
			if(contactsList.get(i).getStatus().equals("1")){
				autoShareName = contactsList.get(i).getName();
				autoSharePhone = contactsList.get(i).getPhone();
				break;
			}
		}
		// 对时间进行处理
		if (TextUtils.isEmpty(shareTime.getText().toString())) {
			autoShareTimeBegin = "00:00";
			autoShareTimeEnd = "00:00";
		}else{
			// Splits at the first hyphen and trims, so both "8:00 - 17:00" from the ok button and
			// "8:00-17:00" from a query give begin "8:00" and end "17:00"; both writers of
			// shareTime include a hyphen.
			String time = shareTime.getText().toString();
			autoShareTimeBegin = time.substring(0, time.indexOf("-")).trim();
			autoShareTimeEnd = time.substring(time.indexOf("-")+1, time.length()).trim();
		}
	
		
		// Update mode; the six values after the mode become params[1] to params[6] in the task.
		new SearchSwitchTask().execute("1", passId,autoShareTrip,autoShareName,autoSharePhone,autoShareTimeBegin,autoShareTimeEnd);
	}

	// 回到界面的时候重新请求数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a return from the contact manager with result 1 triggers a reload.
		if(requestCode == 1 && resultCode == 1){
			new SearchSwitchTask().execute("0",passId);
		}
	}

	private void initPopup(int viewID) {
		pView = LayoutInflater.from(this).inflate(viewID, null);
		beginWheel = (WheelView) pView.findViewById(R.id.setting_safe_wv1);
		endWheel = (WheelView) pView.findViewById(R.id.setting_safe_wv2);
		ok = (TextView) pView.findViewById(R.id.setting_safe_wheelview_ok);
		cancel = (TextView) pView
				.findViewById(R.id.setting_safe_wheelview_cancel);
		
		beginHour = "00:00";
		endHour = "00:00";
		// Both wheels show the same hour list.
		beginWheel.setItems(Arrays.asList(CallcarMainActivity.HOUR));
		endWheel.setItems(Arrays.asList(CallcarMainActivity.HOUR));
		beginWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(boolean isUserScroll, int selectedIndex,
					String item) {
				// Keeps the text before "点" and appends ":00", so an item such as "8点" becomes
				// "8:00".
				beginHour = item.substring(0, item.indexOf("点")) + ":00";
			}
		});
		endWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(boolean isUserScroll, int selectedIndex,
					String item) {
				endHour = item.substring(0, item.indexOf("点")) + ":00";
			}
		});

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		// The popup takes the full width and one third of the display height.
		int height = wm.getDefaultDisplay().getHeight();
		popupWindow = new PopupWindow(pView, ViewGroup.LayoutParams.FILL_PARENT,
				height / 3, true);

		popupWindow.setAnimationStyle(R.style.PopBottom);
		// A touch on the popup's root view dismisses it; returning false leaves the event
		// unconsumed.
		pView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the "begin - end" form that save later splits at the hyphen.
				shareTime.setText(beginHour + " - " + endHour);
				popupWindow.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel leaves shareTime unchanged, though beginHour and endHour keep the last
				// scrolled values.
				popupWindow.dismiss();
			}
		});
	};
	
	/**
	 * Single-select toggle: ticking an unticked contact clears any other tick, and clicking a
	 * ticked one clears it, so statuses [1,0,0] become [0,0,1] after clicking position 2, then
	 * [0,0,0] after clicking it again.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 先判断被点击的item的check
		if(contactsList.get(position).status.equals("0")){
			// 有一个被选中的时候，其他的要变成没有选中的状态
			// 从集合中找到选中的那个 
			for (int i = 0; i < contactsList.size(); i++) {
				if(contactsList.get(i).getStatus().equals("1")){
					contactsList.get(i).setStatus("0");
				}
			}
			// 再把position的item变为选中的状态
			contactsList.get(position).setStatus("1");
			
		}else{
			contactsList.get(position).setStatus("0");
		}
		
		adapter.notifyDataSetChanged();
	}

	/**
	 * One contact row; status "1" means ticked and "0" means not.
	 */
	class ContactsFile{
		private String name;
		private String phone;
		private String status;
		
		public String getPhone() {
			return phone;
		}
		public void setPhone(String phone) {
			this.phone = phone;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	}
	
	/**
	 * Renders contactsList with a tick image per row, inflating a new row view on each getView
	 * call.
	 */
	class SafeAdapter extends BaseAdapter{
		private Context context;
		private List<ContactsFile> list;
		
		public SafeAdapter(Context context, List<ContactsFile> list) {
			super();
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.setting_safe_contact_item, null);
			TextView name = (TextView) view.findViewById(R.id.setting_contact_item_name);
			ImageView tick = (ImageView) view.findViewById(R.id.setting_contact_item_tick);
			name.setText(list.get(position).getName());
			if(list.get(position).getStatus().equals("1")){
				tick.setImageResource(R.drawable.checkbox_checked);
			}else{
				tick.setImageResource(R.drawable.checkbox_default);
			}
			return view;
		}
		
	}
	
	/**
	 * params[0] picks the mode: "0" queries the sharing settings for passId, "1" uploads the
	 * values in params[2] to params[6].
	 */
	class SearchSwitchTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			List<NameValuePair> params_sign = new ArrayList<NameValuePair>();
			

			if(params[0].equals("0")){
				check = 0;
				// 公共的
				params_sign.add(new BasicNameValuePair("appKey", "android"));
				params_sign.add(new BasicNameValuePair("passId", params[1]));
				params_sign.add(new BasicNameValuePair("messageFormat", "json"));
				params_sign.add(new BasicNameValuePair("tokenId", tokenId));
				params_sign.add(new BasicNameValuePair("v", "1.0"));
				params_sign.add(new BasicNameValuePair("method","passager.selectShare"));

				// The map must hold exactly the same keys and values as params_sign, without sign,
				// because ApiUtils.sign computes the signature over it.
				Map<String, String> map = new HashMap<String, String>();
				map.put("appKey", "android");
				map.put("passId", params[1]);
				map.put("tokenId", tokenId);
				map.put("messageFormat", "json");
				map.put("method", "passager.selectShare");
				map.put("v", "1.0");

				params_sign.add(new BasicNameValuePair("sign", ApiUtils.sign(map,
						"YOUR_APP_SECRET")));
				
			}else if(params[0].equals("1")){
				
				// Unlike query mode, the update request carries the switch, contact and time
				// window fields.
				check = 1;
				// 公共的
				params_sign.add(new BasicNameValuePair("appKey", "android"));
				params_sign.add(new BasicNameValuePair("passId", params[1]));
				params_sign.add(new BasicNameValuePair("messageFormat", "json"));
				params_sign.add(new BasicNameValuePair("v", "1.0"));
				params_sign.add(new BasicNameValuePair("tokenId", tokenId));
				params_sign.add(new BasicNameValuePair("autoShareTrip", params[2]));
				params_sign.add(new BasicNameValuePair("autoShareName", params[3]));
				params_sign.add(new BasicNameValuePair("autoSharePhone", params[4]));
				params_sign.add(new BasicNameValuePair("autoShareTimeBegin", params[5]));
				params_sign.add(new BasicNameValuePair("autoShareTimeEnd", params[6]));
				params_sign.add(new BasicNameValuePair("method",
						"passager.share"));

				// Mirrors the update pairs above for signing; a field added to one must be added
				// to the other.
				Map<String, String> map = new HashMap<String, String>();
				map.put("appKey", "android");
				map.put("passId", params[1]);
				map.put("tokenId", tokenId);
				map.put("messageFormat", "json");
				map.put("v", "1.0");
				map.put("autoShareTrip", params[2]);
				map.put("autoShareName", params[3]);
				map.put("autoSharePhone", params[4]);
				map.put("autoShareTimeBegin", params[5]);
				map.put("autoShareTimeEnd", params[6]);
				map.put("method", "passager.share");

				params_sign.add(new BasicNameValuePair("sign", ApiUtils.sign(map,
						"YOUR_APP_SECRET")));
				
			}
			return GsonFrame.getData("http://api.carservice.example:8888", params_sign);
		
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			 TLog.e("行程安全\t"+result);
			
			// Chooses the response class by the mode stored in check.
			if(check == 0){
				SearchSafeFile safeFile = new GsonFrame<SearchSafeFile>().parseDataWithGson(result, SearchSafeFile.class);
				// Local state changes only on code "0000" with a non-null list; otherwise the
				// screen stays as it was.
				if(safeFile.getCode().equals("0000") && safeFile.getResponse().getList() != null){
					// Clearing first makes a reload replace the contacts rather than append to
					// them.
					if(contactsList.size() != 0){
						contactsList.clear();
					}
					for (int i = 0; i < safeFile.getResponse().getList().size(); i++) {
						contactsFile = new ContactsFile();
						contactsFile.setName(safeFile.getResponse().getList().get(i).getName());
						contactsFile.setPhone(safeFile.getResponse().getList().get(i).getPhone());
						contactsFile.setStatus(safeFile.getResponse().getList().get(i).getStatus());
						
						contactsList.add(contactsFile);
					}
					
					// 判断自动分享是否为空
					if(!TextUtils.isEmpty(safeFile.getResponse().getAutoShareTrip())){
						
						autoShareTrip = safeFile.getResponse().getAutoShareTrip();
						autoShareTimeBegin =safeFile.getResponse().getAutoShareTimeBegin();
						autoShareTimeEnd = safeFile.getResponse().getAutoShareTimeEnd();
						
						if(autoShareTrip.equals("1")){
							safeSwitch.setImageResource(R.drawable.setting_safe_switch_on);
							checkSwitch = true;
						}else{
							safeSwitch.setImageResource(R.drawable.setting_safe_switch_off);
							checkSwitch = false;
						}
						// Joined without spaces; save trims around the hyphen, so either form
						// parses.
						String time = autoShareTimeBegin +"-"+ autoShareTimeEnd;
						shareTime.setText(time);
					}
					// A new adapter is attached on every successful query, wrapping the same
					// contactsList.
					adapter = new SafeAdapter(SettingSafeSwitchActivity.this, contactsList);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}else if(check == 1){
				
				SetSafeFile setSafeFile = new GsonFrame<SetSafeFile>().parseDataWithGson(result, SetSafeFile.class);
				// On success the server message is shown and the activity closes; any other code
				// leaves it open.
				if(setSafeFile.getCode().equals("0000")){
					ToastUtils.showTaost(SettingSafeSwitchActivity.this, setSafeFile.getResponse().getMsg());
					TLog.e(setSafeFile.getResponse().getMsg().toString());
					finish();
				}
			}
			
			
		}
	}
	
}
