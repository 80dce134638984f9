/*
 * Runs as a foreground service that polls the server for new warnings and shows each warning as a
 * notification. A repeating alarm fires every 20 seconds and broadcasts an action that
 * pollReceiver catches. Each catch, like each start, interrupts the current poll thread and starts
 * a new one. That thread posts a message every 8 seconds, and pollHandler then sends a GetNewWarn
 * request carrying lastWarnId. onResponse advances lastWarnId and, when state is 0, builds a
 * notification for the warning.
 */
package com.fw.xc.xkhl.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.fw.gps.util.ApiRequest;
import com.fw.gps.util.AppInitializer;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.Application;
import com.fw.xc.xkhl.R;
import com.fw.xc.xkhl.activity.DeviceMessage;
import com.fw.xc.xkhl.activity.Main;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Alert extends Service implements ApiRequest.ResponseListener {
	
	/**
	 * Never assigned here, so it stays 0. Requests carry it, and onResponse drops replies whose
	 * id differs.
	 */
	private static int 	 	 warnType;	
	
	private Thread   pollThread = null;
	private int lastWarnId;
	
	AlarmManager alarmManager;
	PendingIntent alarmIntent;	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Interrupting first makes the old loop end at its next sleep, so a new loop takes over.
	 */
	private BroadcastReceiver pollReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (pollThread!=null)
				pollThread.interrupt();
			startPolling();
		}
		
	}; 
		
	/**
	 * Runs once per poll tick. Ticks keep arriving while alarm alerts are off in AppSettings, but
	 * no request is sent then. The ID sent is the user id for login type 0 and the selected device
	 * otherwise.
	 */
	private Handler pollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (!AppSettings.getInstance(Alert.this).isAlarmAlert()){	
					return;	
				}
				
				ApiRequest apiRequest = new ApiRequest(Alert.this, warnType, false, "GetNewWarn");
				
				HashMap<String, Object> params = new HashMap<String, Object>();
				if (AppSettings.getInstance(Alert.this).getLoginType() == 0) {
					params.put("ID", AppSettings.getInstance(Alert.this).getUserId());
				} else {
					params.put("ID", AppSettings.getInstance(Alert.this).getSelectedDevice());
				}
				params.put("TypeID", AppSettings.getInstance(Alert.this).getLoginType());				
				params.put("LastID", lastWarnId);
				params.put("TimeZones", AppSettings.getInstance(Alert.this).getTimeZone());
				params.put("Language", getResources().getConfiguration().locale.getLanguage());
				apiRequest.setResponseListener(Alert.this);
				apiRequest.execute(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	private void startPolling() {
		pollThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The loop ends only through an interrupt. An interrupt that lands during
					// sendEmptyMessage still makes the next sleep throw at once.
					while (true) {
						pollHandler.sendEmptyMessage(0);
						Thread.sleep(8000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		pollThread.start();
	}
	
	@Override
	public void onResponse(String method, int id, String response) {
		JSONObject json;
		try {
			json = new JSONObject(response);
			// A body that is not JSON is logged and dropped before the id check is reached.
			if (id != warnType)
				return;
			
			if (json.getInt("state") == 0) {
				lastWarnId = json.getInt("id");
				
				Intent intent = new Intent();
				
				String sn = "";
				
				String deviceName = "";
				// Login type 0 opens Main for the warned device and reads its name and sn from the
				// device list JSON; if no device matches, both stay empty. Other login types open
				// DeviceMessage with the selected device name, and sn stays empty.
				if (AppSettings.getInstance(this).getLoginType() == 0) {
					intent.setClass(this, Main.class);							
					intent.putExtra("deviceId", json.getInt("deviceID"));
					
					for (int i=0;i<Application.getDeviceListJson().length();i++) {
						try {
							JSONObject deviceJson = Application.getDeviceListJson().getJSONObject(i);
							if (json.getInt("deviceID") == deviceJson.getInt("id")) {
								deviceName = deviceJson.getString("name");
								sn = deviceJson.getString("sn");
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}			
				}
				else {
					intent.setClass(this, DeviceMessage.class);
					deviceName = AppSettings.getInstance(this).getSelectedDeviceName();
				}				
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
					
				String nTitle = deviceName+" ID:"+sn;
				// The notification id is the warning id plus 100000, so warning 42 gets 100042.
				// Each warning gets its own notification, and for ids of 0 and up it never uses
				// the foreground id 1.
				AppInitializer.showNotification(this, nTitle, json.getString("warnTxt") + " "+json.getString("warnTime"), intent, lastWarnId+100000, 
					AppSettings.getInstance(this).isAlertVibration(), AppSettings.getInstance(this).isAlertSound());
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// When state is not 0, lastWarnId still moves to any id in the reply, so the next request
		// sends it as LastID.
		try {
			if (json.has("id")) {
					lastWarnId = json.getInt("id");
			}
		}catch(JSONException e) {
			
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();	
		
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The same action names the alarm's broadcast and the receiver's filter, and this is what
		// links the alarm to pollReceiver.
		String ACTION=getPackageName() + ".MService";
		
		Intent intent = new Intent();
		intent.setAction(ACTION); 
		alarmIntent = PendingIntent.getBroadcast(this, 0,
              intent, 0);    
		
		IntentFilter filter = new IntentFilter(); 
		filter.addAction(ACTION);	    	        
	    registerReceiver(pollReceiver, filter);    	        
	}

	@Override
	public void onDestroy() {		
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll();
        
		unregisterReceiver(pollReceiver);
		// Polling ends with the service: its thread and the repeating alarm stop too.
		if (pollThread!=null)
			pollThread.interrupt();
		alarmManager.cancel(alarmIntent);
		super.onDestroy();
	}
	
	/**
	 * The default onStartCommand calls onStart, so on each start polling restarts and the alarm is
	 * set again, replacing the earlier schedule for the same PendingIntent.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);	
		if (pollThread!=null)
			pollThread.interrupt();
		startPolling();		
		if (alarmManager!=null){
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 20000, alarmIntent ); 
		}   
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int id=1;
		
		//  创建一个开启Activity的Intent
		PendingIntent pi = PendingIntent.getActivity(this, 0,
				new Intent(this, Main.class), 0);

		Notification notification;
		// On Android O and later a notification needs an existing channel, so one is created
		// first, with lights, badge, vibration and sound turned off.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			notification = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.icon)
					.setAutoCancel(true)
					.setContentIntent(pi)
					.setWhen(System.currentTimeMillis()).build();
		} else {
			NotificationManager notificationManager = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);
			NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.default_notification_channel_id),
					getString(R.string.default_notification_channel_id), NotificationManager.IMPORTANCE_MAX);
			notificationChannel.enableLights(false);
			notificationChannel.setShowBadge(false);
			notificationChannel.enableVibration(false);
			notificationChannel.setSound(null, null);
			notificationManager.createNotificationChannel(notificationChannel);
			notification = new Notification.Builder(this).setChannelId(getString(R.string.default_notification_channel_id))
					.setSmallIcon(R.drawable.icon)
					.setAutoCancel(true)
					.setContentIntent(pi)
					.setWhen(System.currentTimeMillis()).build();

		}

		notification.defaults = Notification.DEFAULT_VIBRATE;
		startForeground(id, notification);
		
		// The first trigger is now, so a broadcast arrives right away and restarts polling again.
		if (alarmManager!=null){
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 20000, alarmIntent ); 
		}
		// The superclass call runs onStart, which restarts polling and sets the alarm once more.
		return super.onStartCommand(intent, flags, startId);
	}
}
