/*
 * Lets the user pick an address, either by typing into a search box that asks AMap input tips for
 * matches in the shown city, or by tapping a stored history entry, a nearby POI, or the saved home
 * and company addresses. The launching screen is identified by the "from" and "fromWhere" extras.
 * Those values decide which SharedPreferences history key is read and written, which result code
 * carries the chosen address back, and which hints and dialogs appear. A background task asks the
 * server whether the city offers service, and its answer locks or unlocks the input. A
 * connectivity receiver hides or shows the lists as the network comes and goes.
 */
package com.pelratix.YCNetCarPassenger.controller.callcar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.AirportListFile;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.HistoryAddressFile;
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
 * 类描述: 地址搜索Activtiy
 */
public class CallcarChoiceAddressActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, Inputtips.InputtipsListener, PoiSearch.OnPoiSearchListener{

	private EditText input;  //目的地输入框
	private ListView addressList;
	private ListView historyAddressList;         //地址列表
	private SimpleAdapter aAdapter;
	private MyAdapter adapter;
	private TextView cityList; //当前城市
	private TextView back;  //返回按钮
	private TextView networkHint;  //网络状态提示
	private LinearLayout home; //想到家－常用地址
	private LinearLayout company;//回公司-常用地址
	private LinearLayout homeAndCompany; //包含回家和回去公司地址的布局
	/**
	 * Backing data for aAdapter on addressList, refilled by onGetInputtips. Each map holds the
	 * keys name, district, address, cityLon, cityLat, cityArea, cityCode, areaCode and cityName,
	 * which onItemClick reads back by position.
	 */
	private List<HashMap<String, String>> listString = new ArrayList<HashMap<String, String>>();
	private InputtipsQuery inputquery;
	private String cityName;
	private String from;
	private String fromWhere;
	/**
	 * Mode string "1", "2" or "3", stored by CityBusnTaskUtils.doInBackground and read later in
	 * onPostExecute and by the initDialog2 OK button.
	 */
	private String checkOpen;  //开通城市判断
	private String tokenId;
	/**
	 * Set to 0 when the start city is open and to 1 when it is not but checkTogether is "1". It is
	 * sent back as the "checkOpen" extra.
	 */
	private int openState;
	private AlertDialog dialog;
	private TextView dialogOk;
	private TextView dialogCancel;
	private NetWorkReceiver2 netWorkReceiver;     //网络监听
	/**
	 * Each history list mirrors one JSON key in the "historyAddress" preferences.
	 * getHistoryAddress fills the list that matches "from", and onItemClick appends to it and
	 * writes it back.
	 */
	private List<HistoryAddressFile> intercityHistoryList; //跨城地址历史记录
	private List<HistoryAddressFile> airportHistorylist = new ArrayList<HistoryAddressFile>(); //机场地址历史记录
	private List<HistoryAddressFile> setaddressHistorylist; //设置地址历史记录
	/**
	 * Filled only by onPoiSearched. It is what the history ListView shows when the main screen has
	 * no stored city history.
	 */
	private List<HistoryAddressFile> poiAddressList; //Poi搜索列表，默认 
	private List<HistoryAddressFile> cityHistoryList; //本市约车历史记录信息
	/**
	 * Kept so onPoiSearched can drop results that belong to any query other than the latest one.
	 */
	private PoiSearch.Query query;		// Poi查询条件类
	
	/**
	 * The order matters: initView must run before initListener because the listeners attach to the
	 * views it finds, and initCheck must run before getHistoryAddress because it sets "from",
	 * which that method branches on. The receiver registered here is unregistered in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callcar_choice_address);
		
		initView();
		initListener();
		initCheck();
		
		netWorkReceiver = new NetWorkReceiver2();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netWorkReceiver, mFilter);		
		
		// The "tocken" key is read from the "config" preferences, with "" if it is missing.
		// CityBusnTaskUtils sends this value as tokenId.
		tokenId = getSharedPreferences("config", Context.MODE_PRIVATE).getString("tocken", "");
		
		cityHistoryList = new ArrayList<HistoryAddressFile>();
		getHistoryAddress();
	}
	
	/**
	 * 请求搜索POI信息
	 */
	private void getPOI(){
		// Empty keyword and type with a fixed third argument, the city argument of the AMap query,
		// limited to 10 items per page.
		query = new PoiSearch.Query("", "", "3401");
		query.setPageSize(10);						// 设置每页最多返回多少条poiitem
		PoiSearch poiSearch = new PoiSearch(CallcarChoiceAddressActivity.this, query);
		// Searches a 1000 m radius around the "lat2"/"lon2" extras. Each coordinate falls back to
		// 0 when its extra is absent.
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(getIntent().getDoubleExtra("lat2", 0), 
				getIntent().getDoubleExtra("lon2", 0)), 1000));
		// 设置查询区域形状参数，锁定在当前位置
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn(); // 异步搜索
	}
	
	/**
	 * Poi返回结果
	 */
	@Override
	public void onPoiItemSearched(PoiItem poiItem, int rCode) {
		
	}
	
	/**
	 * Runs only when AMap reports success and the result belongs to the current query. Each
	 * PoiItem is turned into a HistoryAddressFile, and a fresh MyAdapter is put on the history
	 * ListView so nearby places appear in place of history.
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		
		// 搜索poi的结果
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getQuery() != null) {
				if (result.getQuery().equals(query)) { 
					// 是否是同一条
					
					List<PoiItem> poiItems = result.getPois();
					poiAddressList = new ArrayList<HistoryAddressFile>();
					for (int i = 0; i < poiItems.size(); i++) {
						HistoryAddressFile addressFile = new HistoryAddressFile();
						
						addressFile.setCityName(poiItems.get(i).getCityName());
						// The city code is the first four characters of the ad code, so an ad code
						// of "110105" gives "1101".
						addressFile.setCityCode(poiItems.get(i).getAdCode().substring(0, 4));
						addressFile.setCityLat(poiItems.get(i).getLatLonPoint().getLatitude() + "");
						addressFile.setCityLon(poiItems.get(i).getLatLonPoint().getLongitude() + "");
						addressFile.setNameResult(poiItems.get(i).getTitle());
						addressFile.setAddress(poiItems.get(i).getSnippet());
						
						poiAddressList.add(addressFile);
					}
					
					adapter = new MyAdapter(this, poiAddressList);
					historyAddressList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					
				}
			}
		}	
	}
	
	/**
	 * 获取历史地址列表
	 */
	private void getHistoryAddress(){
		
		// All history lists live in the "historyAddress" preferences, one JSON array per caller.
		// Gson turns a stored array back into List<HistoryAddressFile> through a TypeToken.
		SharedPreferences sharedPreferences = getSharedPreferences("historyAddress", Context.MODE_PRIVATE);
		
		// Main screen: show stored city history if any exists, otherwise fall back to a nearby POI
		// search.
		if (from.equals("CallcarMainActivity")) {
			
			String historyAddress = sharedPreferences.getString("cityHistoryAddress", null);
			
			if (historyAddress != null) {
				Gson gson = new Gson();
				cityHistoryList = gson.fromJson(historyAddress, new TypeToken<List<HistoryAddressFile>>() {
				}.getType());
				
				TLog.e("cityHistoryList :  " + cityHistoryList.size());
				adapter = new MyAdapter(this, cityHistoryList);
				historyAddressList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			
			}else{
				getPOI();
			}
			
		}else if (from.equals("SettingAddressActivity")){
			// The empty list created first stays in place when nothing is stored, so onItemClick
			// can still call size() and add() on it.
			setaddressHistorylist = new ArrayList<HistoryAddressFile>();
			
			String historyAddress = sharedPreferences.getString("setaddressHistoryAddress", null);
			
			if (historyAddress != null) {
				Gson gson = new Gson();
				setaddressHistorylist = gson.fromJson(historyAddress, new TypeToken<List<HistoryAddressFile>>() {
				}.getType());
				
				adapter = new MyAdapter(this, setaddressHistorylist);
				historyAddressList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			
		}else if(from.equals("CallcarIntercityActivity")){
		
			intercityHistoryList = new ArrayList<HistoryAddressFile>();
			
			String historyAddress = sharedPreferences.getString("intercityHistoryAddress", null);
			if (historyAddress != null) {
				
				Gson gson = new Gson();
				intercityHistoryList = gson.fromJson(historyAddress, new TypeToken<List<HistoryAddressFile>>() {
				}.getType());
				
				adapter = new MyAdapter(this, intercityHistoryList);
				historyAddressList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}else if(from.equals("CallcarAirportActivity")){
			
			String historyAddress = sharedPreferences.getString("airportHistoryAddress", null);
			if (historyAddress != null) {
				
				Gson gson = new Gson();
				airportHistorylist = gson.fromJson(historyAddress, new TypeToken<List<HistoryAddressFile>>() {
				}.getType());
				
				adapter = new MyAdapter(this, airportHistorylist);
				historyAddressList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}else if(from.equals("contractCarActivity") || from.equals("rentCarActivity")){
			
			String historyAddress = sharedPreferences.getString("cityHistoryAddress", null);
			if (historyAddress != null) {
				cityHistoryList = new Gson().fromJson(historyAddress, new TypeToken<List<HistoryAddressFile>>() {
				}.getType());
			}
		}
	}
	
	/**
	 * 读取启动参数，检查城市并设置输入提示
	 */
	
	private void initCheck() {
		
		// "from" and "fromWhere" are read here and used by nearly every later method.
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		fromWhere = intent.getStringExtra("fromWhere");
		cityName = intent.getStringExtra("cityName");
		
		if (!TextUtils.isEmpty(cityName)) {
			cityList.setText(cityName);
			// A city was passed in, so check its service status in mode "2". In that mode input
			// stays editable whatever the answer.
			new CityBusnTaskUtils().execute("2", cityName);
		}else{
			input.setFocusable(true);
		}
		
		// The hint follows whether the caller asked for a start point or an end point.
		// Setting-address callers also get the saved "currentCity" shown when it is not empty.
		if (fromWhere.equals("CallcarMainActivityStart")||fromWhere.equals("CallcarIntercityActivityStart")||fromWhere.equals("CallcarAirportActivityStart")) {
			input.setHint("你从哪儿出发");
		}else if(fromWhere.equals("CallcarMainActivityTermini") || fromWhere.equals("CallcarIntercityActivityTermini") || fromWhere.equals("CallcarAirportActivityTermini")){
			input.setHint("你要去哪儿");
		}else if(from.equals("SettingAddressActivity")){
			
			String currentCity = getSharedPreferences("config", Context.MODE_PRIVATE).getString("currentCity", "");
			TLog.e("SettingAddress当前城市  ：	" + currentCity);
			
			if (!currentCity.equals("")) {
				cityList.setText(currentCity);
			}
			
			input.setHint("请输入地址");
			input.setFocusableInTouchMode(true);
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		cityList =	(TextView) findViewById(R.id.callcar_choiceaddress_citylist);
		input = (EditText) findViewById(R.id.callcar_choice_address_input);
		addressList = (ListView) findViewById(R.id.callcar_choice_address_list);
		historyAddressList = (ListView) findViewById(R.id.callcar_choice_historyaddress_list);	
		homeAndCompany = (LinearLayout) findViewById(R.id.callcar_choice_address_homeAndCompany);
		home = (LinearLayout) findViewById(R.id.callcar_choice_address_home);
		company = (LinearLayout) findViewById(R.id.callcar_choice_address_company);
		back = (TextView) findViewById(R.id.callcar_choice_address_back);
		networkHint = (TextView) findViewById(R.id.callcar_choice_address_hint);
		
		// aAdapter binds each suggestion map's "name" to the item's name text and "cityArea" to
		// its address text.
		addressList.setVisibility(View.VISIBLE);
		
		// Listview适配器
		aAdapter = new SimpleAdapter(getApplicationContext(), listString, R.layout.callcar_choice_address_addresslist_item,
					new String[] { "name", "cityArea" }, new int[] { R.id.address_list_name, R.id.address_list_address });
		addressList.setAdapter(aAdapter);
		
	}
	
	
	/**
	 * textWatcher is attached to both the city label and the input box, so changing the city also
	 * reissues the suggestion query.
	 */
	private void initListener() {
		
		cityList.setOnClickListener(this);
		cityList.addTextChangedListener(textWatcher);
		input.addTextChangedListener(textWatcher);
		input.setOnClickListener(this);
		addressList.setOnItemClickListener(this);
		historyAddressList.setOnItemClickListener(this);
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		company.setOnClickListener(this);
		
	}
	
	/**
	 * Tapping the input box is refused while no city is shown. For the main screen it reloads
	 * history, which brings back the POI list when no history exists.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.callcar_choice_address_input:
			if (cityList.getText().toString().equals("")) {
				ToastUtils.showTaost(CallcarChoiceAddressActivity.this, "请先选择城市！");
				return;
			}
			
			if (from.equals("CallcarMainActivity")) {
				getHistoryAddress();
			}
			
			break;
		case R.id.callcar_choice_address_back:
			this.finish();
			break;
		case R.id.callcar_choice_address_home:
			
			// The six home values come from the "homeAndCompyAddress" preferences, each with ""
			// when missing. Only name and address are required before returning.
			String homeName = getSharedPreferences("homeAndCompyAddress", Context.MODE_PRIVATE).getString("homeName", "");
			String homeAddress = getSharedPreferences("homeAndCompyAddress", Context.MODE_PRIVATE).getString("homeAddress", "");
			String homeLat = getSharedPreferences("homeAndCompyAddress", Context.MODE_PRIVATE).getString("homeLat", "");
			String homeLon = getSharedPreferences("homeAndCompyAddress", Context.MODE_PRIVATE).getString("homeLon", "");
			String homeCityCode = getSharedPreferences("homeAndCompyAddress", Context.MODE_PRIVATE).getString("homeCityCode", "");
			String homeCityName = getSharedPreferences("homeAndCompyAddress", Context.MODE_PRIVATE).getString("homeCityName", "");
			
			if (TextUtils.isEmpty(homeName) || TextUtils.isEmpty(homeAddress)) {
				ToastUtils.showTaost(CallcarChoiceAddressActivity.this, "未设置家庭常用地址");
			}else{
				Intent intent = new Intent();
				intent.putExtra("nameResult", homeName);
				intent.putExtra("address", homeAddress);
				intent.putExtra("cityLat", homeLat);
				intent.putExtra("cityLon", homeLon);
				intent.putExtra("cityCode", homeCityCode);
				intent.putExtra("cityName", homeCityName);
				
				// Result codes by caller: 1 main, 2 setting address, 3 intercity, 4 airport. Any
				// other caller finishes with no result set here.
				if (from.equals("CallcarMainActivity")) {
					setResult(1,intent);
				}else if(from.equals("SettingAddressActivity")){
					setResult(2,intent);
				}else if(from.equals("CallcarIntercityActivity")){
					setResult(3,intent);
				}else if(from.equals("CallcarAirportActivity")){
					setResult(4,intent);
				}
				
				finish();
			}

			break;
		case R.id.callcar_choice_address_company:
			
			// Same flow as the home branch, using the "compy" keys.
			String compyName = getSharedPreferences("homeAndCompyAddress", Context.MODE_PRIVATE).getString("compyName", "");
			String compyAddress = getSharedPreferences("homeAndCompyAddress", Context.MODE_PRIVATE).getString("compyAddress", "");
			String compyLat = getSharedPreferences("homeAndCompyAddress", Context.MODE_PRIVATE).getString("compyLat", "");
			String compyLon = getSharedPreferences("homeAndCompyAddress", Context.MODE_PRIVATE).getString("compyLon", "");
			String compyCityCode =getSharedPreferences("homeAndCompyAddress", Context.MODE_PRIVATE).getString("compyCityCode", "");
			String compyCityName = getSharedPreferences("homeAndCompyAddress", Context.MODE_PRIVATE).getString("compyCityName", "");
			
			if (TextUtils.isEmpty(compyName) || TextUtils.isEmpty(compyAddress)) {
				ToastUtils.showTaost(CallcarChoiceAddressActivity.this, "未设置公司常用地址");
			}else{
				Intent intent = new Intent();
				intent.putExtra("nameResult", compyName);
				intent.putExtra("address", compyAddress);
				intent.putExtra("cityLat", compyLat);
				intent.putExtra("cityLon", compyLon);
				intent.putExtra("cityCode", compyCityCode);
				intent.putExtra("cityName", compyCityName);
				
				if (from.equals("CallcarMainActivity")) {
					setResult(1,intent);
				}else if(from.equals("SettingAddressActivity")){
					setResult(2,intent);
				}else if(from.equals("CallcarIntercityActivity")){
					setResult(3,intent);
				}else if(from.equals("CallcarAirportActivity")){
					setResult(4,intent);
				}
				
				finish();
			}	

			break;
		default:
			break;
		}	
	}
	
	
	/**
	 * listview点击条目返回
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The two ListViews share this handler and are told apart by the parent's id. The
		// suggestion list gives full data from listString, and the history list reads from
		// whichever history or POI list its adapter was built from.
		Intent intent = new Intent();
		
		if (parent.getId() == R.id.callcar_choice_address_list) {
			
			intent.putExtra("nameResult", listString.get(position).get("name"));
			intent.putExtra("address", listString.get(position).get("address"));
			intent.putExtra("cityName", listString.get(position).get("cityName"));
			intent.putExtra("cityCode", listString.get(position).get("cityCode"));
			intent.putExtra("cityLat", listString.get(position).get("cityLat"));
			intent.putExtra("cityLon", listString.get(position).get("cityLon"));
			intent.putExtra("checkOpen", openState);	
		
			// A copy of the chosen suggestion, saved to the caller's history before returning.
			HistoryAddressFile historyAddressFile = new HistoryAddressFile();
			historyAddressFile.setNameResult(listString.get(position).get("name"));
			historyAddressFile.setAddress(listString.get(position).get("address"));
			historyAddressFile.setCityName(listString.get(position).get("cityName"));
			historyAddressFile.setCityCode(listString.get(position).get("cityCode"));
			historyAddressFile.setCityLat(listString.get(position).get("cityLat"));
			historyAddressFile.setCityLon(listString.get(position).get("cityLon"));
			
			SharedPreferences mySharedPreferences = getSharedPreferences("historyAddress",Context.MODE_PRIVATE); 
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			
			if (from.equals("CallcarMainActivity")) {
				
				// History update rule, the same in each branch: with 10 or fewer entries, entries
				// whose name equals the chosen one are removed; with more than 10, only the oldest
				// entry at index 0 is dropped. The new entry is then appended at the end, so the
				// newest is last.
				if (cityHistoryList.size() <= 10) {
					for (int i = 0; i < cityHistoryList.size(); i++) {
						if (cityHistoryList.get(i).getNameResult().equals(listString.get(position).get("name"))) {
							cityHistoryList.remove(i);			    
						}
					}
				}else{
					cityHistoryList.remove(0);
				}
	
				cityHistoryList.add(historyAddressFile);
				
				Gson gson = new Gson();
				String strJson = gson.toJson(cityHistoryList);  
				editor.putString("cityHistoryAddress", strJson);
					
				setResult(1, intent);
				
			}else if (from.equals("contractCarActivity")) {
				
				// Contract and rent callers also receive the full ad code and the district string.
				intent.putExtra("areaCode", listString.get(position).get("areaCode"));  //区域编码
				intent.putExtra("district", listString.get(position).get("district"));
				
				if (cityHistoryList.size() <= 10) {
					for (int i = 0; i < cityHistoryList.size(); i++) {
						if (cityHistoryList.get(i).getNameResult().equals(listString.get(position).get("name"))) {
							cityHistoryList.remove(i);
						}
					}
				}else{
					cityHistoryList.remove(0);
				}
				
				cityHistoryList.add(historyAddressFile);
				
				Gson gson = new Gson();
				String strJson = gson.toJson(cityHistoryList);  
				editor.putString("cityHistoryAddress", strJson);
				
				// Contract results: 101 for the start point, 102 for the end point, and 103 for
				// any other fromWhere.
				if (fromWhere.equals("contractCarActivityStart")) {
					setResult(101, intent);
				}else if(fromWhere.equals("contractCarActivityEnd")){
					setResult(102, intent);
				}else{
					setResult(103, intent);
				} 
				
			}else if (from.equals("rentCarActivity")) {	
				
				intent.putExtra("areaCode", listString.get(position).get("areaCode"));
				intent.putExtra("district", listString.get(position).get("district"));
				
				if (cityHistoryList.size() <= 10) {
					for (int i = 0; i < cityHistoryList.size(); i++) {
						if (cityHistoryList.get(i).getNameResult().equals(listString.get(position).get("name"))) {
							cityHistoryList.remove(i);			    
						}
					}
				}else{
					cityHistoryList.remove(0);
				}
	
				cityHistoryList.add(historyAddressFile);
				
				Gson gson = new Gson();
				String strJson = gson.toJson(cityHistoryList);  
				editor.putString("cityHistoryAddress", strJson);
				
				// Rent results: 102 for the start point and 103 for everything else.
				if (fromWhere.equals("rentCarActivityStart")) {
					setResult(102, intent);
				}else{
					setResult(103, intent);
				} 
				
			}else if(from.equals("SettingAddressActivity")){
				if (setaddressHistorylist.size() <= 10) {
					for (int i = 0; i < setaddressHistorylist.size(); i++) {
						if (setaddressHistorylist.get(i).getNameResult().equals(listString.get(position).get("name"))) {
							setaddressHistorylist.remove(i);
						}
					}
				}else{
					setaddressHistorylist.remove(0);
				}
				setaddressHistorylist.add(historyAddressFile);
				
				Gson gson = new Gson();
				String strJson = gson.toJson(setaddressHistorylist);  
				editor.putString("setaddressHistoryAddress", strJson);
				
				setResult(2, intent);
			}else if(from.equals("CallcarIntercityActivity")){
				if (intercityHistoryList.size() <= 10) {
					for (int i = 0; i < intercityHistoryList.size(); i++) {
						if (intercityHistoryList.get(i).getNameResult().equals(listString.get(position).get("name"))) {
							intercityHistoryList.remove(i);
						}
					}
				}else{
					intercityHistoryList.remove(0);
				}
				
				intercityHistoryList.add(historyAddressFile);
				Gson gson = new Gson();
				String strJson = gson.toJson(intercityHistoryList);  
				editor.putString("intercityHistoryAddress", strJson);
				
				setResult(3, intent);
				
			}else if(from.equals("CallcarAirportActivity")){
				if (airportHistorylist.size() <= 10) {
					for (int i = 0; i < airportHistorylist.size(); i++) {
						if (airportHistorylist.get(i).getNameResult().equals(listString.get(position).get("name"))) {
							airportHistorylist.remove(i);
						}
					}
				}else{
					airportHistorylist.remove(0);
				}
				
				airportHistorylist.add(historyAddressFile);
				Gson gson = new Gson();
				String strJson = gson.toJson(airportHistorylist);  
				editor.putString("airportHistoryAddress", strJson);
				
				setResult(4, intent);
			}
			
			// A single commit writes whichever history key the branch above put into the editor,
			// before the activity finishes.
			editor.commit();
			
			this.finish();			
			
		}else{
			
			if (from.equals("CallcarMainActivity")) {
				
				// An empty city history means the ListView is showing the nearby POI list built by
				// onPoiSearched, so that list supplies the position.
				if (cityHistoryList.size() !=0) {
					
					intent.putExtra("nameResult", cityHistoryList.get(position).getNameResult());
					intent.putExtra("address", cityHistoryList.get(position).getAddress());
					intent.putExtra("cityName", cityHistoryList.get(position).getCityName());
					intent.putExtra("cityCode", cityHistoryList.get(position).getCityCode());
					intent.putExtra("cityLat", cityHistoryList.get(position).getCityLat());
					intent.putExtra("cityLon", cityHistoryList.get(position).getCityLon());
					
					setResult(1, intent);
					this.finish();
				}else{
					
					intent.putExtra("nameResult", poiAddressList.get(position).getNameResult());
					intent.putExtra("address", poiAddressList.get(position).getAddress());
					intent.putExtra("cityName", poiAddressList.get(position).getCityName());
					intent.putExtra("cityCode", poiAddressList.get(position).getCityCode());
					intent.putExtra("cityLat", poiAddressList.get(position).getCityLat());
					intent.putExtra("cityLon", poiAddressList.get(position).getCityLon());
					
					setResult(1, intent);
					this.finish();
				}
			
			}else if(from.equals("SettingAddressActivity")){
				
				intent.putExtra("nameResult", setaddressHistorylist.get(position).getNameResult());
				intent.putExtra("address", setaddressHistorylist.get(position).getAddress());
				intent.putExtra("cityName", setaddressHistorylist.get(position).getCityName());
				intent.putExtra("cityCode", setaddressHistorylist.get(position).getCityCode());
				intent.putExtra("cityLat", setaddressHistorylist.get(position).getCityLat());
				intent.putExtra("cityLon", setaddressHistorylist.get(position).getCityLon());
				
				setResult(2, intent);
				this.finish();
			}else if(from.equals("CallcarIntercityActivity")){
							
				intent.putExtra("nameResult", intercityHistoryList.get(position).getNameResult());
				intent.putExtra("address", intercityHistoryList.get(position).getAddress());
				intent.putExtra("cityName", intercityHistoryList.get(position).getCityName());
				intent.putExtra("cityCode", intercityHistoryList.get(position).getCityCode());
				intent.putExtra("cityLat", intercityHistoryList.get(position).getCityLat());
				intent.putExtra("cityLon", intercityHistoryList.get(position).getCityLon());
				
				setResult(3, intent);
			    
				// The result is set but the activity is not finished here. onPostExecute in mode
				// "3" finishes it when the destination city is open, and otherwise shows a dialog.
				new CityBusnTaskUtils().execute("3", intercityHistoryList.get(position).getCityName());  //目的地只查询是否开通服务

			}else if(from.equals("CallcarAirportActivity")){	
				
				intent.putExtra("nameResult", airportHistorylist.get(position).getNameResult());
				intent.putExtra("address", airportHistorylist.get(position).getAddress());
				intent.putExtra("cityName", airportHistorylist.get(position).getCityName());
				intent.putExtra("cityCode", airportHistorylist.get(position).getCityCode());
				intent.putExtra("cityLat", airportHistorylist.get(position).getCityLat());
				intent.putExtra("cityLon", airportHistorylist.get(position).getCityLon());
				
				setResult(4, intent);
				
				new CityBusnTaskUtils().execute("3", airportHistorylist.get(position).getCityName());  //目的地只查询是否开通服务
				
			}	
		}	
	}

	/**
	 * 自动提示
	 */
	@Override
	public void onGetInputtips(List<Tip> tipList, int rCode) {
		
		// Builds one map per tip for the suggestion list and then hides the history list so only
		// suggestions show. Failed codes leave the previous suggestions in place.
		Log.e("rCode   ", "啊 " + rCode);
		
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 正确返回
			listString.clear();
			for (int i = 0; i < tipList.size(); i++) {
				
				// Tips without coordinates cannot be returned as an address, so they are removed.
				// The i-- keeps the loop on the element that shifted into index i.
				if (tipList.get(i).getPoint() == null) {
					tipList.remove(tipList.get(i));
					i--;
					continue;
				}
				String district = tipList.get(i).getDistrict();  //地区(省份 ，城市，区域)
				// The text after "省" is kept, and indexOf returning -1 makes the start 0 when
				// there is none. "广东省广州市天河区" gives "广州市天河区 - ".
				String area = district.substring(district.indexOf("省") + 1) + " - ";   //获取区域
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", tipList.get(i).getName());
				map.put("district", district);      //地区
				
				map.put("address", tipList.get(i).getAddress());
				
				double cityLon = tipList.get(i).getPoint().getLongitude();
				double cityLat = tipList.get(i).getPoint().getLatitude();
				
				map.put("cityLon", "" + cityLon);
				map.put("cityLat", "" + cityLat);

				map.put("cityArea", area + tipList.get(i).getAddress());
				map.put("cityCode", "" + tipList.get(i).getAdcode().substring(0, 4));
				map.put("areaCode", "" + tipList.get(i).getAdcode());
				// The city is the text after "省" up to and including "市". "广东省广州市天河区" has 省 at 2
				// and 市 at 5, so substring(3, 6) gives "广州市". "北京市朝阳区" has no 省, so substring(0,
				// 3) gives "北京市".
				map.put("cityName", "" + district.substring(district.indexOf("省") + 1, Math.max(district.indexOf("省"), district.indexOf("市")) + 1));
				
				listString.add(map);
			}
			historyAddressList.setVisibility(View.GONE);
			aAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 自动提示 edittext 监听事件
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// Every edit to either watched view sends a new asynchronous tips request, limited to the
		// city now shown. Results arrive in onGetInputtips.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			inputquery = new InputtipsQuery(input.getText().toString(), cityList
					.getText().toString());
			inputquery.setCityLimit(true);
			Inputtips inputTips = new Inputtips(CallcarChoiceAddressActivity.this,
					inputquery);
			inputTips.setInputtipsListener(CallcarChoiceAddressActivity.this);
			inputTips.requestInputtipsAsyn();

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	/**
	 * params[0] is the mode ("1" start and must be open, "2" start and may continue, "3"
	 * destination), and params[1] is the city name.
	 */
	private class CityBusnTaskUtils extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			
			// The mode is stored in the field so onPostExecute and the initDialog2 button can read
			// it later on the UI thread.
			checkOpen = params[0];
			
			// 请求参数
			List<NameValuePair> parmas = new ArrayList<NameValuePair>();

			parmas.add(new BasicNameValuePair("appKey", "android"));
			parmas.add(new BasicNameValuePair("v", "1.0"));
			parmas.add(new BasicNameValuePair("messageFormat", "json"));
			parmas.add(new BasicNameValuePair("tokenId", tokenId));
			parmas.add(new BasicNameValuePair("paramType", "passCancel"));

			parmas.add(new BasicNameValuePair("cityName", params[1]));

			parmas.add(new BasicNameValuePair("method","passager.getCityList"));

			// The map repeats every request parameter except "sign", because the signature is
			// computed over these values. The map and the list must carry the same values.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("appKey", "android");
			map.put("method", "passager.getCityList");
			map.put("v", "1.0");
			map.put("tokenId", tokenId);
			map.put("messageFormat", "json");
			map.put("paramType", "passCancel");
			map.put("cityName", params[1]);

			parmas.add(new BasicNameValuePair("sign", ApiUtils.sign(map, "YOUR_SIGN_SECRET")));

			// The request itself goes through GsonFrame.getData, and the returned string is parsed
			// in onPostExecute.
			return GsonFrame.getData("http://api.rideservice.example:8888", parmas);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			TLog.logWithTag("获取城市是否开通服务", "=  " + result);

			AirportListFile airportListFile = new GsonFrame<AirportListFile>()
					.parseDataWithGson(result, AirportListFile.class);

			// Success is code "0000". A city counts as open only when the response list is
			// non-empty and its first entry has busnStatus 1.
			if (airportListFile != null && airportListFile.getCode().equals("0000")) {
				if (checkOpen.equals("1")) {   //起点(1,起点城市判断是否开通，开通后可以编辑地址并进入 )
					if (!airportListFile.getResponse().isEmpty() && airportListFile.getResponse().get(0).getBusnStatus() == 1) {
						input.setFocusableInTouchMode(true);
						addressList.setVisibility(View.VISIBLE);
						openState = 0;
					} else {
						
						// checkTogether "1" lets the user go on despite a closed city, with a
						// warning dialog, and marks openState 1.
						if (getIntent().getStringExtra("checkTogether") != null && getIntent().getStringExtra("checkTogether").equals("1")) {
							
							input.setFocusableInTouchMode(true);	
							addressList.setVisibility(View.VISIBLE);
							historyAddressList.setVisibility(View.VISIBLE);
							initDialog2(R.layout.callcar_choice_address_dialog2);
							
							openState = 1;
							
						}else{
							// Otherwise input is locked and the lists hidden. Clearing the text
							// fires textWatcher, which sends one more tips request.
							input.setFocusable(false);
							
							input.setText("");
							addressList.setVisibility(View.GONE);
							historyAddressList.setVisibility(View.GONE);
							initDialog(R.layout.callcar_choice_address_dialog);
						}
					}	
				} else if(checkOpen.equals("2")){		//起点判断(2 不需要判断是否开通，可以继续编辑进入下个界面)
					if (!airportListFile.getResponse().isEmpty() && airportListFile.getResponse().get(0).getBusnStatus() == 1) {
						input.setFocusableInTouchMode(true);
						addressList.setVisibility(View.VISIBLE);
					} else {
						
						if (getIntent().getStringExtra("checkTogether") != null && getIntent().getStringExtra("checkTogether").equals("1")) {
							input.setFocusableInTouchMode(true);
							addressList.setVisibility(View.VISIBLE);
							initDialog2(R.layout.callcar_choice_address_dialog2);
						}else{
							input.setFocusable(true);
							input.setFocusableInTouchMode(true);
							addressList.setVisibility(View.VISIBLE);
						}
					}
				}else if (checkOpen.equals("3")) {  //终点判断(3 提示服务是否开通 )
					if (!airportListFile.getResponse().isEmpty() && airportListFile.getResponse().get(0).getBusnStatus() == 1) {
						// The destination city is open. The result was already set in onItemClick,
						// so finishing returns it.
						finish();
					}else {
						
						if (getIntent().getStringExtra("checkTogether") != null && getIntent().getStringExtra("checkTogether").equals("1")) {
							
							input.setFocusableInTouchMode(true);	
							addressList.setVisibility(View.VISIBLE);
							
							initDialog2(R.layout.callcar_choice_address_dialog2);
							
						}else{
							input.setFocusable(false);
							
							input.setText("");
							addressList.setVisibility(View.GONE);
							initDialog(R.layout.callcar_choice_address_dialog);
						}	
					}
				}
			} else {
				// On failure the server's message is shown only when the response could be parsed
				// at all.
				if (airportListFile != null) {
					ToastUtils.showTaost(CallcarChoiceAddressActivity.this, airportListFile.getMsg());
				}
			}
		}
	}
	
	/**
	 * 定义Dialog
	 */
	private void initDialog(int layoutResID) {
	
		// The layout is applied after show() and the buttons are looked up in the window only
		// after that, so findViewById can find them.
		dialog = new AlertDialog.Builder(CallcarChoiceAddressActivity.this).create();
		dialog.show();
		
		dialog.setContentView(layoutResID);
		
		Window alertWindow = dialog.getWindow();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		WindowManager.LayoutParams Params = alertWindow.getAttributes();
		// The dialog is one third of the screen height and two thirds of the width, divided first.
		// A 1000 px wide screen gives 1000 / 3 = 333, then 666.
		Params.height = display.getHeight() / 3;
		Params.width = display.getWidth() / 3 * 2;
		alertWindow.setAttributes(Params);

		dialogOk = (TextView) alertWindow.findViewById(R.id.callcar_choice_address_dialog_ok);
		dialogOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Intercity and airport callers get a "performClick" extra under their usual
				// result code. The main screen instead opens CallcarIntercityActivity for the same
				// city. Other callers get no action.
				if (from.equals("CallcarIntercityActivity")) {
					Intent intent = new Intent();
					intent.putExtra("performClick", "performClick");
					setResult(3, intent);
					
					dialog.dismiss();
					finish();
				}else if(from.equals("CallcarAirportActivity")){
					Intent intent = new Intent();
					intent.putExtra("performClick", "performClick");
					
					setResult(4, intent);
					
					dialog.dismiss();
					finish();
				}else if(from.equals("CallcarMainActivity")){   //从首页点进行跨城
					Intent intent = new Intent(CallcarChoiceAddressActivity.this,CallcarIntercityActivity.class);
					intent.putExtra("from", "CallcarChoiceAddressActivity");
					intent.putExtra("cityName", cityName);
					
					startActivity(intent);
					
					dialog.dismiss();
					finish();
					
				}
			}
			
		});
		
		// Cancel only closes the dialog and leaves the activity and its locked state as they are.
		dialogCancel = (TextView) alertWindow.findViewById(R.id.callcar_choice_address_dialog_cancel);
		dialogCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}
	
	/**
	 * 定义Dialog  跨城、机场站点返回则退出
	 */
	private void initDialog2(int layoutResID) {
	
		// Sized and built like initDialog, but only the OK button is wired.
		dialog = new AlertDialog.Builder(CallcarChoiceAddressActivity.this).create();
		dialog.show();
		
		dialog.setContentView(layoutResID);
		
		Window alertWindow = dialog.getWindow();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		WindowManager.LayoutParams Params = alertWindow.getAttributes();
		Params.height = display.getHeight() / 3;
		Params.width = display.getWidth() / 3 * 2;
		alertWindow.setAttributes(Params);

		dialogOk = (TextView) alertWindow.findViewById(R.id.callcar_choice_address_dialog2_ok);
		dialogOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// In mode "1" the user stays to edit the start point. In modes "2" and "3" OK also
				// closes the screen.
				if (checkOpen.equals("1")) {
					dialog.dismiss();
				}else{
					dialog.dismiss();
					finish();
				}
			}
			
		});

	}

	/**
	 * 选择城市回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

		// Only request 1 with result 1 is handled. It re-enables input, shows both lists and sets
		// the chosen city, and that text change triggers a new tips query through textWatcher.
		if (requestCode == 1 && resultCode == 1) {
			input.setFocusable(true);
			input.setFocusableInTouchMode(true);
			addressList.setVisibility(View.VISIBLE);
			historyAddressList.setVisibility(View.VISIBLE);
			cityList.setText(data.getStringExtra("choiceCity"));	
		}
	}
	
	/**
	 * 注销广播
	 */
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(netWorkReceiver);
	}
	
	/**
	 * 监听网络的广播
	 */
	class NetWorkReceiver2 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
				if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
		        
					ConnectivityManager mConnectivityManager = (ConnectivityManager) 
					 		context.getSystemService(Context.CONNECTIVITY_SERVICE);
		            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		           
		            // When online, the list shown depends on the input: suggestions when it has
		            // text, history when it is empty. The city label becomes tappable again.
		            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
		            	
		            	homeAndCompany.setVisibility(View.VISIBLE);
		            	if (!TextUtils.isEmpty(input.getText())) {
		            		historyAddressList.setVisibility(View.GONE);
		            		addressList.setVisibility(View.VISIBLE);
						}else{
							historyAddressList.setVisibility(View.VISIBLE);
						}
		            	
		            	networkHint.setVisibility(View.GONE);
		            	cityList.setClickable(true);
		            }else{
		            	
		            	// When offline, the lists and shortcuts are hidden, the hint is shown and
		            	// city picking is disabled.
		            	homeAndCompany.setVisibility(View.GONE);
		            	addressList.setVisibility(View.GONE);
		            	historyAddressList.setVisibility(View.GONE);
		            	
		            	networkHint.setVisibility(View.VISIBLE);
		            	cityList.setClickable(false);
		            }
		        }			
		}	
	}
	
	/**
	 * Shows name and address for a list of HistoryAddressFile. It keeps the list reference it was
	 * given, and callers build a new adapter whenever they switch lists.
	 */
	class MyAdapter extends BaseAdapter {

		private List<HistoryAddressFile> list;
		private Context context;
		
		public MyAdapter(Context context, List<HistoryAddressFile> list) {
			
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
			// Reuses a recycled row when one is passed in and inflates the same row layout as the
			// suggestion list otherwise.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.callcar_choice_address_addresslist_item, null);
			}

			TextView nameTextView = (TextView) convertView.findViewById(R.id.address_list_name);
			TextView addressTextView = (TextView) convertView.findViewById(R.id.address_list_address);


			nameTextView.setText(list.get(position).getNameResult());
			addressTextView.setText(list.get(position).getAddress());

			return convertView;
		}
	}
	
}
