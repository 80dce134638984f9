/*
 * Shows a paged list of alarm messages fetched from the server, appending 30 at a time as the user
 * scrolls to the bottom, and lets the user open an alarm on a map or delete it with a long click.
 * Page loads and deletes both report to onResponse and are told apart by the tag given to
 * ApiRequest: 0 for a page, 1 for a delete. The fields pageNo, pageCount and loading gate paging,
 * and selectedPosition carries the long-clicked row from the dialog to the delete response.
 * WarnAdapter draws rows straight from warnList, so each change to the list is followed by
 * notifyDataSetChanged.
 */
package com.fw.xc.xkhl.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.WarnMessage;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.ApiRequest;
import com.fw.gps.util.Application;
import com.fw.xc.xkhl.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message extends BaseActivity implements ApiRequest.ResponseListener {
	private ListView warnListView;
	private WarnAdapter adapter;
	private List<WarnMessage> warnList;
	/**
	 * One-based number of the page requested last; pageCount starts at 0, so no further page is
	 * requested before the first response arrives.
	 */
	private int pageNo = 1;
	private int pageCount;
	/**
	 * One past the last visible row, refreshed on every scroll; equal to the adapter count only
	 * when the bottom row is on screen.
	 */
	private int lastVisibleIndex;
	/**
	 * Row picked by the last long click, or -1 when none is pending.
	 */
	private int selectedPosition = -1;
	private boolean loading = false;

	/**
	 * Sends the request for page pageNo with tag 0; the page size of 30 must match the divisor
	 * used for pageCount in onResponse. Setting loading first keeps the scroll listener from
	 * sending a second request before this one answers.
	 */
	private void loadWarnList() {
		loading = true;
		ApiRequest request = new ApiRequest(this, 0, true, "GetWarnList");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ID", AppSettings.getInstance(this).getUserId());
		params.put("PageNo", pageNo);
		params.put("PageCount", 30);
		params.put("TypeID", 0);
		params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		params.put("Language", getResources().getConfiguration().locale.getLanguage());
		request.setResponseListener(this);
		request.execute(params);
	}

	@Override
	public void onResponse(String cmd, int tag, String resp) {
		// Cleared only by a page response, so a delete answered meanwhile keeps a pending page's
		// flag.
		if (tag == 0)
			loading = false;
		if (tag == 0) {
			try {
				JSONObject json = new JSONObject(resp);
				int state = json.getInt("state");
				if (state == 0) {
					JSONArray array = json.getJSONArray("arr");
					// For example resSize 61 gives (61 + 29) / 30 = 3 pages, so scrolling asks for
					// pages 2 and 3 and then stops.
					int resSize = json.getInt("resSize");
					// number of pages of 30 items, rounded up
					pageCount = (resSize + 29) / 30;
					int size = array.length();
					// Items are appended, never replacing earlier pages; the reload button clears
					// the list before fetching page 1 again.
					for (int i = 0; i < size; i++) {
						JSONObject o = array.getJSONObject(i);
						WarnMessage item = new WarnMessage();
						item.id = o.getInt("id");
						item.createDate = o.getString("createDate");
						item.deviceDate = o.getString("deviceDate");
						item.name = o.getString("name");
						item.warn = o.getString("warn");
						warnList.add(item);
					}
					adapter.notifyDataSetChanged();
				} else {
					if (state == 2002) {
						Toast.makeText(Message.this, R.string.no_result, 3000).show();
					} else {
						Toast.makeText(Message.this, R.string.getdataerror, 3000).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(Message.this, R.string.getdataerror, 3000).show();
				// Redraws the rows appended before the parse failed.
				adapter.notifyDataSetChanged();
			}
		} else {
			// Removes the row chosen by the last long click, whose id was sent in the delete
			// request, once the server has it gone (state 0, or 2002 when it was already gone).
			try {
				int state = new JSONObject(resp).getInt("state");
				if (state == 0 || state == 2002) {
					// Removal by index assumes the list has not changed since the long click that
					// set selectedPosition.
					warnList.remove(selectedPosition);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reset and redraw happen whether or not the server removed the row.
			selectedPosition = -1;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message);

		warnList = new LinkedList<WarnMessage>();
		warnListView = (ListView) findViewById(R.id.per_list);
		adapter = new WarnAdapter(this);
		warnListView.setAdapter(adapter);
		warnListView.setCacheColorHint(0);
		warnListView.setTextFilterEnabled(true);
		warnListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling comes to rest with the last row visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount()) {
					// No request when every page is loaded or one is still in flight.
					if (pageNo < pageCount && !loading) {
						pageNo++;
						loadWarnList();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastVisibleIndex = firstVisibleItem + visibleItemCount;
			}
		});
		findViewById(R.id.top_reload).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts over from page 1; pageCount keeps its old value until the new response
				// replaces it.
				warnList.clear();
				adapter.notifyDataSetChanged();
				pageNo = 1;
				loadWarnList();
			}
		});
		warnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The map screen is chosen by the map type setting: 1 and 3 pick their own
				// activities, any other value the default MsgMap.
				intent.putExtra("ExceptionID", warnList.get(position).id);
				intent.putExtra("DeviceName", warnList.get(position).name);
				intent.putExtra("MsgType", warnList.get(position).warn);
				if (AppSettings.getInstance(Message.this).getMapType() == 1) {
					intent.setClass(Message.this, MsgMapG.class);
				} else if (AppSettings.getInstance(Message.this).getMapType() == 3) {
					intent.setClass(Message.this, MsgMapA.class);
				} else {
					intent.setClass(Message.this, MsgMap.class);
				}
				startActivity(intent);
			}
		});
		warnListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Stored because the dialog's confirm callback runs later and needs to know which
				// row to delete.
				selectedPosition = position;
				AlertDialog alertDialog = new AlertDialog.Builder(Message.this).setTitle(R.string.notice).setMessage(R.string.sure_to_delete)
				        .setOnCancelListener(new DialogInterface.OnCancelListener() {
					        public void onCancel(DialogInterface dialog) {
						        dialog.dismiss();
					        }
				        }).create();
				alertDialog.setButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ApiRequest request = new ApiRequest(Message.this, 1, true, "ClearExceptionMessageByID");
						HashMap<String, Object> params = new HashMap<String, Object>();
						// The ID sent depends on the login type: the user id for type 0, otherwise
						// the selected device, and the login type itself goes as TypeID.
						if (AppSettings.getInstance(Message.this).getLoginType() == 0) {
							params.put("ID", AppSettings.getInstance(Message.this).getUserId());
						} else {
							params.put("ID", AppSettings.getInstance(Message.this).getSelectedDevice());
						}
						params.put("TypeID", AppSettings.getInstance(Message.this).getLoginType());
						// Read when confirm is pressed, so the id comes from whatever row sits at
						// the saved position at that moment.
						params.put("ExceptionID", warnList.get(selectedPosition).id);
						request.setResponseListener(Message.this);
						request.execute(params);
						dialog.dismiss();
					}
				});
				alertDialog.setButton2(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.show();
				// Consumed, so letting go of the row does not also open the alarm map.
				return true;
			}

		});
		loadWarnList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press opens the dialog, so holding Back does not stack several dialogs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showExitDialog();
		}
		// Back is consumed, so it never falls through to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	protected void showExitDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(Message.this);
		alert.setMessage(R.string.sure_to_exit);
		alert.setTitle(R.string.notice);
		alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Closes the whole application rather than just this screen.
				Application.getInstance().exitApp();
			}
		});
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.create().show();
	}

	/**
	 * Reads the outer warnList directly; getItem and getItemId both return the position, not the
	 * message.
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

		/**
		 * Reuses convertView when the list offers one. Each of the three text fields is set gray
		 * for a read message and black otherwise, and both branches set a color because a recycled
		 * view still holds the previous row's color.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout view;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				view = (RelativeLayout) inflater.inflate(R.layout.message_item, parent, false);
			} else {
				view = (RelativeLayout) convertView;
			}
			TextView textView;
			textView = (TextView) view.findViewById(R.id.err_list_name);
			textView.setText(warnList.get(position).name);
			if (warnList.get(position).read) {
				textView.setTextColor(Color.rgb(96, 96, 96));
			} else {
				textView.setTextColor(Color.rgb(0, 0, 0));
			}
			textView = (TextView) view.findViewById(R.id.err_list_warn);
			textView.setText(warnList.get(position).warn);
			if (warnList.get(position).read) {
				textView.setTextColor(Color.rgb(96, 96, 96));
			} else {
				textView.setTextColor(Color.rgb(0, 0, 0));
			}
			textView = (TextView) view.findViewById(R.id.err_list_date);
			textView.setText(warnList.get(position).createDate);
			if (warnList.get(position).read) {
				textView.setTextColor(Color.rgb(96, 96, 96));
			} else {
				textView.setTextColor(Color.rgb(0, 0, 0));
			}
			return view;
		}

	}
}
