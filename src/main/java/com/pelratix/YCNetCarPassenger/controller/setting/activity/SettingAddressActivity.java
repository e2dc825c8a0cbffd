/*
 * Shows the passenger's saved home and company addresses, each as either an "add" row or a filled
 * row, and keeps them in step with the server. On creation it first fills the rows from local
 * preferences, then reads the login values from the "config" preferences and starts a query.
 * Tapping a row opens CallcarChoiceAddressActivity for a result, and the picked place comes back
 * through onActivityResult to be sent as a save request. A long press on a filled row opens a
 * confirm dialog that sends a delete request. SearchAddressTask carries out all three kinds of
 * request, chosen by its first argument, and after a successful save or delete it queries again so
 * the rows redraw from the server.
 */
package com.pelratix.YCNetCarPassenger.controller.setting.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.controller.callcar.activity.CallcarChoiceAddressActivity;
import com.pelratix.YCNetCarPassenger.controller.setting.gsonfile.AddAddressFile;
import com.pelratix.YCNetCarPassenger.controller.setting.gsonfile.SearchAddressFile;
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
 * 常用地址：设置的地方
 */
public class SettingAddressActivity extends Activity implements View.OnClickListener,View.OnLongClickListener{

	/**
	 * Passenger id read from "config" in onCreate and sent with every request.
	 */
	private String passId;
	/**
	 * Read from the "tocken" key; it goes both into the posted form and into the signed map.
	 */
	private String tokenId;
	private RelativeLayout home,company;
	private LinearLayout home1,company1;
	private TextView homeName,homeAddress,companyName,companyAddress,dialogOk,dialogCancel;
	/**
	 * Set only from a query reply, or to "" when that reply has no response, and sent unchanged
	 * with save and delete requests; it stays null until the first query answers.
	 */
	private String settingId;//记下id值，添加常用用的时候注意
	private String phoneNumber;
	private ImageView back;
	/**
	 * Written in doInBackground as 0, 1 or 2 and read in onPostExecute: 0 parses a query reply,
	 * any other value parses a save or delete reply. It is a single field that every running task
	 * writes.
	 */
	private int check;//用来判断我们得到的返回值是查询地址的返回值还是添加地址的返回值
	/**
	 * Kept in a field so the dialog's button listeners can dismiss it.
	 */
	private AlertDialog dialog;

	/**
	 * Views and listeners must exist before initData writes into them; passId and tokenId are read
	 * before the task starts because its request uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_address);
		
		initView();
		initListener();
	    initData();
		SharedPreferences sp=getSharedPreferences("config", MODE_PRIVATE);
        passId=sp.getString("passId", "");
        tokenId=sp.getString("tocken", "");
        phoneNumber=sp.getString("phoneNumber", "");
        // "0" selects the query branch, which needs only passId as its second argument.
        new SearchAddressTask().execute("0",passId);
	}

	/**
	 * Fills the rows from the "homeAddress" and "companyAddress" preference files so something
	 * shows before the server answers.
	 */
	private void initData() {
		SharedPreferences sp = getSharedPreferences("homeAddress", MODE_PRIVATE);
		String homename = sp.getString("homeName", "");
		String homeaddress = sp.getString("homeAddress", "");
		SharedPreferences companySp=getSharedPreferences("companyAddress", MODE_PRIVATE);
		String companyname = companySp.getString("companyName", "");
		String companyaddress = companySp.getString("companyAddress", "");
		
		// Only the stored home name decides: when it is non-empty, both the home and company rows
		// switch to their filled form, even if the company values are empty.
		if (!homename.equals("")) {
			homeName.setText(homename);
			homeAddress.setText(homeaddress);
			companyName.setText(companyname);
			companyAddress.setText(companyaddress);
			
			home.setVisibility(View.GONE);
			home1.setVisibility(View.VISIBLE);
			company.setVisibility(View.GONE);
			company1.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * home and company are the "add" rows and home1 and company1 the filled rows; only one of each
	 * pair is visible at a time.
	 */
	private void initView() {
		home = (RelativeLayout) findViewById(R.id.setting_address_home);
		home1 = (LinearLayout) findViewById(R.id.setting_address_home1);
		company = (RelativeLayout) findViewById(R.id.setting_address_company);
		company1 = (LinearLayout) findViewById(R.id.setting_address_company1);
		homeName = (TextView) findViewById(R.id.setting_address_home_name);
		homeAddress = (TextView) findViewById(R.id.setting_address_home_address);
		companyName = (TextView) findViewById(R.id.setting_address_company_name);
		companyAddress = (TextView) findViewById(R.id.setting_address_company_address);
		back=(ImageView) findViewById(R.id.setting_address_back);
	}

	/**
	 * Both forms of each row open the picker, but only the filled rows take a long press, so only
	 * an address already shown can be deleted.
	 */
	private void initListener() {
		home.setOnClickListener(this);
		home1.setOnClickListener(this);
		company.setOnClickListener(this);
		company1.setOnClickListener(this);
		home1.setOnLongClickListener(this);
		company1.setOnLongClickListener(this);
		back.setOnClickListener(this);
	}
	/**
	 * The intent is built on every click, the back button included; request code 1 marks home and
	 * 2 marks company, which onActivityResult turns into the type sent to the server.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(SettingAddressActivity.this, CallcarChoiceAddressActivity.class);
		intent.putExtra("from", "SettingAddressActivity");
		intent.putExtra("fromWhere", "");
		intent.putExtra("cityName", "");
		switch (v.getId()) {
		case R.id.setting_address_back:
			finish();
			break;
		case R.id.setting_address_home:
		case R.id.setting_address_home1:
			startActivityForResult(intent, 1);
			break;

		case R.id.setting_address_company:
		case R.id.setting_address_company1:
			startActivityForResult(intent, 2);
			break;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TLog.e("requestCode\t= "+requestCode+"\t: resultCode =  "+resultCode);
		if (data!=null) {
			//从搜索地址页面中
			String cityName = data.getStringExtra("cityName");
			String cityCode = data.getStringExtra("cityCode");
			String name = data.getStringExtra("nameResult");
			String address = data.getStringExtra("address");
			String cityLat = data.getStringExtra("cityLat");
			String cityLon = data.getStringExtra("cityLon");
			
			// A save is sent only when the picker returns result code 2; any other result code, or
			// no data, sends nothing. The nine arguments are, in order, the save selector "2",
			// passId, name, address, latitude, longitude, city code, city name and the type ("1"
			// home, "2" company), matching params[0] to params[8] in doInBackground.
			if (requestCode==1&&resultCode==2) {
				//保存home的信息
				new SearchAddressTask().execute("2",passId,name,address,cityLat,cityLon,cityCode,cityName,"1");
			}else if (requestCode==2&&resultCode==2) {
				//保存company的信息
				new SearchAddressTask().execute("2",passId,name,address,cityLat,cityLon,cityCode,cityName,"2");
			}
		}
	}

	/**
	 * checkId 1 means home and 2 means company. The dialog is shown before its content is set,
	 * then its window is resized: height is half the screen and width is a third of the screen
	 * times two, so on a 1080 by 1920 display it becomes 720 wide and 960 high, and on a width of
	 * 1000 the integer division gives 666.
	 */
	private void initDialog(final int checkId,int layoutId) {
		  dialog = new AlertDialog.Builder(SettingAddressActivity.this).create();
			dialog.show();
			dialog.setContentView(layoutId);
			Window alertWindow = dialog.getWindow();
			
		//设置dialog的Window参数(应该是像素)
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams Params = alertWindow.getAttributes(); // 获取对话框当前的参数值
		Params.height =d.getHeight()/2; // 高度设置为屏幕的1/2
		Params.width = (d.getWidth()/3)*2; // 宽度设置为屏幕的2/3
		alertWindow.setAttributes(Params);
		
		// Buttons are wired only for the delete layout; any other layout would show with no
		// handlers.
		if (layoutId==R.layout.setting_dialog_delete) {
			dialogOk = (TextView) alertWindow.findViewById(R.id.setting_dialog_delete_ok);
			dialogOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//删除常用地址
					if (checkId==1) {
						// The delete call passes selector "1", passId and the type; settingId is
						// taken from the field inside the task.
						new SearchAddressTask().execute("1",passId,"1");
					}else {
						new SearchAddressTask().execute("1",passId,"2");
					}
					dialog.dismiss();
				}
			});
			
			dialogCancel = (TextView) alertWindow.findViewById(R.id.setting_dialog_delete_cancel);
			dialogCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//关闭dialog
					dialog.dismiss();
				}
			});
		}
	}
	/**
	 * Sends one of three signed requests to the same endpoint, chosen by params[0]: "0" queries,
	 * "1" deletes, "2" saves. Each branch fills a form list, which is what gets posted, and a map
	 * with the same pairs, which is what ApiUtils.sign signs; the signature is appended to the
	 * list as "sign", so any pair added to one must be added to the other.
	 */
	class SearchAddressTask extends AsyncTask<String, Void,String>{
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String url="http://api.carhailing.example:8888";
			List<NameValuePair> list=new ArrayList<NameValuePair>();
			// A selector other than "0", "1" or "2" leaves the list empty, and the request is
			// still posted.
			if (params[0].equals("0")) {
				check=0;
				list.add(new BasicNameValuePair("appKey", "android"));
			    list.add(new BasicNameValuePair("passId", params[1]));
			    list.add(new BasicNameValuePair("messageFormat", "json"));
			    list.add(new BasicNameValuePair("method", "passager.showAdress"));
			    list.add(new BasicNameValuePair("v", "1.0"));
			    list.add(new BasicNameValuePair("tokenId",tokenId));
			    
			    HashMap<String,String>map=new HashMap<String,String>();
			    map.put("appKey", "android");
			    map.put("passId", params[1]);
			    map.put("messageFormat", "json");
			    map.put("method", "passager.showAdress");
			    map.put("v", "1.0");
			    map.put("tokenId",tokenId);
			    
			    String sign=ApiUtils.sign(map, "YOUR_SIGN_KEY");
			    list.add(new BasicNameValuePair("sign", sign));
			    
			}else if (params[0].equals("1")) {////关键字："1"
				//删除常用地址
				check=1;
				list.add(new BasicNameValuePair("appKey", "android"));
				list.add(new BasicNameValuePair("passId", params[1]));
				list.add(new BasicNameValuePair("settingId",settingId)); 
				// params[2] here is the type only; the delete call passes no address fields.
				list.add(new BasicNameValuePair("type", params[2])); //1=家 2=公司
				list.add(new BasicNameValuePair("messageFormat", "json"));
				list.add(new BasicNameValuePair("method", "passager.deleteAddress"));
				list.add(new BasicNameValuePair("v", "1.0"));
				list.add(new BasicNameValuePair("tokenId",tokenId));
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("appKey", "android");
				map.put("passId", params[1]);
				map.put("settingId", settingId);
				map.put("type", params[2]);
				map.put("tokenId", tokenId);
				map.put("messageFormat", "json");
				map.put("method", "passager.deleteAddress");
				map.put("v", "1.0");
				String sign = ApiUtils.sign(map, "YOUR_SIGN_KEY");
				list.add(new BasicNameValuePair("sign", sign));
			}else if (params[0].equals("2")) {
				//添加常用地址，type：1代表家，2代表公司
				check=2;
				list.add(new BasicNameValuePair("appKey", "android"));
				list.add(new BasicNameValuePair("passId", params[1]));
				list.add(new BasicNameValuePair("settingId",settingId));
				list.add(new BasicNameValuePair("addrHomeOrCompy",params[2]));
				list.add(new BasicNameValuePair("addrHomeOrCompyDel",params[3]));
				list.add(new BasicNameValuePair("addrHomeOrCompyLat",params[4]));
				list.add(new BasicNameValuePair("addrHomeOrCompyLng",params[5]));
				list.add(new BasicNameValuePair("addrHomeOrCompyCityCode",params[6]));
				list.add(new BasicNameValuePair("addrHomeOrCompyCityName",params[7]));
				list.add(new BasicNameValuePair("type", params[8]));
				list.add(new BasicNameValuePair("messageFormat", "json"));
				list.add(new BasicNameValuePair("method", "passager.setAdress"));
				list.add(new BasicNameValuePair("v", "1.0"));
				list.add(new BasicNameValuePair("tokenId",tokenId));
				
				Log.e("添加常用地址", "params= "+params.toString());
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("appKey", "android");
				map.put("passId", params[1]);
				map.put("tokenId", tokenId);
				map.put("settingId",settingId);
				map.put("addrHomeOrCompy",params[2]);
				map.put("addrHomeOrCompyDel",params[3]);
				map.put("addrHomeOrCompyLat",params[4]);
				map.put("addrHomeOrCompyLng",params[5]);
				map.put("addrHomeOrCompyCityCode",params[6]);
				map.put("addrHomeOrCompyCityName",params[7]);
				map.put("type", params[8]);
				map.put("messageFormat", "json");
				map.put("method", "passager.setAdress");
				map.put("v", "1.0");
				String sign = ApiUtils.sign(map, "YOUR_SIGN_KEY");
				list.add(new BasicNameValuePair("sign", sign));
			}
			
			return GsonFrame.getData(url, list);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			TLog.logWithTag("TAG", "设置常用地址\t "+result);
			// For a query reply: a failed parse stops, a reply without a response clears settingId
			// and leaves the rows as they are, and otherwise each of home and company switches to
			// its filled row when its name is non-empty, or back to its add row when empty.
			if (check==0) {
				//查询地址
				SearchAddressFile parseDataWithGson = new GsonFrame<SearchAddressFile>().parseDataWithGson(result,SearchAddressFile.class);
				if (parseDataWithGson == null) {
					return;
				}
				if (parseDataWithGson.getResponse()==null) {
					// 我没有设置过任何的settingid
					settingId="";
				}else {
					settingId=parseDataWithGson.getResponse().getSettingId();
					// Filled addresses are written to "homeAndCompyAddress", a different file from
					// the ones initData reads.
					SharedPreferences sp = getSharedPreferences("homeAndCompyAddress", MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					if (!TextUtils.isEmpty(parseDataWithGson.getResponse().getAddrHome())) {
						//家的地址界面
						home.setVisibility(View.GONE);
						home1.setVisibility(View.VISIBLE);
						
						homeName.setText(parseDataWithGson.getResponse().getAddrHome());
						homeAddress.setText(parseDataWithGson.getResponse().getAddrHomeDel());
						edit.putString("homeName", parseDataWithGson.getResponse().getAddrHome());
						edit.putString("homeAddress", parseDataWithGson.getResponse().getAddrHomeDel());
						// The coordinates are stored as strings by concatenating them with "".
						edit.putString("homeLat", parseDataWithGson.getResponse().getAddrHomeLat()+"");
						edit.putString("homeLon", parseDataWithGson.getResponse().getAddrHomeLng()+"");
						edit.putString("homeCityCode", parseDataWithGson.getResponse().getHomeCityCode());
						edit.putString("homeCityName", parseDataWithGson.getResponse().getHomeCityName());
						// commit writes synchronously on the main thread, once for each non-empty
						// address.
						edit.commit();
					}else {
						//家的添加界面
						home.setVisibility(View.VISIBLE);
						home1.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(parseDataWithGson.getResponse().getAddrCmpy())) {
						//公司的地址界面
						company.setVisibility(View.GONE);
						company1.setVisibility(View.VISIBLE);
						
						companyName.setText(parseDataWithGson.getResponse().getAddrCmpy());
						companyAddress.setText(parseDataWithGson.getResponse().getAddrCmpyDel());
						edit.putString("compyName", parseDataWithGson.getResponse().getAddrCmpy());
						edit.putString("compyAddress", parseDataWithGson.getResponse().getAddrCmpyDel());
						edit.putString("compyLat", parseDataWithGson.getResponse().getAddrCmpyLat()+"");
						edit.putString("compyLon", parseDataWithGson.getResponse().getAddrCmpyLng()+"");
						edit.putString("compyCityCode", parseDataWithGson.getResponse().getCmpyCityCode());
						edit.putString("compyCityName", parseDataWithGson.getResponse().getCmpyCityName());
						edit.commit();
					}else {
						//公司的添加界面
						company.setVisibility(View.VISIBLE);
						company1.setVisibility(View.GONE);
					}
				}
			}else {
				//保存或者删除地址
				AddAddressFile parseDataWithGson = new GsonFrame<AddAddressFile>().parseDataWithGson(result,AddAddressFile.class);
				if (parseDataWithGson == null) {
					return;
				}
				// On reply code "0000" the addresses are queried again with selector "0" so both
				// rows redraw; the reply message is toasted whenever a response is present,
				// whether or not the code matched.
				if (parseDataWithGson.getCode().equals("0000")) {
					new SearchAddressTask().execute("0",passId);
				}
				if (parseDataWithGson.getResponse() != null) {
					ToastUtils.showTaost(SettingAddressActivity.this, parseDataWithGson.getResponse().getMsg());
				}
			}
		}
	}


	/**
	 * Returning true for every view consumes the long press, so no click, and so no picker,
	 * follows it.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.setting_address_home1:
			initDialog(1,R.layout.setting_dialog_delete);
			break;
		case R.id.setting_address_company1:
			initDialog(2,R.layout.setting_dialog_delete);
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
