/*
 * Lists the selected device's geofences from the GetGeofence API and opens a zone editor to add or
 * change one. The editor class is picked from the map-type setting (1, 3 or any other value) each
 * time it is launched, always with startActivityForResult, and a result code of 1 reloads the
 * list. The list load uses request id 0 and a delete uses id 1. onResponse rebuilds the list from
 * JSON for id 0 and, for any other id, reads the reply as an integer where 1 means deleted and
 * triggers a reload. A load answered with state 2002 opens the editor for a new zone straight
 * away. While the screen is resumed, a com.fw.gps.refresh broadcast does the same.
 */
package com.fw.xc.xkhl.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.Geofence;
import com.fw.gps.util.ApiRequest;
import com.fw.gps.util.AppSettings;
import com.fw.xc.xkhl.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceZone extends BaseActivity implements ApiRequest.ResponseListener {
	/**
	 * Replaced in full by every load response and read by index from the click handlers and the
	 * adapter.
	 */
	private List<Geofence> geofences;
	private ListView listView;
	private GeofenceAdapter adapter;
	/**
	 * Index of the last clicked or long-pressed row, read by the editor and delete handlers. Each
	 * reload resets it to -1.
	 */
	private int selectedPosition = -1;

	/**
	 * Clears the selection, then requests the device's geofences with request id 0 so the reply
	 * reaches the list-building branch of onResponse.
	 */
	private void loadGeofences() {
		selectedPosition = -1;

		ApiRequest request = new ApiRequest(this, 0, true, "GetGeofence");

		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("DeviceID", AppSettings.getInstance(this).getSelectedDevice());
		params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		params.put("MapType", "Baidu");

		request.setResponseListener(this);
		request.execute(params);
	}

	@Override
	public void onResponse(String tag, int id, String message) {
		if (id == 0) {
			try {
				JSONObject result = new JSONObject(message);
				// Cleared before the state is checked, so any state other than 0 leaves the list
				// empty.
				geofences.clear();

				int state = result.getInt("state");

				if (state == 0) {
					JSONArray geofenceArray = result.getJSONArray("geofences");

					int size = geofenceArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject geofenceObject = geofenceArray.getJSONObject(i);
						Geofence geofence = new Geofence();
						geofence.id = geofenceObject.getInt("geofenceID");
						geofence.name = geofenceObject.getString("fenceName");
						geofence.lng = geofenceObject.getString("lng");
						geofence.lat = geofenceObject.getString("lat");
						geofence.radius = geofenceObject.getString("radius");
						geofence.createTime = geofenceObject.getString("createTime");
						geofences.add(geofence);
					}
				} else if (result.getInt("state") == 2002) {
					Intent intent = new Intent();
					intent.putExtra("New", true);

					if (AppSettings.getInstance(this).getMapType() == 1) {
						intent.setClass(this, DeviceZonePointG.class);
					} else if (AppSettings.getInstance(this).getMapType() == 3) {
						intent.setClass(this, DeviceZonePointA.class);
					} else {
						intent.setClass(this, DeviceZonePoint.class);
					}

					// Every editor launch uses request code 0, and onActivityResult looks only at
					// the result code.
					startActivityForResult(intent, 0);
				}

				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
				// The list was cleared above, so the rows are redrawn from what was read.
				adapter.notifyDataSetChanged();
			}
		} else {
			// The delete reply is read as a plain integer, not as JSON.
			int result = Integer.parseInt(message);

			if (result == 1) {
				// The reload after a successful delete also resets selectedPosition.
				loadGeofences();
				Toast.makeText(this, R.string.delete_zone_success, 3000).show();
			} else {
				Toast.makeText(this, R.string.delete_zone_failed, 3000).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 reloads the list. Any other code leaves it unchanged.
		if (1 == resultCode) {
			loadGeofences();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.device_zone_layout);

		geofences = new LinkedList<Geofence>();

		listView = (ListView) findViewById(R.id.list_view);
		adapter = new GeofenceAdapter(this);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(true);
		listView.setClickable(true);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The redraw rebuilds the visible rows from freshly inflated layouts, so any
				// background set by a long press is replaced.
				selectedPosition = position;
				adapter.notifyDataSetChanged();
				
				Intent intent = new Intent();
				// Opens the editor on an existing zone (New false) with its id, name, coordinates
				// and radius.
				intent.putExtra("id", geofences.get(selectedPosition).id);
				intent.putExtra("New", false);
				intent.putExtra("name", geofences.get(selectedPosition).name);
				intent.putExtra("lat", geofences.get(selectedPosition).lat);
				intent.putExtra("lng", geofences.get(selectedPosition).lng);
				intent.putExtra("radius", geofences.get(selectedPosition).radius);

				if (AppSettings.getInstance(DeviceZone.this).getMapType() == 1) {
					intent.setClass(DeviceZone.this, DeviceZonePointG.class);
				} else if (AppSettings.getInstance(DeviceZone.this).getMapType() == 3) {
					intent.setClass(DeviceZone.this, DeviceZonePointA.class);
				} else {
					intent.setClass(DeviceZone.this, DeviceZonePoint.class);
				}

				startActivityForResult(intent, 0);
			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				selectedPosition = position;

				// Highlight the pressed row, reset the others
				for (int i = 0; i < parent.getCount(); i++) {
					// getChildAt only returns views for rows on screen, so the null check skips
					// indexes beyond them. Child i shows the row at the first visible position + i.
					View item = parent.getChildAt(i);
					if (item != null) {
						if (position == parent.getFirstVisiblePosition() + i) {
							// The pressed row gets rgb(255,117,0) and every other on-screen row
							// gets white.
							item.setBackgroundColor(Color.rgb(255, 117, 0));
						} else {
							item.setBackgroundColor(Color.WHITE);
						}
					}

				}

				AlertDialog dialog = new AlertDialog.Builder(DeviceZone.this).setTitle(R.string.zone)
						.setItems(new String[] { getResources().getString(R.string.modify_btn), getResources().getString(R.string.delete_btn) }, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									Intent intent = new Intent();

									intent.putExtra("id", geofences.get(selectedPosition).id);
									intent.putExtra("New", false);
									intent.putExtra("name", geofences.get(selectedPosition).name);
									intent.putExtra("lat", geofences.get(selectedPosition).lat);
									intent.putExtra("lng", geofences.get(selectedPosition).lng);
									intent.putExtra("radius", geofences.get(selectedPosition).radius);

									if (AppSettings.getInstance(DeviceZone.this).getMapType() == 1) {
										intent.setClass(DeviceZone.this, DeviceZonePointG.class);
									} else if (AppSettings.getInstance(DeviceZone.this).getMapType() == 3) {
										intent.setClass(DeviceZone.this, DeviceZonePointA.class);
									} else {
										intent.setClass(DeviceZone.this, DeviceZonePoint.class);
									}

									startActivityForResult(intent, 0);
								} else if (which == 1) {
									// The choice dialog is closed before the confirmation dialog
									// is shown.
									dialog.dismiss();
									AlertDialog confirmDialog = new AlertDialog.Builder(DeviceZone.this).setTitle(R.string.action_delete).setMessage(R.string.delete_confirm_msg).setOnCancelListener(new OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											dialog.dismiss();
										}
									}).create();

									confirmDialog.setButton(getResources().getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Request id 1 sends the reply to the integer-parsing
											// branch of onResponse.
											ApiRequest request = new ApiRequest(DeviceZone.this, 1, true, "DelGeofence");

											HashMap<String, Object> params = new HashMap<String, Object>();

											// Reads selectedPosition when OK is pressed, so the
											// zone deleted is the one long-pressed last.
											params.put("GeofenceID", geofences.get(selectedPosition).id);
											params.put("DeviceID", AppSettings.getInstance(DeviceZone.this).getSelectedDevice());

											request.setResponseListener(DeviceZone.this);
											request.execute(params);

											dialog.dismiss();
										}
									});

									confirmDialog.setButton2(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									
									confirmDialog.show();
								}
							}
						}).setNegativeButton(getResources().getString(R.string.cancel_btn), null).create();

				dialog.show();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.add_zone_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("New", true);

				if (AppSettings.getInstance(DeviceZone.this).getMapType() == 1) {
					intent.setClass(DeviceZone.this, DeviceZonePointG.class);
				} else if (AppSettings.getInstance(DeviceZone.this).getMapType() == 3) {
					intent.setClass(DeviceZone.this, DeviceZonePointA.class);
				} else {
					intent.setClass(DeviceZone.this, DeviceZonePoint.class);
				}

				startActivityForResult(intent, 0);
			}
		});

		loadGeofences();
	}

	/**
	 * Adapts geofences to rows showing name, latitude, longitude and radius. getItem and getItemId
	 * both return the position.
	 */
	private class GeofenceAdapter extends BaseAdapter {
		private Context context;

		public GeofenceAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return geofences.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call, without reusing convertView.
			RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.device_zone_item, parent, false);

			TextView nameText = (TextView) view.findViewById(R.id.name_text);
			nameText.setText(geofences.get(position).name);

			TextView latText = (TextView) view.findViewById(R.id.lat_text);
			latText.setText(geofences.get(position).lat);

			TextView lngText = (TextView) view.findViewById(R.id.lng_text);
			lngText.setText(geofences.get(position).lng);

			TextView radiusText = (TextView) view.findViewById(R.id.radius_text);
			radiusText.setText(geofences.get(position).radius);

			return view;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here matches the registration in onResume, so the receiver is active only
		// while the screen is in the foreground.
		unregisterReceiver(refreshReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fw.gps.refresh");
		registerReceiver(refreshReceiver, filter);
	}

	/**
	 * Opens the editor for a new zone when the refresh broadcast arrives. The editor class is
	 * chosen the same way as for the add button.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action again, even though the filter only admits this one.
			if (intent.getAction().equals("com.fw.gps.refresh")) {
				Intent newIntent = new Intent();
				newIntent.putExtra("New", true);

				if (AppSettings.getInstance(DeviceZone.this).getMapType() == 1) {
					newIntent.setClass(DeviceZone.this, DeviceZonePointG.class);
				} else if (AppSettings.getInstance(DeviceZone.this).getMapType() == 3) {
					newIntent.setClass(DeviceZone.this, DeviceZonePointA.class);
				} else {
					newIntent.setClass(DeviceZone.this, DeviceZonePoint.class);
				}

				startActivityForResult(newIntent, 0);
			}
		}
	};
}
