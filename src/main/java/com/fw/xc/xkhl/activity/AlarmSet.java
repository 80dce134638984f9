/*
 * The stored alarmset2 string is split once in onCreate into fields, one check box per field is
 * built with its index as tag, and each toggle writes that field back and saves all derived
 * settings at once. The first three boxes go into the alert list, the rest into the alarm type
 * list.
 */
package com.fw.xc.xkhl.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.fw.gps.util.AppSettings;
import com.fw.xc.xkhl.R;

/**
 * Alarm settings. alarmset2 holds the dash-separated flags as Login stores them: [0] alerts on,
 * [1] sound, [2] vibration, [3..10] the alarm types. Each change is saved at once, with the
 * single settings and alarmset derived from it the way Login derives them.
 */
public class AlarmSet extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	// One label per field of alarmset2, in field order.
	private static final int[] LABELS = { R.string.alarmAlert, R.string.alertSound, R.string.alertVibration,
			R.string.alarmSOS, R.string.alarmLowPower, R.string.alarmDisPower, R.string.alarmZoneIn, R.string.alarmZoneOut,
			R.string.alarmOffline, R.string.alarmExpire, R.string.overspeed_alarm };
	/**
	 * The live copy of alarmset2's fields, changed by every toggle and rejoined on save.
	 */
	private String[] fields;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alarm_set);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		fields = AppSettings.getInstance(this).getAlarmset2().split("-");
		LinearLayout alerts = (LinearLayout) findViewById(R.id.alertList);
		LinearLayout types = (LinearLayout) findViewById(R.id.alarmTypeList);
		// A stored string with fewer fields gives fewer boxes, since the loop stops at the shorter
		// length; fields beyond the labels get no box.
		for (int i = 0; i < LABELS.length && i < fields.length; i++) {
			CheckBox box = new CheckBox(this);
			box.setText(LABELS[i]);
			// The tag carries the field index that onCheckedChanged reads back.
			box.setTag(i);
			// Any value other than exactly 1 shows as unchecked.
			box.setChecked("1".equals(fields[i]));
			box.setOnCheckedChangeListener(this);
			(i < 3 ? alerts : types).addView(box);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// One toggle rewrites every derived setting, not just its own.
		fields[(Integer) buttonView.getTag()] = isChecked ? "1" : "0";
		AppSettings settings = AppSettings.getInstance(this);
		settings.setAlarmAlert("1".equals(fields[0]));
		settings.setAlertSound("1".equals(fields[1]));
		settings.setAlertVibration("1".equals(fields[2]));
		// Builds four characters: the first is 0 when overspeed (field 10) is on, the second 0
		// when low power (field 4) is on, the last two always 1. E.g. overspeed on and low power
		// off gives 0111.
		settings.setAlarmset(("1".equals(fields[10]) ? "0" : "1") + ("1".equals(fields[4]) ? "0" : "1") + "11");
		// Rejoined with dashes, so fields past the labelled ones are saved back unchanged.
		settings.setAlarmset2(TextUtils.join("-", fields));
	}
}
