/*
 * Lets the user choose a date range for the selected device and requests its stop report. Three
 * radio buttons set the range. Today and yesterday fill startDate and endDate directly, while
 * custom unlocks the two date fields, whose pickers write into startCalendar and endCalendar and
 * copy the result back. The search button rejects a start that is after the end; otherwise it
 * sends GetStopReport with both dates. A reply with at least one report goes to ParkingView as raw
 * text, and an empty one only shows a toast.
 */
package com.fw.xc.xkhl.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.fw.gps.util.AppSettings;
import com.fw.gps.util.ApiRequest;
import com.fw.xc.xkhl.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parking extends BaseActivity implements View.OnClickListener, ApiRequest.ResponseListener {
	private EditText startDateEdit,endDateEdit;
	private Button searchButton;	
	private RadioButton todayRadio,yesterdayRadio,customRadio;
	private Date startDate,endDate;
	/**
	 * The calendars mirror the dates so a picker opens on the current choice and keeps its time of
	 * day.
	 */
	private Calendar startCalendar=Calendar.getInstance(),endCalendar=Calendar.getInstance();
	/**
	 * Only the day part is formatted, so the hours, minutes and seconds set by the radio buttons
	 * never reach the request.
	 */
	SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy/MM/dd");
	@Override
    public void onResponse(String method, int id, String response) {
        // Only request id 0 is handled. The whole response string, not the parsed array, is passed
        // on, so ParkingView parses it again. A reply that is not JSON or has no reports array is
        // only printed.
        if (id == 0) {

            try {
                JSONObject jo = new JSONObject(response);
                JSONArray reports = jo.getJSONArray("reports");
                if (reports.length() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(this, ParkingView.class);
                    intent.putExtra("list", response);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.noParking, 3000).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
	 public void onClick(View v) {
	        // The three radio buttons are checked and cleared by hand here, so exactly one stays
	        // selected.
	        if (v == todayRadio) {
	            todayRadio.setChecked(true);
	            yesterdayRadio.setChecked(false);
	            customRadio.setChecked(false);
	            startDateEdit.setEnabled(false);endDateEdit.setEnabled(false);
	            // Today runs from midnight to the current time, with the seconds forced to 59.
	            startDate= new Date();
	            startDate.setHours(0);
	            startDate.setMinutes(0);
	            startDate.setSeconds(0);
	            endDate= new Date();
	            endDate.setSeconds(59);
	            startDateEdit.setText(dateFormat.format(startDate));
	            endDateEdit.setText(dateFormat.format(endDate));
	            startCalendar.setTime(startDate);
	            endCalendar.setTime(endDate);

	        } else if (v == yesterdayRadio) {
	            todayRadio.setChecked(false);
	            yesterdayRadio.setChecked(true);
	            customRadio.setChecked(false);
	            startDateEdit.setEnabled(false);endDateEdit.setEnabled(false);
	            // Yesterday starts as today's 00:00:00 and 23:59:59, then both are moved back one
	            // day through the calendars. DAY_OF_YEAR rolls into the previous month or year
	            // when needed, so the first of a month gives the last day of the month before.
	            startDate= new Date();
	            startDate.setHours(0);
	            startDate.setMinutes(0);
	            startDate.setSeconds(0);
	            endDate= new Date();
	            endDate.setHours(23);
	            endDate.setMinutes(59);
	            endDate.setSeconds(59);
	            startCalendar.setTime(startDate);
	            startCalendar.add(Calendar.DAY_OF_YEAR, -1);
	            endCalendar.setTime(endDate);
	            endCalendar.add(Calendar.DAY_OF_YEAR, -1);
	            startDate=startCalendar.getTime();
	            endDate=endCalendar.getTime();
	            startDateEdit.setText(dateFormat.format(startDate));
	            endDateEdit.setText(dateFormat.format(endDate));

	        } else if (v == customRadio) {
	            todayRadio.setChecked(false);
	            yesterdayRadio.setChecked(false);
	            customRadio.setChecked(true);
	            // Custom only unlocks the fields. startDate and endDate keep their previous values
	            // until a picker changes them.
	            startDateEdit.setEnabled(true);endDateEdit.setEnabled(true);
	        }
	    }
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.parking);
	        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                finish();
	            }
	        });
	        todayRadio=(RadioButton) (findViewById(R.id.todayRadio));
	        yesterdayRadio=(RadioButton) (findViewById(R.id.yesterdayRadio));
	        customRadio=(RadioButton) (findViewById(R.id.customRadio));
	        todayRadio.setOnClickListener(this);
	        yesterdayRadio.setOnClickListener(this);
	        customRadio.setOnClickListener(this);
	        searchButton=(Button) findViewById(R.id.searchButton);
	        searchButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// startDate and endDate are non-null here because onCreate selects today
					// before the button can be pressed. The comparison includes time of day, even
					// though only the dates are sent.
					if(startDate.after(endDate)){
					    AlertDialog ad = new AlertDialog.Builder(Parking.this).setTitle(R.string.error).setMessage(R.string.startDateAfterEndDate)
					    .setOnCancelListener(new DialogInterface.OnCancelListener() {

					        @Override
					        public void onCancel(DialogInterface dialog) {
					            dialog.dismiss();
					        }
					    })
					    .create();
					    ad.setButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
					        @Override
					        public void onClick(DialogInterface dialog, int which) {
					            dialog.dismiss();
					        }
					     });
					    ad.show();
					}else{
					
				
					ApiRequest api = new ApiRequest(Parking.this, 0, true,
				            "GetStopReport");
				    HashMap<String, Object> request = new HashMap<>();
				    request.put("DeviceID", AppSettings.getInstance(Parking.this).getSelectedDevice());
				    request.put("TimeZones", AppSettings.getInstance(Parking.this).getTimeZone());
				    request.put("StartDates", dateFormat.format(startDate));
				    request.put("EndDates", dateFormat.format(endDate));
				    api.setResponseListener(Parking.this);
				    api.execute(request);
					}
				}
			});
	        startDateEdit=(EditText) findViewById(R.id.startDateEdit);
	        endDateEdit=(EditText) findViewById(R.id.endDateEdit);
	        // The fields take no focus and show no cursor, so a tap fires the click listener that
	        // opens a date picker instead of the keyboard.
	        startDateEdit.setCursorVisible(false);   
	        startDateEdit.setFocusable(false);    
	        startDateEdit.setFocusableInTouchMode(false);
	        endDateEdit.setCursorVisible(false);   
	        endDateEdit.setFocusable(false);    
	        endDateEdit.setFocusableInTouchMode(false);
	        startDateEdit.setOnClickListener(new View.OnClickListener() {



	            @Override
	            public void onClick(View v) {
	                DatePickerDialog dpd =
	                        new DatePickerDialog(Parking.this, new DatePickerDialog.OnDateSetListener() {



	                            @Override
	                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	                                // Only year, month and day change. The calendar keeps the time
	                                // of day from the last radio choice, so a picked start stays
	                                // at 00:00:00.
	                                startCalendar.set(Calendar.YEAR, year);
	                                startCalendar.set(Calendar.MONTH, monthOfYear);
	                                startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	                                startDate=startCalendar.getTime();
	                                startDateEdit.setText(dateFormat.format(startDate));
	                            }
	                        }, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),
	                                startCalendar.get(Calendar.DAY_OF_MONTH));
	                dpd.show();
	            }
	        });
	        endDateEdit.setOnClickListener(new View.OnClickListener() {



	            @Override
	            public void onClick(View v) {
	                DatePickerDialog dpd =
	                        new DatePickerDialog(Parking.this, new DatePickerDialog.OnDateSetListener() {



	                            @Override
	                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	                                endCalendar.set(Calendar.YEAR, year);
	                                endCalendar.set(Calendar.MONTH, monthOfYear);
	                                endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	                                endDate=endCalendar.getTime();
	                                endDateEdit.setText(dateFormat.format(endDate));
	                            }
	                        }, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH),
	                                endCalendar.get(Calendar.DAY_OF_MONTH));
	                dpd.show();
	            }
	        });
	        // Runs the today branch to fill both dates and both fields. It has to follow the
	        // findViewById calls above, because that branch writes to the edit fields.
	        onClick(todayRadio);
	 }


}
