/*
 * Displays the logged-in user's profile. onCreate sends one GetUserInfo request with the stored
 * user id and time zone, and onResponse copies the name, login name, contact, phone, email and
 * address from the reply into the screen's text fields when state is 0. Any other state shows a
 * data error, and a JSONException stops filling the fields at that point.
 */
package com.fw.xc.xkhl.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.ApiRequest;
import com.fw.gps.util.AppSettings;
import com.fw.xc.xkhl.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends BaseActivity implements ApiRequest.ResponseListener {

	@Override
	public void onResponse(String tag, int requestType, String response) {
		try {
			JSONObject responseObj = new JSONObject(response);
			if (responseObj.getInt("state") == 0) {
				((TextView)findViewById(R.id.name)).setText(responseObj.getString("name"));
				((TextView)findViewById(R.id.userName)).setText(responseObj.getString("loginName"));
				((TextView)findViewById(R.id.contact)).setText(responseObj.getString("contact"));
				((TextView)findViewById(R.id.phone)).setText(responseObj.getString("phone"));
				((TextView)findViewById(R.id.email)).setText(responseObj.getString("email"));
				((TextView)findViewById(R.id.address)).setText(responseObj.getString("address"));
			} else {
				Toast.makeText(this, R.string.data_error, 3000).show();
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_user_info);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Request type 1 is passed back to onResponse unchecked. The string argument is the
		// waiting-for-server message.
		ApiRequest request = new ApiRequest(this, 1,
                (String) getResources().getText(R.string.waiting_server_response),
                "GetUserInfo");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UserID", AppSettings.getInstance(this).getUserId());
        params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
        request.setResponseListener(this);
        request.execute(params);
	}
}
