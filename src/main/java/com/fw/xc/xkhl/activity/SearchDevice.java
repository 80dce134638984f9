/*
 * Lets the user search the cached device list by name or serial number and pick one as the
 * selected device. loadDevices copies the JSON list held by Application into DeviceItem objects
 * once, at startup. Each search rebuilds filteredDevices, which is the only list the adapter
 * shows, so the list stays empty until the first search. Tapping a result stores its id, name,
 * model and command in AppSettings, broadcasts "com.fw.gps.device" with the id and
 * fromSearch=true, and closes the screen.
 */
package com.fw.xc.xkhl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.Application;
import com.fw.gps.util.AppSettings;
import com.fw.xc.xkhl.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDevice extends BaseActivity implements View.OnClickListener{

    private Activity activity;
    private EditText searchInput;
    private DeviceAdapter adapter;
    private ListView listView;
    private List<DeviceItem> devices = new ArrayList<DeviceItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_search_device);
        activity = this;
        
        findViewById(R.id.searchBtn).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        
        searchInput = (EditText) findViewById(R.id.searchInput);
        
        listView = (ListView) findViewById(R.id.deviceList);
		// Must run before any search, because filterDevices reads devices.
		loadDevices();
		adapter = new DeviceAdapter(activity);
		listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The position indexes filteredDevices, the same list DeviceAdapter draws from.
            	AppSettings.getInstance(SearchDevice.this).setSelectedDevice(filteredDevices.get(position).id);
        		AppSettings.getInstance(SearchDevice.this).setSelectedDeviceName(filteredDevices.get(position).name);
        		AppSettings.getInstance(SearchDevice.this).setSelectedDeviceModel(filteredDevices.get(position).model);
        		AppSettings.getInstance(SearchDevice.this).setCommand(filteredDevices.get(position).sendCommand);
        		Intent intent = new Intent();
        		intent.setAction("com.fw.gps.device");
        		intent.putExtra("deviceId", filteredDevices.get(position).id);
        		intent.putExtra("fromSearch", true);
        		sendBroadcast(intent);
        		finish();
            }
        });
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.searchBtn:
			String input = searchInput.getText().toString().trim();
			// A blank query (after trimming) is ignored and leaves the previous results on screen.
			if (!TextUtils.isEmpty(input)) {
				filterDevices(input);
			}
			break;
		}
	}
	
	/**
	 * Contents shown by DeviceAdapter. They are cleared and refilled on every search.
	 */
	List<DeviceItem> filteredDevices = new ArrayList<DeviceItem>();
	
	private void filterDevices(String input) {
		filteredDevices.clear();
		for(int i = 0; i < devices.size(); i ++) {
			// A device matches if its name contains the query (case-sensitive) or its serial
			// number equals it exactly. For example, "12" matches the name "Car 12" but not the sn
			// "123".
			if (devices.get(i).name.contains(input) || devices.get(i).sn.equals(input)) {
				filteredDevices.add(devices.get(i));
			}
		}
		if (filteredDevices.size() <= 0) {
			Toast.makeText(this, R.string.no_device, 2000).show();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Throws away any earlier list. A JSONException stops parsing but keeps the devices read
	 * before the bad entry. A null cached list leaves devices empty.
	 */
	private void loadDevices() {
		try {
			this.devices = new ArrayList<SearchDevice.DeviceItem>();
			if (Application.getDeviceListJson() != null) {
				for (int i = 0; i < Application.getDeviceListJson().length(); i++) {
					JSONObject jsonObj = Application.getDeviceListJson().getJSONObject(i);
					DeviceItem device = new DeviceItem();
					device.id = jsonObj.getInt("id");
					device.sn = jsonObj.getString("sn");
					device.model = jsonObj.getInt("model");
					device.sendCommand = jsonObj.getString("sendCommand");
					device.name = jsonObj.getString("name");
					device.status = jsonObj.getString("status");
					device.minutes = jsonObj.getInt("minutes");
					this.devices.add(device);
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
    
	class DeviceItem {
    	int id;
    	String sn;
    	int model;
    	String sendCommand;
    	String name;
    	String status;
    	int minutes;
    }
	
	/**
	 * 继承BaseAdapter
	 */
	private class DeviceAdapter extends BaseAdapter {

		private Context context;
		
		public DeviceAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			DeviceViewHolder holder = new DeviceViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.device_item, parent, false);
			holder.nameView = (TextView) convertView.findViewById(R.id.deviceName);
			holder.statusView = (TextView) convertView.findViewById(R.id.deviceStatus);
			holder.nameView.setText(filteredDevices.get(position).name);
			String statusString = "";
			int status = 0;
			// status is either "<code>" or "<code>-<detail>"
			if (filteredDevices.get(position).status.indexOf("-") >= 0) {
				String[] arr = filteredDevices.get(position).status.split("-");
				status = Integer.parseInt(arr[0]);
				if (arr.length > 1) {
					statusString = arr[1];
				}
			} else {
				status = Integer.valueOf(filteredDevices.get(position).status);
			}
			switch (status) {
			case 0:
				statusString = getResources().getString(R.string.offline) + " " + statusString;
				break;
			case 1:
				statusString = getResources().getString(R.string.moving) + " " + statusString;
				break;
			case 2:
				statusString = getResources().getString(R.string.stoping) + " " + statusString;
				break;
			case 3:
				statusString = getResources().getString(R.string.sleep) + " " + statusString;
				break;
			case 4:
				statusString = getResources().getString(R.string.not_activated) + " " + statusString;
				break;
			}
			holder.statusView.setText(statusString);
			return convertView;
		}
		
		@Override
		public int getCount() {
			return filteredDevices.size();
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

	class DeviceViewHolder {
		TextView nameView;
		TextView statusView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly, without passing the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
