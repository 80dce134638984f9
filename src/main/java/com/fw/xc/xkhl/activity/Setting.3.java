package com.fw.xc.xkhl.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.ApiRequest;
import com.fw.xc.xkhl.R;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends BaseActivity implements ApiRequest.ResponseListener {

	// 网路請求成功時的处理
	private static final int RESULT_OK = 0;
	// 网路請求失敗时的处理，回傳數据包含-1 -2 -3 -4 -5
	private static final int RESULT_FALSE = 1;
	private static final int SENDDATA = 2;
	private static final int GETPHONE = 3;

	// 命令，命令参数
	String action, commandParam;
	private Timer timer;
	private int retryCount;
	private int commandId;
	private String authorCode;
	private int resultCodeSetting;
	private int itemIndex;
	private String pendingCommand;
	private String deviceTimerSetName;
	private String bsjSleep;
	private String bsjSpeed, bsjDxh;
	private int uploadInterval;
	private String centerName, bmd;
	private String sf808Setting;
	String phoneNumber;
	String periodHours;
	String passwordText;
	String phoneSos;
	String phoneCount;
	private List<String> commandList;
	private String[] actionLabels;
	private ProgressDialog dialog;
	private int sleepMode;
	private int bsjWorkMode;
	private String lastText;
	private int deviceModel = 0;
	private String bsjSf = "";
	String emptyText = "";
	private Handler shwoPrgX;
	private Handler failHandler;
	private Handler requestHandler;

	/**
	 * Fetches the selected device's stored settings. The reply arrives in onResponse with
	 * RESULT_OK.
	 */
	private void requestDeviceDetail() {
		ApiRequest request = new ApiRequest(this, 3, true,
				"GetDeviceDetail");
		Map<String, Object> params = new HashMap<String, Object>();

		String selectedDevice = AppSettings.getInstance(this).getSelectedDevice();
		params.put("DeviceID", selectedDevice );
		params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		request.setListener(this);
		request.execute(params);
	}

	@Override
	public void onResponse(String tag, int resultCode, String values) {
		if (resultCode == RESULT_OK) {
			try {
				JSONObject jsonObject = new JSONObject(values);

				if (jsonObject.getInt("state") == 0) {
					try {
						// An empty "sleep" keeps the previous value. A parse error is logged and
						// the remaining fields are still read.
						if (jsonObject.getString("sleep").length()  >  0)
							resultCodeSetting = Integer.parseInt(jsonObject.getString("sleep"));
					} catch (Exception e) {
						e.printStackTrace();
					}
						// getString throws if "center" is absent, which skips every field after
						// this one.
						authorCode = jsonObject.getString("center");
					try {
						if (jsonObject.getString("power").length()  > 0)
							itemIndex = Integer.parseInt(jsonObject.getString("power"));
					} catch (Exception e) {
					e.printStackTrace();
				}
					if (jsonObject.has("timer") && jsonObject.getString("timer").length() > 0){
						lastText = jsonObject.getString("timer");
					}
					pendingCommand = jsonObject.getString("vib");
					// Model-specific fields are read only for models 21, 159 and 90. With
					// deviceModel at 0, none of these blocks run.
					if(deviceModel == 21){
						if (jsonObject.getString("ywsleep").length() > 0)
							sleepMode = Integer.parseInt(jsonObject.getString("ywsleep"));

					if (jsonObject.has("BSJWORKMODEL") && jsonObject.getString("BSJWORKMODEL").length() > 0){
					bsjWorkMode = Integer.parseInt(jsonObject.getString("BSJWORKMODEL"));
				}
						deviceTimerSetName = jsonObject.getString("timer");
						bsjSleep = jsonObject.getString("BSJSLEEP");
						bsjSf = jsonObject.getString("BSJSF");

						bsjSpeed =jsonObject.getString("BSJSPEED");
						bsjDxh = jsonObject.getString("BSJDXH");
					}
					if (deviceModel == 159 ) {
						if (jsonObject.getString("uploadTime").length()  > 0)
							uploadInterval = jsonObject.getInt("uploadTime");

						centerName = jsonObject.getString("center");

						bmd = jsonObject.getString("bmd");
					}
					if (deviceModel == 90){
						sf808Setting = jsonObject.getString("808SF");
						bsjSpeed = jsonObject.getString("BSJSPEED");
					}
					// These keys are optional. When one is absent, its field keeps its earlier
					// value.
					if (jsonObject.has("S7146")) {
						phoneNumber = jsonObject.getString("S7146");
					}
					if (jsonObject.has("330S714")) {
						periodHours = jsonObject.getString("330S714");
					}
					if (jsonObject.has("S71173")) {
						passwordText = jsonObject.getString("S71173");
					}
					if (jsonObject.has("isVIBCall")) {
						emptyText = jsonObject.getString("isVIBCall");
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (resultCode == RESULT_FALSE) {
			if (values.equals("waring_internet_error")) {
				Toast.makeText(Setting.this, R.string.internet_error, 3000).show();
			} else if (values.equals("-1")) {
				Toast.makeText(Setting.this, R.string.a_device_no_host, 3000).show();
			} else if (values.equals("-2")) {
				Toast.makeText(Setting.this, R.string.b_device_no_host, 3000).show();
			} else if (values.equals("-3")) {
				Toast.makeText(Setting.this, R.string.device_back_online, 3000).show();
			} else if (values.equals("-4")) {
				Toast.makeText(Setting.this, R.string.c_device_no_host, 3000).show();
			} else if (values.equals("-5")) {
				// -5 means authority denied only for PHONEWARN. Other actions report a network
				// error.
				if (action.equals("PHONEWARN")) {
					Toast.makeText(Setting.this, R.string.authority_denied_1,
							3000).show();
				} else {
					Toast.makeText(Setting.this, R.string.internet_error, 3000).show();
				}

			} else if (values.equals("-8")) {
				// -8 for MINI404VIBCALL stores the requested value as the sync state. For other
				// actions nothing happens.
				if (action.equals("MINI404VIBCALL"))
					if (commandParam.equals("1")) {
						emptyText = commandParam;
						Toast.makeText(Setting.this, R.string.synchronous, 3000).show();
					} else {
						emptyText = commandParam;
						Toast.makeText(Setting.this, R.string.closesynchronization, 3000).show();

					}
			} else {
				// Any other failure value is taken as the numeric id of the queued command. A 50 s
				// timeout is started and the result is polled through requestHandler.
				shwoPrgX.sendEmptyMessage(0);
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
				timer = new Timer();

				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						// 弹出提示消息
						Looper.prepare();
						// The timeout message is shown only while the progress dialog still
						// exists.
						if (dialog != null) {
							Toast.makeText(Setting.this, R.string.no_auth_update,
									3000).show();
							failHandler.sendEmptyMessage(0);
						}
						timer = null;
						Looper.loop();
					}
				}, 50000L);
				retryCount = 1;
				commandId = Integer.parseInt(values);
				requestHandler.sendEmptyMessage(0);
			}
		} else if (resultCode == SENDDATA) {
			try {
				JSONObject jsonObject = new JSONObject(values);
				int stateCode = jsonObject.getInt("state");
				if (stateCode == 0) {
					if (jsonObject.getInt("isResponse") == 0) {
						// The device has not answered yet, so poll again after 5 s. Below a retry
						// count of 3 no message is shown.
						if (retryCount < 3) {
							Timer checkTimer = new Timer();
							checkTimer.schedule(new TimerTask() {

								@Override
								public void run() {
									requestHandler.sendEmptyMessage(0);
								}
							}, 5000L);
						} else {
							Toast.makeText(this, R.string.no_auth_update, 3000)
									.show();
							// Cancel the 50 s timeout so it cannot show a second failure message
							// after this one.
							if (timer != null) {
								timer.cancel();
								timer.purge();
							}
							failHandler.sendEmptyMessage(0);

						}
					} else {
						//请求远程设定状态
						requestDeviceSetInfo();
						Toast.makeText(this, R.string.authority_denied_1, 3000).show();
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
						failHandler.sendEmptyMessage(0);
					}

				} else if (stateCode == 2002) {
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					failHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.request_internet_error, 3000)
							.show();
				} else {
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					failHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.sendFail, 3000).show();
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}

		else if (resultCode == GETPHONE) {
			// A non-zero state leaves phoneSos and phoneCount unchanged.
			try {
				JSONObject jsonObject = new JSONObject(values);
				if (0 == jsonObject.getInt("state")) {
					phoneSos = jsonObject.getString("phoneSOS");
					phoneCount = jsonObject.getString("phoneCount");

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
