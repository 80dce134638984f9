/*
 * Shows the selected device's warning messages as a list that grows in pages of 30, each page
 * fetched from the GetWarnList API and appended to the end. A scroll listener tracks the last
 * visible row. When scrolling stops on the final row, more pages remain and no page request is
 * pending, it asks for the next page. Tapping a row opens a map screen chosen by the map-type
 * setting, and long-pressing asks for confirmation and sends ClearExceptionMessageByID. Both
 * requests answer through onResponse, which tells them apart by the id given to ApiRequest: 0 for
 * pages, 2 for deletes.
 */
package com.fw.xc.xkhl.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.WarnMessage;
import com.fw.gps.util.ApiRequest;
import com.fw.gps.util.AlertSoundPlayer;
import com.fw.gps.util.AppSettings;
import com.fw.xc.xkhl.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMessage extends BaseActivity implements ApiRequest.ResponseListener {
	/**
	 * One-based number of the last page requested. Only the scroll listener advances it, just
	 * before calling loadWarnList.
	 */
	private int pageNo = 1;

	/**
	 * Rows in the order received. Pages are only appended and never cleared, so a list index is
	 * also the adapter position.
	 */
	private List<WarnMessage> warnList;

	private ListView listView;
	private WarnAdapter adapter;
	/**
	 * Index of the last long-pressed row, read by the delete confirmation and by the delete
	 * response. It is reset to -1 when a delete response arrives.
	 */
	private int selectedPosition = -1;

	/**
	 * One past the last visible row, as reported by onScroll. It equals adapter.getCount() when
	 * the last row is on screen.
	 */
	private int lastVisibleEnd;

	private boolean loading = false;

	/**
	 * Total number of pages. It stays 0 until the first page response, so the condition pageNo <
	 * pageCount blocks any further page request before then.
	 */
	private int pageCount;

	/**
	 * Requests page pageNo with request id 0, which routes the reply to the page branch of
	 * onResponse. Setting loading first stops the scroll listener from sending the same request
	 * twice.
	 */
	private void loadWarnList() {
		loading = true;

		ApiRequest request = new ApiRequest(this, 0, true, "GetWarnList");

		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("ID", AppSettings.getInstance(this).getSelectedDevice());

		params.put("PageNo", pageNo);
		params.put("PageCount", 30);
		params.put("TypeID", 1);

		params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());

		Configuration configuration = getResources().getConfiguration();

		// Sends the device locale's language code, for example "en".
		params.put("Language", configuration.locale.getLanguage());

		request.setResponseListener(this);
		request.execute(params);
	}

	@Override
	public void onResponse(String tag, int id, String message) {
		// Cleared only by a page response, so a delete answered meanwhile keeps a pending page's
		// flag and the scroll listener cannot request the same page again.
		if (id == 0)
			loading = false;
		if (id == 0) {
			try {
				JSONObject result = new JSONObject(message);
				int state = result.getInt("state");
				if (state == 0) {

					JSONArray warnArray = result.getJSONArray("arr");

					// 30 items per page, rounded up
					int resSize = result.getInt("resSize");
					// For example, resSize 61 gives (61 + 29) / 30 = 3 pages, 60 gives 2, and 0
					// gives 0.
					this.pageCount = (resSize + 29) / 30;

					int size = warnArray.length();
					// Each parsed item is added at the end, so a later page's rows follow the
					// earlier ones.
					for (int i = 0; i < size; i++) {
						JSONObject warnObject = warnArray.getJSONObject(i);
						WarnMessage warn = new WarnMessage();
						warn.id = warnObject.getInt("id");
						warn.createDate = warnObject.getString("createDate");
						warn.deviceDate = warnObject.getString("deviceDate");
						warn.name = warnObject.getString("name");
						warn.warn = warnObject.getString("warn");
						warnList.add(warn);
					}

					adapter.notifyDataSetChanged();
				} else if (state == 2002) {
					Toast.makeText(this, R.string.no_warnings_msg, 3000).show();
				} else {
					Toast.makeText(this, R.string.load_warnings_failed, 3000)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.load_warnings_failed, 3000).show();
				// Items added before the field that failed to parse stay in the list, so the list
				// is redrawn to show them.
				adapter.notifyDataSetChanged();
			}
		} else if (id == 2) {
			// selectedPosition still holds the row that was long-pressed when the delete was sent.
			// Once the server has it gone (state 0, or 2002 when it was already gone), the row is
			// removed locally without reloading the list.
			try {
				int state = new JSONObject(message).getInt("state");
				if (state == 0 || state == 2002) {
					// Removes the row by index, which relies on the list being in the same order
					// as when the row was pressed.
					warnList.remove(selectedPosition);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			selectedPosition = -1;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.device_message_layout);

		// The list exists before the adapter and the first load, because getCount and onResponse
		// both read it.
		warnList = new LinkedList<WarnMessage>();

		listView = (ListView) findViewById(R.id.list_view);
		adapter = new WarnAdapter(this);

		findViewById(R.id.back_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(true);
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: with 30 rows loaded, pageCount 3, lastVisibleEnd 30 and no request
				// pending, pageNo goes from 1 to 2 and page 2 is requested.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& lastVisibleEnd == adapter.getCount()
						&& pageNo < pageCount
						&& loading == false) {
					pageNo++;
					loadWarnList();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastVisibleEnd = firstVisibleItem + visibleItemCount;
			}
		});

		findViewById(R.id.warn_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(DeviceMessage.this, AlarmSet.class);
						startActivity(intent);
					}
				});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Passes the warning's id, device name and warning text to the map screen.
				intent.putExtra("ExceptionID", warnList.get(position).id);
				intent.putExtra("DeviceName", warnList.get(position).name);
				intent.putExtra("MsgType", warnList.get(position).warn);
				// Map type 1 opens MsgMapG, 3 opens MsgMapA, and any other value opens MsgMap.
				if (AppSettings.getInstance(DeviceMessage.this).getMapType() == 1) {
					intent.setClass(DeviceMessage.this, MsgMapG.class);
				} else if (AppSettings.getInstance(DeviceMessage.this).getMapType() == 3) {
					intent.setClass(DeviceMessage.this, MsgMapA.class);
				} else {
					intent.setClass(DeviceMessage.this, MsgMap.class);
				}
				
				startActivity(intent);
			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps the pressed position so the dialog's OK handler knows which warning to
				// delete.
				selectedPosition = position;

				AlertDialog dialog = new AlertDialog.Builder(
						DeviceMessage.this)
						.setTitle(R.string.action_delete)
						.setMessage(R.string.delete_confirm_msg)
						.setOnCancelListener(new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						}).create();

				dialog.setButton(getResources().getString(R.string.ok_btn),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ApiRequest request = new ApiRequest(
										DeviceMessage.this, 2, true,
										"ClearExceptionMessageByID");

								HashMap<String, Object> params = new HashMap<String, Object>();

								// Login type 0 sends the user id as ID, and any other login type
								// sends the selected device. TypeID carries the login type itself.
								if (AppSettings
										.getInstance(DeviceMessage.this)
										.getLoginType() == 0) {
									params.put(
											"ID",
											AppSettings.getInstance(
													DeviceMessage.this)
													.getUserId());
								} else {
									params.put(
											"ID",
											AppSettings.getInstance(
													DeviceMessage.this)
													.getSelectedDevice());
								}

								params.put(
										"TypeID",
										AppSettings.getInstance(
												DeviceMessage.this)
												.getLoginType());

								// Reads selectedPosition when OK is pressed, not when the dialog
								// was built.
								params.put("ExceptionID",
										warnList.get(selectedPosition).id);

								request.setResponseListener(DeviceMessage.this);
								request.execute(params);

								dialog.dismiss();
							}
						});
				dialog.setButton2(
						getResources().getString(R.string.cancel_btn),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				dialog.show();

				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

		loadWarnList();

		// Stops every alert sound while this screen opens.
		AlertSoundPlayer.getInstance(this).stopAll();
	}

	/**
	 * Adapts warnList to list rows. getItem and getItemId both return the position, not the
	 * WarnMessage.
	 */
	private class WarnAdapter extends BaseAdapter {

		private Context context;

		public WarnAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return warnList.size();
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
			RelativeLayout view;

			// Inflates a row only when there is no recycled view to reuse.
			if (convertView == null) {
				view = (RelativeLayout) LayoutInflater.from(context).inflate(
						R.layout.device_message_item, parent, false);
			} else {
				view = (RelativeLayout) convertView;
			}

			TextView nameText = (TextView) view.findViewById(R.id.name_text);

			nameText.setText(warnList.get(position).name);

			// Read warnings are drawn in grey rgb(96,96,96) and unread ones in black, and the same
			// rule is applied to all three text fields.
			if (warnList.get(position).read) {
				nameText.setTextColor(Color.rgb(96, 96, 96));
			} else {
				nameText.setTextColor(Color.rgb(0, 0, 0));
			}

			TextView warnText = (TextView) view.findViewById(R.id.warn_text);

			warnText.setText(warnList.get(position).warn);

			if (warnList.get(position).read) {
				warnText.setTextColor(Color.rgb(96, 96, 96));
			} else {
				warnText.setTextColor(Color.rgb(0, 0, 0));
			}

			TextView dateText = (TextView) view.findViewById(R.id.date_text);

			dateText.setText(warnList.get(position).createDate);

			if (warnList.get(position).read) {
				dateText.setTextColor(Color.rgb(96, 96, 96));
			} else {
				dateText.setTextColor(Color.rgb(0, 0, 0));
			}

			return view;
		}

	}
}
