/*
 * Shows the main screen for the selected tracking device: a grid of menu buttons over two
 * swipeable pages, a status line and a warning bar. On each resume the device model is looked up,
 * and it decides which menu entries appear. The device detail is fetched once per newly selected
 * device (reply id 100). A background thread signals refreshHandler every ten seconds, so a status
 * request (reply id 0) is sent from the UI thread. onResponse routes both replies by id, either
 * building the Device passed to setting screens or updating the status and warning text; the
 * thread runs from onResume until onPause interrupts it.
 */
package com.fw.xc.xkhl.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fw.gps.model.Device;
import com.fw.gps.model.LocationRecord;
import com.fw.gps.model.MenuItem;
import com.fw.gps.util.ApiRequest;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.Application;
import com.fw.xc.xkhl.R;
import com.fw.xc.xkhl.service.Alert;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for API replies from both requests, and for gestures so that a horizontal fling switches
 * menu pages.
 */
public class Home extends BaseActivity implements ApiRequest.ResponseListener,
		OnGestureListener {

	private ViewFlipper viewFlipper;

	private GestureDetector gestureDetector;

	TextView statusText;
	LinearLayout warningLayout;
	TextView warningText;

	/**
	 * Rebuilt by buildMenu on every resume; entries whose labelRes is 0 are padding and render as
	 * blank cells.
	 */
	private List<MenuItem> menuItems;
	/**
	 * mainPage takes the first nine cells and extraPage the rest; both are inflated once in
	 * onCreate and reattached to the flipper by buildMenu.
	 */
	LinearLayout mainPage;
	LinearLayout extraPage;
	/**
	 * Set in onResume before buildMenu reads it; keeps its previous value, initially 0, when no
	 * matching device entry is found.
	 */
	private int deviceModel;
	/**
	 * Replaced with a new thread on every resume; onPause interrupts the current one.
	 */
	private Thread refreshThread = null;

	/**
	 * Built only from a GetDeviceDetail reply and null until then, so setting entries that need it
	 * do nothing when tapped before it arrives.
	 */
	Device device;

	/**
	 * Created on the main thread, so requests posted from the polling thread are built and sent on
	 * the UI thread. Responses come back to onResponse with id 0.
	 */
	private Handler refreshHandler = new Handler() {
		// Each message, whatever its content, sends one GetDeviceStatus request; an exception
		// while building it is printed and that tick is skipped.
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);

				ApiRequest request = new ApiRequest(Home.this, 0, null,
						"GetDeviceStatus");
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("DeviceID", AppSettings.getInstance(Home.this)
						.getSelectedDevice());
				params.put("TimeZones", AppSettings.getInstance(Home.this)
						.getTimeZone());
				params.put("FilterWarn", AppSettings.getInstance(Home.this)
						.getAlarmset());
				params.put("Language", getResources().getConfiguration().locale.getLanguage());
				request.setResponseListener(Home.this);
				request.execute(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Starts at 0, so no detail request is made while the selected device id is also 0; otherwise
	 * the first resume sends one.
	 */
	int lastDeviceId;

	/**
	 * Asks before quitting; confirming stops the Alert service and then ends the whole process,
	 * not just this activity.
	 */
	protected void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
		builder.setMessage(R.string.exit_app_tip);
		builder.setTitle(R.string.tip);
		builder.setPositiveButton(R.string.btn_ok,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						Intent alertIntent = new Intent(Home.this, Alert.class);
						stopService(alertIntent);
						// 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
						android.os.Process
								.killProcess(android.os.Process.myPid());
						System.exit(0); // 常规java、c#的标准退出法，返回值为0代表正常退出
					}
				});
		builder.setNegativeButton(R.string.btn_cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);

		// This activity is the listener, but it only receives events that onTouchEvent forwards.
		gestureDetector = new GestureDetector(this);
		viewFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
		mainPage = (LinearLayout) getLayoutInflater().inflate(R.layout.menu_1,
				null);
		extraPage = (LinearLayout) getLayoutInflater().inflate(R.layout.menu_2,
				null);

		statusText = (TextView) findViewById(R.id.status);
		warningLayout = (LinearLayout) findViewById(R.id.warning);
		// Stays hidden until a status reply carries warning text.
		warningLayout.setVisibility(View.GONE);
		warningText = (TextView) findViewById(R.id.warning_text);

		menuItems = new LinkedList<MenuItem>();
		((LinearLayout) findViewById(R.id.warning))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(Home.this, DeviceMessage.class);
						startActivity(i);
					}
				});
		Intent alertIntent = new Intent(Home.this, Alert.class);
		// setPackage limits the start intent to this app's own package.
		alertIntent.setPackage(this.getPackageName());
		startService(alertIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		Intent alertIntent = new Intent(this, Alert.class);
		stopService(alertIntent);
	}

	/**
	 * Entries appear in the grid in the order they are added.
	 */
	private void addMenuItem(int icon, int label, OnClickListener clickListener) {
		MenuItem item = new MenuItem();
		item.iconRes = icon;
		item.labelRes = label;
		item.clickListener = clickListener;
		menuItems.add(item);
	}

	/**
	 * Rebuilds the grid from scratch: it clears the list, adds entries chosen by deviceModel, pads
	 * to a multiple of three, then lays out cells three per row. The first nine cells go on
	 * mainPage and the rest on extraPage. Ten entries are added whatever the model, so extraPage
	 * is always attached. For a model in none of the lists, eleven entries are added and one blank
	 * cell pads them to twelve: nine on page one and three on page two.
	 */
	private void buildMenu() {
		menuItems.clear();

		addMenuItem(R.drawable.map, R.string.menu_device_tracking,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						// Map types 1 and 3 have their own tracking screens; any other value opens
						// DeviceTracking.
						if (AppSettings.getInstance(Home.this).getMapType() == 1) {
							i.setClass(Home.this, DeviceTrackingG.class);
						} else if (AppSettings.getInstance(Home.this)
								.getMapType() == 3) {
							i.setClass(Home.this, DeviceTrackingA.class);
						} else {
							i.setClass(Home.this, DeviceTracking.class);
						}
						startActivity(i);
					}
				});
		addMenuItem(R.drawable.historu, R.string.menu_device_history,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(Home.this, DeviceHistory.class);
						startActivity(i);
					}
				});
		addMenuItem(R.drawable.parkinglot, R.string.parking,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(Home.this, Parking.class);
						startActivity(i);
					}
				});
		// These model codes get the Setting screen with type 2. The codes 700, 75 and 76 get
		// Setting2 in the next block, so they are excluded here and take only that entry.
		if (deviceModel != 127 && deviceModel != 140 && deviceModel != 20
				&& deviceModel != 12 && deviceModel != 172
				&& deviceModel != 700 && deviceModel != 75 && deviceModel != 76) {
			addMenuItem(R.drawable.set, R.string.menu_track,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (device != null) {
								// sendtype is set on the shared Device before it is put in the
								// intent for the type 2 Setting screen.
								device.sendtype = 1;
								Intent i = new Intent();
								i.setClass(Home.this, Setting.class);
								i.putExtra("type", 2);
								i.putExtra("device", device);
								startActivity(i);
							}
						}
					});
		}
		if (deviceModel == 700 || deviceModel == 75 || deviceModel == 76) {

			addMenuItem(R.drawable.set, R.string.menu_track,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							i.setClass(Home.this, Setting2.class);
							i.putExtra("type", "alarm_shock");
							startActivity(i);
						}
					});
		}

		addMenuItem(R.drawable.digit, R.string.menu_describle,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(Home.this, DeviceZone.class);
						startActivity(i);
					}
				});
		addMenuItem(R.drawable.information, R.string.menu_device_info,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(Home.this, DeviceInfo.class);
						startActivity(i);
					}
				});
		addMenuItem(R.drawable.alarm, R.string.menu_alarm_set,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(Home.this, AlarmSet.class);
						startActivity(i);
					}
				});
		// Only these model codes get the audio entry; 700 gets a separate audio entry below with a
		// different label.
		if (deviceModel == 164 || deviceModel == 21 || deviceModel == 63
				|| deviceModel == 72 || deviceModel == 124 || deviceModel == 130
				|| deviceModel == 125 || deviceModel == 129 || deviceModel == 67
				|| deviceModel == 69) {
			addMenuItem(R.drawable.voice, R.string.menu_audio,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							i.setClass(Home.this, Audio.class);
							startActivity(i);
						}
					});
		}
		if (deviceModel == 700) {
			addMenuItem(R.drawable.voice, R.string.audio,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							i.setClass(Home.this, Audio.class);
							startActivity(i);
						}
					});
		}

		addMenuItem(R.drawable.message, R.string.menu_message,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(Home.this, DeviceMessage.class);
						startActivity(i);
					}
				});
		addMenuItem(R.drawable.about, R.string.menu_setting,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The same eight codes that skip the Setting entry above open Setting2
						// here with no extras. All others open Setting with type 0, and nothing
						// happens while device is still null.
						if (deviceModel == 127 || deviceModel == 140
								|| deviceModel == 20 || deviceModel == 12
								|| deviceModel == 172 || deviceModel == 700
								|| deviceModel == 75 || deviceModel == 76) {
							Intent i = new Intent();
							i.setClass(Home.this, Setting2.class);
							startActivity(i);
						} else {
							if (device != null) {
								device.sendtype = 1;
								Intent i = new Intent();
								i.setClass(Home.this, Setting.class);
								i.putExtra("type", 0);
								i.putExtra("device", device);
								startActivity(i);
							}
						}
					}
				});
		addMenuItem(R.drawable.ic_nav_more_normal, R.string.more,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(Home.this, More.class);
						// device is passed as is, even if the detail reply has not arrived yet.
						i.putExtra("device", device);
						startActivity(i);
					}
				});
		addMenuItem(R.drawable.logout, R.string.menu_logout,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
						builder.setMessage(R.string.logout_tip);
						builder.setTitle(R.string.tip);
						builder.setPositiveButton(R.string.btn_ok,
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent i = new Intent();
										i.setClass(Home.this, Login.class);
										startActivity(i);
										// Finishing leaves Login in front, and this activity's
										// onDestroy then stops the Alert service.
										finish();
									}
								});
						builder.setNegativeButton(R.string.btn_cancel,
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
				});

		// pad the grid with empty cells so every row has three entries
		while (menuItems.size() % 3 != 0) {
			// Padding entries get no icon, label or listener assigned.
			menuItems.add(new MenuItem());
		}

		TableLayout tablelayout = (TableLayout) mainPage
				.findViewById(R.id.menu_table);
		// The tables and the flipper are emptied first because buildMenu runs on every resume and
		// would otherwise add the cells again.
		tablelayout.removeAllViews();

		viewFlipper.removeAllViews();
		viewFlipper.addView(mainPage);

		TableRow tableRow = null;
		for (int index = 0; index < menuItems.size(); index++) {
			// items beyond the ninth go onto the second page
			if (index == 9) {
				// From here on, rows go into the second page's table, which is cleared before its
				// first row.
				tablelayout = (TableLayout) extraPage
						.findViewById(R.id.menu_table2);
				tablelayout.removeAllViews();
			}
			if (index % 3 == 0) {
				tableRow = new TableRow(this);
				TableLayout.LayoutParams paramsTableRow = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT);
				paramsTableRow.weight = 1;
				// Every row except the first on each page gets a 10dp top margin. Index 9 starts
				// page two, so it is excluded: indexes 3 and 6 get the margin, 0 and 9 do not.
				if ((index / 3) > 0 && index != 9) {
					paramsTableRow.setMargins(0, dipToPx(this, 10), 0, 0);
				}

				tableRow.setLayoutParams(paramsTableRow);
				tablelayout.addView(tableRow);
			}

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);

			TableRow.LayoutParams paramsLayout = new TableRow.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsLayout.weight = 1.0f;
			layout.setLayoutParams(paramsLayout);

			// Real entries get a 60x60dp icon button and a 70x20dp white label, both wired to the
			// same listener, so either one can be tapped.
			if (menuItems.get(index).labelRes != 0) {
				Button buttonIcon = new Button(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						dipToPx(this, 60), dipToPx(this, 60));
				params.gravity = Gravity.CENTER_HORIZONTAL;
				buttonIcon.setLayoutParams(params);
				buttonIcon.setBackgroundResource(menuItems.get(index).iconRes);
				buttonIcon.setOnClickListener((menuItems.get(index).clickListener));
				layout.addView(buttonIcon);

				TextView textView = new TextView(this);
				LinearLayout.LayoutParams paramsTextMenu = new LinearLayout.LayoutParams(
						dipToPx(this, 70), dipToPx(this, 20));
				paramsTextMenu.gravity = Gravity.CENTER_HORIZONTAL;
				paramsTextMenu.setMargins(0, dipToPx(this, 5), 0, 0);
				textView.setLayoutParams(paramsTextMenu);
				textView.setGravity(Gravity.CENTER_HORIZONTAL);
				textView.setTextColor(Color.WHITE);
				textView.setText(menuItems.get(index).labelRes);
				textView.setOnClickListener(menuItems.get(index).clickListener);
				layout.addView(textView);
			} else {
				// Padding cells get an empty label of the same size, so the row's three weighted
				// columns keep equal widths.
				TextView textView = new TextView(this);
				LinearLayout.LayoutParams paramsTextMenu = new LinearLayout.LayoutParams(
						dipToPx(this, 70), dipToPx(this, 20));
				paramsTextMenu.gravity = Gravity.CENTER_HORIZONTAL;
				paramsTextMenu.setMargins(0, dipToPx(this, 5), 0, 0);
				textView.setLayoutParams(paramsTextMenu);
				textView.setGravity(Gravity.CENTER_HORIZONTAL);

				layout.addView(textView);
			}

			// tableRow is set by now because index 0, and index 9 on the new page, are multiples
			// of three and always start a new row first.
			tableRow.addView(layout);
		}

		if (menuItems.size() > 9) {
			viewFlipper.addView(extraPage);
		}
	}

	@Override
	public void onResponse(String tag, int id, String response) {
		try {

			JSONObject json = new JSONObject(response);

			if (json.getInt("state") == 0) {
				if (id == 100) {
					device = new Device();
					device.model = json.getString("model");
					// The model code sets devicetype: 71 gives 2, 123 gives 4, 114 gives 5, 162 to
					// 164 give 6, 90 gives 7, and anything else gives 1. A non-numeric model
					// throws here, leaving device with only model filled.
					if (Integer.parseInt(device.model) == 71) {
						device.devicetype = 2;
					} else if (Integer.parseInt(device.model) == 123) {
						device.devicetype = 4;
					} else if (Integer.parseInt(device.model) == 114) {
						device.devicetype = 5;
					} else if (Integer.parseInt(device.model) == 162
							|| Integer.parseInt(device.model) == 163
							|| Integer.parseInt(device.model) == 164) {
						device.devicetype = 6;
					} else if (Integer.parseInt(device.model) == 90) {
						device.devicetype = 7;
					} else {
						device.devicetype = 1;
					}
					device.name = json.getString("name");
					device.model = json.getString("model");
					device.mobile = json.getString("phone");
					device.imei = json.getString("sn");
					// The id arrives as a string; a non-numeric value ends in the catch below
					// after the other fields are set.
					device.deviceId = Integer.parseInt(json.getString("id"));
				} else {
					LocationRecord locationRecord = new LocationRecord();

					// status is either a plain number or "number-extra"
					int status;
					String args = "";
					// Example: "2-15" splits into status 2 and args "15", giving the idle text
					// followed by " 15". A plain "3" is read as an int and args stays empty; with
					// more dashes only the second piece is kept.
					if (json.getString("status").indexOf("-") >= 0) {
						String[] statusStr = json.getString("status").split(
								"-");
						status = Integer.parseInt(statusStr[0]);
						if (statusStr.length > 1) {
							args = statusStr[1];
						}
					} else {
						status = json.getInt("status");
					}
					String statusDesc = "";
					// Codes outside 0 to 4 leave statusDesc empty, so only the device name is
					// shown.
					switch (status) {
					case 0:
						statusDesc = getResources().getString(R.string.car_turnoff) + " " + args;
						break;
					case 1:
						statusDesc = getResources().getString(R.string.car_turnon) + " " + args;
						break;
					case 2:
						statusDesc = getResources().getString(R.string.car_idle) + " " + args;
						break;
					case 3:
						statusDesc = getResources().getString(R.string.car_moving) + " " + args;
						break;
					case 4:
						statusDesc = getResources().getString(R.string.network_connection_timeout) + " " + args;
						break;
					}
					statusText.setText(AppSettings.getInstance(this)
							.getSelectedDeviceName()
							+ " "
							+ statusDesc);
					// A non-empty warnTxt shows the bar with the warning time and text; an empty
					// one hides it again.
					if (json.getString("warnTxt") != null
							&& json.getString("warnTxt").length() > 0) {
						warningLayout.setVisibility(View.VISIBLE);
						warningText.setText(json.getString("warnTime") + " "
								+ json.getString("warnTxt"));
					} else {
						warningLayout.setVisibility(View.GONE);
					}
				}
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		statusText.setText(AppSettings.getInstance(this).getSelectedDeviceName());
		// Login type 0 finds the model in the cached device list by matching the selected id;
		// other login types use the model stored in settings.
		if (AppSettings.getInstance(this).getLoginType() == 0) {
			for (int i = 0; i < Application.getDeviceListJson().length(); i++) {
				try {
					JSONObject deviceJson = Application.getDeviceListJson()
							.getJSONObject(i);
					if (AppSettings.getInstance(this).getSelectedDevice() == deviceJson
							.getInt("id")) {
						this.deviceModel = deviceJson.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			this.deviceModel = AppSettings.getInstance(this).getSelectedDeviceModel();
		}
		buildMenu();
		if (lastDeviceId != AppSettings.getInstance(this).getSelectedDevice()) {
			lastDeviceId = AppSettings.getInstance(this).getSelectedDevice();
			ApiRequest request = new ApiRequest(this, 100, false,
					"GetDeviceDetail");

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("DeviceID", AppSettings.getInstance(this)
					.getSelectedDevice());
			params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
			request.setResponseListener(this);
			request.execute(params);
		}

		// poll the device status every ten seconds while visible
		refreshThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Loops until interrupted. An interrupt during sleep, or one that arrives
					// before the next sleep, throws and ends run. A tick sends nothing while the
					// selected device id is 0 or less.
					while (true) {

						if (AppSettings.getInstance(Home.this)
								.getSelectedDevice() > 0) {
							// Only a signal is sent; the request itself is built and sent on the
							// handler's thread.
							refreshHandler.sendEmptyMessage(0);
						}

						Thread.sleep(10 * 1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		refreshThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (refreshThread != null) {
			refreshThread.interrupt();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.showExitDialog();
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1.getX() - e2.getX() > 100) {

			this.viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in));
			this.viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out));
			this.viewFlipper.showNext();
			return true;
		} else if (e1.getX() - e2.getX() < -100) {
			this.viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));
			this.viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_out));
			this.viewFlipper.showPrevious();
			return true;
		}
		return false;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Converts dp to pixels using the display density, rounding to the nearest pixel. For example,
	 * 10 dp at density 2.75 gives 27.5, plus 0.5 is 28.0, which truncates to 28.
	 */
	public static int dipToPx(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
