/*
 * Shows the settings and remote commands available for the selected tracking device and builds a
 * dialog for whichever entry is tapped. Confirming a dialog sends the chosen value to the server
 * as a device command, then polls until the device answers. onCreate works out the device model,
 * fills menuItems from that model, the optional "type" extra and the stored command flags, and
 * requests the device detail. onResume fetches the current setting values, which onResponse stores
 * in fields that the dialogs read to preselect their controls. onResponse tells requests apart by
 * result code. A returned command id starts up to three GetResponse polls five seconds apart,
 * driven by queryHandler and a Timer, while two Handlers show and hide a progress dialog.
 */
package com.fw.xc.xkhl.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fw.gps.model.Device;
import com.fw.gps.util.Application;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.ApiRequest;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every ApiRequest built with this activity as its listener reports back to the single onResponse
 * below, which can tell the requests apart only by the integer code each was created with (0, 1, 2
 * and 100 here).
 */
public class Setting2 extends BaseActivity implements ApiRequest.ResponseListener {

	private ListView listView;
	private SettingAdapter adapter;
	private List<String> menuItems;
	private Map<String, Integer> iconMap;
	/**
	 * Stays 0 when the login type is 0 and the selected device id is not found in the
	 * application's device list. In that case none of the model-specific menu branches in onCreate
	 * match.
	 */
	private int deviceModel = 0;
	private String commandType;
	private int modelCode;
	/**
	 * Written only by the time-range dialog's confirm button, never from a server response. It
	 * therefore holds the last range submitted on this screen, which is what the dialog shows when
	 * it is reopened.
	 */
	private String timeRange;
	/**
	 * Rebuilt from an empty string on every confirm of the scheduled-upload dialog, in the same
	 * dash-separated layout that the dialog parses back out of bsjUpload.
	 */
	private String bsjUploadValue;
	private String bsjUpload;
	/**
	 * Both the "center" and "CENTER" keys of the settings response write here. onResponse reads
	 * "CENTER" later, so when both are present that value is the one kept.
	 */
	private String center;
	private String timerValue;
	/**
	 * Starts as the Serializable "device" extra and is replaced with a freshly built Device when
	 * the GetDeviceDetail response (code 100) arrives. The menu built in onCreate therefore sees
	 * only the intent's copy.
	 */
	Device device;
	/**
	 * k5Work, k5Set and the K5SET* strings below are raw values from the settings response in a
	 * "prefix,value" shape. The dialogs split on the comma and mostly use only the part after it
	 * to pick a spinner row.
	 */
	String k5Work;
	String k5Set;
	String k5SetAmr = "";
	String k5SetCc;
	String k5SetJt;
	/**
	 * Starts as an empty string so that the UPLOAD dialog's equals check works before any settings
	 * response arrives. Any value other than "600" preselects the first radio button.
	 */
	private String upload = "";
	/**
	 * closeMode, shave and level also start empty so their dialogs can call equals on them. An
	 * empty or unknown value falls back to the first spinner row.
	 */
	String closeMode = "";
	String shave = "";
	String level = "";
	/**
	 * The "type" intent extra. The value "alarm_shock" switches onCreate to a short,
	 * model-specific alarm menu instead of the full settings list.
	 */
	String type;
	private String n1ModeValue;
	private String n1Skbj;
	private String phoneSos;
	private int n1Jt;
	private int n1Yckgj;
	private int n1Tamper;
	private int n1Zd;
	/**
	 * When the settings response carries isGJ = 1 on model 76, sendCommand refuses every command
	 * except N1YCKGJ and shows a toast instead.
	 */
	private int isGj = 0;
	/**
	 * Holds the MODEWORK value from the settings response. Only the exact values 60, 600, 3600,
	 * 18000 and 36000 preselect a row in the model-260 work-mode spinner.
	 */
	private int modeWork;
	private String call;
	private String lowBat;
	/**
	 * Shared by every time-picker click listener in this class. Each click overwrites its hour and
	 * minute, so it carries no state from one picker to the next beyond the current click.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * The "HH:mm" 24-hour text format used both to parse what a time field already shows and to
	 * write the picked time back into it.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	/**
	 * These dialog views are fields so the button listeners can read them when clicked. Each
	 * showItemDialog branch creates fresh instances before building its dialog, so a listener
	 * always reads the views of the dialog it belongs to, as long as only one dialog is open at a
	 * time.
	 */
	LinearLayout dialogLayout;
	EditText dialogInput;
	EditText dialogInput2;
	Spinner dialogSpinner;
	Spinner dialogSpinner1;
	Spinner dialogSpinner2;
	AlertDialog.Builder dialogBuilder;
	/**
	 * Counts GetResponse polls for the current command. It is reset to 1 when a command id
	 * arrives, and polling stops once it has reached 3.
	 */
	private int queryCount;
	/**
	 * Id returned by SendCommandByAPP for the last accepted command. queryHandler sends it as
	 * CommandID on every poll.
	 */
	private int commandId;
	private ProgressDialog progressDialog;
	/**
	 * Holds the Timer of the most recently scheduled poll retry, so that a result, a new command
	 * or onDestroy can cancel it.
	 */
	Timer timer;

	/**
	 * Request code for GetDeviceDetail, matched by the resultCode == 100 branch of onResponse.
	 */
	private final int requestCode = 100;

	/**
	 * Built during activity construction, so it is bound to the main thread's Looper. Calls from
	 * any thread therefore show the dialog on the UI thread.
	 */
	private Handler showProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// Dismisses a progress dialog left over from an earlier command before creating a
				// new one, so at most one is on screen at a time.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				progressDialog = new ProgressDialog(Setting2.this);
				progressDialog.setMessage(getResources().getString(2131362054));
				// Cancelling only closes the dialog. Polls already scheduled through timer still
				// run and can still show their result toast.
				progressDialog.setCancelable(true);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Bound to the main thread like showProgressHandler. The poll-result branches use it so the
	 * dialog is dismissed on the UI thread.
	 */
	private Handler hideProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sends one GetResponse poll for commandId with request code 2. The retry TimerTask posts to
	 * this Handler rather than calling the API directly, so each poll starts from the main thread.
	 */
	private Handler queryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				ApiRequest api = new ApiRequest(Setting2.this, 2, false, "GetResponse");
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("CommandID", commandId);
				param.put("TimeZones", AppSettings.getInstance(Setting2.this).getTimeZone());
				api.setResponseListener(Setting2.this);
				api.execute(param);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Asks for the selected device's detail with request code 100. The answer is turned into the
	 * device field by onResponse.
	 */
	private void requestDeviceDetail() {
		ApiRequest api = new ApiRequest(this, requestCode, true, "GetDeviceDetail");
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("DeviceID", AppSettings.getInstance(this).getSelectedDevice());
		param.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		api.setResponseListener(this);
		api.execute(param);
	}

	/**
	 * Maps each menu label text to the icon the list row shows. Keys are resolved strings rather
	 * than resource ids, so two labels whose text happens to match share a single entry. Labels
	 * missing from the map keep the row layout's default image.
	 */
	private void initIconMap() {
		iconMap = new HashMap<String, Integer>();
		iconMap.put(getResources().getString(2131361936), 2131034311);
		iconMap.put(getResources().getString(2131361847), 2131034311);
		iconMap.put(getResources().getString(2131362486), 2131034336);
		iconMap.put(getResources().getString(2131361846), 2131034342);
		iconMap.put(getResources().getString(2131361845), 2131034342);
		iconMap.put(getResources().getString(2131362396), 2131034291);
		iconMap.put(getResources().getString(2131362397), 2131034291);
		iconMap.put(getResources().getString(2131362472), 2131034291);
		iconMap.put(getResources().getString(2131362466), 2131034291);
		iconMap.put(getResources().getString(2131362465), 2131034291);
		iconMap.put(getResources().getString(2131361915), 2131034291);
		iconMap.put(getResources().getString(2131362020), 2131034336);
		iconMap.put(getResources().getString(2131362485), 2131034350);
		iconMap.put(getResources().getString(2131361824), 2131034311);
		iconMap.put(getResources().getString(2131361939), 2131034311);
		iconMap.put(getResources().getString(2131361825), 2131034311);
		iconMap.put(getResources().getString(2131361927), 2131034311);
		iconMap.put(getResources().getString(2131361917), 2131034311);
		iconMap.put(getResources().getString(2131362346), 2131034355);
		iconMap.put(getResources().getString(2131362041), 2131034355);
		iconMap.put(getResources().getString(2131362274), 2131034355);
		iconMap.put(getResources().getString(2131361794), 2131034291);
		iconMap.put(getResources().getString(2131361833), 2131034287);
		iconMap.put(getResources().getString(2131362269), 2131034314);
		iconMap.put(getResources().getString(2131362268), 2131034312);
		iconMap.put(getResources().getString(2131361933), 2131034311);
		iconMap.put(getResources().getString(2131361934), 2131034291);
		iconMap.put(getResources().getString(2131361801), 2131034291);
		iconMap.put(getResources().getString(2131361954), 2131034314);
		iconMap.put(getResources().getString(2131361814), 2131034314);
		iconMap.put(getResources().getString(2131361946), 2131034341);
		iconMap.put(getResources().getString(2131361945), 2131034341);
		iconMap.put(getResources().getString(2131361925), 2131034311);
		iconMap.put(getResources().getString(2131361937), 2131034311);
		iconMap.put(getResources().getString(2131361834), 2131034311);
		iconMap.put(getResources().getString(2131361938), 2131034343);
		iconMap.put(getResources().getString(2131361835), 2131034343);
		iconMap.put(getResources().getString(2131361921), 2131034341);
		iconMap.put(getResources().getString(2131361908), 2131034350);
		iconMap.put(getResources().getString(2131361862), 2131034350);
		iconMap.put(getResources().getString(2131361941), 2131034350);
		iconMap.put(getResources().getString(2131361836), 2131034350);
		iconMap.put(getResources().getString(2131361935), 2131034350);
		iconMap.put(getResources().getString(2131361823), 2131034350);
		iconMap.put(getResources().getString(2131361863), 2131034305);
		iconMap.put(getResources().getString(2131361932), 2131034305);
		iconMap.put(getResources().getString(2131361914), 2131034343);
		// This label was already put earlier with a different icon. HashMap.put replaces the
		// earlier value, so this icon is the one the list shows for that label.
		iconMap.put(getResources().getString(2131361915), 2131034343);
		iconMap.put(getResources().getString(2131361859), 2131034343);
		iconMap.put(getResources().getString(2131361965), 2131034343);
		iconMap.put(getResources().getString(2131361940), 2131034343);
		iconMap.put(getResources().getString(2131361837), 2131034343);
		iconMap.put(getResources().getString(2131361944), 2131034341);
		iconMap.put(getResources().getString(2131361942), 2131034305);
		iconMap.put(getResources().getString(2131361943), 2131034311);
		iconMap.put(getResources().getString(2131361809), 2131034311);
		iconMap.put(getResources().getString(2131361810), 2131034311);
		iconMap.put(getResources().getString(2131361811), 2131034311);
		iconMap.put(getResources().getString(2131361800), 2131034291);
		iconMap.put(getResources().getString(2131361802), 2131034287);
		iconMap.put(getResources().getString(2131361877), 2131034350);
		iconMap.put(getResources().getString(2131361913), 2131034350);
		iconMap.put(getResources().getString(2131361793), 2131034314);
		iconMap.put(getResources().getString(2131361792), 2131034312);
		iconMap.put(getResources().getString(2131362406), 2131034291);
		iconMap.put(getResources().getString(2131362359), 2131034287);
		iconMap.put(getResources().getString(2131362473), 2131034336);
		iconMap.put(getResources().getString(2131362501), 2131034336);
		iconMap.put(getResources().getString(2131362469), 2131034342);
		iconMap.put(getResources().getString(2131362519), 2131034355);
		iconMap.put(getResources().getString(2131361992), 2131034341);
		iconMap.put(getResources().getString(2131361994), 2131034341);
		iconMap.put(getResources().getString(2131361993), 2131034341);
		iconMap.put(getResources().getString(2131362014), 2131034336);
		iconMap.put(getResources().getString(2131362026), 2131034336);
		iconMap.put(getResources().getString(2131361884), 2131034314);
		iconMap.put(getResources().getString(2131361883), 2131034312);
		iconMap.put(getResources().getString(2131361923), 2131034303);
		iconMap.put(getResources().getString(2131362404), 2131034343);
		iconMap.put(getResources().getString(2131361797), 2131034344);
		iconMap.put(getResources().getString(2131361910), 2131034335);
		iconMap.put(getResources().getString(2131361967), 2131034345);
		iconMap.put(getResources().getString(2131362502), 2131034341);
		iconMap.put(getResources().getString(2131362408), 2131034341);
		iconMap.put(getResources().getString(2131362354), 2131034335);
		iconMap.put(getResources().getString(2131362031), 2131034311);
		iconMap.put(getResources().getString(2131362507), 2131034344);
		iconMap.put(getResources().getString(2131362358), 2131034333);
		iconMap.put(getResources().getString(2131362010), 2131034298);
		iconMap.put(getResources().getString(2131362431), 2131034342);
		iconMap.put(getResources().getString(2131362032), 2131034396);
		iconMap.put(getResources().getString(2131362004), 2131034399);
		iconMap.put(getResources().getString(2131362357), 2131034342);
		iconMap.put(getResources().getString(2131362030), 2131034311);
		iconMap.put(getResources().getString(2131362497), 2131034341);
		iconMap.put(getResources().getString(2131362355), 2131034344);
		iconMap.put(getResources().getString(2131362435), 2131034344);
		iconMap.put(getResources().getString(2131362504), 2131034311);
		iconMap.put(getResources().getString(2131362036), 2131034298);
		iconMap.put(getResources().getString(2131362299), 2131034333);
		iconMap.put(getResources().getString(2131362334), 2131034344);
		iconMap.put(getResources().getString(2131362196), 2131034331);
		iconMap.put(getResources().getString(2131362153), 2131034336);
		iconMap.put(getResources().getString(2131362482), 2131034350);
		iconMap.put(getResources().getString(2131362481), 2131034269);
	}

	/**
	 * Fetches current setting values with request code 0. onResume calls it each time the screen
	 * returns, and it is called again after a device answers a command, so the dialogs'
	 * preselected values follow the device.
	 */
	private void requestDeviceSetInfo() {
		ApiRequest api = new ApiRequest(this, 0, (String) getResources().getText(2131362185), "GetDeviceSetInfo");
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("DeviceID", AppSettings.getInstance(this).getSelectedDevice());
		api.setResponseListener(this);
		api.execute(param);
	}

	/**
	 * The requestCode argument is 1 at every call in this class, and onResponse handles code 1 as
	 * the send result: either an error code or a command id to poll. commandType is stored in the
	 * field before the request starts.
	 */
	private void sendCommand(final String commandType, final String commandValue, int requestCode) {
		// While isGJ is set on model 76, only N1YCKGJ may be sent
		if (deviceModel == 76 && isGj == 1 && !commandType.equals("N1YCKGJ")) {
			Toast.makeText(this, 2131362120, Toast.LENGTH_LONG).show();
			return;
		}
		this.commandType = commandType;
		ApiRequest api = new ApiRequest(this, requestCode, getString(2131362050), "SendCommandByAPP");
		HashMap<String, Object> param = new HashMap<String, Object>();
		// SN stays empty and Model stays 0 for every command. Only the device id, command type and
		// parameter vary between calls.
		param.put("SN", "");
		param.put("DeviceID", AppSettings.getInstance(this).getSelectedDevice());
		param.put("CommandType", commandType);
		param.put("Model", 0);
		param.put("Paramter", commandValue);
		api.setResponseListener(this);
		api.execute(param);
	}

	/**
	 * Chooses the dialog by comparing the tapped row's label with string resources rather than by
	 * position, so rows can be reordered freely. Branches are tried in order and the first equal
	 * label wins. Every path ends in sendCommand, another dialog, an activity start, or a separate
	 * API call.
	 */
	private void showItemDialog(final int position) {
		if (menuItems.get(position).equals(getResources().getString(2131362268))) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setMessage(2131361799)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Confirm-only commands such as this one send an empty parameter. The
							// negative button just closes the dialog.
							sendCommand("DY", "", 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362269))) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setMessage(2131361799)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("HFY", "", 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362406))) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setMessage(2131361799)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("SF", "", 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362359))) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setMessage(2131361799)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("CF", "", 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362153))) {
			// Phone-number dialog for the CALL command, prefilled with the last "CALL" value from
			// the settings response.
			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(50, 20, 50, 0);

			dialogInput = new EditText(this);
			dialogInput.setInputType(InputType.TYPE_CLASS_PHONE);
			dialogInput.setHint(2131362297);
			dialogInput.setText(call);
			dialogLayout.addView(dialogInput);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String val = dialogInput.getText().toString().trim();
							// Numbers longer than 11 characters after trimming show a toast and
							// send nothing. An empty number is still sent as an empty parameter.
							if (val.length() > 11) {
								Toast.makeText(Setting2.this, 2131362297, Toast.LENGTH_LONG).show();
								return;
							}
							sendCommand("CALL", val, 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362334))) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setMessage(2131361799)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("CR", "", 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362482))) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setMessage(2131361799)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("TOUCHUAN01", "", 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362481))) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setMessage(2131361799)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("TOUCHUAN02", "", 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362196))) {
			// Two-row spinner whose row index is sent directly as the LOWBAT parameter, either "0"
			// or "1".
			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(50, 20, 50, 0);

			String[] strArry = new String[] { getResources().getString(2131362040),
					getResources().getString(2131362272) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					strArry);
			dialogSpinner = new Spinner(this);
			dialogSpinner.setAdapter(adapter);

			// Only the exact string "1" preselects the second row. Null, empty or any other value
			// leaves the first row selected.
			if (lowBat != null && lowBat.equals("1")) {
				dialogSpinner.setSelection(1);
			} else {
				dialogSpinner.setSelection(0);
			}

			dialogLayout.addView(dialogSpinner);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("LOWBAT", String.valueOf(dialogSpinner.getSelectedItemPosition()), 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362020))) {
			// Builds the scheduled-upload dialog from code. It has a checkbox header with four
			// time fields, a checkbox header with seven day toggles and one time, and a checkbox
			// header with a number field. All of it is encoded into one BSJUPLOAD parameter.
			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(50, 20, 50, 0);

			RelativeLayout checkTitle = new RelativeLayout(this);
			checkTitle.setBackgroundColor(Color.GRAY);
			LinearLayout.LayoutParams checkTitleParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40), 1);
			checkTitleParams.setMargins(0, 5, 0, 0);
			dialogLayout.addView(checkTitle, checkTitleParams);
			// The custom background replaces the standard check mark (the button drawable is set
			// to null), so the checked state appears only through that background.
			final CheckBox enable = new CheckBox(this);
			enable.setBackgroundResource(2131034124);
			enable.setButtonDrawable(null);
			TextView titleText = new TextView(this);
			titleText.setText(2131362039);
			RelativeLayout.LayoutParams textPm = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textPm.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			textPm.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			textPm.setMargins(20, 0, 0, 0);

			RelativeLayout.LayoutParams checkPm = new RelativeLayout.LayoutParams(dpToPx(80), dpToPx(30));
			checkPm.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			checkPm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			checkPm.setMargins(0, 0, 20, 0);
			checkTitle.addView(titleText, textPm);
			checkTitle.addView(enable, checkPm);

			// Opens a 24-hour TimePickerDialog for whichever read-only EditText was clicked and
			// writes the picked time back into that same field as HH:mm.
			View.OnClickListener onTimeSetClick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final EditText input = (EditText) v;
					try {
						// Starts the picker at the field's current time. An empty field or any
						// text that does not parse as HH:mm throws ParseException.
						calendar.setTime(timeFormat.parse(input.getText().toString()));
					} catch (ParseException e) {
						e.printStackTrace();
						// Falls back to 00:00 today, so the picker opens at midnight for empty
						// fields.
						Date dt = new Date();
						dt.setHours(0);
						dt.setMinutes(0);
						dt.setSeconds(0);
						calendar.setTime(dt);
					}
					TimePickerDialog timeDialog = new TimePickerDialog(Setting2.this,
							new TimePickerDialog.OnTimeSetListener() {

								@Override
								public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
									calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
									calendar.set(Calendar.MINUTE, minute);
									input.setText(timeFormat.format(calendar.getTime()));
								}
							}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
					// The negative picker button clears the field, which is how a time slot is
					// emptied. The encoder below skips empty fields.
					timeDialog.setButton(TimePickerDialog.BUTTON_NEGATIVE, getString(2131362033),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									input.setText("");
								}
							});
					timeDialog.setTitle(2131362464);
					timeDialog.show();
				}

			};

			LinearLayout timeLayout1 = new LinearLayout(this);
			LinearLayout.LayoutParams timeLayout1Pm = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40), 1);
			timeLayout1Pm.setMargins(0, 5, 0, 0);
			dialogLayout.addView(timeLayout1, timeLayout1Pm);

			TextView timeText1 = new TextView(this);
			timeText1.setText(2131362146);
			TextView timeText2 = new TextView(this);
			timeText2.setText(2131362387);
			// Focus and cursor are switched off so the field cannot be typed into. Its only input
			// path is the time picker opened by the click listener.
			final EditText editTime1_1 = new EditText(this);
			editTime1_1.setCursorVisible(false);
			editTime1_1.setFocusable(false);
			editTime1_1.setFocusableInTouchMode(false);
			editTime1_1.setOnClickListener(onTimeSetClick);
			final EditText editTime1_2 = new EditText(this);
			editTime1_2.setCursorVisible(false);
			editTime1_2.setFocusable(false);
			editTime1_2.setFocusableInTouchMode(false);
			editTime1_2.setOnClickListener(onTimeSetClick);

			LinearLayout.LayoutParams timelp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			timelp1.setMargins(20, 0, 0, 0);

			LinearLayout.LayoutParams timelp2 = new LinearLayout.LayoutParams(dpToPx(80), dpToPx(40), 1);
			timelp2.setMargins(0, 0, 0, 0);
			timeLayout1.addView(timeText1, timelp1);
			timeLayout1.addView(editTime1_1, timelp2);
			timeLayout1.addView(timeText2, timelp1);
			timeLayout1.addView(editTime1_2, timelp2);

			LinearLayout timeLayout2 = new LinearLayout(this);
			LinearLayout.LayoutParams timeLayout2Pm = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40), 1);
			timeLayout2Pm.setMargins(0, 5, 0, 0);
			dialogLayout.addView(timeLayout2, timeLayout2Pm);

			TextView timeText3 = new TextView(this);
			timeText3.setText(2131362455);
			TextView timeText4 = new TextView(this);
			timeText4.setText(2131362150);
			final EditText editTime2_1 = new EditText(this);
			editTime2_1.setCursorVisible(false);
			editTime2_1.setFocusable(false);
			editTime2_1.setFocusableInTouchMode(false);
			editTime2_1.setOnClickListener(onTimeSetClick);
			final EditText editTime2_2 = new EditText(this);
			editTime2_2.setCursorVisible(false);
			editTime2_2.setFocusable(false);
			editTime2_2.setFocusableInTouchMode(false);
			editTime2_2.setOnClickListener(onTimeSetClick);

			LinearLayout.LayoutParams timelp21 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			timelp21.setMargins(20, 0, 0, 0);

			LinearLayout.LayoutParams timelp22 = new LinearLayout.LayoutParams(dpToPx(80), dpToPx(40), 1);
			timelp22.setMargins(0, 0, 0, 0);

			timeLayout2.addView(timeText3, timelp21);
			timeLayout2.addView(editTime2_1, timelp22);
			timeLayout2.addView(timeText4, timelp21);
			timeLayout2.addView(editTime2_2, timelp22);

			RelativeLayout checkTitle2 = new RelativeLayout(this);
			checkTitle2.setBackgroundColor(Color.GRAY);
			LinearLayout.LayoutParams checkTitleParams2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40), 1);
			checkTitleParams2.setMargins(0, 5, 0, 0);
			dialogLayout.addView(checkTitle2, checkTitleParams2);
			final CheckBox enable2 = new CheckBox(this);
			enable2.setBackgroundResource(2131034124);
			enable2.setButtonDrawable(null);
			TextView titleText2 = new TextView(this);
			titleText2.setText(2131362517);
			RelativeLayout.LayoutParams textPm2 = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textPm2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			textPm2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			textPm2.setMargins(20, 0, 0, 0);

			RelativeLayout.LayoutParams checkPm2 = new RelativeLayout.LayoutParams(dpToPx(80), dpToPx(30));
			checkPm2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			checkPm2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			checkPm2.setMargins(0, 0, 20, 0);
			checkTitle2.addView(titleText2, textPm2);
			checkTitle2.addView(enable2, checkPm2);

			LinearLayout timeLayout3 = new LinearLayout(this);
			timeLayout3.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams timeLayout3Pm = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40), 1);
			timeLayout3Pm.setMargins(0, 5, 0, 0);
			dialogLayout.addView(timeLayout3, timeLayout3Pm);

			LinearLayout.LayoutParams timePm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			timePm.setMargins(20, 0, 0, 0);
			TextView timeText5 = new TextView(this);
			timeText5.setText(2131362516);
			timeLayout3.addView(timeText5, timePm);

			LinearLayout.LayoutParams weekParams = new LinearLayout.LayoutParams(dpToPx(30), dpToPx(30), 1);
			weekParams.setMargins(20, 0, 0, 0);
			TextView mWeek1 = new TextView(this);
			mWeek1.setText(2131361873);
			timeLayout3.addView(mWeek1, weekParams);
			TextView mWeek2 = new TextView(this);
			mWeek2.setText(2131361968);
			timeLayout3.addView(mWeek2, weekParams);
			TextView mWeek3 = new TextView(this);
			mWeek3.setText(2131361972);
			timeLayout3.addView(mWeek3, weekParams);
			TextView mWeek4 = new TextView(this);
			mWeek4.setText(2131361961);
			timeLayout3.addView(mWeek4, weekParams);
			TextView mWeek5 = new TextView(this);
			mWeek5.setText(2131361843);
			timeLayout3.addView(mWeek5, weekParams);
			TextView mWeek6 = new TextView(this);
			mWeek6.setText(2131361926);
			timeLayout3.addView(mWeek6, weekParams);
			TextView mWeek7 = new TextView(this);
			mWeek7.setText(2131361956);
			timeLayout3.addView(mWeek7, weekParams);

			// A selected day carries itself as tag
			View.OnClickListener weekListeners = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A day's selection is marked by setting the TextView as its own tag, and the
					// encoder tests only for a non-null tag. The background change is purely
					// visual.
					TextView tv = (TextView) v;
					if (tv.getTag() == null) {
						tv.setBackgroundResource(2131034237);
						tv.setTag(tv);
					} else {
						tv.setBackgroundColor(Color.TRANSPARENT);
						tv.setTag(null);
					}
				}
			};

			// Array index 0..6 corresponds to the day digit 1..7 used in the encoded value, so the
			// first TextView is "1" and the seventh is "7".
			final TextView[] weekEvent = new TextView[] { mWeek1, mWeek2, mWeek3, mWeek4, mWeek5, mWeek6, mWeek7 };
			for (int i = 0; i < 7; i++) {
				weekEvent[i].setOnClickListener(weekListeners);
				weekEvent[i].setGravity(Gravity.CENTER);
			}

			LinearLayout timeLayout4 = new LinearLayout(this);
			LinearLayout.LayoutParams timeLayout4Pm = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(40), 1);
			timeLayout4Pm.setMargins(0, 5, 0, 0);
			dialogLayout.addView(timeLayout4, timeLayout4Pm);

			TextView timeText6 = new TextView(this);
			timeText6.setText(2131362456);
			final EditText editTime6 = new EditText(this);
			editTime6.setCursorVisible(false);
			editTime6.setFocusable(false);
			editTime6.setFocusableInTouchMode(false);
			editTime6.setOnClickListener(onTimeSetClick);

			LinearLayout.LayoutParams timelp6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			timelp6.setMargins(20, 0, 0, 0);

			LinearLayout.LayoutParams timelp7 = new LinearLayout.LayoutParams(dpToPx(80), dpToPx(40), 1);
			timelp7.setMargins(0, 0, 0, 0);
			timeLayout4.addView(timeText6, timelp6);
			timeLayout4.addView(editTime6, timelp7);

			RelativeLayout checkTitle3 = new RelativeLayout(this);
			checkTitle3.setBackgroundColor(Color.GRAY);
			LinearLayout.LayoutParams checkTitleParams3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40), 1);
			checkTitleParams3.setMargins(0, 5, 0, 0);
			dialogLayout.addView(checkTitle3, checkTitleParams3);
			final CheckBox enable3 = new CheckBox(this);
			enable3.setBackgroundResource(2131034124);
			enable3.setButtonDrawable(null);
			TextView titleText3 = new TextView(this);
			titleText3.setText(2131362468);
			RelativeLayout.LayoutParams textPm3 = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textPm3.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			textPm3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			textPm3.setMargins(20, 0, 0, 0);

			RelativeLayout.LayoutParams checkPm3 = new RelativeLayout.LayoutParams(dpToPx(80), dpToPx(30));
			checkPm3.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			checkPm3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			checkPm3.setMargins(0, 0, 20, 0);
			checkTitle3.addView(titleText3, textPm3);
			checkTitle3.addView(enable3, checkPm3);

			LinearLayout timeLayout5 = new LinearLayout(this);
			LinearLayout.LayoutParams timeLayout5Pm = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(40), 1);
			timeLayout5Pm.setMargins(0, 5, 0, 0);
			dialogLayout.addView(timeLayout5, timeLayout5Pm);
			TextView timeText7 = new TextView(this);
			timeText7.setText(2131362467);
			final EditText editTime7 = new EditText(this);
			// Plain numeric field, unlike the time fields, so the length value is typed directly.
			editTime7.setFocusable(true);
			editTime7.setInputType(InputType.TYPE_CLASS_NUMBER);
			LinearLayout.LayoutParams timelp8 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			timelp8.setMargins(10, 0, 0, 0);
			LinearLayout.LayoutParams timelp9 = new LinearLayout.LayoutParams(dpToPx(80), dpToPx(40), 1);
			timelp9.setMargins(20, 0, 0, 0);
			timeLayout5.addView(editTime7, timelp9);
			timeLayout5.addView(timeText7, timelp8);

			// Stored value: "times-length-enabled,days,HHmm"
			if (bsjUpload != null && bsjUpload.length() > 3) {
				// String.split keeps leading empty parts but drops trailing ones. For example
				// "--0,," splits into ["", "", "0,,"], so each section is read by position.
				String[] bsjvals = bsjUpload.split("-");

				if (bsjvals.length > 0) {
					// A non-empty first section means the time slots were enabled when saved. That
					// is why the first checkbox is ticked here.
					if (bsjvals[0].length() > 0) {
						enable.setChecked(true);
					}
					// Up to four comma-separated HH:mm slots are restored in order. Any fifth or
					// later slot is ignored because the dialog has only four fields.
					String[] bsjs = bsjvals[0].split(",");
					if (bsjs.length > 0) {
						editTime1_1.setText(bsjs[0]);
					}
					if (bsjs.length > 1) {
						editTime1_2.setText(bsjs[1]);
					}
					if (bsjs.length > 2) {
						editTime2_1.setText(bsjs[2]);
					}
					if (bsjs.length > 3) {
						editTime2_2.setText(bsjs[3]);
					}
				}

				// The second section is the 0..999 number. Its mere presence ticks the third
				// checkbox.
				if (bsjvals.length > 1) {
					if (bsjvals[1].length() > 0) {
						enable3.setChecked(true);
					}
					editTime7.setText(bsjvals[1]);
				}

				// The weekly section is used only when it splits into exactly three parts. A
				// disabled entry "0,," splits to just ["0"], because trailing empties are dropped,
				// so nothing is restored from it.
				if (bsjvals.length > 2) {
					String[] bsjs = bsjvals[2].split(",");
					if (bsjs.length == 3) {
						if (Integer.parseInt(bsjs[0]) == 1) {
							enable2.setChecked(true);
						}
						if (bsjs[1].length() > 0) {
							for (int day = 0; day < 7; day++) {
								// Each day whose digit occurs in the saved day string is marked.
								// For example, "135" marks the first, third and fifth day toggles.
								if (bsjs[1].indexOf(String.valueOf(day + 1)) > -1) {
									weekEvent[day].setBackgroundResource(2131034237);
									weekEvent[day].setTag(weekEvent[day]);
								}
							}
						}
						if (bsjs[2].length() > 0) {
							// The time is stored as four digits without a colon. For example,
							// "0730" is shown as "07:30".
							editTime6.setText(bsjs[2].subSequence(0, 2) + ":" + bsjs[2].subSequence(2, 4));
						}
					}
				}
			}

			// Both buttons below reach Dialog's private mShowing field through reflection. This
			// lets a failed validation keep the dialog on screen: AlertDialog dismisses after
			// every button click, and dismiss does nothing while mShowing reads false.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Forces mShowing back to true so that this dismiss really closes
								// the dialog, even after an earlier failed confirm left it false.
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Setting mShowing to false keeps the dialog open after an invalid entry
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								// Set to true up front so that a confirm which passes validation,
								// or which throws, lets the automatic dismiss close the dialog.
								// Only the explicit validation failures below set it to false.
								field.set(dialog, true);
								// Example result with all three sections enabled, slots 08:00 and
								// 12:00, length 30, days 1 and 3 at 07:30:
								// "08:00,12:00-30-1,13,0730". With everything disabled the value
								// is "--0,,".
								bsjUploadValue = "";

								if (enable.isChecked()) {
									// An enabled time section needs at least one filled slot.
									// Otherwise a toast is shown and the dialog stays open.
									if (editTime1_1.getText().toString().trim().length() == 0
											&& editTime1_2.getText().toString().trim().length() == 0
											&& editTime2_1.getText().toString().trim().length() == 0
											&& editTime2_2.getText().toString().trim().length() == 0) {
										Toast.makeText(Setting2.this, 2131362388, 3000).show();
										field.set(dialog, false);
										return;
									}
									if (editTime1_1.getText().toString().trim().length() > 0) {
										bsjUploadValue += editTime1_1.getText().toString().trim() + ",";
									}
									if (editTime1_2.getText().toString().trim().length() > 0) {
										bsjUploadValue += editTime1_2.getText().toString().trim() + ",";
									}
									if (editTime2_1.getText().toString().trim().length() > 0) {
										bsjUploadValue += editTime2_1.getText().toString().trim() + ",";
									}
									if (editTime2_2.getText().toString().trim().length() > 0) {
										bsjUploadValue += editTime2_2.getText().toString().trim() + ",";
									}
									// Each slot is appended with a trailing comma, and the last
									// comma is cut off here. For example "08:00,12:00," becomes
									// "08:00,12:00".
									if (bsjUploadValue.length() > 0) {
										bsjUploadValue = bsjUploadValue.substring(0, bsjUploadValue.length() - 1);
									}
								}

								// The dashes are appended even when a section is disabled, so the
								// three sections always keep their positions for the parser.
								bsjUploadValue += "-";

								if (enable3.isChecked()) {
									if (editTime7.getText().toString().trim().length() == 0) {
										Toast.makeText(Setting2.this, 2131362390, 3000).show();
										field.set(dialog, false);
										return;
									}
									// Accepts 0 through 999 inclusive. 1000 or a negative number
									// keeps the dialog open with a toast.
									if (Integer.parseInt(editTime7.getText().toString().trim()) < 0
											|| Integer.parseInt(editTime7.getText().toString().trim()) > 999) {
										Toast.makeText(Setting2.this, 2131362391, 3000).show();
										field.set(dialog, false);
										return;
									}
									bsjUploadValue += editTime7.getText().toString().trim();
								}

								bsjUploadValue += "-";

								// Collects the digits of the selected days in index order. For
								// example, toggling the seventh and then the second day still
								// yields "27".
								if (enable2.isChecked()) {
									String weekDays = "";
									for (int day = 0; day < weekEvent.length; day++) {
										if (weekEvent[day].getTag() != null) {
											weekDays += String.valueOf(day + 1);
										}
									}

									if (weekDays == null || weekDays.length() == 0) {
										Toast.makeText(Setting2.this, 2131362392, 3000).show();
										field.set(dialog, false);
										return;
									}
									if (editTime6.getText().toString().trim().length() == 0) {
										Toast.makeText(Setting2.this, 2131362393, 3000).show();
										field.set(dialog, false);
										return;
									}
									// Appends the enable flag, the day digits and the time with
									// its colon removed. For example, days "13" at 07:30 gives
									// "1,13,0730".
									bsjUploadValue += "1," + weekDays + ","
											+ editTime6.getText().toString().trim().replace(":", "");
								} else {
									// A disabled weekly section is encoded as "0,," so it still
									// has three comma parts on the wire.
									bsjUploadValue += "0,,";
								}

								// Sent only after every enabled section has passed its checks. The
								// dialog then closes because mShowing is still true.
								sendCommand("BSJUPLOAD", bsjUploadValue, 1);
							} catch (Exception e) {
								// Any exception thrown while building the value is only printed.
								// mShowing was already set to true, so the dialog closes without
								// sending.
								e.printStackTrace();
							}
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131361847))) {
			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(50, 20, 50, 0);

			dialogInput = new EditText(this);
			dialogInput.setHint(2131362462);
			dialogInput.setFocusable(true);
			dialogInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			dialogLayout.addView(dialogInput);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Interval entry for command 330S711, limited to the inclusive range
							// 5..4320.
							String skxxIntervel = dialogInput.getText().toString();

							// An empty entry reopens the same dialog from scratch, with no toast.
							if (skxxIntervel.length() == 0) {
								showItemDialog(position);
								return;
							}
							int val = Integer.valueOf(skxxIntervel);
							// For example, 5 and 4320 are sent, while 4 or 4321 only show a toast
							// and the dialog closes.
							if (val >= 5 && val <= 4320) {
								sendCommand("330S711", dialogInput.getText().toString(), 1);
								return;
							}
							Toast.makeText(Setting2.this, 2131362142, 3000).show();
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362486))) {
			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(50, 20, 50, 0);

			dialogInput = new EditText(this);
			// The hint depends on the model. Model 172 is prefilled with the "timer" value from
			// the settings response instead of a hint.
			if (deviceModel == 127) {
				dialogInput.setHint(2131362458);
			} else if (deviceModel == 172) {
				if (timerValue != null) {
					dialogInput.setText(timerValue);
				}
			} else {
				dialogInput.setHint(2131362460);
			}

			dialogInput.setFocusable(true);
			dialogInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			dialogLayout.addView(dialogInput);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String skxxIntervel = dialogInput.getText().toString();

							if (skxxIntervel.length() == 0) {
								showItemDialog(position);
								return;
							}
							// Model 172 sends the typed text as S7122 without any range check. The
							// other models validate the number first and send 330S714.
							if (deviceModel == 172) {
								sendCommand("S7122", dialogInput.getText().toString(), 1);
							} else {
								int val = Integer.valueOf(skxxIntervel);
								if (deviceModel == 127) {
									// Model 127 accepts 1..240. Every other model reaching this
									// branch accepts 2..48, so for example 49 is rejected for them
									// but accepted for 127.
									if (val < 1 || val > 240) {
										Toast.makeText(Setting2.this, 2131362142, 3000).show();
										return;
									}
								} else if (val < 2 || val > 48) {
									Toast.makeText(Setting2.this, 2131362142, 3000).show();
									return;
								}
								sendCommand("330S714", dialogInput.getText().toString(), 1);
							}
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131361936))) {
			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(50, 20, 50, 0);

			dialogInput = new EditText(this);
			dialogInput.setHint(2131361899);
			dialogInput.setFocusable(true);
			dialogInput.setInputType(InputType.TYPE_CLASS_PHONE);
			dialogInput.setText(center);
			dialogLayout.addView(dialogInput);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Sends the typed text unchanged, with no trimming and no empty check.
							sendCommand("S7101", dialogInput.getText().toString(), 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131361915))) {
			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(50, 20, 50, 0);

			dialogInput = new EditText(this);
			dialogInput.setHint(2131361866);
			dialogInput.setFocusable(true);
			dialogLayout.addView(dialogInput);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Sends S7113 only when the typed password equals the SMS password
							// stored in AppSettings. If none is stored, it must equal a fixed
							// fallback literal instead.
							String password = dialogInput.getText().toString();
							String smsPass = AppSettings.getInstance(Setting2.this).getSmsPass();
							boolean hasSmsPass = smsPass != null && smsPass.length() != 0;
							if (password.length() != 0
									&& (hasSmsPass ? password.equals(smsPass) : password.equals("123456"))) {
								sendCommand("S7113", "", 1);
								return;
							}
							// A wrong or empty password reopens the same dialog with no message.
							showItemDialog(position);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131361846))) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setMessage(2131361799)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("330S712", "", 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131361845))) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setMessage(2131361799)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("330S713", "", 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362466))) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setMessage(2131361799)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("S71330K", "", 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362465))) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setMessage(2131361799)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("S71330G", "", 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362472))) {
			// Model 104 only confirms and sends S71D. Every other model gets a number field plus a
			// time field.
			if (deviceModel == 104) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(menuItems.get(position)).setMessage(2131361799)
						.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								sendCommand("S71D", "", 1);
							}
						});
				alertDialog.create();
				alertDialog.show();
			} else {
				// Same picker behavior as the scheduled-upload listener, but without the clear
				// button, so a time, once chosen, can only be replaced.
				final View.OnClickListener onTimeSetClick = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final EditText input = (EditText) v;
						try {
							calendar.setTime(timeFormat.parse(input.getText().toString()));
						} catch (ParseException e) {
							e.printStackTrace();
							Date dt = new Date();
							dt.setHours(0);
							dt.setMinutes(0);
							dt.setSeconds(0);
							calendar.setTime(dt);
						}
						TimePickerDialog timeDialog = new TimePickerDialog(Setting2.this,
								new TimePickerDialog.OnTimeSetListener() {

									@Override
									public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
										calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
										calendar.set(Calendar.MINUTE, minute);
										input.setText(timeFormat.format(calendar.getTime()));
									}
								}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

						timeDialog.show();
					}

				};

				dialogLayout = new LinearLayout(this);
				dialogLayout.setOrientation(LinearLayout.VERTICAL);
				dialogLayout.setPadding(50, 20, 50, 0);

				dialogInput = new EditText(this);
				dialogInput.setHint(2131362459);
				dialogInput.setFocusable(true);
				dialogInput.setInputType(InputType.TYPE_CLASS_NUMBER);
				dialogLayout.addView(dialogInput);

				dialogInput2 = new EditText(this);
				dialogInput2.setHint(2131362472);
				dialogInput2.setCursorVisible(false);
				dialogInput2.setFocusable(false);
				dialogInput2.setFocusableInTouchMode(false);
				dialogLayout.addView(dialogInput2);

				dialogInput2.setOnClickListener(onTimeSetClick);

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
						.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The parameter joins the number and the time with a dash. For
								// example, 5 and 08:30 give "5-08:30". An empty field leaves that
								// side blank.
								sendCommand("330S715",
										dialogInput.getText().toString() + "-" + dialogInput2.getText().toString(), 1);
							}
						});
				alertDialog.create();
				alertDialog.show();
			}
		} else if (menuItems.get(position).equals(getResources().getString(2131362396))) {
			// The stored range is "start,end". A value of length 0 or 1 is treated as no range, so
			// both fields start empty.
			String[] timeS = null;
			if (timeRange != null && timeRange.length() > 1) {
				timeS = timeRange.split(",");
			}

			final View.OnClickListener onTimeSetClick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final EditText input = (EditText) v;
					try {
						calendar.setTime(timeFormat.parse(input.getText().toString()));
					} catch (ParseException e) {
						e.printStackTrace();
						Date dt = new Date();
						dt.setHours(0);
						dt.setMinutes(0);
						dt.setSeconds(0);
						calendar.setTime(dt);
					}
					TimePickerDialog timeDialog = new TimePickerDialog(Setting2.this,
							new TimePickerDialog.OnTimeSetListener() {

								@Override
								public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
									calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
									calendar.set(Calendar.MINUTE, minute);
									input.setText(timeFormat.format(calendar.getTime()));
								}
							}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

					timeDialog.show();
				}

			};

			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(50, 20, 50, 0);

			dialogInput = new EditText(this);
			dialogInput.setCursorVisible(false);
			dialogInput.setFocusable(false);
			dialogInput.setFocusableInTouchMode(false);
			if (timeS != null && timeS.length >= 1) {
				dialogInput.setText(timeS[0]);
			}
			dialogLayout.addView(dialogInput);

			dialogInput2 = new EditText(this);
			dialogInput2.setCursorVisible(false);
			dialogInput2.setFocusable(false);
			dialogInput2.setFocusableInTouchMode(false);
			if (timeS != null && timeS.length >= 2) {
				dialogInput2.setText(timeS[1]);
			}
			dialogLayout.addView(dialogInput2);

			dialogInput.setOnClickListener(onTimeSetClick);
			dialogInput2.setOnClickListener(onTimeSetClick);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The range is stored before sending, so reopening the dialog shows
							// what was submitted even if the command fails.
							timeRange = dialogInput.getText().toString() + "," + dialogInput2.getText().toString();
							sendCommand("330S7133", timeRange, 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362397))) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setMessage(2131361799)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("S71330DDG", "", 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362519))) {
			// The work-mode entry has four variants: model 260 picks an interval, models 75 and 76
			// use the N1 mode dialog, models 150 and 151 pick an upload rate, and every other
			// model uses K5WORK.
			if (deviceModel == 260) {
				dialogLayout = new LinearLayout(this);
				dialogLayout.setOrientation(LinearLayout.VERTICAL);
				dialogLayout.setPadding(50, 20, 50, 0);

				String[] strArry = new String[] { getResources().getString(2131361867),
						getResources().getString(2131361868), getResources().getString(2131361869),
						getResources().getString(2131361870), getResources().getString(2131361871) };
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
						strArry);
				dialogSpinner = new Spinner(this);
				dialogSpinner.setAdapter(adapter);
				dialogLayout.addView(dialogSpinner);

				// Work mode interval in seconds
				switch (modeWork) {
				// Each known value selects its matching row. Any other value, including 0 before a
				// response arrives, leaves the spinner on its first row.
				case 60:
					dialogSpinner.setSelection(0);
					break;
				case 600:
					dialogSpinner.setSelection(1);
					break;
				case 3600:
					dialogSpinner.setSelection(2);
					break;
				case 18000:
					dialogSpinner.setSelection(3);
					break;
				case 36000:
					dialogSpinner.setSelection(4);
					break;
				default:
					break;
				}

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
						.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Row 0 and any unexpected position send 60. The other rows map to
								// 600, 3600, 18000 and 36000, matching the preselection table
								// above.
								int seconds = 60;
								switch (dialogSpinner.getSelectedItemPosition()) {
								case 1:
									seconds = 600;
									break;
								case 2:
									seconds = 3600;
									break;
								case 3:
									seconds = 18000;
									break;
								case 4:
									seconds = 36000;
									break;
								default:
									break;
								}
								sendCommand("MODEWORK", String.valueOf(seconds), 1);
							}
						});
				alertDialog.create();
				alertDialog.show();
			} else if (deviceModel == 75 || deviceModel == 76) {
				// Models 75 and 76 use a separate builder that encodes N1MODE.
				showN1ModeDialog();
			} else if (deviceModel == 150 || deviceModel == 151) {
				dialogLayout = new LinearLayout(this);
				dialogLayout.setOrientation(LinearLayout.VERTICAL);
				dialogLayout.setPadding(50, 20, 50, 0);

				// The radio ids 0 and 1 are fixed by hand so the confirm button can map the
				// checked id straight to "60" or "600".
				final RadioGroup modeGroup = new RadioGroup(this);
				modeGroup.setOrientation(LinearLayout.VERTICAL);
				RadioButton button = new RadioButton(this);
				button.setId(0);
				button.setText(2131362169);
				modeGroup.addView(button);
				RadioButton button1 = new RadioButton(this);
				button1.setId(1);
				button1.setText(2131362170);
				modeGroup.addView(button1);
				// Only the exact stored value "600" preselects the second button. Anything else,
				// including the initial empty string, selects "60".
				if (upload.equals("600")) {
					button1.setChecked(true);
				} else {
					button.setChecked(true);
				}
				dialogLayout.addView(modeGroup);

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
						.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Sends "600" when the second button is checked and "60"
								// otherwise.
								String value = modeGroup.getCheckedRadioButtonId() == 1 ? "600" : "60";
								sendCommand("UPLOAD", value, 1);
							}
						});
				alertDialog.create();
				alertDialog.show();
			} else {
				dialogLayout = new LinearLayout(this);
				dialogLayout.setOrientation(LinearLayout.VERTICAL);
				dialogLayout.setPadding(50, 20, 50, 0);

				// The K5WORK dialog offers three modes by radio id: 0 is a time interval, 1 is a
				// distance, and 2 is a start time with a number of hours. The matching input row
				// is shown and the others are hidden.
				final RadioGroup modeGroup = new RadioGroup(this);
				modeGroup.setOrientation(LinearLayout.VERTICAL);
				RadioButton timeButton = new RadioButton(this);
				timeButton.setId(0);
				timeButton.setText(2131361952);
				modeGroup.addView(timeButton);
				RadioButton distanceButton = new RadioButton(this);
				distanceButton.setId(1);
				distanceButton.setText(2131361849);
				modeGroup.addView(distanceButton);
				RadioButton periodButton = new RadioButton(this);
				periodButton.setId(2);
				periodButton.setText(2131361822);
				// When the device's model string is "701", or no device is known, the third option
				// is never added to the group. Only the first two modes can then be chosen.
				if (device == null || !device.model.equals("701")) {
					modeGroup.addView(periodButton);
				}
				dialogLayout.addView(modeGroup);

				// Seven rows whose positions 0..6 correspond to the values 10, 20, 40, 60, 120,
				// 240 and 300 used in both the preselect and encode switches below.
				String[] strArry = new String[] { getResources().getString(2131362368),
						getResources().getString(2131362374), getResources().getString(2131362381),
						getResources().getString(2131362383), getResources().getString(2131362370),
						getResources().getString(2131362376), getResources().getString(2131362378) };
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
						strArry);
				RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				final RelativeLayout timeLayout = new RelativeLayout(this);
				timeLayout.setLayoutParams(timeParams);
				dialogSpinner1 = new Spinner(this);
				dialogSpinner1.setAdapter(adapter);
				dialogSpinner1.setLayoutParams(timeParams);
				timeLayout.addView(dialogSpinner1);
				TextView timeUnit = new TextView(this);
				RelativeLayout.LayoutParams timeUnitParams = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				timeUnitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				timeUnitParams.addRule(RelativeLayout.CENTER_VERTICAL);
				timeUnitParams.rightMargin = 100;
				timeUnit.setLayoutParams(timeUnitParams);
				timeUnit.setText(2131362038);
				timeUnit.setTextColor(Color.rgb(174, 174, 174));
				timeLayout.addView(timeUnit);
				dialogLayout.addView(timeLayout);

				// Ten rows whose positions 0..9 correspond to the values 10, 30, 60, 120, 240,
				// 360, 480, 600, 720 and 1440.
				String[] strArry2 = new String[] { getResources().getString(2131362384),
						getResources().getString(2131362373), getResources().getString(2131362379),
						getResources().getString(2131362385), getResources().getString(2131362372),
						getResources().getString(2131362375), getResources().getString(2131362377),
						getResources().getString(2131362380), getResources().getString(2131362382),
						getResources().getString(2131362386) };
				ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
						strArry2);
				RelativeLayout.LayoutParams distanceParams = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				final RelativeLayout distanceLayout = new RelativeLayout(this);
				distanceLayout.setLayoutParams(distanceParams);
				dialogSpinner2 = new Spinner(this);
				dialogSpinner2.setAdapter(adapter2);
				dialogSpinner2.setLayoutParams(distanceParams);
				distanceLayout.addView(dialogSpinner2);
				TextView distanceUnit = new TextView(this);
				RelativeLayout.LayoutParams distanceUnitParams = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				distanceUnitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				distanceUnitParams.addRule(RelativeLayout.CENTER_VERTICAL);
				distanceUnitParams.rightMargin = 120;
				distanceUnit.setLayoutParams(distanceUnitParams);
				distanceUnit.setText(2131362038);
				distanceUnit.setTextColor(Color.rgb(174, 174, 174));
				distanceLayout.addView(distanceUnit);
				dialogLayout.addView(distanceLayout);

				dialogInput = new EditText(this);
				dialogInput.setFocusable(false);
				dialogInput.setFocusableInTouchMode(false);
				dialogInput.setHint(2131362439);
				// Starts the picker at the field's current HH:mm, or at 00:00 when it is empty or
				// lacks a colon. Unlike the shared listeners, it uses local Calendars.
				dialogInput.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String text = dialogInput.getText().toString().trim();
						int hour = 0;
						int minute = 0;
						// A parse failure only prints the stack trace, and the picker still opens
						// at 00:00.
						if (!TextUtils.isEmpty(text) && text.contains(":")) {
							try {
								Calendar parsed = Calendar.getInstance();
								parsed.setTime(timeFormat.parse(text));
								hour = parsed.get(Calendar.HOUR_OF_DAY);
								minute = parsed.get(Calendar.MINUTE);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
						new TimePickerDialog(Setting2.this, new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
								Calendar picked = Calendar.getInstance();
								picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
								picked.set(Calendar.MINUTE, minuteOfHour);
								dialogInput.setText(timeFormat.format(picked.getTime()));
							}
						}, hour, minute, true).show();
					}
				});
				dialogLayout.addView(dialogInput);

				dialogInput2 = new EditText(this);
				dialogInput2.setInputType(InputType.TYPE_CLASS_PHONE);
				dialogInput2.setHint(2131362273);
				dialogLayout.addView(dialogInput2);

				// Registered before any button is checked, so the setChecked calls below already
				// fire it and set the initial visibility. This also covers a stored mode of 0,
				// which none of the explicit blocks handle.
				modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == 0) {
							timeLayout.setVisibility(View.VISIBLE);
							distanceLayout.setVisibility(View.GONE);
							dialogInput.setVisibility(View.GONE);
							dialogInput2.setVisibility(View.GONE);
						} else if (checkedId == 1) {
							timeLayout.setVisibility(View.GONE);
							distanceLayout.setVisibility(View.VISIBLE);
							dialogInput.setVisibility(View.GONE);
							dialogInput2.setVisibility(View.GONE);
						} else if (checkedId == 2) {
							timeLayout.setVisibility(View.GONE);
							distanceLayout.setVisibility(View.GONE);
							dialogInput.setVisibility(View.VISIBLE);
							dialogInput2.setVisibility(View.VISIBLE);
						}
					}
				});

				// Stored value: "mode,value"
				int mode;
				// The stored mode is 1-based while the radio ids are 0-based. For example,
				// "02,120" gives mode 2, selects the distance button, and picks row 3 of the
				// distance spinner.
				String modeValue;
				// Integer.valueOf accepts the leading zero, so "01" and "1" both give mode 1. A
				// missing or comma-less value is treated as mode 0 with no value.
				if (!TextUtils.isEmpty(k5Work) && k5Work.contains(",")) {
					String[] parts = k5Work.split(",");
					mode = Integer.valueOf(parts[0]);
					modeValue = parts[1];
				} else {
					modeValue = "";
					mode = 0;
				}

				// Modes other than 2 and 3, including 0 and 1, check the time button.
				if (mode == 2) {
					distanceButton.setChecked(true);
				} else if (mode == 3) {
					periodButton.setChecked(true);
				} else {
					timeButton.setChecked(true);
				}

				// The blocks below repeat the visibility that the listener has already set, and
				// additionally preselect the stored value. A value not in the table leaves row 0
				// selected.
				if (mode == 1) {
					timeLayout.setVisibility(View.VISIBLE);
					distanceLayout.setVisibility(View.GONE);
					dialogInput.setVisibility(View.GONE);
					dialogInput2.setVisibility(View.GONE);
					switch (Integer.valueOf(modeValue)) {
					case 10:
						dialogSpinner1.setSelection(0);
						break;
					case 20:
						dialogSpinner1.setSelection(1);
						break;
					case 40:
						dialogSpinner1.setSelection(2);
						break;
					case 60:
						dialogSpinner1.setSelection(3);
						break;
					case 120:
						dialogSpinner1.setSelection(4);
						break;
					case 240:
						dialogSpinner1.setSelection(5);
						break;
					case 300:
						dialogSpinner1.setSelection(6);
						break;
					default:
						break;
					}
				} else if (mode == 2) {
					timeLayout.setVisibility(View.GONE);
					distanceLayout.setVisibility(View.VISIBLE);
					dialogInput.setVisibility(View.GONE);
					dialogInput2.setVisibility(View.GONE);
					switch (Integer.valueOf(modeValue)) {
					case 10:
						dialogSpinner2.setSelection(0);
						break;
					case 30:
						dialogSpinner2.setSelection(1);
						break;
					case 60:
						dialogSpinner2.setSelection(2);
						break;
					case 120:
						dialogSpinner2.setSelection(3);
						break;
					case 240:
						dialogSpinner2.setSelection(4);
						break;
					case 360:
						dialogSpinner2.setSelection(5);
						break;
					case 480:
						dialogSpinner2.setSelection(6);
						break;
					case 600:
						dialogSpinner2.setSelection(7);
						break;
					case 720:
						dialogSpinner2.setSelection(8);
						break;
					case 1440:
						dialogSpinner2.setSelection(9);
						break;
					default:
						break;
					}
				} else if (mode == 3) {
					timeLayout.setVisibility(View.GONE);
					distanceLayout.setVisibility(View.GONE);
					dialogInput.setVisibility(View.VISIBLE);
					dialogInput2.setVisibility(View.VISIBLE);
					// The period value is "start-hours". For example, "08:00-6" fills the time
					// field with 08:00 and the hours field with 6.
					if (modeValue.contains("-")) {
						String[] period = modeValue.split("-");
						dialogInput.setText(period[0]);
						dialogInput2.setText(period[1]);
					}
				}

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
						.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Starts from the stored string, so a checked id outside 0..2
								// resends the current K5WORK value unchanged.
								String value = k5Work;
								int checkedId = modeGroup.getCheckedRadioButtonId();
								if (checkedId == 0) {
									// The mode prefix is written with a leading zero, and the
									// spinner row selects the number. For example, row 2 of the
									// time spinner gives "01,40".
									value = "01,";
									switch (dialogSpinner1.getSelectedItemPosition()) {
									case 0:
										value = "01,10";
										break;
									case 1:
										value = "01,20";
										break;
									case 2:
										value = "01,40";
										break;
									case 3:
										value = "01,60";
										break;
									case 4:
										value = "01,120";
										break;
									case 5:
										value = "01,240";
										break;
									case 6:
										value = "01,300";
										break;
									default:
										break;
									}
								} else if (checkedId == 1) {
									value = "02,";
									switch (dialogSpinner2.getSelectedItemPosition()) {
									case 0:
										value = "02,10";
										break;
									case 1:
										value = "02,30";
										break;
									case 2:
										value = "02,60";
										break;
									case 3:
										value = "02,120";
										break;
									case 4:
										value = "02,240";
										break;
									case 5:
										value = "02,360";
										break;
									case 6:
										value = "02,480";
										break;
									case 7:
										value = "02,600";
										break;
									case 8:
										value = "02,720";
										break;
									case 9:
										value = "02,1440";
										break;
									default:
										break;
									}
								} else if (checkedId == 2) {
									// The start time is required and shows a toast when empty. An
									// empty hours field, checked next, returns without any
									// message.
									if (TextUtils.isEmpty(dialogInput.getText().toString().trim())) {
										Toast.makeText(Setting2.this, 2131362141, Toast.LENGTH_LONG).show();
										return;
									}
									if (TextUtils.isEmpty(dialogInput2.getText().toString().trim())) {
										return;
									}
									int hours;
									try {
										// Non-numeric text counts as 0 hours, so it fails the
										// 1..24 check below instead of throwing.
										hours = Integer.valueOf(dialogInput2.getText().toString().trim());
									} catch (NumberFormatException e) {
										hours = 0;
									}
									// Hours must be between 1 and 24 inclusive. For example, 0 or
									// 25 shows a toast and sends nothing.
									if (hours < 1 || hours > 24) {
										Toast.makeText(Setting2.this, 2131362096, Toast.LENGTH_LONG).show();
										return;
									}
									// For example, a start time of 08:00 with 6 hours encodes as
									// "03,08:00-6".
									value = "03," + dialogInput.getText().toString().trim() + "-"
											+ dialogInput2.getText().toString().trim();
								}
								sendCommand("K5WORK", value, 1);
							}
						});
				alertDialog.create();
				alertDialog.show();
			}
		} else if (menuItems.get(position).equals(getResources().getString(2131362408))) {
			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(50, 20, 50, 0);

			String[] strArry = new String[] { getResources().getString(2131362040),
					getResources().getString(2131362409), getResources().getString(2131362411),
					getResources().getString(2131362412), getResources().getString(2131362413),
					getResources().getString(2131362414) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					strArry);
			dialogSpinner = new Spinner(this);
			dialogSpinner.setAdapter(adapter);

			// The second comma field of the stored K5SET value is the preselected row. For
			// example, "02,3" selects row 3.
			int eleYzm;
			if (!TextUtils.isEmpty(k5Set) && k5Set.contains(",")) {
				eleYzm = Integer.valueOf(k5Set.split(",")[1]);
			} else {
				eleYzm = 0;
			}

			// Only 0..5 are valid rows of the six-entry spinner. Anything outside that range
			// leaves the first row selected.
			if (eleYzm >= 0 && eleYzm <= 5) {
				dialogSpinner.setSelection(eleYzm);
			}

			dialogLayout.addView(dialogSpinner);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The row index is sent after a fixed "02," prefix, mirroring the
							// stored format. For example, row 4 sends "02,4".
							sendCommand("K5SET", "02," + String.valueOf(dialogSpinner.getSelectedItemPosition()), 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362354))) {
			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(50, 20, 50, 0);

			String[] strArry = new String[] { getResources().getString(2131362123),
					getResources().getString(2131362430) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					strArry);
			dialogSpinner = new Spinner(this);
			dialogSpinner.setAdapter(adapter);
			dialogLayout.addView(dialogSpinner);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							int a = dialogSpinner.getSelectedItemPosition();
							// The second row sends "04" and the first sends "02", the same
							// parameters the two confirm-only K5CONTROL entries send.
							sendCommand("K5CONTROL", (a == 1 ? "04" : "02"), 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362431))) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setMessage(2131361799)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Confirm-only variant of K5CONTROL that always sends "04".
							sendCommand("K5CONTROL", "04", 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362031))) {
			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(50, 20, 50, 0);

			dialogInput = new EditText(this);
			dialogInput.setInputType(InputType.TYPE_CLASS_PHONE);
			dialogInput.setHint(2131362295);
			dialogInput.setText(center);
			dialogLayout.addView(dialogInput);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The number is trimmed, and an empty value shows a toast instead of
							// being sent.
							String s = dialogInput.getText().toString().trim();
							if (TextUtils.isEmpty(s)) {
								Toast.makeText(Setting2.this, 2131362222, Toast.LENGTH_LONG).show();
								return;
							}
							sendCommand("K5CENTER", s, 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362507))) {
			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(50, 20, 50, 0);

			String[] strArry = new String[] { getResources().getString(2131362040),
					getResources().getString(2131362272) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					strArry);
			dialogSpinner = new Spinner(this);
			dialogSpinner.setAdapter(adapter);
			// Any non-zero second field preselects the second row. For example, "03,02" selects
			// row 1.
			if (!TextUtils.isEmpty(k5SetAmr) && k5SetAmr.contains(",")) {
				int a = Integer.valueOf(k5SetAmr.split(",")[1]);
				dialogSpinner.setSelection(a == 0 ? 0 : 1);
			}
			dialogLayout.addView(dialogSpinner);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							int a = dialogSpinner.getSelectedItemPosition();
							// Encodes the choice with the fixed "03," prefix as either "03,02" or
							// "03,00".
							sendCommand("K5SETAMR", (a == 1 ? "03,02" : "03,00"), 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362358))) {
			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(50, 20, 50, 0);

			String[] strArry = new String[] { getResources().getString(2131362040),
					getResources().getString(2131362272) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					strArry);
			dialogSpinner = new Spinner(this);
			dialogSpinner.setAdapter(adapter);
			// Any non-zero value after the comma preselects the second row.
			if (!TextUtils.isEmpty(k5SetCc) && k5SetCc.contains(",")) {
				int a = Integer.valueOf(k5SetCc.split(",")[1]);
				dialogSpinner.setSelection(a == 0 ? 0 : 1);
			}
			dialogLayout.addView(dialogSpinner);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							int a = dialogSpinner.getSelectedItemPosition();
							// Encodes the choice with the fixed "05," prefix as "05,01" or
							// "05,00".
							sendCommand("K5SETCC", (a == 1 ? "05,01" : "05,00"), 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362010))) {
			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(50, 20, 50, 0);

			String[] strArry = new String[] { getResources().getString(2131362040),
					getResources().getString(2131362272) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					strArry);
			dialogSpinner = new Spinner(this);
			dialogSpinner.setAdapter(adapter);
			// The stored value decides the row when it is present. Without one, model 700 defaults
			// to the second row and other models to the first.
			if (!TextUtils.isEmpty(k5SetJt) && k5SetJt.contains(",")) {
				int a = Integer.valueOf(k5SetJt.split(",")[1]);
				dialogSpinner.setSelection(a == 0 ? 0 : 1);
			} else if (deviceModel == 700) {
				dialogSpinner.setSelection(1);
			}
			dialogLayout.addView(dialogSpinner);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							int a = dialogSpinner.getSelectedItemPosition();
							// Encodes the choice with the fixed "04," prefix as "04,01" or
							// "04,00".
							sendCommand("K5SETJT", (a == 1 ? "04,01" : "04,00"), 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131361910))) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setMessage(2131361799)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Confirm-only variant of K5CONTROL that always sends "02".
							sendCommand("K5CONTROL", "02", 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362017))) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setMessage(2131361799)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Confirm-only commands with empty parameters, handled the same way as
							// the other confirm dialogs.
							sendCommand("808JTKQ", "", 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362016))) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setMessage(2131361799)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("808JTGB", "", 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362352))) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setMessage(2131361799)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("K5CONTROLKJ", "", 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362430))) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setMessage(2131361799)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("K5CONTROLGJ", "", 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362357))) {
			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(50, 20, 50, 0);

			String[] strArry = new String[] { getResources().getString(2131362353),
					getResources().getString(2131362356) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					strArry);
			dialogSpinner = new Spinner(this);
			dialogSpinner.setAdapter(adapter);
			// Models 75 and 76 read and send the N1YCKGJ setting. Other models use CLOSEMODE.
			// Either way the sent parameter is the row index, "0" or "1".
			if (deviceModel != 75 && deviceModel != 76) {
				if (closeMode.equals("1")) {
					dialogSpinner.setSelection(1);
				} else {
					dialogSpinner.setSelection(0);
				}
			} else if (n1Yckgj == 1) {
				dialogSpinner.setSelection(1);
			} else {
				dialogSpinner.setSelection(0);
			}
			dialogLayout.addView(dialogSpinner);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// N1YCKGJ is the one command sendCommand still lets through on model
							// 76 while isGj is 1.
							if (deviceModel != 75 && deviceModel != 76) {
								sendCommand("CLOSEMODE", String.valueOf(dialogSpinner.getSelectedItemPosition()), 1);
							} else {
								sendCommand("N1YCKGJ", String.valueOf(dialogSpinner.getSelectedItemPosition()), 1);
							}
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362030))) {
			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(50, 20, 50, 0);

			dialogInput = new EditText(this);
			dialogInput.setInputType(InputType.TYPE_CLASS_PHONE);
			// Only model 260 limits this number to 11 characters after trimming. Other models send
			// any length.
			if (deviceModel == 260) {
				dialogInput.setHint(2131362297);
			} else {
				dialogInput.setHint(2131362295);
			}
			dialogInput.setText(center);
			dialogLayout.addView(dialogInput);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String val = dialogInput.getText().toString().trim();
							if (deviceModel == 260 && val.length() > 11) {
								Toast.makeText(Setting2.this, 2131362297, Toast.LENGTH_LONG).show();
								return;
							}
							sendCommand("CENTER", val, 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362497))) {
			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(50, 20, 50, 0);

			String[] strArry = new String[] { getResources().getString(2131362040),
					getResources().getString(2131362272) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					strArry);
			dialogSpinner = new Spinner(this);
			dialogSpinner.setAdapter(adapter);
			// Only "1" preselects the second row. The row index is sent as-is, so the choices are
			// "0" or "1".
			if (shave.equals("1")) {
				dialogSpinner.setSelection(1);
			} else {
				dialogSpinner.setSelection(0);
			}
			dialogLayout.addView(dialogSpinner);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("SHAVE", String.valueOf(dialogSpinner.getSelectedItemPosition()), 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362355))) {
			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(50, 20, 50, 0);

			dialogInput = new EditText(this);
			dialogInput.setHint(2131362164);
			dialogInput.setFocusable(true);
			dialogInput.setInputType(InputType.TYPE_CLASS_PHONE);
			dialogInput.setText(center);
			dialogLayout.addView(dialogInput);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("CENTER", dialogInput.getText().toString(), 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131361992))) {
			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(50, 20, 50, 0);

			String[] strArry = new String[] { getString(2131362040), getString(2131362180) + " 1",
					getString(2131362180) + " 2", getString(2131362180) + " 3", getString(2131362180) + " 4",
					getString(2131362180) + " 5" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					strArry);
			dialogSpinner = new Spinner(this);
			dialogSpinner.setAdapter(adapter);
			// The stored level "1".."5" maps to the same row index, and any other non-empty value
			// maps to row 0. An empty level skips this block, and the spinner shows its first row.
			if (!TextUtils.isEmpty(level)) {
				if (level.equals("1")) {
					dialogSpinner.setSelection(1);
				} else if (level.equals("2")) {
					dialogSpinner.setSelection(2);
				} else if (level.equals("3")) {
					dialogSpinner.setSelection(3);
				} else if (level.equals("4")) {
					dialogSpinner.setSelection(4);
				} else if (level.equals("5")) {
					dialogSpinner.setSelection(5);
				} else {
					dialogSpinner.setSelection(0);
				}
			}
			dialogLayout.addView(dialogSpinner);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The level field is updated before the command is confirmed, so the
							// next dialog preselects the new level even if the device never
							// answers.
							level = String.valueOf(dialogSpinner.getSelectedItemPosition());
							sendCommand("LEVEL", String.valueOf(dialogSpinner.getSelectedItemPosition()), 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362502))) {
			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(50, 20, 50, 0);

			String[] strArry = new String[] { getResources().getString(2131362410),
					getResources().getString(2131362411), getResources().getString(2131362412),
					getResources().getString(2131362413), getResources().getString(2131362415),
					getResources().getString(2131362416), getResources().getString(2131362417),
					getResources().getString(2131362418), getResources().getString(2131362419) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					strArry);
			dialogSpinner = new Spinner(this);
			dialogSpinner.setAdapter(adapter);

			// The stored value is 1-based while the spinner is 0-based. For example, n1Zd = 4
			// selects row 3, and 0 leaves the first row selected.
			if (n1Zd > 0) {
				dialogSpinner.setSelection(n1Zd - 1);
			}

			dialogLayout.addView(dialogSpinner);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Converts back to 1-based. For example, row 3 sends "4".
							sendCommand("N1ZD", String.valueOf(dialogSpinner.getSelectedItemPosition() + 1), 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362032))) {
			// These entries open other screens instead of sending a command. Only the Audio screen
			// receives the current device object.
			Intent intent = new Intent();
			intent.setClass(this, Password.class);
			startActivity(intent);
		} else if (menuItems.get(position).equals(getResources().getString(2131362128))) {
			Intent intent = new Intent();
			intent.setClass(this, DeviceInfo.class);
			startActivity(intent);
		} else if (menuItems.get(position).equals(getResources().getString(2131362004))) {
			Intent intent = new Intent();
			intent.setClass(this, Audio.class);
			intent.putExtra("device", device);
			startActivity(intent);
		} else if (menuItems.get(position).equals(getResources().getString(2131362435))) {
			// Delegates to showSkbjDialog, which encodes the N1SKBJ choice as "00" or "03".
			showSkbjDialog();
		} else if (menuItems.get(position).equals(getResources().getString(2131362504))) {
			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(50, 20, 50, 0);

			dialogInput = new EditText(this);
			dialogInput.setHint(2131362296);
			dialogInput.setFocusable(true);
			dialogInput.setInputType(InputType.TYPE_CLASS_PHONE);
			dialogInput.setText(phoneSos);
			dialogLayout.addView(dialogInput);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Fetch the device detail first, then resend it with the new SOS number
							ApiRequest api = new ApiRequest(Setting2.this, 0,
									(String) getResources().getText(2131362185), "GetDeviceDetail");
							// The SOS number is not sent as a device command. The full device
							// detail is fetched, and UpdateDevice3 is then called with every field
							// copied back except PhoneSOS, which comes from the dialog.
							HashMap<String, Object> param = new HashMap<String, Object>();
							param.put("DeviceID", AppSettings.getInstance(Setting2.this).getSelectedDevice());
							param.put("TimeZones", AppSettings.getInstance(Setting2.this).getTimeZone());
							// Uses its own listener, so neither request reaches the activity's
							// onResponse and no command polling starts.
							api.setResponseListener(new ApiRequest.ResponseListener() {
								@Override
								public void onResponse(String actionName, int resultCode, String response) {
									try {
										JSONObject json = new JSONObject(response);
										int stateCode = json.getInt("state");
										// Only a request result of 0 with state 0 goes on to the
										// update. A non-zero state shows a toast, and other result
										// codes are ignored silently.
										if (resultCode == 0) {
											if (stateCode == 0) {
												ApiRequest updateApi = new ApiRequest(Setting2.this, 1,
														(String) getResources().getText(2131362185), "UpdateDevice3");
												HashMap<String, Object> updateParam = new HashMap<String, Object>();
												updateParam.put("DeviceID",
														AppSettings.getInstance(Setting2.this).getSelectedDevice());
												updateParam.put("DeviceName", json.getString("name"));
												updateParam.put("CarNum", json.getString("carNum"));
												updateParam.put("CarCJH", json.getString("cjh"));
												updateParam.put("PhoneNumbe", json.getString("phone"));
												updateParam.put("CarUserName", json.getString("userName"));
												updateParam.put("CellPhone", json.getString("cellPhone"));
												updateParam.put("PhoneSOS", dialogInput.getText().toString().trim());
												// The LBS and Wi-Fi flags are normalized so that
												// only the string "1" stays "1", and everything else
												// becomes "0".
												updateParam.put("IsLBS", json.getString("isLBS").equals("1") ? "1" : "0");
												updateParam.put("IsWifi", json.getString("isWifi").equals("1") ? "1" : "0");
												updateApi.setResponseListener(new ApiRequest.ResponseListener() {
													@Override
													public void onResponse(String actionName, int resultCode,
															String response) {
														try {
															// Success is recognized by state 2005. Only then
															// does the local phoneSos copy change, so a failed
															// update leaves the next dialog showing the old
															// number.
															if (new JSONObject(response).getInt("state") == 2005) {
																phoneSos = dialogInput.getText().toString().trim();
																Toast.makeText(Setting2.this, 2131362363, 3000).show();
															} else {
																Toast.makeText(Setting2.this, 2131362364, 3000).show();
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												});
												updateApi.execute(updateParam);
											} else {
												Toast.makeText(Setting2.this, 2131362154, 3000).show();
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
							api.execute(param);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362036))) {
			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(50, 20, 50, 0);

			String[] strArry = new String[] { getResources().getString(2131362040),
					getResources().getString(2131362272) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					strArry);
			dialogSpinner = new Spinner(this);
			dialogSpinner.setAdapter(adapter);
			// Only the value 1 preselects the second row. The row index is sent as N1JT.
			if (n1Jt == 1) {
				dialogSpinner.setSelection(1);
			} else {
				dialogSpinner.setSelection(0);
			}
			dialogLayout.addView(dialogSpinner);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("N1JT", String.valueOf(dialogSpinner.getSelectedItemPosition()), 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (menuItems.get(position).equals(getResources().getString(2131362299))) {
			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(50, 20, 50, 0);

			String[] strArry = new String[] { getResources().getString(2131362040),
					getResources().getString(2131362272) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					strArry);
			dialogSpinner = new Spinner(this);
			dialogSpinner.setAdapter(adapter);
			// Same two-row pattern for N1TAMPER: 1 preselects the second row, and the index is
			// sent.
			if (n1Tamper == 1) {
				dialogSpinner.setSelection(1);
			} else {
				dialogSpinner.setSelection(0);
			}
			dialogLayout.addView(dialogSpinner);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(menuItems.get(position)).setView(dialogLayout)
					.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("N1TAMPER", String.valueOf(dialogSpinner.getSelectedItemPosition()), 1);
						}
					});
			alertDialog.create();
			alertDialog.show();
		}
	}

	@Override
	public void onResponse(String actionName, int resultCode, String response) {
		// Result code 0 is the settings response. Each key overwrites its field only when present,
		// so a value missing from a later response keeps the previous one.
		if (resultCode == 0) {
			try {
				JSONObject json = new JSONObject(response);
				// A non-zero state, or a JSON parse error (which is printed), leaves every stored
				// setting unchanged.
				if (json.getInt("state") == 0) {
					if (json.has("BSJUPLOAD")) {
						bsjUpload = json.getString("BSJUPLOAD");
					}
					if (json.has("center")) {
						center = json.getString("center");
					}
					if (json.has("timer")) {
						timerValue = json.getString("timer");
					}
					if (json.has("K5WORK")) {
						k5Work = json.getString("K5WORK");
					}
					if (json.has("K5SET")) {
						k5Set = json.getString("K5SET");
					}
					if (json.has("K5SETAMR")) {
						k5SetAmr = json.getString("K5SETAMR");
					}
					if (json.has("K5SETCC")) {
						k5SetCc = json.getString("K5SETCC");
					}
					if (json.has("K5SETJT")) {
						k5SetJt = json.getString("K5SETJT");
					}
					if (json.has("UPLOAD")) {
						upload = json.getString("UPLOAD");
					}
					if (json.has("CLOSEMODE")) {
						closeMode = json.getString("CLOSEMODE");
					}
					if (json.has("SHAVE")) {
						shave = json.getString("SHAVE");
					}
					if (json.has("LEVEL")) {
						level = json.getString("LEVEL");
					}
					if (json.has("N1MODE")) {
						n1ModeValue = json.getString("N1MODE");
					}
					if (json.has("N1SKBJ")) {
						n1Skbj = json.getString("N1SKBJ");
					}
					if (json.has("phoneSOS")) {
						phoneSos = json.getString("phoneSOS");
					}
					// Numeric settings are parsed only when non-empty, so an empty string keeps
					// the previous int value instead of being read as 0.
					if (json.has("N1JT") && json.getString("N1JT").length() > 0) {
						n1Jt = Integer.parseInt(json.getString("N1JT"));
					}
					if (json.has("N1YCKGJ") && json.getString("N1YCKGJ").length() > 0) {
						n1Yckgj = Integer.parseInt(json.getString("N1YCKGJ"));
					}
					if (json.has("N1TAMPER") && json.getString("N1TAMPER").length() > 0) {
						n1Tamper = Integer.parseInt(json.getString("N1TAMPER"));
					}
					if (json.has("N1ZD") && json.getString("N1ZD").length() > 0) {
						n1Zd = Integer.parseInt(json.getString("N1ZD"));
					}
					if (json.has("isGJ") && json.getString("isGJ").length() > 0) {
						isGj = Integer.parseInt(json.getString("isGJ"));
					}
					if (json.has("MODEWORK") && json.getString("MODEWORK").length() > 0) {
						modeWork = Integer.parseInt(json.getString("MODEWORK"));
					}
					if (json.has("CENTER")) {
						center = json.getString("CENTER");
					}
					if (json.has("CALL")) {
						call = json.getString("CALL");
					}
					if (json.has("LOWBAT")) {
						lowBat = json.getString("LOWBAT");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (resultCode == 1) {
			// Code 1 is the send result. The listed strings are error codes that each get their
			// own toast, and any other text is treated as the numeric command id.
			if (response.equals("waring_internet_error")) {
				Toast.makeText(this, 2131362048, 3000).show();
			} else if (response.equals("-1")) {
				Toast.makeText(this, 2131362121, 3000).show();
			} else if (response.equals("-2")) {
				Toast.makeText(this, 2131362122, 3000).show();
			} else if (response.equals("-3")) {
				Toast.makeText(this, 2131362049, 3000).show();
			} else if (response.equals("-4")) {
				Toast.makeText(this, 2131362046, 3000).show();
			} else if (response.equals("-5")) {
				Toast.makeText(this, 2131362047, 3000).show();
			} else {
				// The response is the command id; poll for the device's answer
				showProgressHandler.sendEmptyMessage(0);
				// Cancels the retry timer of a previous command so its polls stop before this
				// command's polling begins.
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
				// The first poll runs immediately with count 1. Up to two more follow five seconds
				// apart, so about ten seconds pass before the timeout toast.
				queryCount = 1;
				commandId = Integer.parseInt(response);
				queryHandler.sendEmptyMessage(0);
			}
		} else if (resultCode == 10) {
			// Code 10 maps the same error strings to toasts. Any other response gets one fixed
			// message and starts no polling.
			if (response.equals("-1")) {
				Toast.makeText(this, 2131362121, 3000).show();
			} else if (response.equals("-2")) {
				Toast.makeText(this, 2131362122, 3000).show();
			} else if (response.equals("-3")) {
				Toast.makeText(this, 2131362049, 3000).show();
			} else if (response.equals("-4")) {
				Toast.makeText(this, 2131362046, 3000).show();
			} else if (response.equals("-5")) {
				Toast.makeText(this, 2131362047, 3000).show();
			} else {
				Toast.makeText(this, 2131362051, 3000).show();
			}
		} else if (resultCode == 2) {
			// Code 2 is a GetResponse poll result. Only state 0 with isResponse 0 schedules
			// another poll, and every other outcome cancels the timer and hides the progress
			// dialog.
			try {
				JSONObject json = new JSONObject(response);
				int state = json.getInt("state");
				if (state == 0) {
					if (json.getInt("isResponse") == 0) {
						// Trace: poll 1 with count 1 raises it to 2 and schedules, poll 2 raises
						// it to 3 and schedules, and poll 3 finds 3, which is not below 3, so it
						// gives up.
						if (queryCount < 3) {
							queryCount++;
							// Each retry gets a new Timer stored in the field, so later cancels in
							// this class and in onDestroy reach the most recent one.
							final Timer retryTimer = timer = new Timer();
							retryTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									queryHandler.sendEmptyMessage(0);
									// The task cancels its own Timer once it has posted the poll,
									// so the timer thread does not linger after its single run.
									retryTimer.cancel();
								}
							}, 5000L);
						} else {
							Toast.makeText(this, 2131362053, 3000).show();
							if (timer != null) {
								timer.cancel();
								timer.purge();
							}
							hideProgressHandler.sendEmptyMessage(0);
						}
					} else {
						// Any non-zero isResponse counts as the device having answered. The
						// settings are fetched again so the dialogs show the new values.
						Toast.makeText(this, 2131362052, 3000).show();
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
						hideProgressHandler.sendEmptyMessage(0);
						requestDeviceSetInfo();
					}
				} else if (state == 2002) {
					// State 2002 gets its own toast. Every other state falls through to the
					// generic failure toast, and both paths stop polling first.
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					hideProgressHandler.sendEmptyMessage(0);
					Toast.makeText(this, 2131362224, 3000).show();
				} else {
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					hideProgressHandler.sendEmptyMessage(0);
					Toast.makeText(this, 2131362154, 3000).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (resultCode == 100) {
			try {
				JSONObject json = new JSONObject(response);
				if (json.getInt("state") == 0) {
					// Code 100 is the device detail. The model string is parsed to pick
					// devicetype: 71 gives 2, 72 gives 3, 123 gives 4, and any other model gives
					// 1.
					modelCode = Integer.parseInt(json.getString("model"));
					device = new Device();
					if (modelCode == 71) {
						device.devicetype = 2;
					} else if (modelCode == 72) {
						device.devicetype = 3;
					} else if (modelCode == 123) {
						device.devicetype = 4;
					} else {
						device.devicetype = 1;
					}
					device.name = json.getString("name");
					device.model = json.getString("model");
					device.mobile = json.getString("phone");
					device.imei = json.getString("sn");
					device.deviceId = Integer.parseInt(json.getString("id"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a two-row spinner dialog for N1SKBJ. The first row sends "00" and the second sends
	 * "03".
	 */
	void showSkbjDialog() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(50, 20, 50, 0);

		String[] strArry = new String[] { getString(2131362042), getString(2131362237) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strArry);
		final Spinner mSpinner = new Spinner(this);
		mSpinner.setAdapter(adapter);

		layout.addView(mSpinner);

		// Only the stored value "03" preselects the second row. An empty value leaves the
		// spinner's default first row.
		if (!TextUtils.isEmpty(n1Skbj)) {
			if (n1Skbj.equals("03")) {
				mSpinner.setSelection(1);
			} else {
				mSpinner.setSelection(0);
			}
		}

		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(2131362435).setView(layout)
				.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// With only two rows the switch always sets a value. The empty default
						// would be sent only for a position outside 0..1.
						String value = "";
						switch (mSpinner.getSelectedItemPosition()) {
						case 0:
							value = "00";
							break;
						case 1:
							value = "03";
							break;
						}
						sendCommand("N1SKBJ", value, 1);
					}
				});
		dialogBuilder.create();
		dialogBuilder.show();
	}

	/**
	 * Builds the N1MODE dialog for models 75 and 76. The first spinner row takes a typed interval
	 * in et2, and the second picks a value from a fixed list in mSpinner2.
	 */
	void showN1ModeDialog() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(50, 20, 50, 0);

		String[] strArry = new String[] { getString(2131362495), getString(2131362471) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strArry);
		final Spinner mSpinner = new Spinner(this);
		mSpinner.setAdapter(adapter);
		layout.addView(mSpinner);

		// et is added to the layout but hidden as soon as the spinner reports a selection, and no
		// button reads it. Only et2 supplies the typed value.
		final EditText et = new EditText(this);
		et.setHint(2131362496);
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		layout.addView(et);

		final EditText et2 = new EditText(this);
		et2.setHint(2131362496);
		et2.setInputType(InputType.TYPE_CLASS_NUMBER);
		layout.addView(et2);

		// Eight rows whose positions 0..7 correspond to 10, 20, 30, 60, 180, 360, 720 and 1440 in
		// both the preselect and encode code below.
		String[] sleepArry = new String[] { getString(2131362384), getString(2131362371), getString(2131362373),
				getString(2131362379), getString(2131362369), getString(2131362375), getString(2131362382),
				getString(2131362386) };
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sleepArry);
		final Spinner mSpinner2 = new Spinner(this);
		mSpinner2.setAdapter(adapter2);
		mSpinner2.setVisibility(View.GONE);
		layout.addView(mSpinner2);

		// Swaps which input is visible. Until the spinner reports its first selection, both text
		// fields show and the second spinner stays hidden.
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					et.setVisibility(View.GONE);
					et2.setVisibility(View.VISIBLE);
					mSpinner2.setVisibility(View.GONE);
				} else if (position == 1) {
					et.setVisibility(View.GONE);
					et2.setVisibility(View.GONE);
					mSpinner2.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Stored value: "1,seconds" or "2,minutes"
		if (!TextUtils.isEmpty(n1ModeValue)) {
			// The exact value "2,0" selects the first row and fills nothing.
			if (n1ModeValue.equals("2,0")) {
				mSpinner.setSelection(0);
			} else {
				// A limit of 2 keeps everything after the first comma in mod[1]. For example,
				// "1,60" selects the first row and puts 60 into et2.
				String[] mod = n1ModeValue.split(",", 2);
				if (mod[0].equals("1")) {
					mSpinner.setSelection(0);
					et2.setText(mod[1]);
				} else if (mod[0].equals("2")) {
					mSpinner.setSelection(1);
					if (mod[1].equals("20")) {
						mSpinner2.setSelection(1);
					} else if (mod[1].equals("30")) {
						mSpinner2.setSelection(2);
					} else if (mod[1].equals("60")) {
						mSpinner2.setSelection(3);
					} else if (mod[1].equals("180")) {
						mSpinner2.setSelection(4);
					} else if (mod[1].equals("360")) {
						mSpinner2.setSelection(5);
					} else if (mod[1].equals("720")) {
						mSpinner2.setSelection(6);
					} else if (mod[1].equals("1440")) {
						mSpinner2.setSelection(7);
					} else {
						mSpinner2.setSelection(0);
					}
				} else {
					mSpinner.setSelection(0);
				}
			}
		}

		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(2131362519).setView(layout)
				.setNegativeButton(getString(2131362027), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(2131362090), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// For row 0 the typed number must lie between 10 and 3600 inclusive and is
						// sent as "1,<number>". For example, 60 sends "1,60".
						int a = mSpinner.getSelectedItemPosition();
						if (a == 0) {
							String value = et2.getText().toString().trim();
							if (TextUtils.isEmpty(value)) {
								Toast.makeText(Setting2.this, 2131362222, Toast.LENGTH_LONG).show();
								// Invalid input shows a toast and opens a fresh dialog. The new
								// dialog is prefilled from the stored n1ModeValue, not from the
								// text just typed.
								showN1ModeDialog();
								return;
							}
							int b = Integer.valueOf(value);
							if (b < 10 || b > 3600) {
								Toast.makeText(Setting2.this, 2131362496, Toast.LENGTH_LONG).show();
								showN1ModeDialog();
								return;
							}
							sendCommand("N1MODE", "1," + value, 1);
						} else if (a == 1) {
							String time;
							// Converts the row back to its value. For example, row 4 sends
							// "2,180".
							switch (mSpinner2.getSelectedItemPosition()) {
							case 0:
								time = "10";
								break;
							case 1:
								time = "20";
								break;
							case 2:
								time = "30";
								break;
							case 3:
								time = "60";
								break;
							case 4:
								time = "180";
								break;
							case 5:
								time = "360";
								break;
							case 6:
								time = "720";
								break;
							case 7:
								time = "1440";
								break;
							default:
								time = "";
								break;
							}
							sendCommand("N1MODE", "2," + time, 1);
						}
					}
				});
		dialogBuilder.create();
		dialogBuilder.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets up the screen, resolves deviceModel, builds menuItems, and then requests the device
		// detail. onResume follows and fetches the settings, so both requests start on the first
		// launch.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(2131230803);

		type = getIntent().getStringExtra("type");
		Application application = (Application) this.getApplication();
		// With login type 0 the model comes from the device list held by Application, matched by
		// the selected device id. Other login types read the model stored in AppSettings.
		if (AppSettings.getInstance(this).getLoginType() == 0) {
			for (int i = 0; i < Application.getDeviceListJson().length(); i++) {
				try {
					JSONObject obj = Application.getDeviceListJson().getJSONObject(i);
					// Stops at the first matching id. A JSON error on one entry is printed and the
					// loop moves on to the next entry.
					if (AppSettings.getInstance(this).getSelectedDevice() == obj.getInt("id")) {
						deviceModel = obj.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			deviceModel = AppSettings.getInstance(this).getSelectedDeviceModel();
		}

		// The intent's Device is what the model-700 branch below checks for "701", because the
		// detail response that replaces it arrives only later.
		device = (Device) getIntent().getSerializableExtra("device");

		// Two header views: the first closes this screen and the second opens SettingLog.
		findViewById(2131099693).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Setting2.this.finish();
			}
		});

		findViewById(2131099700).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Setting2.this, SettingLog.class);
				startActivity(intent);
			}
		});

		// Must run before the adapter renders rows, because getView looks each label up in
		// iconMap.
		initIconMap();

		menuItems = new LinkedList<String>();

		// The alarm_shock menu lists only a few alarm-related entries per model. Models without a
		// branch here get an empty list.
		if (!TextUtils.isEmpty(type) && type.equals("alarm_shock")) {
			if (deviceModel == 700 || deviceModel == 701) {
				menuItems.add(getResources().getString(2131362408));
			} else if (deviceModel == 150 || deviceModel == 151) {
				menuItems.add(getResources().getString(2131362497));
			} else if (deviceModel == 166) {
				menuItems.add(getResources().getString(2131361992));
			} else if (deviceModel == 75 || deviceModel == 76) {
				menuItems.add(getResources().getString(2131362406));
				menuItems.add(getResources().getString(2131362359));
				menuItems.add(getResources().getString(2131362502));
			}
		} else {
			// The device's command flags (sendCommand) hold at least four dash-separated flags, and each "1" adds one item
			// in order. For example, "1-0-1-0" adds the first and third. Models 75 and 76 ignore
			// it.
			if (AppSettings.getInstance(this).getCommand().length() > 0) {
				if (deviceModel != 75 && deviceModel != 76) {
					// The flags are read from AppSettings.getCommand() and split on dashes. A
					// string with fewer than four parts adds nothing, and parts beyond the fourth
					// are ignored.
					String[] alarmvals = AppSettings.getInstance(this).getCommand().split("-");
					if (alarmvals.length >= 4) {
						if (Integer.parseInt(alarmvals[0]) == 1) {
							menuItems.add(getResources().getString(2131362268));
						}
						if (Integer.parseInt(alarmvals[1]) == 1) {
							menuItems.add(getResources().getString(2131362269));
						}
						if (Integer.parseInt(alarmvals[2]) == 1) {
							menuItems.add(getResources().getString(2131362406));
						}
						if (Integer.parseInt(alarmvals[3]) == 1) {
							menuItems.add(getResources().getString(2131362359));
						}
					}
				}
			}

			// Each model gets a fixed list of labels in display order. A model not named in this
			// chain adds no items beyond the four flag-driven ones.
			if (deviceModel == 127) {
				menuItems.add(getResources().getString(2131361936));
				menuItems.add(getResources().getString(2131361847));
				menuItems.add(getResources().getString(2131362486));
				menuItems.add(getResources().getString(2131361846));
				menuItems.add(getResources().getString(2131361845));
				menuItems.add(getResources().getString(2131362396));
				menuItems.add(getResources().getString(2131362397));
				menuItems.add(getResources().getString(2131362472));
				menuItems.add(getResources().getString(2131362466));
				menuItems.add(getResources().getString(2131362465));
				menuItems.add(getResources().getString(2131361915));
			} else if (deviceModel == 140) {
				menuItems.add(getResources().getString(2131362020));
			} else if (deviceModel == 172) {
				menuItems.add(getResources().getString(2131361936));
				menuItems.add(getResources().getString(2131362486));
			} else if (deviceModel == 700) {
				// Model 700 with an intent device whose model string is "701" swaps the first two
				// entries for a different pair. The remaining four entries are the same in both
				// branches.
				if (device != null && device.model.equals("701")) {
					menuItems.add(getResources().getString(2131362352));
					menuItems.add(getResources().getString(2131362430));
					menuItems.add(getResources().getString(2131362519));
					menuItems.add(getResources().getString(2131362358));
					menuItems.add(getResources().getString(2131362010));
					menuItems.add(getResources().getString(2131362004));
				} else {
					menuItems.add(getResources().getString(2131362431));
					menuItems.add(getResources().getString(2131361910));
					menuItems.add(getResources().getString(2131362519));
					menuItems.add(getResources().getString(2131362358));
					menuItems.add(getResources().getString(2131362010));
					menuItems.add(getResources().getString(2131362004));
				}
			} else if (deviceModel == 701) {
				menuItems.add(getResources().getString(2131362431));
				menuItems.add(getResources().getString(2131361910));
				menuItems.add(getResources().getString(2131362519));
				menuItems.add(getResources().getString(2131362358));
				menuItems.add(getResources().getString(2131362010));
			} else if (deviceModel == 92) {
				menuItems.add(getResources().getString(2131362017));
				menuItems.add(getResources().getString(2131362016));
			} else if (deviceModel == 150 || deviceModel == 151) {
				menuItems.add(getResources().getString(2131362519));
				menuItems.add(getResources().getString(2131362357));
				menuItems.add(getResources().getString(2131362030));
				menuItems.add(getResources().getString(2131362004));
			} else if (deviceModel == 166) {
				menuItems.add(getResources().getString(2131362355));
			} else if (deviceModel == 75) {
				menuItems.add(getResources().getString(2131362519));
				menuItems.add(getResources().getString(2131362036));
			} else if (deviceModel == 76) {
				menuItems.add(getResources().getString(2131362519));
				menuItems.add(getResources().getString(2131362435));
				menuItems.add(getResources().getString(2131362504));
				menuItems.add(getResources().getString(2131362036));
				menuItems.add(getResources().getString(2131362357));
			} else if (deviceModel == 260) {
				menuItems.add(getResources().getString(2131362519));
				menuItems.add(getResources().getString(2131362334));
				menuItems.add(getResources().getString(2131362030));
				menuItems.add(getResources().getString(2131362153));
				menuItems.add(getResources().getString(2131362357));
				menuItems.add(getResources().getString(2131362196));
				menuItems.add(getResources().getString(2131362497));
				menuItems.add(getResources().getString(2131362482));
				menuItems.add(getResources().getString(2131362481));
			}
		}

		listView = (ListView) this.findViewById(2131099806);
		adapter = new SettingAdapter(this);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(true);
		// The clicked position indexes menuItems, which showItemDialog turns back into its label
		// to pick the dialog.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				showItemDialog(position);
			}
		});

		requestDeviceDetail();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to this screen, for example after closing
		// Password or Audio, so the preselected values are fetched fresh each time.
		requestDeviceSetInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A retry still scheduled would poll on after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 40dp at density
	 * 2.0 gives 80, and 30dp at density 1.5 gives 45.5, which truncates to 45.
	 */
	public int dpToPx(float dpValue) {
		final float scale = this.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * List adapter over menuItems. Each row shows the label text and, when iconMap has that label,
	 * its icon.
	 */
	private class SettingAdapter extends BaseAdapter {

		private Context context;

		public SettingAdapter(Context context) {
			this.context = context;
		}

		@Override
		public View getView(int position, View view, ViewGroup group) {
			// A new row is inflated on every call and the recycled view is ignored, so a row never
			// keeps an earlier label's icon.
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this.context).inflate(2131230804, group,
					false);
			TextView label = (TextView) layout.findViewById(2131099810);
			label.setText(menuItems.get(position));

			ImageView icons = (ImageView) layout.findViewById(2131099787);

			// Labels without a map entry keep whatever image the inflated layout defines.
			if (iconMap.containsKey(menuItems.get(position))) {
				icons.setImageResource(iconMap.get(menuItems.get(position)));
			}

			return layout;
		}

		@Override
		public int getCount() {
			return menuItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself as both the item and the id. Callers read the label from
			// menuItems directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
}
