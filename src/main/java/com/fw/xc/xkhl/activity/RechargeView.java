/*
 * Shows a recharge screen where the user picks one of three meal packages for a device and pays
 * for it through the WeChat SDK. onCreate reads the device and ObjType from the launching intent,
 * and setupMeals fills the three checkboxes from fixed price lists or, for ObjType "8", from a
 * GetMealInfo server reply. The pay button sends a WxPay request, and its reply is turned into a
 * PayReq and handed to the WeChat app. A broadcast receiver then waits for the payment result: it
 * closes the screen on success and re-enables the pay button in every case.
 */
package com.fw.xc.xkhl.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.Device;
import com.fw.gps.util.ApiRequest;
import com.fw.gps.util.AppSettings;
import com.fw.xc.xkhl.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeView extends BaseActivity implements
		ApiRequest.ResponseListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Request-type codes passed to each ApiRequest and echoed back to onResponse, which uses them
	 * to tell the replies apart.
	 */
	int wxPayRequestType = 1;
	int mealInfoRequestType = 2;
	int phoneRequestType = 3;
	
	TextView phoneView;
	List<CheckBox> checkBoxes;
	Button payButton;
	String objType;
	String phone;
	int deviceId;
	TextView titleView;
	Device device;
	IWXAPI wxApi;
	
	/**
	 * Always rebuilt by setupMeals, with index i matching checkBoxes index i, so the selected
	 * checkbox picks the meal to pay for.
	 */
	List<MealItem> meals;
	
	/**
	 * Listens for the broadcast whose action is the package name plus ".recharge". A Result extra
	 * of 1 closes the screen. Any other value, or none (default 0), only re-enables the pay button
	 * that onResponse disabled before handing off to WeChat.
	 */
	private BroadcastReceiver rechargeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(getPackageName() + ".recharge")) {
				int result = intent.getIntExtra("Result", 0);
				if (result == 1) {
					finish();
				}
				payButton.setEnabled(true);
			}
		}
	};
	
	/**
	 * Used only for ObjType "8". The reply arrives later in onResponse under mealInfoRequestType,
	 * and only then are the meals list and checkbox labels filled.
	 */
	private void requestMealInfo() {
		ApiRequest apiRequest = new ApiRequest(this, "http://payment.example:8087/pay.asmx", mealInfoRequestType, true, "GetMealInfo");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("LoginName", AppSettings.getInstance(this).getUserName());
		params.put("Password", AppSettings.getInstance(this).getUserPass());
		params.put("SimNum", device.mobile);
		apiRequest.setResponseListener(this);
		apiRequest.execute(params);
	}
	
	private void startWxPay() {
		// Does nothing if the WeChat app is not installed.
		if (wxApi.isWXAppInstalled()) {
			// Stays 0 if no box is checked, so the first meal is paid for by default.
			int index = 0;
			for(int i = 0; i < checkBoxes.size(); i ++) {
				if (checkBoxes.get(i).isChecked()) {
					index = i;
					break;
				}
			}
			
			// Covers ObjType "8" while the GetMealInfo reply has not yet arrived.
			if (meals.size() == 0) {
				return;
			}
			
			ApiRequest apiRequest = new ApiRequest(this, "http://payment.example:8087/pay.asmx", wxPayRequestType, true, "WxPay");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("LoginName", AppSettings.getInstance(this).getUserName());
			params.put("Password", AppSettings.getInstance(this).getUserPass());
			params.put("LoginType", AppSettings.getInstance(this).getLoginType());
			params.put("DeviceId", deviceId);
			params.put("ObjType", objType);
			params.put("SimNum", device.mobile);
			// Prices are kept as whole numbers and sent multiplied by 100, for example a price of
			// 18 is sent as "1800".
			params.put("TotalFee", String.valueOf(meals.get(index).price * 100));
			params.put("MealCode", meals.get(index).mealCode );
			apiRequest.setResponseListener(this);
			apiRequest.execute(params);
		}
	}
	
	@Override
	public void onResponse(String tag, int requestType, String response) {
		try {
			if (requestType == wxPayRequestType) {
				JSONObject responseObj = new JSONObject(response);
				// A Code of 0 means the reply carries the signed prepay fields that PayReq needs.
				// Any other code shows the server's Message text instead.
				if (responseObj.getInt("Code") == 0) {
					PayReq req = new PayReq();
					req.appId = AppSettings.wechatAppId;
					req.partnerId = responseObj.getString("partnerid");
					req.prepayId = responseObj.getString("prepay_id");
					req.nonceStr = responseObj.getString("nonce_str");
					req.timeStamp = responseObj.getString("timestamp");
					req.packageValue = responseObj.getString("package");
					req.sign = responseObj.getString("sign");
					// The pay button is disabled only if registration succeeds. It stays disabled
					// until rechargeReceiver gets a result broadcast.
					boolean wxReg = wxApi.registerApp(AppSettings.wechatAppId);
					if (wxReg) {
						payButton.setEnabled(false);
						wxApi.sendReq(req);
					}
				} else {
					Toast.makeText(this, responseObj.getString("Message"), 3000).show();
				}
			} else if (requestType == mealInfoRequestType) {
				JSONObject responseObj = new JSONObject(response);
				// A non-zero status shows msg and closes the screen, because for ObjType "8" there
				// are no packages to offer.
				if (responseObj.getInt("status") == 0) {
					MealItem item = new MealItem();
					// Only the first package takes its code from the reply. The other two always
					// use fixed codes 2 and 3. Each price is read as an int from the same field
					// that supplies the label text.
					item.mealCode = responseObj.getInt("mealCode");
					item.description = getString(R.string.one) + " " + responseObj.getString("one") + getString(R.string.yuan);
					item.price = responseObj.getInt("one");
					meals.add(item);
					
					item = new MealItem();
					item.mealCode = 2;
					item.description = getString(R.string.two) + " " + responseObj.getString("two") + getString(R.string.yuan);
					item.price = responseObj.getInt("two");
					meals.add(item);
					
					item = new MealItem();
					item.mealCode = 3;
					item.description = getString(R.string.three) + " " + responseObj.getString("three") + getString(R.string.yuan);
					item.price = responseObj.getInt("three");
					meals.add(item);
					
					// Labels are set only here for ObjType "8", because the loop at the end of
					// setupMeals runs before this reply exists.
					for(int i = 0; i < meals.size(); i ++) {
						checkBoxes.get(i).setText(meals.get(i).description);
					}
				} else {
					Toast.makeText(this, responseObj.getString("msg"), 3000).show();
					finish();
				}
			} else 	if (requestType == phoneRequestType) {
				JSONObject responseObj = new JSONObject(response);
				if (responseObj.getInt("state") == 0) {
					phone = responseObj.getString("phone");
					phoneView.setText(phone);
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Needs titleView and checkBoxes to be assigned already, which is why onCreate calls it last.
	 * An empty or missing ObjType closes the screen.
	 */
	void setupMeals() {
		if (!TextUtils.isEmpty(objType)) {
			meals = new ArrayList<MealItem>();
			// ObjTypes "6" and "7" use the same fixed codes 1–3 and prices 10, 18 and 35. They
			// differ only in the title and label strings.
			if (objType.equals("6")) {
				titleView.setText(R.string.two_years_traffic);
				MealItem item = new MealItem();
				item.mealCode = 1;
				item.description = getString(R.string.one_gb);
				item.price = 10;
				meals.add(item);
				
				item = new MealItem();
				item.mealCode = 2;
				item.description = getString(R.string.two_gb);
				item.price = 18;
				meals.add(item);
				
				item = new MealItem();
				item.mealCode = 3;
				item.description = getString(R.string.three_gb);
				item.price = 35;
				meals.add(item);
			} else if (objType.equals("7")) {
				titleView.setText(R.string.one_year_traffic);
				MealItem item = new MealItem();
				item.mealCode = 1;
				item.description = getString(R.string.traffic_01);
				item.price = 10;
				meals.add(item);
				
				item = new MealItem();
				item.mealCode = 2;
				item.description = getString(R.string.traffic_02);
				item.price = 18;
				meals.add(item);
				
				item = new MealItem();
				item.mealCode = 3;
				item.description = getString(R.string.traffic_03);
				item.price = 35;
				meals.add(item);
			} else if (objType.equals("8")) {
				titleView.setText(R.string.one_year_traffic_new);
				requestMealInfo();
			}
			
			for(int i = 0; i < meals.size(); i ++) {
				checkBoxes.get(i).setText(meals.get(i).description);
			}
		} else {
			finish();
		}
	}

	/**
	 * The three meal checkboxes act as a single-choice group. A CheckBox toggles itself before its
	 * click listener runs, so a box found checked has just been selected and its siblings are
	 * cleared. A box found unchecked has just been deselected and is re-checked, so once a choice
	 * is made, exactly one box stays selected.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.rechargeButton:
			startWxPay();
			break;
		case R.id.meal01:
			if (checkBoxes.get(0).isChecked()) {
				checkBoxes.get(1).setChecked(false);
				checkBoxes.get(2).setChecked(false);
			} else {
				checkBoxes.get(0).setChecked(true);
			}
			break;
		case R.id.meal02:
			if (checkBoxes.get(1).isChecked()) {
				checkBoxes.get(0).setChecked(false);
				checkBoxes.get(2).setChecked(false);
			} else {
				checkBoxes.get(1).setChecked(true);
			}
			break;
		case R.id.meal03:
			if (checkBoxes.get(2).isChecked()) {
				checkBoxes.get(0).setChecked(false);
				checkBoxes.get(1).setChecked(false);
			} else {
				checkBoxes.get(2).setChecked(true);
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_recharge);
		
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.rechargeButton).setOnClickListener(this);
		findViewById(R.id.meal01).setOnClickListener(this);
		findViewById(R.id.meal02).setOnClickListener(this);
		findViewById(R.id.meal03).setOnClickListener(this);
		
		// Created early so startWxPay and onResponse can use it.
		wxApi = WXAPIFactory.createWXAPI(this, AppSettings.wechatAppId);
		
		deviceId = AppSettings.getInstance(this).getSelectedDevice();
		objType = getIntent().getStringExtra("ObjType");
		device = (Device) getIntent().getSerializableExtra("device");
		
		titleView = (TextView) findViewById(R.id.title);
		phoneView = (TextView) findViewById(R.id.phoneText);
		checkBoxes = new ArrayList<CheckBox>();
		checkBoxes.add((CheckBox) findViewById(R.id.meal01));
		checkBoxes.add((CheckBox) findViewById(R.id.meal02));
		checkBoxes.add((CheckBox) findViewById(R.id.meal03));
		payButton = (Button) findViewById(R.id.rechargeButton);
		// Reads the device extra immediately, so the launching intent must carry a Device under
		// "device".
		phoneView.setText(device.mobile);
		setupMeals();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(this.getPackageName() + ".recharge");
		// Registered here and released in onDestroy through unregisterRechargeReceiver.
		registerReceiver(rechargeReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterRechargeReceiver();
	}
	
	private void unregisterRechargeReceiver() {
		try {
			// The failure is swallowed, so a receiver that is not registered does not crash
			// onDestroy.
			this.unregisterReceiver(rechargeReceiver);
		} catch (Exception ex) {}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}
	
	/**
	 * One selectable package. price is in whole units and is scaled by 100 when sent as TotalFee.
	 */
	class MealItem {
		int mealCode;
		String description;
		int price;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
