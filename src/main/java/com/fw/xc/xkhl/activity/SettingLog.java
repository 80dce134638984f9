/*
 * Shows a paged, scrollable log of commands sent to the selected device, loaded 30 entries at a
 * time with GetCommandList. commandList accumulates pages in order. pageNo, totalPages and the
 * loading flag decide whether scrolling to the bottom may fetch another page. The refresh button
 * and refreshHandler both clear the list, go back to page 1 and request again. CommandLogAdapter
 * renders each stored JSON entry directly.
 */
package com.fw.xc.xkhl.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.ApiRequest;
import com.fw.gps.util.AppSettings;
import com.fw.xc.xkhl.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingLog extends BaseActivity implements ApiRequest.ResponseListener {
    private int pageNo = 1;
    /**
     * Index one past the last visible row, updated by onScroll and compared with the adapter count
     * when scrolling stops.
     */
    private int visibleItemEnd;
    /**
     * True while a page request is in flight, so the scroll listener does not start a second one.
     */
    private boolean loading = false;
    private int totalPages;

    private List<JSONObject> commandList;
    private ListView listView;
    private CommandLogAdapter adapter;
    
    /**
     * Any message received resets the list to page 1 and reloads it, the same as the refresh
     * button.
     */
    private Handler refreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            try{
                super.handleMessage(msg);
                commandList.clear();
                adapter.notifyDataSetChanged();
                pageNo = 1;
                requestCommandList();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };
    
	/**
	 * Each call fetches pageNo for the selected device with 30 entries per page. Results are
	 * appended to commandList, so callers that want a fresh list clear it and reset pageNo first.
	 */
	private void requestCommandList() {
        loading = true;
		ApiRequest request = new ApiRequest(this, 0, true, "GetCommandList");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("SN", "");
		params.put("DeviceID", AppSettings.getInstance(SettingLog.this).getSelectedDevice());
		params.put("PageNo", pageNo);
		params.put("PageCount", 30);
		params.put("TimeZones", AppSettings.getInstance(SettingLog.this).getTimeZone());
		params.put("Language", getResources().getConfiguration().locale.getLanguage());
		request.setResponseListener(this);
		request.execute(params);
	}

	@Override
	public void onResponse(String tag, int requestType, String response) {
		// Cleared before parsing, so a failed or error reply still allows the next scroll to
		// retry.
		loading = false;
		if (requestType == 0) {
			try {
				JSONObject responseObj = new JSONObject(response);
				int state = responseObj.getInt("state");
				if (state == 0) {
					JSONArray messageArr = responseObj.getJSONArray("commandArr");
					// Ceiling division of the total count by the page size, for example a resSize
					// of 61 gives (61+29)/30 = 3 pages, and 0 gives 0.
					totalPages = (responseObj.getInt("resSize") + 29) / 30;
					for(int i = 0, j = messageArr.length(); i < j; i ++) {
						JSONObject messageObj = messageArr.getJSONObject(i);
                        commandList.add(messageObj);
					}
                    adapter.notifyDataSetChanged();
				} else if(state == 2002) {
                    Toast.makeText(this, R.string.not_login, Toast.LENGTH_LONG).show();
                } else {
					Toast.makeText(this, R.string.data_error, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_setting_log);

        // Must exist before the first request and before the adapter draws, since both use it.
        commandList = new LinkedList<JSONObject>();

        listView = (ListView) findViewById(R.id.commandList);
        adapter = new CommandLogAdapter(this);
        listView.setAdapter(adapter);
        listView.setCacheColorHint(0);
        listView.setTextFilterEnabled(true);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // load the next page once the list is scrolled to its end
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (visibleItemEnd == adapter.getCount()) {
                        if (pageNo < totalPages && !loading) {
                            pageNo ++;
                            requestCommandList();
                        }
                    }
                }
            }

            public void onScroll(AbsListView view,
                                 final int firstVisibleItem, final int visibleItemCount,
                                 final int totalItemCount) {
                visibleItemEnd = firstVisibleItem + visibleItemCount;
            }
        });

        findViewById(R.id.refreshBtn).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                commandList.clear();
                adapter.notifyDataSetChanged();
                pageNo = 1;
                requestCommandList();
            }
        });
        
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Loads page 1 once views and listeners are ready.
        requestCommandList();
    }

    private class CommandLogAdapter extends BaseAdapter {
        private Context context;

        public CommandLogAdapter(Context context){
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RelativeLayout messageView;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                messageView = (RelativeLayout) inflater.inflate(R.layout.command_item, parent, false);
            } else {
                messageView = (RelativeLayout) convertView;
            }
            TextView commandNameView = (TextView) messageView.findViewById(R.id.commandName);
            TextView statusView = (TextView) messageView.findViewById(R.id.status);
            TextView sendDateView = (TextView) messageView.findViewById(R.id.sendDate);
            TextView responseDateView = (TextView) messageView.findViewById(R.id.responseDate);
            TextView responseTextView = (TextView) messageView.findViewById(R.id.responseText);

            try {
				commandNameView.setText(commandList.get(position).getString("commandName"));
				sendDateView.setText(commandList.get(position).getString("sendDate"));
				if (commandList.get(position).getString("responseDate").length() > 0) {
					responseDateView.setText(commandList.get(position).getString("responseDate"));
				} else {
					responseDateView.setText("");
				}
				if (commandList.get(position).getInt("isResponse") == 1) {
					statusView.setText(R.string.responsed);
				} else if (commandList.get(position).getInt("isSend") == 1) {
					statusView.setText(R.string.sent);
				} else {
					statusView.setText(R.string.unsend);
				}
				if (commandList.get(position).getString("responseText").length() > 0) {
					responseTextView.setVisibility(View.VISIBLE);
					responseTextView.setText(commandList.get(position).getString("responseText"));
				} else {
					responseTextView.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
            return messageView;
        }

        @Override
        public int getCount() {
            return commandList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
