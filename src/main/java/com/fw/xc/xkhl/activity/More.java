/*
 * Builds a settings-style menu for the currently selected tracking device and opens another screen
 * when a row is tapped. On each resume it works out the device's model code, fetches device
 * details through GetDeviceDetail when the selected device has changed, and rebuilds the row list.
 * The model code comes from the shared device-list JSON or from stored settings, depending on
 * login type. buildMenu fills the shared items list, whose indexes are the ListView positions used
 * both by MenuAdapter to pick a layout and by the item-click listener to run a row's Action. The
 * details reply fills the device field, which the device-setting row passes on to the next screen.
 */
package com.fw.xc.xkhl.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.model.Device;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.ApiRequest;
import com.fw.gps.util.Application;
import com.fw.xc.xkhl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class More extends BaseActivity implements ApiRequest.ResponseListener,
		View.OnClickListener {
	private ListView listView;
	private MenuAdapter adapter;
	/**
	 * Callback run when its row is tapped; rows left without an Action, such as headers and
	 * dividers, ignore taps.
	 */
	interface Action{
		void perform();
	}
	/**
	 * One row of the menu. viewType defaults to 0, which equals viewTypeItem, so a row built
	 * without setting it renders as an icon-and-label item; iconRes and titleRes are read only for
	 * that type.
	 */
	class MenuItem{
		int iconRes;
		int titleRes;
		public int viewType;
		Action action; 
	}
	/**
	 * Backing list for both the adapter and the click listener; buildMenu clears and refills it,
	 * so a row's index here is its ListView position.
	 */
	private List<MenuItem> items = new ArrayList<MenuItem>();
	/**
	 * Model code of the selected device, set in onResume before buildMenu reads it; it keeps its
	 * previous value (0 at first) when no matching device-list entry is found.
	 */
	int deviceModel;
	/**
	 * Device id last bound to this screen; onResume compares it with the current selection to
	 * decide whether to refetch details.
	 */
	int boundDeviceId;
	/**
	 * Details of the selected device, first taken from the launching Intent and replaced when a
	 * GetDeviceDetail reply with state 0 arrives.
	 */
	Device device;
	public final int viewTypeItem = 0;
	public final int viewTypeHeader = 1;
	public final int viewTypeDivider = 2;
	public final int viewTypeAction = 3;
	/**
	 * Id passed to ApiRequest so that onResponse can recognise the details reply.
	 */
	int detailRequestId = 1;
	/**
	 * Asks the server for the selected device's details in the stored time zone; the reply comes
	 * back through onResponse under detailRequestId.
	 */
	private void loadDeviceDetail() {
		ApiRequest apiRequest = new ApiRequest(this, detailRequestId, true, "GetDeviceDetail");
		HashMap<String,Object> requestJsonMap = new HashMap<String,Object>();
		requestJsonMap.put("DeviceID", AppSettings.getInstance(this).getSelectedDevice());
		requestJsonMap.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		apiRequest.setResponseListener(this);
		apiRequest.execute(requestJsonMap);
	}
	class ItemViewHolder{
		ImageView icon;
		TextView label;
	}
 	/**
 	 * Adapter over items; getItem returns the position itself, so callers read rows from items
 	 * directly.
 	 */
 	private class MenuAdapter extends BaseAdapter {

        private Context context;

        public MenuAdapter(Context context) {
            this.context = context;
        }
        @Override
        public int getCount() {
            return items.size(); 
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
        public View getView(int position,  View convertView, ViewGroup parent) {
         	View view;
        	if(items.get(position).viewType == viewTypeHeader){
         		view = LayoutInflater.from(context).inflate(R.layout.listitem_more_header, parent, false);
         	}
         	else if(items.get(position).viewType == viewTypeDivider){
         		view = LayoutInflater.from(context).inflate(R.layout.listitem_device_menu_divider, parent, false);
         	}
         	else if(items.get(position).viewType == viewTypeAction){
         		view = LayoutInflater.from(context).inflate(R.layout.listitem_more_action, parent, false);
         	}
         	else{
         		ItemViewHolder holder = new ItemViewHolder();
         		view = LayoutInflater.from(context).inflate(R.layout.listitem_more_item, parent, false);
         		holder.icon = (ImageView)view.findViewById(R.id.device_menu_icon);
                holder.label = (TextView)view.findViewById(R.id.device_menu_label);
                holder.icon.setImageResource(items.get(position).iconRes);
                holder.label.setText(items.get(position).titleRes);
         	}
            return view;
        }
        

	}
 	
	/**
	 * Rebuilds items from scratch in a fixed order, with a divider after most rows and headers
	 * splitting the groups, then tells the adapter to redraw. The rows depend on deviceModel and
	 * on the login type, so this must run after onResume has set deviceModel, and after onCreate
	 * has created adapter.
	 */
	private void buildMenu(){
		items.clear();
		// Device-setting row for every model outside this list of codes; 700 is in the list and
		// gets its own setting row below, so at most one setting row is ever added.
		if(!(deviceModel == 127||deviceModel == 140 ||deviceModel == 20||deviceModel == 12||deviceModel == 172||deviceModel == 700)){
			MenuItem item = new MenuItem();
			item.iconRes = R.drawable.device_menu_track;
			item.titleRes = R.string.device_menu_device_setting;
			item.action = new Action(){
				@Override
				public void perform() {
					// Does nothing until a Device is available; sendtype is set on the held object
					// itself before it is sent to Setting with type 2.
					if(device!=null){
			        device.sendtype = 1;
					Intent myIntent = new Intent(More.this, Setting.class);
					myIntent.putExtra("type", 2);
					myIntent.putExtra("device", device);
					startActivity(myIntent);
			        }
				}
			};
			items.add(item);
			item = new MenuItem();
			item.viewType = viewTypeDivider;
			items.add(item);
		}
		//震动报警
		if(deviceModel == 700){
			MenuItem item = new MenuItem();
			item.iconRes = R.drawable.device_menu_track;
			item.titleRes = R.string.device_menu_device_setting;
			item.action = new Action(){
				@Override
				public void perform() {
						Intent myIntent = new Intent();
						myIntent.setClass(More.this, Setting2.class);
						myIntent.putExtra("type", "alarm_shock");
						startActivity(myIntent);
				}
			};
			items.add(item);
			item = new MenuItem();
			item.viewType = viewTypeDivider;
			items.add(item);

		}
		
		MenuItem item = new MenuItem();
		item.iconRes = R.drawable.device_menu_geofence;
		item.titleRes = R.string.device_menu_geofence;
		item.action = new Action(){
			@Override
			public void perform() {
				Intent myIntent = new Intent(More.this, DeviceZone.class);
				startActivity(myIntent);
			}
		};
		items.add(item);
		item = new MenuItem();
		item.viewType = viewTypeDivider;
		items.add(item);
		
		// Voice-monitor row for this set of model codes; 700 is not in the set and gets a
		// differently titled row below that opens the same Audio screen.
		if(this.deviceModel ==  164||deviceModel ==  21||deviceModel ==  63||deviceModel ==  72||deviceModel ==  124||deviceModel ==  130||deviceModel ==  125||deviceModel ==  129||deviceModel ==  67||deviceModel ==  69){
			item = new MenuItem();
			item.iconRes = R.drawable.device_menu_voicemonitor;
			item.titleRes = R.string.device_menu_voicemonitor;
			item.action = new Action(){
				@Override
				public void perform() {
					Intent myIntent = new Intent(More.this, Audio.class);
					startActivity(myIntent);
				}
			};
			items.add(item);
			item = new MenuItem();
			item.viewType = viewTypeDivider;
			items.add(item);
		}
		
		if(deviceModel == 700){
			item = new MenuItem();
			item.iconRes = R.drawable.device_menu_voicemonitor;
			item.titleRes = R.string.tarfic_voicemonitor;
			item.action = new Action(){
				@Override
				public void perform() {
					Intent myIntent = new Intent(More.this, Audio.class);
					startActivity(myIntent);
				}
			};
			items.add(item);
			item = new MenuItem();
			item.viewType = viewTypeDivider;
			items.add(item);
		}
		
		item = new MenuItem();
		item.iconRes = R.drawable.device_menu_history;
		item.titleRes = R.string.device_menu_message_center;
		item.action = new Action(){
			@Override
			public void perform() {
				Intent myIntent = new Intent(More.this, DeviceMessage.class);
				startActivity(myIntent);
			}
		};
		items.add(item);
		item = new MenuItem();
		item.viewType = viewTypeDivider;
		items.add(item);
		
		item = new MenuItem();
		item.iconRes = R.drawable.device_menu_info;
		item.titleRes = R.string.device_menu_device_detail;
		item.action = new Action(){
			@Override
			public void perform() {
				Intent myIntent = new Intent(More.this, DeviceInfo.class);
				startActivity(myIntent);
			}
		};
		items.add(item);
		// This header ends the device group; the account rows follow it.
		item = new MenuItem();
		item.viewType = viewTypeHeader;
		items.add(item);
		// Real-time monitoring and user info rows appear only for login type 0.
		if(AppSettings.getInstance(this).getLoginType() == 0){
			item = new MenuItem();
			item.iconRes = R.drawable.device_menu_info;
			item.titleRes = R.string.device_menu_real_time_monitoring;
			item.action = new Action(){
				@Override
				public void perform() {
					Intent myIntent;
					// Map type 1 opens MonitoringG, 3 opens MonitoringA, and any other value opens
					// Monitoring; the type is read when the row is tapped, not when the menu is
					// built.
					if(AppSettings.getInstance(More.this).getMapType() == 1)
					{
						myIntent = new Intent(More.this, MonitoringG.class);
					}else if (AppSettings.getInstance(More.this).getMapType() == 3){
						
						myIntent = new Intent(More.this, MonitoringA.class);
					}else{
						myIntent = new Intent(More.this, Monitoring.class);
					}
					startActivity(myIntent);
				}
			};
			items.add(item);
			item = new MenuItem();
			item.viewType = viewTypeDivider;
			items.add(item);
			item = new MenuItem();
			item.iconRes = R.drawable.ic_user_normal;
			item.titleRes = R.string.userinfo;
			item.action = new Action(){
				@Override
				public void perform() {
					startActivity(new Intent(More.this, UserInfo.class));
				}
			};
			items.add(item);
			item = new MenuItem();
			item.viewType = viewTypeDivider;
			items.add(item);
		}
		item = new MenuItem();
		item.iconRes = R.drawable.device_menu_defence;
		item.titleRes = R.string.device_menu_warn_set;
		item.action = new Action(){
			@Override
			public void perform() {
				Intent myIntent = new Intent(More.this, AlarmSet.class);
				startActivity(myIntent);
			}
		};
		items.add(item);
		item = new MenuItem();
		item.viewType = viewTypeDivider;
		items.add(item);
				
		item = new MenuItem();
		item.iconRes = R.drawable.device_menu_update;
		item.titleRes = R.string.device_menu_password_setting;
		item.action = new Action(){
			@Override
			public void perform() {
				Intent myIntent = new Intent(More.this, Password.class);
				startActivity(myIntent);
			}
		};
		items.add(item);
		item = new MenuItem();
		item.viewType = viewTypeHeader;
		items.add(item);
		// Last row uses the action layout and shows a confirmation dialog; only the positive
		// button logs out through Application, and cancel just closes the dialog.
		item = new MenuItem();
		item.viewType = viewTypeAction;
		item.action = new Action(){
			@Override
			public void perform() {
				AlertDialog.Builder builder = new AlertDialog.Builder(More.this);           
		        builder.setMessage(R.string.logout_confirm);            
		        builder.setTitle(R.string.action_logout);         
		        builder.setPositiveButton(R.string.action_ok,
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                    	Application.getInstance().logout();
		                    }
		                });
		 
		        builder.setNegativeButton(R.string.action_cancel, null);
		        builder.create().show();       
			}
		};
		items.add(item);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onResponse(String tag, int id, String message) {
		try {
			if(id == detailRequestId){
				JSONObject jsonData = new JSONObject(message);
				if(jsonData.getInt("state") == 0)
				{
					device = new Device();
					device.model = jsonData.getString("model");
					if(Integer.parseInt(device.model) == 71)
					{
						device.devicetype = 2;
					}else if(Integer.parseInt(device.model )== 123)
					{
						device.devicetype = 4;
					}else if(Integer.parseInt(device.model )== 114)
					{
						device.devicetype = 5;
					}else if(Integer.parseInt(device.model )== 162 || Integer.parseInt(device.model )== 163||Integer.parseInt(device.model )== 164 )
					{
						device.devicetype = 6;
					}else if(Integer.parseInt(device.model )== 90)
					{
						device.devicetype = 7;
					}else{
						device.devicetype = 1;
					}
					device.name =jsonData.getString("name");
					device.model = jsonData.getString("model");
					device.mobile = jsonData.getString("phone");
					device.imei = jsonData.getString("sn");
					device.deviceId = Integer.parseInt(jsonData.getString("id"));
					
					
				}
			}
			
			
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
			
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_return:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Sets up the list and click handling but does not build the menu, which onResume does.
	 * boundDeviceId starts as the current selection, so details are fetched only once the
	 * selection differs on a later resume; until then device is whatever the Intent extra carried.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_more);
		findViewById(R.id.action_return).setOnClickListener(this);
		listView = (ListView)findViewById(R.id.more_listview);
		adapter = new MenuAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Header and divider rows have no Action, so taps on them do nothing.
				if(items.get(position).action!=null){
					items.get(position).action.perform();
				}
			}
        });
		boundDeviceId = AppSettings.getInstance(this).getSelectedDevice();
		device = (Device) getIntent().getSerializableExtra("device");
		
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		// With login type 0 the model is looked up in the shared device-list JSON by matching the
		// selected device id; the loop stops at the first match, and a JSON error on one entry is
		// logged and skipped. Other login types read the stored model directly.
		if(AppSettings.getInstance(this).getLoginType() == 0){
		for( int i=0;i<Application.getDeviceListJson().length();i++)
		{
			try {
				JSONObject jsonData = Application.getDeviceListJson().getJSONObject(i);
				if(AppSettings.getInstance(this).getSelectedDevice() == jsonData.getInt("id"))
				{
					this.deviceModel = jsonData.getInt("model");
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		}else{
			
			this.deviceModel = AppSettings.getInstance(this).getSelectedDeviceModel();
		}
		// Details are refetched only when the selection differs from the last bound one, but the
		// menu is rebuilt on every resume, before any reply arrives.
		if(boundDeviceId != AppSettings.getInstance(this).getSelectedDevice()){
			boundDeviceId = AppSettings.getInstance(this).getSelectedDevice();
			loadDeviceDetail();
		}
		buildMenu();
	}
    
}
