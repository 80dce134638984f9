/*
 * Two calendars hold the start and end of the range. The radio group fills them for today and
 * yesterday and locks the fields; the custom choice unlocks the fields, whose taps run pickTime on
 * the matching calendar. The search button checks the order, picks the playback screen from the
 * map type and passes both times formatted by timeFormat, plus the showlbs flag.
 */
package com.fw.xc.xkhl.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fw.gps.util.AppSettings;
import com.fw.xc.xkhl.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Picks the time range of a track (today, yesterday or chosen dates and times) and opens the
 * playback screen of the current map type, which reads the extras start, end and showlbs. This
 * screen stays open behind it.
 */
public class DeviceHistory extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private EditText startTimeEdit, endTimeEdit;
	private CheckBox showLbsBox;
	/**
	 * Both start as now; checking the today radio in onCreate replaces them before the screen
	 * shows.
	 */
	private Calendar startCalendar = Calendar.getInstance(), endCalendar = Calendar.getInstance();
	// The playback screens send start and end on unchanged; their points come back in this form.
	SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device_history);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		startTimeEdit = (EditText) findViewById(R.id.startTimeEdit);
		endTimeEdit = (EditText) findViewById(R.id.endTimeEdit);
		showLbsBox = (CheckBox) findViewById(R.id.showLbsBox);
		startTimeEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime(startCalendar, startTimeEdit);
			}
		});
		endTimeEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime(endCalendar, endTimeEdit);
			}
		});
		findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Equal times pass; only a start strictly after the end is refused.
				if (startCalendar.after(endCalendar)) {
					Toast.makeText(DeviceHistory.this, R.string.waring_start_time_is_after_end, 3000).show();
					return;
				}
				Intent intent = new Intent();
				// Any map type other than 1 and 3 falls through to the default playback screen.
				if (AppSettings.getInstance(DeviceHistory.this).getMapType() == 1) {
					intent.setClass(DeviceHistory.this, DeviceHistoryViewG.class);
				} else if (AppSettings.getInstance(DeviceHistory.this).getMapType() == 3) {
					intent.setClass(DeviceHistory.this, DeviceHistoryViewA.class);
				} else {
					intent.setClass(DeviceHistory.this, DeviceHistoryView.class);
				}
				// E.g. a start of 5 March 08:00 is sent as 2024-03-05 08:00:00 style text, the
				// form timeFormat gives.
				intent.putExtra("start", timeFormat.format(startCalendar.getTime()));
				intent.putExtra("end", timeFormat.format(endCalendar.getTime()));
				// Sent as the int 1 or 0, not as a boolean.
				intent.putExtra("showlbs", showLbsBox.isChecked() ? 1 : 0);
				startActivity(intent);
			}
		});
		RadioGroup rangeGroup = (RadioGroup) findViewById(R.id.rangeGroup);
		rangeGroup.setOnCheckedChangeListener(this);
		// Checking today fires onCheckedChanged, which fills both calendars and fields before
		// anything is shown.
		rangeGroup.check(R.id.todayRadio);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only a chosen range lets the fields be edited.
		boolean custom = checkedId == R.id.customRadio;
		// Disabled fields get no clicks, so pickTime runs only for the custom range.
		startTimeEdit.setEnabled(custom);
		endTimeEdit.setEnabled(custom);
		if (!custom) {
			// Today runs from 00:00:00 to now, yesterday from 00:00:00 to 23:59:59.
			startCalendar = Calendar.getInstance();
			endCalendar = Calendar.getInstance();
			startCalendar.set(Calendar.HOUR_OF_DAY, 0);
			startCalendar.set(Calendar.MINUTE, 0);
			startCalendar.set(Calendar.SECOND, 0);
			if (checkedId == R.id.yesterdayRadio) {
				// Stepping back a day before copying to the end keeps both on the same date across
				// month and year edges; e.g. on 1 March the range is the last day of February,
				// 00:00:00 to 23:59:59.
				startCalendar.add(Calendar.DAY_OF_YEAR, -1);
				endCalendar.setTime(startCalendar.getTime());
				endCalendar.set(Calendar.HOUR_OF_DAY, 23);
				endCalendar.set(Calendar.MINUTE, 59);
				endCalendar.set(Calendar.SECOND, 59);
			}
			// The fields show the range even while they are locked.
			startTimeEdit.setText(timeFormat.format(startCalendar.getTime()));
			endTimeEdit.setText(timeFormat.format(endCalendar.getTime()));
		}
	}

	/**
	 * Asks for the date, then the time of day, and shows the result in the field.
	 */
	private void pickTime(final Calendar calendar, final EditText edit) {
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Sets only the date and keeps the calendar's time of day. The field updates at
				// once, so cancelling the time dialog still keeps the new date.
				calendar.set(year, monthOfYear, dayOfMonth);
				edit.setText(timeFormat.format(calendar.getTime()));
				// The time dialog opens only after a date is set, starts at the calendar's current
				// time and uses the 24-hour form.
				new TimePickerDialog(DeviceHistory.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						// The picker has no seconds, so they are set to 0; e.g. 14:30 becomes
						// 14:30:00.
						calendar.set(Calendar.SECOND, 0);
						edit.setText(timeFormat.format(calendar.getTime()));
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
