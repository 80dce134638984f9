/*
 * onCreate asks for GetVoiceList, and onResponse appends each record to records and its time to
 * the adapter in the same order, so a tapped position indexes the matching record. onItemClick
 * plays a recording already saved, or downloads it on a worker thread and plays it back on the UI
 * thread. play keeps at most one MediaPlayer alive, and onDestroy releases the last one.
 */
package com.fw.xc.xkhl.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.fw.audio.FileStore;
import com.fw.gps.model.Device;
import com.fw.gps.util.ApiRequest;
import com.fw.gps.util.AppSettings;
import com.fw.xc.xkhl.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The voice recordings the platform holds for the device. A tapped recording is fetched once into
 * audio/ under the app's files and played from there.
 */
public class Audio extends BaseActivity implements ApiRequest.ResponseListener, AdapterView.OnItemClickListener {
	/**
	 * Same order as the adapter's rows; only onResponse adds to it.
	 */
	private List<JSONObject> records = new ArrayList<JSONObject>();
	private ArrayAdapter<String> adapter;
	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_audio);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Without a device extra the selected device is meant.
		Device device = (Device) getIntent().getSerializableExtra("device");
		// Reply id 0 and a loading dialog; onResponse ignores method and id, since this is the
		// screen's only request.
		ApiRequest api = new ApiRequest(this, 0, true, "GetVoiceList");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", device != null ? device.deviceId : AppSettings.getInstance(this).getSelectedDevice());
		api.setResponseListener(this);
		api.execute(params);
	}

	@Override
	public void onResponse(String method, int id, String content) {
		try {
			JSONObject json = new JSONObject(content);
			// Any non-zero state shows the no-result message and leaves the list empty.
			if (json.getInt("state") != 0) {
				Toast.makeText(this, R.string.no_result, 3000).show();
				return;
			}
			JSONArray arr = json.getJSONArray("arr");
			// A malformed item or missing key jumps to the catch, leaving the rows added before it
			// in place.
			for (int i = 0; i < arr.length(); i++) {
				records.add(arr.getJSONObject(i));
				adapter.add(arr.getJSONObject(i).getString("time"));
			}
		} catch (JSONException e) {
			Toast.makeText(this, R.string.getdataerror, 3000).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// optString gives an empty string for a missing key, so a record without fileName or url
		// fails later at download or playback.
		final String fileName = records.get(position).optString("fileName");
		final String url = records.get(position).optString("url");
		final FileStore store = new FileStore();
		// A file already saved is played without downloading again.
		if (store.exists("audio/" + fileName)) {
			play(fileName);
			return;
		}
		// Network access is not allowed on the main thread, hence the worker.
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = null;
				try {
					InputStream in = new URL(url).openStream();
					file = store.saveStream("audio/", fileName, in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// file stays null when anything threw, so any failure shows the error toast.
				final boolean saved = file != null;
				// Playback and toasts have to run on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (saved) {
							play(fileName);
						} else {
							Toast.makeText(Audio.this, R.string.getdataerror, 3000).show();
						}
					}
				});
			}
		}).start();
	}

	private void play(String fileName) {
		// Releasing the previous player stops any recording still playing, so only one plays at a
		// time.
		if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(getFilesDir() + "/audio/" + fileName);
			// Prepared synchronously, which blocks only briefly for a local file; a missing or
			// unreadable file lands in the catch.
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.getdataerror, 3000).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Released here so playback stops when the screen goes away.
		if (player != null) {
			player.release();
		}
		super.onDestroy();
	}
}
