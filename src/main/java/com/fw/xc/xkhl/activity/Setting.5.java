package com.fw.xc.xkhl.activity;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.db.SendRecordDao;
import com.fw.gps.model.Device;
import com.fw.gps.model.SendRecord;
import com.fw.gps.util.ApiRequest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Setting extends BaseActivity implements ApiRequest.ResponseListener {

	private static String sendAction = "lab.sodino.sms.send";
	private static String deliveryAction = "lab.sodino.sms.delivery";
	private int resultCodeSetting;
	private int itemIndex;
	private String deviceSetName;
	private SettingAdapter adapter;
	private List<String> commandList;
	private String[] commandKeys;
	private String[] commandTitles;
	private String[] commandCodes;
	private HashMap<String, String> commandNames;
	private HashMap<String, String> commandDescriptions;
	private Device device;

	private SMSReceiver sendReceiver;
	private SMSReceiver deliveryReceiver;

	private ProgressDialog progressDialog;

	private SendRecordDao cacheDb;
	private String pendingContent; // 记录正在发送短信的内容，后面保存记录用

	private int lastIndex; // 记录上一次点击的位置，后点击的位置覆盖前面点击的位置
	private Map<String, Integer> iconResources;
	private int deviceModel = 0;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	public class SMSReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int resultCode = getResultCode();
			// Any send or delivery broadcast closes the dialog; clearing the field stops a second
			// broadcast from dismissing it again.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (action.equals(sendAction)) {
				switch (resultCode) {
				case Activity.RESULT_OK:
					Toast.makeText(Setting.this,
							2131361820, 3000).show();
					// 保存发送记录
					SendRecord record = new SendRecord();
					record.imei = device.imei;
					record.sendTime = dateFormat.format(new Date());
					record.sendType = device.sendtype;
					// The command comes from lastIndex as it is when the broadcast arrives, so a
					// tap on another row in between changes what is saved.
					record.command = commandList.get(lastIndex);
					record.content = pendingContent;
					Toast.makeText(Setting.this,
							2131361820, 3000).show();
					cacheDb.save(record);
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(Setting.this, 2131361818,
							3000).show();
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(Setting.this, 2131361818,
							3000).show();
					break;
				// Java does not care where default sits; codes not listed below show nothing.
				default:
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					Toast.makeText(Setting.this, 2131361818,
							3000).show();
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(Setting.this, 2131361818,
							3000).show();
					break;
				}
			} else if (action.equals(deliveryAction)) {
				// Delivery reports react only to RESULT_ERROR_RADIO_OFF; every other code is
				// ignored.
				switch (resultCode) {
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(Setting.this,
							2131361818, 3000).show();
					break;
				}
			}
		}
	}
	
	private class SettingAdapter  extends BaseAdapter{
		
		private Context context;
		public SettingAdapter(Context context){
			this.context = context;
		}

		@Override
		public int getCount() {
			return commandList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the command.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			RelativeLayout view = (RelativeLayout) LayoutInflater.from(context)
					.inflate(2131230804, parent, false);
			
			TextView tv = (TextView) view.findViewById(2131099810);
			tv.setText(commandNames.get(commandList.get(position)));
			ImageView iv = (ImageView) view.findViewById(2131099787);
			
			Log.e("print","----adapter-"+commandList.get(position));
			// Icons are keyed by the shown label, not by the command key; rows without a match
			// keep the layout's own image.
			if (iconResources.containsKey(commandNames.get(commandList
					.get(position)))) {
				iv.setImageResource(iconResources.get(commandNames.get(commandList
						.get(position))));
			}
			return view;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers must have been registered before this, or unregisterReceiver throws
		// IllegalArgumentException.
		unregisterReceiver(sendReceiver);
		unregisterReceiver(deliveryReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		int type = device.devicetype;
		// Only these device types and models fetch fresh settings, and they do it on every resume.
		if (type == 6 || type == 7
				|| deviceModel == 67
				|| deviceModel == 69
				|| deviceModel == 72
				|| deviceModel == 129
				|| deviceModel == 130
				|| deviceModel == 114) {
			requestDeviceSetInfo(); // 更新数据
		}

	}

	private void putLabel(int textResId, String engText) {
		// Maps the command key to its localized label shown in the list.
		commandNames.put(engText, getResources().getString(textResId));
	}

	private void putReverseLabel(String textRes, String engText) {
		// Stores the given text as it is, with no resource lookup.
		commandDescriptions.put(engText, textRes);
	}

}
