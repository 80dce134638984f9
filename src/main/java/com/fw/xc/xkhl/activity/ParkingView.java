/*
 * Lists the stop reports that Parking passes in as the raw JSON text of its reply. onCreate parses
 * the list extra into reports. ReportAdapter reads that array directly for its row count and for
 * each row's start, end, duration and place. If the text fails to parse, reports stays the empty
 * array it starts as, and the list shows nothing.
 */
package com.fw.xc.xkhl.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fw.xc.xkhl.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingView extends BaseActivity{
	private ListView listView;
	private ReportAdapter adapter;
	JSONArray reports = new JSONArray();
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.parking_view);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            JSONObject jo = new JSONObject(getIntent().getStringExtra("list"));
            reports = jo.getJSONArray("reports");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listView=(ListView) findViewById(R.id.listView);
        adapter = new ReportAdapter(this);
        listView.setAdapter(adapter);
        listView.setCacheColorHint(0);
        listView.setTextFilterEnabled(true);
	}
	private class ReportAdapter extends BaseAdapter {
        private Context context;

        public ReportAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return reports.length();
        }

        /**
         * 获得指定索引处的项目
         */
        public Object getItem(int position) {
            // Returns the index rather than the JSON object; getView reads each row straight from
            // reports.
            return position;
        }

        /**
         * 获得索引处的ID 每个item确定的唯一ID
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * 寻找到索引处的UI组件之后 给其赋相应的值
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses convertView when the list supplies one. Every field below is rewritten on
            // each call, so a reused row does not keep an earlier row's text.
            RelativeLayout layout =
                    (RelativeLayout) (convertView == null ? LayoutInflater.from(context).inflate(R.layout.report_item,
                            parent, false) : convertView);
            try {
                JSONObject jobj = reports.getJSONObject(position);
                TextView tv = (TextView) layout.findViewById(R.id.enginestart);
                tv.setText(jobj.getString("startTime"));
                tv = (TextView) layout.findViewById(R.id.enginestop);
                tv.setText(jobj.getString("endTime"));
                // timediffMinute arrives as a string and is split into days, hours and minutes.
                // Example: 1565 gives day 1, time 125, hour 2 and minute 5. Hours appear whenever
                // there are days, even zero hours, and minutes always appear, so 45 shows minutes
                // only.
                int timediffMinute = Integer.parseInt(jobj.getString("timediffMinute"));
                int day = timediffMinute / (60 * 24);
                int time = timediffMinute - ((60 * 24) * day);

                int hour = time / 60;
                int minute = time - hour * 60;
                tv = (TextView) layout.findViewById(R.id.time);
                tv.setText(((day > 0) ? (day + getResources().getString(R.string.day)) : "")
                        + ((hour > 0 || day > 0) ? (hour + getResources().getString(R.string.hour)) : "") + minute
                        + getResources().getString(R.string.minute));
                // An empty address falls back to latitude and longitude text.
                if (jobj.getString("address").length() > 0) {
                    tv = (TextView) layout.findViewById(R.id.address);
                    tv.setText(jobj.getString("address"));
                } else {
                    tv = (TextView) layout.findViewById(R.id.address);
                    tv.setText(getResources().getString(R.string.Latitude) + ":" + jobj.getString("latitude") + "  "
                            + getResources().getString(R.string.Longitude) + ":" + jobj.getString("longitude"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return layout;
        }
    }
}
