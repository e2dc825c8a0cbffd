/*
 * Lets the passenger choose cancellation reasons and sends an order cancellation to the server. On
 * creation it shows a waiting dialog, reads the token and passenger id from the "config"
 * preferences, and starts CancelReasonTask, which loads six reason labels into the six reason
 * TextViews. Tapping a reason row toggles its checkbox. Tapping cancel joins the checked labels
 * with ";" and starts SubmitCancelTask, but only when at least one box is checked or free text was
 * entered. Both tasks sign their parameters with ApiUtils.sign before posting them. The caller
 * gets RESULT_FIRST_USER with a finishCheckCode extra: 0 when the user backs out, and 1 when the
 * order ends cancelled or the server gives no parseable reply.
 */
package com.pelratix.YCNetCarPassenger.controller.order.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.CancelOrderFile;
import com.pelratix.YCNetCarPassenger.controller.callcar.gsonfile.CancelReasonFile;
import com.pelratix.YCNetCarPassenger.utils.ApiUtils;
import com.pelratix.YCNetCarPassenger.utils.GetUUID;
import com.pelratix.YCNetCarPassenger.utils.GsonFrame;
import com.pelratix.YCNetCarPassenger.utils.TLog;
import com.pelratix.YCNetCarPassenger.utils.ToastUtils;
import com.pelratix.YCNetCarPassenger.utils.WaitingLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消订单
 */
public class OrderCancelOrderActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView back;
	private TextView cancel;
	/**
	 * These are rebuilt by init() on every cancel tap and are null before the first tap; index i
	 * pairs checkbox i with reasons entry i.
	 */
	private List<CheckBox> list;
	private List<TextView> reasons;
	private CheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6;
	private TextView otherReason, reason1, reason2, reason3, reason4, reason5, reason6;
	private EditText otherReasonEdit;
	/**
	 * SubmitCancelTask replaces this dialog, so every later dismiss call acts on the newest
	 * instance.
	 */
	private WaitingLayer waitingLayer;
	/**
	 * Both are read once in onCreate and default to an empty string when the key is absent.
	 */
	private String tokenId, passId;
	private LinearLayout reasonLayout1, reasonLayout2, reasonLayout3, reasonLayout4, reasonLayout5, reasonLayout6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_cancel_order);
		// Cancelable so the user can close the spinner while the labels load;
		// CancelReasonTask.onPostExecute dismisses it.
		waitingLayer = new WaitingLayer(this, R.style.WaitingLayer);
		waitingLayer.setCancelable(true);
		waitingLayer.show();
		initView();
		initListener();
		// The token is looked up under the key "tocken", so any code that stores it must use
		// exactly that spelling.
		SharedPreferences sharedPreferences = this.getSharedPreferences("config", MODE_PRIVATE);
		tokenId = sharedPreferences.getString("tocken", "");
		passId = sharedPreferences.getString("passId", "");
		// 获取取消原因列表
		new CancelReasonTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.order_cancel_order_back);
		cancel = (TextView) findViewById(R.id.order_cancelorder_cancel);
		otherReason = (TextView) findViewById(R.id.order_cancelorder_otherreason);
		otherReasonEdit = (EditText) findViewById(R.id.order_cancelorder_otherreason_edit);

		checkBox1 = (CheckBox) findViewById(R.id.order_cancelorder_checkbox1);
		checkBox2 = (CheckBox) findViewById(R.id.order_cancelorder_checkbox2);
		checkBox3 = (CheckBox) findViewById(R.id.order_cancelorder_checkbox3);
		checkBox4 = (CheckBox) findViewById(R.id.order_cancelorder_checkbox4);
		checkBox5 = (CheckBox) findViewById(R.id.order_cancelorder_checkbox5);
		checkBox6 = (CheckBox) findViewById(R.id.order_cancelorder_checkbox6);
		checkBox6 = (CheckBox) findViewById(R.id.order_cancelorder_checkbox6);
		reason1 = (TextView) findViewById(R.id.order_cancelorder_reason11);
		reason2 = (TextView) findViewById(R.id.order_cancelorder_reason22);
		reason3 = (TextView) findViewById(R.id.order_cancelorder_reason33);
		reason4 = (TextView) findViewById(R.id.order_cancelorder_reason44);
		reason5 = (TextView) findViewById(R.id.order_cancelorder_reason55);
		reason6 = (TextView) findViewById(R.id.order_cancelorder_reason66);
		// The reasonN ids are the tappable rows, while the reasonNN ids are the label TextViews
		// inside them.
		reasonLayout1 = (LinearLayout) findViewById(R.id.order_cancelorder_reason1);
		reasonLayout2 = (LinearLayout) findViewById(R.id.order_cancelorder_reason2);
		reasonLayout3 = (LinearLayout) findViewById(R.id.order_cancelorder_reason3);
		reasonLayout4 = (LinearLayout) findViewById(R.id.order_cancelorder_reason4);
		reasonLayout5 = (LinearLayout) findViewById(R.id.order_cancelorder_reason5);
		reasonLayout6 = (LinearLayout) findViewById(R.id.order_cancelorder_reason6);
	}

	private void initListener() {
		back.setOnClickListener(this);
		cancel.setOnClickListener(this);
		otherReason.setOnClickListener(this);
		reasonLayout1.setOnClickListener(this);
		reasonLayout2.setOnClickListener(this);
		reasonLayout3.setOnClickListener(this);
		reasonLayout4.setOnClickListener(this);
		reasonLayout5.setOnClickListener(this);
		reasonLayout6.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Backing out reports finishCheckCode 0, so the caller can tell that no cancellation
		// happened.
		case R.id.order_cancel_order_back:
			Intent intent = new Intent();
			intent.putExtra("finishCheckCode", 0);
			setResult(Activity.RESULT_FIRST_USER, intent);
			finish();
			break;
		// Tapping anywhere on the row flips that row's checkbox; the other five rows below follow
		// the same pattern.
		case R.id.order_cancelorder_reason1:
			if (checkBox1.isChecked()) {
				checkBox1.setChecked(false);
			} else {
				checkBox1.setChecked(true);
			}
			break;
		case R.id.order_cancelorder_reason2:
			if (checkBox2.isChecked()) {
				checkBox2.setChecked(false);
			} else {
				checkBox2.setChecked(true);
			}
			break;
		case R.id.order_cancelorder_reason3:
			if (checkBox3.isChecked()) {
				checkBox3.setChecked(false);
			} else {
				checkBox3.setChecked(true);
			}
			break;
		case R.id.order_cancelorder_reason4:
			if (checkBox4.isChecked()) {
				checkBox4.setChecked(false);
			} else {
				checkBox4.setChecked(true);
			}
			break;
		case R.id.order_cancelorder_reason5:
			if (checkBox5.isChecked()) {
				checkBox5.setChecked(false);
			} else {
				checkBox5.setChecked(true);
			}
			break;
		case R.id.order_cancelorder_reason6:
			if (checkBox6.isChecked()) {
				checkBox6.setChecked(false);
			} else {
				checkBox6.setChecked(true);
			}
			break;
		case R.id.order_cancelorder_otherreason:
			// The edit field is only ever shown here and nothing hides it again; the submit path
			// reads its text whether or not it is visible.
			otherReasonEdit.setVisibility(View.VISIBLE);
			break;
		case R.id.order_cancelorder_cancel:
			// This local shadows the otherReason TextView field for the rest of this case.
			String otherReason = "";
			if (!TextUtils.isEmpty(otherReasonEdit.getText().toString())) {
				otherReason = otherReasonEdit.getText().toString();
			}
			// init() must run before the loops, because list and reasons stay null until it is
			// called.
			init();
			boolean anyChecked = false;
			StringBuffer sBuffer = new StringBuffer();
			// For example, with boxes 1 and 3 checked and labels "A" and "C", the buffer becomes
			// "A;C;", keeping the trailing semicolon.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isChecked()) {
					sBuffer.append(reasons.get(i).getText().toString() + ";");
				}
			}
			// 判断reasonlabel是否有值
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isChecked()) {
					anyChecked = true;
				}
			}
			// With no box checked and an empty text field, the user only gets a toast and nothing
			// is sent.
			if (!TextUtils.isEmpty(otherReasonEdit.getText().toString()) || anyChecked) {
				// The arguments arrive in doInBackground as params[0] orderId, params[1] the
				// joined labels and params[2] the free text; orderId comes from the launching
				// intent.
				new SubmitCancelTask().executeOnExecutor(Executors.newCachedThreadPool(),
						getIntent().getStringExtra("orderId"), sBuffer.toString(), otherReason);
			} else {
				ToastUtils.showTaost(this, "请选择取消原因");
			}
			break;
		}
	}

	private void init() {
		list = new ArrayList<CheckBox>();
		list.add(checkBox1);
		list.add(checkBox2);
		list.add(checkBox3);
		list.add(checkBox4);
		list.add(checkBox5);
		list.add(checkBox6);
		reasons = new ArrayList<TextView>();
		reasons.add(reason1);
		reasons.add(reason2);
		reasons.add(reason3);
		reasons.add(reason4);
		reasons.add(reason5);
		reasons.add(reason6);
	}

	/**
	 * Fetches the label list for the "passCancel" type and fills the six reason TextViews with it.
	 */
	class CancelReasonTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("appKey", "android"));
			list.add(new BasicNameValuePair("messageFormat", "json"));
			list.add(new BasicNameValuePair("method", "user.getLabel"));
			list.add(new BasicNameValuePair("v", "1.0"));
			list.add(new BasicNameValuePair("paramType", "passCancel"));
			list.add(new BasicNameValuePair("tokenId", tokenId));

			// This map repeats every posted field so it can be signed; the sign value itself is
			// left out of the map and appended to the list afterwards.
			HashMap<String, String> mHashMap = new HashMap<String, String>();
			mHashMap.put("appKey", "android");
			mHashMap.put("method", "user.getLabel");
			mHashMap.put("v", "1.0");
			mHashMap.put("messageFormat", "json");
			mHashMap.put("paramType", "passCancel");
			mHashMap.put("tokenId", tokenId);

			list.add(new BasicNameValuePair("sign", ApiUtils.sign(mHashMap, "YOUR_APP_SECRET")));
			return GsonFrame.getData("http://api.carservice.example:8888", list);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The dialog is dismissed before the result is checked, so it closes even on a null
			// reply.
			waitingLayer.dismiss();
			TLog.logWithTag("TAG", "取消订单user.getLabel  " + result);
			// A null result changes no label and shows no message.
			if (result != null) {
				CancelReasonFile file = new GsonFrame<CancelReasonFile>().parseDataWithGson(result,
						CancelReasonFile.class);
				// On "0000" the response array must hold at least six labels; any entries past the
				// sixth are ignored.
				if (file.getCode().equals("0000")) {
					reason1.setText(file.getResponse()[0]);
					reason2.setText(file.getResponse()[1]);
					reason3.setText(file.getResponse()[2]);
					reason4.setText(file.getResponse()[3]);
					reason5.setText(file.getResponse()[4]);
					reason6.setText(file.getResponse()[5]);
				} else {
					// On any other code, the server's msg text is shown as a toast.
					ToastUtils.showTaost(OrderCancelOrderActivity.this, file.getMsg());
				}
			}
		}

	}

	/**
	 * Submits the cancellation with params orderId, reasonLabel and reasonComment, then finishes
	 * or stays depending on the reply code.
	 */
	class SubmitCancelTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh dialog is created here because the first one was already dismissed once the
			// labels loaded.
			waitingLayer = new WaitingLayer(OrderCancelOrderActivity.this, R.style.WaitingLayer);
			waitingLayer.show();
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("appKey", "android"));
			list.add(new BasicNameValuePair("messageFormat", "json"));
			list.add(new BasicNameValuePair("userId", passId));
			list.add(new BasicNameValuePair("tokenId", tokenId));
			list.add(new BasicNameValuePair("userType", "1"));
			list.add(new BasicNameValuePair("orderId", params[0]));
			list.add(new BasicNameValuePair("reasonLabel", params[1]));
			list.add(new BasicNameValuePair("reasonComment", params[2]));
			String method;
			// The "orderType" extra must be present, or this line throws. For example, orderType
			// "0" with type "CallcarAirportActivity" selects order.submitCancelBagOrder; every
			// other combination uses order.submitCancelOrder.
			if (getIntent().getStringExtra("orderType").equals("0")) {
				if (getIntent().getStringExtra("type").equals("CallcarIntercityActivity")
						|| getIntent().getStringExtra("type").equals("CallcarAirportActivity")) {
					method = "order.submitCancelBagOrder";
				} else {
					method = "order.submitCancelOrder";
				}
			} else {
				method = "order.submitCancelOrder";
			}
			list.add(new BasicNameValuePair("method", method));
			// When the "icu" extra is absent, the posted form carries it as an empty string.
			if (getIntent().getStringExtra("icu") != null) {
				list.add(new BasicNameValuePair("icu", getIntent().getStringExtra("icu")));
			} else {
				list.add(new BasicNameValuePair("icu", ""));
			}
			list.add(new BasicNameValuePair("v", "1.0"));
			// deviceId is computed once so that the posted list and the signed map carry the same
			// value.
			String deviceId = GetUUID.getUDID(OrderCancelOrderActivity.this);
			list.add(new BasicNameValuePair("deviceId", deviceId));

			HashMap<String, String> mHashMap = new HashMap<String, String>();
			mHashMap.put("appKey", "android");
			mHashMap.put("method", method);
			mHashMap.put("v", "1.0");
			mHashMap.put("messageFormat", "json");
			mHashMap.put("tokenId", tokenId);
			mHashMap.put("userId", passId);
			mHashMap.put("userType", "1");
			mHashMap.put("orderId", params[0]);
			mHashMap.put("reasonLabel", params[1]);
			mHashMap.put("reasonComment", params[2]);
			mHashMap.put("icu", getIntent().getStringExtra("icu"));
			mHashMap.put("deviceId", deviceId);

			list.add(new BasicNameValuePair("sign", ApiUtils.sign(mHashMap, "YOUR_APP_SECRET")));
			return GsonFrame.getData("http://api.carservice.example:8888", list);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The reply is parsed before it is logged; a null parse result is treated as a server
			// failure.
			CancelOrderFile cFile = new GsonFrame<CancelOrderFile>().parseDataWithGson(result, CancelOrderFile.class);
			Log.d("TAG", "取消订单     " + result);
			if (cFile == null) {
				ToastUtils.showTaost(OrderCancelOrderActivity.this, "取消失败,服务器开小差啦");
				waitingLayer.dismiss();
				// Even on failure the screen finishes with code 1, so the caller takes the same
				// path as on success.
				Intent intent = new Intent();
				intent.putExtra("finishCheckCode", 1);
				setResult(Activity.RESULT_FIRST_USER, intent);
				finish();
			} else if (cFile.getCode().equals("0000")) {
				ToastUtils.showTaost(OrderCancelOrderActivity.this, "取消成功");
				waitingLayer.dismiss();
				Intent intent = new Intent();
				intent.putExtra("finishCheckCode", 1);
				setResult(Activity.RESULT_FIRST_USER, intent);
				finish();
			} else if (cFile.getCode().equals("0009")) {
				waitingLayer.dismiss();
				try {
					JSONObject contentJson = new JSONObject(result).getJSONArray("sub_errors").getJSONObject(0);
					String code = contentJson.getString("code");
					String message = contentJson.getString("message");
					ToastUtils.showTaost(OrderCancelOrderActivity.this, message);
					// A message saying the order was already cancelled is treated as success: the
					// screen finishes with code 1. Any other 0009 message leaves the user on this
					// screen.
					if (message.contains("订单已经被取消")) {
						waitingLayer.dismiss();
						Intent intent = new Intent();
						intent.putExtra("finishCheckCode", 1);
						setResult(Activity.RESULT_FIRST_USER, intent);
						finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Any other code keeps the screen open so the user can retry.
				waitingLayer.dismiss();
				ToastUtils.showTaost(OrderCancelOrderActivity.this, "取消失败");
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// The result is set only on the first back press event, where the repeat count is 0;
		// super.onKeyDown then performs the default back handling, which closes the screen with
		// this result.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("finishCheckCode", 0);
			setResult(Activity.RESULT_FIRST_USER, intent);
		}
		return super.onKeyDown(keyCode, event);
	};
}
