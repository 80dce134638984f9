/*
 * Lists the user's trackers from the device list cached in Application, split into all, online,
 * offline and care tabs, each with a count. fetchDeviceList asks the server for the whole list
 * with tag 1. onResponse saves the array into the cache and posts a message whose handler calls
 * refreshList, which rebuilds visibleDevices and the tab labels from the cache for the checked
 * tab. The adapter draws rows straight from visibleDevices. Tapping a row stores the chosen device
 * in AppSettings and broadcasts it, and a row's care icon toggles the care flag on the server and
 * then fetches the list again.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.ApiRequest;
import com.fw.gps.util.ApiRequest.ResponseListener;
import com.fw.gps.util.Application;
import com.fw.gps.util.AppSettings;
import com.fw.xc.xkhl.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceList extends BaseActivity implements OnClickListener,
		ResponseListener {
	RadioGroup filterGroup;
	RadioButton allRadio, onlineRadio, offlineRadio, careRadio;

	/**
	 * These are recomputed from zero on each refreshList. The total always equals online plus
	 * offline, while care devices are also counted under their status.
	 */
	int totalCount, onlineCount, offlineCount, careCount;

	private ImageButton userButton;
	private ImageButton refreshButton;
	private ListView deviceListView;
	/**
	 * Holds the devices shown for the checked tab, in cache order. The adapter's count and every
	 * row read from this list, so it must be rebuilt through refreshList before the adapter is
	 * notified.
	 */
	private List<JSONObject> visibleDevices;
	private DeviceListAdapter adapter;

	/**
	 * This handler is created along with the activity on the main thread, so a message sent from
	 * onResponse makes refreshList run there. Exceptions from the rebuild are printed rather than
	 * thrown.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				refreshList();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_list);

		filterGroup = (RadioGroup) findViewById(R.id.radio_filter);
		// Switching tabs only filters the cached list again; no request is made.
		filterGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				refreshList();
			}
		});
		allRadio = (RadioButton) findViewById(R.id.radio_all);
		onlineRadio = (RadioButton) findViewById(R.id.radio_online);
		offlineRadio = (RadioButton) findViewById(R.id.radio_offline);
		careRadio = (RadioButton) findViewById(R.id.radio_care);
		userButton = (ImageButton) findViewById(R.id.user);
		refreshButton = (ImageButton) findViewById(R.id.refresh);
		refreshButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fetchDeviceList();
			}
		});
		userButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DeviceList.this, UserListActivity.class));
			}
		});

		visibleDevices = new LinkedList<JSONObject>();
		deviceListView = (ListView) findViewById(R.id.deviceListView);
		adapter = new DeviceListAdapter(this);
		deviceListView.setAdapter(adapter);
		deviceListView.setCacheColorHint(0);// 设置颜色为定值, 防止拖动背景时颜色变黑
		deviceListView.setTextFilterEnabled(true); // 设置该属性，ListView就会自带一个Filter，即可以对内容进行过滤
		deviceListView.setCacheColorHint(0);
		// On a row click, save the device's id, name and sendCommand in AppSettings, broadcast the
		// id under the action shown, and redraw so the selected background moves to this row. The
		// position indexes visibleDevices, the same list the adapter draws.
		deviceListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						try {
							AppSettings.getInstance(DeviceList.this).setSelectedDevice(visibleDevices
									.get(position).getInt("id"));
							AppSettings.getInstance(DeviceList.this).setSelectedDeviceName(visibleDevices.get(
									position).getString("name"));
							AppSettings.getInstance(DeviceList.this).setCommand(visibleDevices.get(
									position).getString("sendCommand"));
							Intent intent = new Intent();
							intent.setAction("com.fw.gps.device");
							intent.putExtra("deviceId", visibleDevices.get(
									position).getInt("id"));
							sendBroadcast(intent);
							adapter.notifyDataSetChanged();
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
					}
				});

		// This call must come after the group, the radios and the adapter are assigned, because
		// refreshList reads all of them. With no cached list it starts a fetch instead.
		refreshList();

		findViewById(R.id.search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DeviceList.this, SearchDevice.class));
			}
		});
	}

	/**
	 * Asks for page 1 with a page size of 10000, so up to 10000 devices arrive in one reply, and
	 * sends the language code of the current locale. Tag 1 is the only tag onResponse handles.
	 */
	private void fetchDeviceList() {
		ApiRequest request = new ApiRequest(this, 1, false,
				"GetDeviceList");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ID", AppSettings.getInstance(this).getUserId());
		params.put("PageNo", 1);
		params.put("PageCount", 10000);
		params.put("TypeID", 0);
		params.put("IsAll", true);
		params.put("Language", (getResources().getConfiguration()).locale.getLanguage());
		request.setResponseListener(this);
		request.execute(params);
	}

	/**
	 * Clearing the list and the counters first keeps repeated calls from adding to the previous
	 * results. When no radio is checked, the checked id matches no tab, so no device is listed.
	 */
	private void refreshList() {
		visibleDevices.clear();
		totalCount = 0;
		onlineCount = 0;
		offlineCount = 0;
		careCount = 0;
		try {
			if (Application.getDeviceListJson() != null) {
				for (int i = 0; i < Application.getDeviceListJson().length(); i++) {
					totalCount++;
					JSONObject device = Application.getDeviceListJson().getJSONObject(i);
					int status;
					// A status such as "3-abc" is split at the dash and its leading number, 3
					// here, is used; a plain status is read as an integer.
					if (device.getString("status").indexOf("-") >= 0) {
						status = Integer.parseInt(device.getString("status")
								.split("-")[0]);
					} else {
						status = device.getInt("status");
					}

					// A care device is added here only on the care tab. On the other tabs it is
					// added by its status below like any other device, so it is never listed
					// twice.
					if (device.getInt("care") == 1) {
						careCount++;
						if (filterGroup.getCheckedRadioButtonId() == R.id.radio_care) {
							visibleDevices.add(device);
						}
					}
					// Only statuses 1 and 2 count as online; 0, 3, 4 and every other value count
					// as offline.
					switch (status) {
					case 1:
					case 2:
						onlineCount++;
						if (filterGroup.getCheckedRadioButtonId() == R.id.radio_all
								|| filterGroup.getCheckedRadioButtonId() == R.id.radio_online) {
							visibleDevices.add(device);
						}
						break;
					default:
						offlineCount++;
						if (filterGroup.getCheckedRadioButtonId() == R.id.radio_all
								|| filterGroup.getCheckedRadioButtonId() == R.id.radio_offline) {
							visibleDevices.add(device);
						}
						break;
					}
				}
				// The labels change only when the cache exists. When it is null they keep their
				// last text while the list empties and a fetch starts.
				allRadio.setText(getString(R.string.top_tab_all) + "("
						+ String.valueOf(totalCount) + ")");
				onlineRadio.setText(getString(R.string.top_tab_online) + "("
						+ String.valueOf(onlineCount) + ")");
				offlineRadio.setText(getString(R.string.top_tab_offline) + "("
						+ String.valueOf(offlineCount) + ")");
				careRadio.setText(getString(R.string.top_tab_care) + "("
						+ String.valueOf(careCount) + ")");
			} else {
				fetchDeviceList();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This runs on both paths, so an empty cache shows an empty list until the reply arrives.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResponse(String method, int tag, String content) {
		// Only the list reply (tag 1) is handled here; care-toggle replies have their own
		// listener. The list is saved only when state is 0, and the refresh is posted through
		// handler rather than called directly.
		if (tag == 1) {
			try {
				final JSONObject json = new JSONObject(content);
				if (json.getInt("state") == 0) {
					Application app = (Application) getApplication();
					app.saveDeviceList(json.getJSONArray("arr"), content);
					handler.sendEmptyMessage(0);
				} else {
					Toast.makeText(this, R.string.invalid_data, 3000).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Confirming ends the whole app through Application.exitApp; cancelling only closes the
	 * dialog.
	 */
	protected void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_exit_prompt);
		builder.setTitle(R.string.dialog_title);
		builder.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Application.getInstance().exitApp();
					}
				}
						);


		builder.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the exit prompt. Back is consumed, so it never reaches the default
		// handling and never simply closes this screen; other keys go on to it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showExitDialog();
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

	}

	private class DeviceListAdapter extends BaseAdapter {
		private Context context;

		public DeviceListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return visibleDevices.size();
		}

		/**
		 * Returns the position rather than the device, because clicks and getView read
		 * visibleDevices directly.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Row views are reused. Every part of the row, including background, colour, icon and
			// click listener, is set again below, so nothing carries over from the device shown
			// before.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.device_item, parent, false);				
			}
			try {				
				TextView nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
				TextView statusTextView = (TextView) convertView.findViewById(R.id.statusTextView);
				TextView gpsTextView = (TextView) convertView.findViewById(R.id.gpsTextView);
				ImageView careImageView = (ImageView) convertView.findViewById(R.id.careImageView);
				RelativeLayout row = (RelativeLayout) convertView.findViewById(R.id.ttest);
				// The row whose id equals the selected device gets the highlight background.
				if (visibleDevices.get(position).getInt("id") == AppSettings.getInstance(DeviceList.this).getSelectedDevice()) {
					row.setBackgroundResource(R.drawable.item_select);
				} else {
					row.setBackgroundResource(R.drawable.bg_device_item);
				}
				nameTextView.setText(visibleDevices.get(position).getString("name"));

				// minutes is split into days, hours and minutes: 1500 gives 1 day, 1 hour and 0
				// minutes. Hours appear whenever days is nonzero, even when hours is 0, and
				// minutes always appear. This text is used only by statuses 2 and 3.
				int days = visibleDevices.get(position).getInt("minutes") / (24 * 60);
				int hours = (visibleDevices.get(position).getInt("minutes") - days * 24 * 60) / 60;
				int minutes = visibleDevices.get(position).getInt("minutes") - days * 24 * 60 - hours * 60;
				String lastUpdateTime = "";
				if (days > 0) {
					lastUpdateTime += days	+ getResources().getString(R.string.days_ago);
				}
				if (hours > 0 || days > 0) {
					lastUpdateTime +=  hours+ getResources().getString(R.string.hours_ago);
				}
				lastUpdateTime += minutes+ getResources().getString(R.string.minutes_ago);
				int status = 0;
				String tv_loc = "";
				// The part after the dash goes to the gps line; a plain status empties that line.
				if (visibleDevices.get(position).getString("status").indexOf("-") >= 0) {
					String splits[] = visibleDevices.get(position).getString("status").split("-");
					status = Integer.parseInt(splits[0]);
					if(splits.length>1)
					tv_loc= splits[1];
				} else {
					status = visibleDevices.get(position).getInt("status");
					
				}
				gpsTextView.setText(tv_loc);
				// 0 is stopped, 1 is running with its speed, 2 and 3 show the elapsed text, and 4
				// is connecting. Any other status shows the text after the dash.
				switch (status) {
				case 0:
					statusTextView.setText(getResources().getString(
							R.string.status_stoping));
					break;
				case 1:
					statusTextView.setText(getResources().getString(
							R.string.status_running)
							+ "  "
							+ visibleDevices.get(position).getString("speed")
							+ "km/h");
					break;
				case 2:
					statusTextView.setText(getResources().getString(
							R.string.status_overspeed)
							+ "  "
							+ lastUpdateTime);
					break;
				case 3:
					statusTextView.setText(getResources().getString(
							R.string.top_tab_offline)
							+ "  "
							+ lastUpdateTime);
					break;
				case 4:
					statusTextView.setText(getResources().getString(
							R.string.status_connecting));
					break;
				default:
					statusTextView.setText(tv_loc);
					break;
				}
				// The name is green only for the two statuses counted as online, matching the
				// online tab.
				if (status == 1 || status == 2) {
					nameTextView.setTextColor(Color.GREEN);
				} else {
					nameTextView.setTextColor(Color.GRAY);
				}
				careImageView
						.setImageResource((visibleDevices.get(position).getInt(
								"care") == 1) ? R.drawable.care_selected : R.drawable.care);
				// Tapping the care icon sends the opposite of the current care value with tag 2: 1
				// becomes 0, and any other value becomes 1.
				careImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							ApiRequest req = new ApiRequest(DeviceList.this,
									2, true, "UpdateDeviceCare");
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("DeviceID", visibleDevices.get(position)
									.getInt("id"));
							params.put(
									"Care",
									(visibleDevices.get(position).getInt("care") == 1) ? 0
											: 1);
							req.setResponseListener(new ResponseListener() {

								@Override
								public void onResponse(String method,
										int tag, String content) {
									try {
										// Only a reply of exactly "1" counts as success. The
										// message is chosen from the care value still held before
										// the list is fetched again, so a value of 1 here means
										// care was removed. The whole list is then reloaded to
										// show the new flag.
										if (tag == 2
												&& content.equals("1")) {
											if (visibleDevices.get(position)
													.getInt("care") == 1) {
												Toast.makeText(
														DeviceList.this,
														R.string.remove_care_success,
														Toast.LENGTH_LONG).show();
											} else {
												Toast.makeText(
														DeviceList.this,
														R.string.add_care_success,
														Toast.LENGTH_LONG).show();
											}
											fetchDeviceList();
										}
									} catch (JSONException ex) {
										ex.printStackTrace();
									}
								}
							});
							req.execute(params);
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
					}
				});

			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
			Log.e("print", "---deviceList onResume-");
			// The list is fetched on every return to this screen, and notifyDataSetChanged redraws
			// the rows from the current list right away, for example to show the selected
			// highlight.
			fetchDeviceList();
			adapter.notifyDataSetChanged();
	}

}
