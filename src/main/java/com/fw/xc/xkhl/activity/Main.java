/*
 * Hosts the screens shown after a user login as four tabs inside a TabHost: a map tracking screen
 * chosen by the stored map type, the device list, messages and a home screen, each started from an
 * Intent. A broadcast with action com.fw.gps.device switches back to the map tab, and its receiver
 * stays registered from onCreate to onDestroy. On creation the activity also registers itself with
 * the Application instance, undone on destroy, and on API 23 or later asks for location
 * permissions. Back is intercepted to confirm exit, which kills the process.
 */
package com.fw.xc.xkhl.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fw.gps.util.Application;
import com.fw.gps.util.AppSettings;
import com.fw.xc.xkhl.R;

@SuppressLint("NewApi")
public class Main extends TabActivity {
	private TabHost tabHost;
	/**
	 * Tags the location permission request so its answer can be matched in
	 * onRequestPermissionsResult.
	 */
	private int permissionRequestCode = 1;
	private BroadcastReceiver tabChangeReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.fw.gps.device")) {
				// Tab 0 is the map tab, so this brings the map forward after another screen picks
				// a device.
				tabHost.setCurrentTab(0);
			}

		}
	};
	
	 private void requestLocationPermissions() {

	        // Runtime permissions exist from API 23; on older versions nothing is asked. If either
	        // fine or coarse location is missing, both are requested together.
	        if (Build.VERSION.SDK_INT >= 23) {

	            int perm1 = this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
	            int perm2 = this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
	            if ((perm1 != PackageManager.PERMISSION_GRANTED)
	                    || (perm2 != PackageManager.PERMISSION_GRANTED)) {

	                this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
	                                Manifest.permission.ACCESS_COARSE_LOCATION,},
	                        permissionRequestCode);
	            }
	        }
	    }

	/**
	 * Same exit flow as the login screen: OK kills the process instead of finishing activities,
	 * Cancel only closes the dialog.
	 */
	protected void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.text_exit_dialog);
		builder.setTitle(R.string.text_menu_exit);
		builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				Process.killProcess(Process.myPid());
			}
		});
		builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				return;
			}
		});
		builder.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		Application.getInstance().addActivity(this);

		tabHost = this.getTabHost();

		View devicesView = LayoutInflater.from(this).inflate(R.layout.main_tab_indicator, null);
		TextView devicesTabTitle = (TextView) devicesView.findViewById(R.id.tab_title);
		ImageView devicesTabIcon = (ImageView) devicesView.findViewById(R.id.tab_icon);
		devicesTabTitle.setText(R.string.text_menu_map);
		devicesTabIcon.setImageResource(R.drawable.tab_device2);
		Intent deviceTrackIntent;
		// Map type 1 opens DeviceTrackingG, 3 DeviceTrackingA, and any other value DeviceTracking,
		// the same mapping Login uses after a plate login.
		if(AppSettings.getInstance(this).getMapType()==1){
			deviceTrackIntent = new Intent(this, DeviceTrackingG.class);
		}else if(AppSettings.getInstance(this).getMapType()==3){
			deviceTrackIntent = new Intent(this, DeviceTrackingA.class);
		}else{
			deviceTrackIntent = new Intent(this, DeviceTracking.class);
		}
		
		// Tab order fixes the indexes: 0 map, 1 list, 2 messages, 3 home; the receiver above
		// relies on index 0 being the map.
		tabHost.addTab(tabHost.newTabSpec("tab_home").setIndicator(devicesView).setContent(deviceTrackIntent));

		View listView = LayoutInflater.from(this).inflate(R.layout.main_tab_indicator, null);
		TextView listTabTitle = (TextView) listView.findViewById(R.id.tab_title);
		ImageView listTabIcon = (ImageView) listView.findViewById(R.id.tab_icon);
		listTabTitle.setText(R.string.text_menu_list);
		listTabIcon.setImageResource(R.drawable.tab_list);
		Intent listIntent = new Intent().setClass(this, com.fw.xc.xkhl.activity.DeviceList.class);
		tabHost.addTab(tabHost.newTabSpec("tab_list").setIndicator(listView).setContent(listIntent));

		View messageView = LayoutInflater.from(this).inflate(R.layout.main_tab_indicator, null);
		TextView messageTabTitle = (TextView) messageView.findViewById(R.id.tab_title);
		ImageView messageTabIcon = (ImageView) messageView.findViewById(R.id.tab_icon);
		messageTabTitle.setText(R.string.text_menu_mes);
		messageTabIcon.setImageResource(R.drawable.tab_message);
		Intent messageIntent = new Intent().setClass(this, Message.class);
		tabHost.addTab(tabHost.newTabSpec("tab_message").setIndicator(messageView).setContent(messageIntent));

		View homeView = LayoutInflater.from(this).inflate(R.layout.main_tab_indicator, null);
		TextView homeTabTitle = (TextView) homeView.findViewById(R.id.tab_title);
		ImageView homeTabIcon = (ImageView) homeView.findViewById(R.id.tab_icon);
		homeTabTitle.setText(R.string.Home);
		homeTabIcon.setImageResource(R.drawable.main_tab_home);
		Intent homeIntent = new Intent().setClass(this, Home.class);
		tabHost.addTab(tabHost.newTabSpec("tab_device_home").setIndicator(homeView).setContent(homeIntent));

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {

			}
		});
		
		// Registered while Main lives, not only while resumed: SearchDevice sends its pick while Main is paused.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fw.gps.device");

		registerReceiver(tabChangeReceiver, intentFilter);
		// The request does not wait for an answer, so the tabs are set up whether or not the
		// permissions are granted.
		this.requestLocationPermissions();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes both registrations made in onCreate.
		unregisterReceiver(tabChangeReceiver);
		Application.getInstance().removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
		// Back is always consumed: the first press opens the exit dialog, and repeats while held
		// are ignored.
		if (key == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showExitDialog();
		}
		return key == KeyEvent.KEYCODE_BACK || super.onKeyDown(key, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		if (grantResults.length == 1) {

			int grantResult = grantResults[0];
		}
	}
}
