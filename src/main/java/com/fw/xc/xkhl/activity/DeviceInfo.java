/*
 * Shows one tracker's details and lets the user edit some of them in place. onCreate hides the
 * edit fields, locks the two checkboxes and asks the server for the selected device's detail with
 * tag 0. onResponse fills both the read-only text views and the matching edit fields from that
 * reply. The edit button works off the shared editing flag: the first press swaps the read-only
 * views for edit fields, and the next press sends the edited values with tag 1. A success reply to
 * that request copies the values back into the text views and restores read-only mode.
 */
package com.fw.xc.xkhl.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.ApiRequest;
import com.fw.gps.util.ApiRequest.ResponseListener;
import com.fw.gps.util.AppSettings;
import com.fw.xc.xkhl.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo extends BaseActivity implements ResponseListener {
	/**
	 * Both checkboxes stay visible in both modes; only whether they are clickable decides if the
	 * user can change the LBS and Wi-Fi settings.
	 */
	CheckBox lbsCheckBox, wifiCheckBox;
	/**
	 * True from the first edit press until an update reply with state 2005. While it is true, the
	 * edit button submits instead of opening edit mode, so after a failure or bad-parameter reply
	 * the next press simply sends the values again.
	 */
	private boolean editing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_info);
		lbsCheckBox = (CheckBox) findViewById(R.id.lbsCheckBox);
		wifiCheckBox = (CheckBox) findViewById(R.id.wifiCheckBox);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.edit).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the first press, hide each read-only value and the phone copy icon, show the
				// edit fields already filled by the detail reply, and unlock the checkboxes.
				if (!editing) {
					((TextView) findViewById(R.id.carNumValue))
							.setVisibility(View.GONE);
					((TextView) findViewById(R.id.carCjhValue))
							.setVisibility(View.GONE);
					((TextView) findViewById(R.id.deviceNameValue))
							.setVisibility(View.GONE);
					((TextView) findViewById(R.id.phoneValue))
							.setVisibility(View.GONE);
					// The copy icon is hidden while editing because it copies the read-only phone
					// text, not the edit field.
					findViewById(R.id.imageView2).setVisibility(View.GONE);
					((TextView) findViewById(R.id.cardUserValue))
							.setVisibility(View.GONE);
					((TextView) findViewById(R.id.cardMobileValue))
							.setVisibility(View.GONE);
					((TextView) findViewById(R.id.sosValue))
							.setVisibility(View.GONE);
					((EditText) findViewById(R.id.carNumEdit))
							.setVisibility(View.VISIBLE);
					((EditText) findViewById(R.id.carCjhEdit))
							.setVisibility(View.VISIBLE);
					((EditText) findViewById(R.id.deviceNameEdit))
							.setVisibility(View.VISIBLE);
					((EditText) findViewById(R.id.phoneEdit))
							.setVisibility(View.VISIBLE);
					((EditText) findViewById(R.id.cardUserEdit))
							.setVisibility(View.VISIBLE);
					((EditText) findViewById(R.id.cardMobileEdit))
							.setVisibility(View.VISIBLE);
					((EditText) findViewById(R.id.sosEdit))
							.setVisibility(View.VISIBLE);
					lbsCheckBox.setClickable(true);
					wifiCheckBox.setClickable(true);
					editing = true;
					((ImageButton) findViewById(R.id.edit))
							.setImageResource(R.drawable.complete);
				} else {
					// On the second press, send every edited field, trimmed, together with the
					// selected device id. The screen stays in edit mode until onResponse sees the
					// reply, and tag 1 routes that reply to the update branch.
					ApiRequest request = new ApiRequest(DeviceInfo.this,
							1, (String) getResources().getText(
									R.string.update_device_url_ext),
							"UpdateDevice3");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("DeviceID",
							AppSettings.getInstance(DeviceInfo.this).getSelectedDevice());
					params.put("DeviceName",
							((EditText) findViewById(R.id.deviceNameEdit))
									.getText().toString().trim());
					params.put("CarNum",
							((EditText) findViewById(R.id.carNumEdit))
									.getText().toString().trim());
					params.put("CarCJH",
							((EditText) findViewById(R.id.carCjhEdit))
									.getText().toString().trim());
					params.put("PhoneNumbe",
							((EditText) findViewById(R.id.phoneEdit)).getText()
									.toString().trim());
					params.put("CarUserName",
							((EditText) findViewById(R.id.cardUserEdit))
									.getText().toString().trim());
					params.put("CellPhone",
							((EditText) findViewById(R.id.cardMobileEdit))
									.getText().toString().trim());
					params.put("PhoneSOS",
							((EditText) findViewById(R.id.sosEdit)).getText()
									.toString().trim());
					// The checkbox states are sent as the strings "1" and "0", the same form in
					// which isLBS and isWifi are read back in onResponse.
					params.put("IsLBS", lbsCheckBox.isChecked() ? "1" : "0");
					params.put("IsWifi", wifiCheckBox.isChecked() ? "1" : "0");
					request.setResponseListener(DeviceInfo.this);
					request.execute(params);

				}
			}
		});

		((EditText) findViewById(R.id.carNumEdit)).setVisibility(View.GONE);
		((EditText) findViewById(R.id.carCjhEdit)).setVisibility(View.GONE);
		((EditText) findViewById(R.id.deviceNameEdit)).setVisibility(View.GONE);
		((EditText) findViewById(R.id.phoneEdit)).setVisibility(View.GONE);
		((EditText) findViewById(R.id.cardUserEdit)).setVisibility(View.GONE);
		((EditText) findViewById(R.id.cardMobileEdit)).setVisibility(View.GONE);
		((EditText) findViewById(R.id.sosEdit)).setVisibility(View.GONE);
		// Read-only mode is the starting state: the edit fields are hidden just above and the
		// checkboxes are locked here, so the settings cannot change until the edit button is
		// pressed.
		lbsCheckBox.setClickable(false);
		wifiCheckBox.setClickable(false);
		// Each copy icon puts the current text of its read-only view on the clipboard, so before
		// the detail reply arrives it copies whatever text that view already holds.
		findViewById(R.id.imageView2).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						ClipboardManager cmb = (ClipboardManager) DeviceInfo.this
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(((TextView) findViewById(R.id.phoneValue))
								.getText().toString());
						Toast.makeText(DeviceInfo.this, R.string.copied, Toast.LENGTH_LONG)
								.show();
					}
				});

		findViewById(R.id.imageView3).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						ClipboardManager cmb = (ClipboardManager) DeviceInfo.this
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(((TextView) findViewById(R.id.snValue))
								.getText().toString());
						Toast.makeText(DeviceInfo.this, R.string.copied, Toast.LENGTH_LONG)
								.show();
					}
				});
		// Tag 0 makes onResponse fill the fields; the request carries the saved time zone along
		// with the selected device id.
		ApiRequest request = new ApiRequest(this, 0, (String) getResources().getText(R.string.update_device_url_ext), "GetDeviceDetail");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppSettings.getInstance(this).getSelectedDevice());
		params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		request.setResponseListener(this);
		request.execute(params);

	}

	/**
	 * Both replies arrive here and are parsed as JSON with an integer state field. A reply that is
	 * not valid JSON, lacks state, or lacks any key read below throws JSONException, which is only
	 * printed. Views set before the failing key keep their new text, and the rest are left
	 * unchanged.
	 */
	@Override
	public void onResponse(String method, int tag, String content) {
		try {
			JSONObject state = new JSONObject(content);
			int statues = state.getInt("state");
			// tag 0: device detail request, otherwise the update request
			if (tag == 0) {
				// State 0 means the detail is present. Each shown value is written to both its
				// read-only view and its edit field, so edit mode starts from the server's values.
				if (statues == 0) {
					((TextView) findViewById(R.id.deviceNameValue))
							.setText(state.getString("name"));
					((TextView) findViewById(R.id.snValue))
							.setText(state.getString("sn"));
					// Without hireExpireTime, the expiry view keeps whatever text it already had.
					if (state.has("hireExpireTime")) {
						String hireExpireTime = state
								.getString("hireExpireTime");
						// The expiry is expected as at least three dash-separated integers. A
						// first part of 2099 or more with positive second and third parts shows
						// the unlimited text; a first part of 2030 shows the raw string instead.
						String str[] = hireExpireTime.split("-");
						if (Integer.parseInt(str[0]) >= 2099 && Integer
								.parseInt(str[1]) > 0
								&& Integer.parseInt(str[2]) > 0) {
							((TextView) findViewById(R.id.hireExpireTime))
									.setText(getResources().getString(
											R.string.unlimited));
						} else {
							((TextView) findViewById(R.id.hireExpireTime))
									.setText(state.getString("hireExpireTime"));
						}
					}

					((TextView) findViewById(R.id.carNumValue))
							.setText(state.getString("carNum"));
					((TextView) findViewById(R.id.carCjhValue))
							.setText(state.getString("cjh"));
					((TextView) findViewById(R.id.productValue))
							.setText(state.getString("type"));
					((TextView) findViewById(R.id.phoneValue))
							.setText(state.getString("phone"));
					((TextView) findViewById(R.id.cardUserValue))
							.setText(state.getString("userName"));
					((TextView) findViewById(R.id.cardMobileValue))
							.setText(state.getString("cellPhone"));
					((EditText) findViewById(R.id.deviceNameEdit))
							.setText(state.getString("name"));
					((EditText) findViewById(R.id.carNumEdit))
							.setText(state.getString("carNum"));
					((EditText) findViewById(R.id.carCjhEdit))
							.setText(state.getString("cjh"));
					((EditText) findViewById(R.id.phoneEdit))
							.setText(state.getString("phone"));
					((EditText) findViewById(R.id.cardUserEdit))
							.setText(state.getString("userName"));
					((EditText) findViewById(R.id.cardMobileEdit))
							.setText(state.getString("cellPhone"));

					// isCall decides whether the SOS and call-count rows are shown. When it is
					// false the SOS value is not read, so the SOS edit field keeps its previous
					// text, and an update still sends that text.
					if (state.getBoolean("isCall")) {
						findViewById(R.id.tableRow2).setVisibility(View.VISIBLE);
						findViewById(R.id.tableRow1).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.sosValue))
								.setText(state.getString("phoneSOS"));
						((EditText) findViewById(R.id.sosEdit)).setText(state
								.getString("phoneSOS"));
						((TextView) findViewById(R.id.callCountValue))
								.setText(state.getString("phoneCount"));
					} else {
						findViewById(R.id.tableRow2).setVisibility(View.GONE);
						findViewById(R.id.tableRow1).setVisibility(View.GONE);
					}
					// isVoice shows or hides the listen-count row in the same way.
					if (state.getBoolean("isVoice")) {
						findViewById(R.id.tableRow4)
								.setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.listenCountValue))
								.setText(state.getString("voiceCount"));
					} else {
						findViewById(R.id.tableRow4).setVisibility(View.GONE);
					}
					// These flags arrive as strings; only exactly "1" checks a box, and any other
					// value leaves it unchecked.
					lbsCheckBox.setChecked(state.getString("isLBS").equals("1"));
					wifiCheckBox.setChecked(state.getString("isWifi").equals(
							"1"));
				} else {
					Toast.makeText(this, R.string.invalid_data, 3000).show();
				}

			} else {
				// For the update reply, 2003 means the server rejected the parameters and 2005
				// means success. Any state other than 2005, including 0, leaves edit mode open.
				if (statues == 2003) {
					Toast.makeText(DeviceInfo.this, R.string.bad_param, 3000)
							.show();
				} else if (statues == 2005) {
					((TextView) findViewById(R.id.carNumValue))
							.setText(((EditText) findViewById(R.id.carNumEdit))
									.getText().toString().trim());
					((TextView) findViewById(R.id.carCjhValue))
							.setText(((EditText) findViewById(R.id.carCjhEdit))
									.getText().toString().trim());
					((TextView) findViewById(R.id.deviceNameValue))
							.setText(((EditText) findViewById(R.id.deviceNameEdit))
									.getText().toString().trim());
					((TextView) findViewById(R.id.phoneValue))
							.setText(((EditText) findViewById(R.id.phoneEdit))
									.getText().toString().trim());
					((TextView) findViewById(R.id.cardUserValue))
							.setText(((EditText) findViewById(R.id.cardUserEdit))
									.getText().toString().trim());
					((TextView) findViewById(R.id.cardMobileValue))
							.setText(((EditText) findViewById(R.id.cardMobileEdit))
									.getText().toString().trim());
					((TextView) findViewById(R.id.sosValue))
							.setText(((EditText) findViewById(R.id.sosEdit))
									.getText().toString().trim());

					((TextView) findViewById(R.id.carNumValue))
							.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.carCjhValue))
							.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.deviceNameValue))
							.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.phoneValue))
							.setVisibility(View.VISIBLE);
					// The copy icon returns together with the phone view, which now holds the
					// number just saved.
					findViewById(R.id.imageView2).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.cardUserValue))
							.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.cardMobileValue))
							.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.sosValue))
							.setVisibility(View.VISIBLE);

					((EditText) findViewById(R.id.carNumEdit))
							.setVisibility(View.GONE);
					((EditText) findViewById(R.id.carCjhEdit))
							.setVisibility(View.GONE);
					((EditText) findViewById(R.id.deviceNameEdit))
							.setVisibility(View.GONE);
					((EditText) findViewById(R.id.phoneEdit))
							.setVisibility(View.GONE);
					((EditText) findViewById(R.id.cardUserEdit))
							.setVisibility(View.GONE);
					((EditText) findViewById(R.id.cardMobileEdit))
							.setVisibility(View.GONE);
					((EditText) findViewById(R.id.sosEdit))
							.setVisibility(View.GONE);
					// The trimmed values have already been copied into the read-only views and
					// those views shown again. Locking the checkboxes, resetting the icon and
					// clearing editing finish the return to read-only mode, so the next press
					// opens the fields again.
					lbsCheckBox.setClickable(false);
					wifiCheckBox.setClickable(false);
					Toast.makeText(DeviceInfo.this, R.string.update_success,
							3000).show();
					((ImageButton) findViewById(R.id.edit))
							.setImageResource(R.drawable.edit);
					editing = false;
				} else {
					Toast.makeText(DeviceInfo.this, R.string.update_failure,
							3000).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
