/*
 * Manages the passenger's emergency contacts: fetches the list from the server, adds a contact
 * picked from the phone's address book, and deletes one on long press. onCreate reads passId, the
 * token and the phone number from the "config" preferences, then starts SearchContactsTask to fill
 * the list. Adding goes through the system contact picker into onActivityResult, which extracts a
 * name and normalized number and starts ContactsTask with mode "0". Deleting starts ContactsTask
 * with mode "1" and the entry's emgtInfoId. After any successful add or delete, SearchContactsTask
 * runs again, so the shared list and its adapter always reflect the server's copy.
 */
package com.pelratix.YCNetCarPassenger.controller.setting.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.base.BaseActivity;
import com.pelratix.YCNetCarPassenger.controller.setting.gsonfile.AddContactFile;
import com.pelratix.YCNetCarPassenger.controller.setting.gsonfile.SearchContactsFile;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.GsonFrame;
import com.pelratix.YCNetCarPassenger.utils.TLog;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 紧急联系人
 */
public class SettingContactActivity extends BaseActivity implements AdapterView.OnItemLongClickListener,View.OnClickListener {
	private ListView listView;
	/**
	 * Shared by the adapter, the five-contact check, the duplicate-name check and
	 * delete-by-position. SearchContactsTask rebuilds it from the server reply.
	 */
	private List<SearchContactsFile.Response> list=new ArrayList<SearchContactsFile.Response>();
	private RelativeLayout add;
	private SearchContactsFile.Response contactInfo;
	private String passId,tokenId,phoneNumber;
	private Myadapter adapter;
	private AlertDialog dialog;
	/**
	 * Set by the duplicate scan in onActivityResult. It ends true only when the picked name
	 * matches an existing entry.
	 */
	private boolean alreadyListed;
	private String username,usernumber;
	private TextView delDialogOk,delDialogCancel,addDialogOk;
	/**
	 * Holds the mode of the latest ContactsTask: 0 for add, 1 for delete. onPostExecute reads it
	 * to pick the toast text.
	 */
	private int check;
	private ImageView back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_contact);
		
		initView();
		initListener();
		
		//获取本地存储的数据
		SharedPreferences preferences=getSharedPreferences("config", Activity.MODE_PRIVATE);
		passId=preferences.getString("passId", "");
		tokenId=preferences.getString("tocken", "");
		phoneNumber = preferences.getString("phoneNumber", "");
		
		//用于获取紧急联系人
		new SearchContactsTask().execute(passId);
		
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.setting_contact_list);
		add = (RelativeLayout) findViewById(R.id.setting_contact_add);
		back = (ImageView) findViewById(R.id.setting_contact_back);
	}

	private void initListener() {
		add.setOnClickListener(this);
		listView.setOnItemLongClickListener(this);
		back.setOnClickListener(this);
	}
	
	/**
	 * Opens the delete confirmation dialog for the pressed row. position is captured so that
	 * confirming deletes that row's emgtInfoId.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// initDialog must run first, because it assigns delDialogOk and delDialogCancel from the
		// newly shown dialog window.
		initDialog(R.layout.setting_dialog_delete);
		delDialogOk.setOnClickListener(new View.OnClickListener() {//确认删除

			@Override
			public void onClick(View v) {
				new ContactsTask().execute("1",list.get(position).getEmgtInfoId());//删除联系人
				dialog.dismiss();	
			}
		});
		
		delDialogCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Returning false leaves the long press unconsumed.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_contact_back:
			Intent intent = new Intent();
			// Returns result code 1 with an empty Intent to the activity that started this screen.
			setResult(1, intent);
			finish();
			break;

		case R.id.setting_contact_add:
			// Once the list holds exactly five contacts, only the limit dialog is shown and the
			// contact picker is not opened.
			if (list.size()==5) {
				initDialog(R.layout.setting_dialog_add);
			} else {
				// With read-contacts permission, the system contact picker opens with request code
				// 0. Otherwise the permission is requested with code 10002.
				if(hasPermission(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CONTACTS))
				{
					startActivityForResult(new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI), 0);
				}else
				{
					requestPermission(10002, Manifest.permission.READ_CONTACTS);
				}
				
				
				// 最多5个紧急联系人，达到上限时跳出对话框
			}
			break;
		}
		
	}
	
	/**
	 * 跳出提示，有两种，一种是删除联系人，另一种是联系人数量达到5个的提醒
	 * @param resource 对话框布局
	 */
	private void initDialog(int resource) {
		// A new dialog replaces the field each time. Its layout is set and its window attributes
		// are resized only after show().
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(resource);

		/**
		 * 设置对话的宽高
		 */
		Window alertWindow = dialog.getWindow();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams Params = alertWindow.getAttributes();
		// Integer division applies before the multiply. For example, on a 1920x1080 display,
		// height is 960 and width is 1080/3*2 = 720.
		Params.height = display.getHeight() / 2;
		Params.width = display.getWidth() / 3 * 2;
		alertWindow.setAttributes(Params);
		// Only the delete layout gets its buttons bound here, and the caller attaches their
		// actions. The add layout's OK button is wired here to just dismiss.
		if (resource==R.layout.setting_dialog_delete) {
			delDialogOk=(TextView) alertWindow.findViewById(R.id.setting_dialog_delete_ok);
			delDialogCancel=(TextView) alertWindow.findViewById(R.id.setting_dialog_delete_cancel);
		}else if(resource==R.layout.setting_dialog_add){
			addDialogOk=(TextView) alertWindow.findViewById(R.id.setting_dialog_add_ok);
			addDialogOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
	
	// 得到联系人名称和号码
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed pick continues. requestCode is not checked, because the picker is the
		// only activity started for a result here.
		if (resultCode==Activity.RESULT_OK) {
			ContentResolver resolver = getContentResolver();
			Uri contactData = data.getData();
			// The picked contact's URI gives the display name and _ID. The _ID then selects that
			// contact's rows in the phone table.
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			username = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));// 这里是通过编辑后查询到的联系人返回的cursor对象获取联系人信息的
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));

			Cursor phone = resolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					new String[]{contactId}, null);
			// Starts empty, so a contact with no phone rows is sent with an empty number. When
			// several rows exist, only the last one survives the loop.
			usernumber = "";
			while (phone.moveToNext()) {
				usernumber = phone
						.getString(phone
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				// Example: "+86 138 0013 8000" loses spaces to "+8613800138000", then "+86" to
				// "13800138000". Its first two characters "13" hold no "86", so it is kept.
				// "8613800138000" would lose its leading "86".
				usernumber = usernumber.replaceAll(" ", "");// 获取到是电话号码里面有空格所以去除空格
				usernumber=usernumber.replace("+86", "");
				if(usernumber.substring(0,2).contains("86"))
					usernumber = usernumber.substring(2);
			}
			
			/**
			 * 判断选中的联系人是否已在列表中了
			 */
			if (list.size() != 0) {
				// Duplicates are matched by display name only, so the same name with a different
				// number is still rejected.
				for (int i = 0; i < list.size(); i++) {
					if (username.equals(list.get(i).getName())) {
						alreadyListed=true;
						break;
					}else {
						alreadyListed=false;
					}
				}
				if (alreadyListed==true) {
					ToastUtils.showTaost(SettingContactActivity.this, "联系人已在列表");
					return;
				}
				// Mode "0" means add. The name and number become params[1] and params[2] of
				// ContactsTask.
				new ContactsTask().execute("0",username,usernumber.replace(" ", ""));
			} else {
				new ContactsTask().execute("0",username,
						usernumber.replace(" ", ""));// 添加联系人
			}
		}
	}
	
	/**
	 * 获取联系人列表
	 */
	class SearchContactsTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			// Fetches the passenger's contact list. params[0] is passId, and the token comes from
			// the activity field.
			String url="http://api.ridehail.example:8888";
			List<NameValuePair> list=new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("appKey", "android"));
			list.add(new BasicNameValuePair("passId", params[0]));
			list.add(new BasicNameValuePair("tokenId", tokenId));
			list.add(new BasicNameValuePair("messageFormat", "json"));
			list.add(new BasicNameValuePair("method", "passager.selectContacts"));
			list.add(new BasicNameValuePair("v", "1.0"));
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("appKey", "android");
			map.put("passId", params[0]);
			map.put("tokenId", tokenId);
			map.put("messageFormat", "json");
			map.put("method", "passager.selectContacts");
			map.put("v", "1.0");
			// The signature is computed over the same keys and values sent in the request list.
			list.add(new BasicNameValuePair("sign", ApiUtils.sign(map, "APP_SECRET_PLACEHOLDER")));
			return GsonFrame.getData(url, list);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			SearchContactsFile file=new GsonFrame<SearchContactsFile>().parseDataWithGson(result, SearchContactsFile.class);//解析json
			// A reply that fails to parse, or has no response array, leaves the current list and
			// adapter untouched.
			if (file == null || file.getResponse() == null) {
				return;
			}
			// A non-empty reply replaces the list. An empty one clears it, so the last deleted
			// contact disappears from view.
			if (file.getResponse().size()!=0) {
				if (list.size() != 0) {
					list.clear();// 当重新获取联系人列表时，先清除list再添加联系人
				}
				for (int i = 0; i < file.getResponse().size(); i++) {
					// Each entry is copied into a new Response holding name, phone and emgtInfoId.
					// The delete request later uses emgtInfoId.
					contactInfo=new SearchContactsFile().new Response();
					contactInfo.setName(file.getResponse().get(i).getName());
					contactInfo.setPhone(file.getResponse().get(i).getPhone());
					contactInfo.setEmgtInfoId(file.getResponse().get(i).getEmgtInfoId());
					list.add(contactInfo);
				}
			}else {
				list.clear();
			}
			// A new adapter wraps the activity's list on every refresh. The duplicate and
			// five-contact checks read the same list.
			adapter=new Myadapter(SettingContactActivity.this, list);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
	class ContactsTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			String url="http://api.ridehail.example:8888";
			List<NameValuePair> list=new ArrayList<NameValuePair>();
			// params[0] selects the operation. "0" adds, with params[1] as name and params[2] as
			// phone; "1" deletes, with params[1] as emgtInfoId.
			if (params[0].equals("0")) {//添加联系人
				check=0;
				list.add(new BasicNameValuePair("appKey", "android"));
				list.add(new BasicNameValuePair("passId", passId));
				list.add(new BasicNameValuePair("tokenId", tokenId));
				list.add(new BasicNameValuePair("name", params[1]));
				list.add(new BasicNameValuePair("phone", params[2]));
				list.add(new BasicNameValuePair("messageFormat", "json"));
				list.add(new BasicNameValuePair("method", "passager.addContacts"));
				list.add(new BasicNameValuePair("v", "1.0"));
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("appKey", "android");
				map.put("passId", passId);
				map.put("tokenId", tokenId);
				map.put("name", params[1]);
				map.put("phone", params[2]);
				map.put("messageFormat", "json");
				map.put("method", "passager.addContacts");
				map.put("v", "1.0");
				// As in the other requests, the signature covers exactly the parameters placed in
				// the list for this mode.
				list.add(new BasicNameValuePair("sign", ApiUtils.sign(map, "APP_SECRET_PLACEHOLDER")));
			}else if (params[0].equals("1")) {//删除联系人
				check=1;
				list.add(new BasicNameValuePair("appKey", "android"));
				list.add(new BasicNameValuePair("passId", passId));
				list.add(new BasicNameValuePair("tokenId", tokenId));
				list.add(new BasicNameValuePair("emgtInfoId", params[1]));
				list.add(new BasicNameValuePair("messageFormat", "json"));
				list.add(new BasicNameValuePair("method", "passager.delContacts"));
				list.add(new BasicNameValuePair("v", "1.0"));
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("appKey", "android");
				map.put("passId", passId);
				map.put("tokenId", tokenId);
				map.put("emgtInfoId", params[1]);
				map.put("messageFormat", "json");
				map.put("method", "passager.delContacts");
				map.put("v", "1.0");
				list.add(new BasicNameValuePair("sign", ApiUtils.sign(map, "APP_SECRET_PLACEHOLDER")));
			}
			return GsonFrame.getData(url, list);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			TLog.e("紧急联系\t"+result);
			AddContactFile file=new GsonFrame<AddContactFile>().parseDataWithGson(result, AddContactFile.class);
			// Code "0000" triggers a fresh list fetch, so the view matches the server after an add
			// or delete.
			if (file != null && file.getCode().equals("0000")) {
				new SearchContactsTask().execute(passId);//重新获取联系人
			}
			String toast;
			// A reply that fails to parse yields an empty message, which selects the failure
			// toast.
			String msg=file == null ? "" : file.getMsg();
			// The toast depends on the message text "success", not on the code checked above.
			if (check==0) {
				if (msg.equals("success")) {
					toast="添加成功";
				}else {
					toast="添加失败，请检查号码是否正确";
				}
			}else {
				if (msg.equals("success")) {
					toast="刪除成功";
				}else {
					toast="刪除失败";
				}
			}
			ToastUtils.showTaost(SettingContactActivity.this, toast);
		}
	}
	
	/**
	 * 联系人列表Adapter
	 */
	class Myadapter extends BaseAdapter {
		private Context context;
		private List<SearchContactsFile.Response> list;
	
		/**
		 * Holds a reference to the activity's own list, not a copy, so later changes to that list
		 * show up on the next redraw.
		 */
		public Myadapter(Context context, List<SearchContactsFile.Response> list) {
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
			// A new row view is inflated for every position, and convertView is not reused.
			View view=LayoutInflater.from(context).inflate(R.layout.setting_contact_item, null);
			TextView name=(TextView) view.findViewById(R.id.setting_contact_item_name);
			TextView number=(TextView) view.findViewById(R.id.setting_contact_item_number);
			name.setText(list.get(position).getName());
			number.setText(list.get(position).getPhone());
			return view;
		}
	}

}
