/*
 * Shows a two-tab login screen, one tab for a plate name and one for a user name, which share a
 * single name field and password field, plus a map-type spinner and a privacy checkbox. A button
 * click checks consent, map availability and input, then sends a Login request with request id 0.
 * onResponse handles that reply and either opens a tracking screen directly (plate) or sends
 * GetDeviceList with request id 1 and opens Main when that reply arrives. Results are kept in the
 * AppSettings singleton. Two broadcast receivers, registered in onCreate and removed in onDestroy,
 * report SMS send and delivery results and share progressDialog with the handlers.
 */
package com.fw.xc.xkhl.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.telephony.SmsManager;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.Application;
import com.fw.gps.util.AppInitializer;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.ApiRequest;
import com.fw.xc.xkhl.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the button click listener and the ApiRequest response listener, so the same
 * instance receives the login reply and the device-list reply, told apart by request id.
 */
public class Login extends TabActivity implements View.OnClickListener, ApiRequest.ResponseListener {

    private TabHost tabHost;
    private EditText nameInput;
    private EditText passwordInput;
    private CheckBox rememberCheckBox;
    private Button loginButton;
    private Spinner typeSpinner;

    /**
     * Tab tags; the tab change listener, onClick and onResponse compare the current tag with
     * userTabTag to tell which tab is shown.
     */
    private static String userTabTag = "tab_username";
    private static String plateTabTag = "tab_plate";

    /**
     * Per-tab copies of the shared fields: on a tab change the outgoing tab's trimmed text is
     * saved here and the incoming tab's saved text is put back, so switching keeps both entries.
     * They stay null until the first switch.
     */
    private String savedUserName;
    private String savedUserPassword;
    private String savedPlateName;
    private String savedPlatePassword;

    /**
     * Actions that SMSReceiver listens for; sendAction carries send results and deliveryAction
     * delivery reports, and onCreate registers one receiver for each.
     */
    private static String sendAction = "lab.example.sms.send";
    private static String deliveryAction = "lab.example.sms.delivery";

    /**
     * Shared by the three handlers and SMSReceiver; the receiver dismisses it and sets it to null,
     * so a later dismiss does nothing.
     */
    private ProgressDialog progressDialog;
    private SMSReceiver sendReceiver;
    private SMSReceiver deliveryReceiver;

    /**
     * Creates a new non-cancelable spinner dialog on each message and keeps it in progressDialog,
     * replacing any earlier reference; errors such as showing after the window is gone are printed
     * and ignored.
     */
    private Handler showProgressHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                progressDialog = new ProgressDialog(Login.this);
                progressDialog.setMessage(getResources().getString(R.string.text_loading));
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Dismisses the last dialog the show handler created, if any; the field is not cleared here,
     * so a second message repeats the dismiss on the same dialog.
     */
    private Handler dismissProgressHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                if (progressDialog != null)
                    progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Any message shows the weak-network toast; the message contents are not read.
     */
    private Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                Toast.makeText(Login.this, R.string.text_weak_network, 3000).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);
        tabHost = this.getTabHost();
        tabHost.setBackgroundColor(Color.parseColor("#ffffff"));

        // Tab 0 is the plate login showing login_form1, and tab 1, added next, is the user login
        // with login_form2. This order matters because LoginType is derived from the tab index.
        View plateTabView = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        TextView plateTabTitle = (TextView) plateTabView.findViewById(R.id.tab_title);
        ImageView plateTabIcon = (ImageView) plateTabView.findViewById(R.id.tab_icon);
        plateTabTitle.setText(R.string.text_login_plate);
        plateTabIcon.setImageResource(R.drawable.tab_username);
        tabHost.addTab(tabHost.newTabSpec(plateTabTag).setIndicator(plateTabView).setContent(R.id.login_form1));


        View userTabView = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        TextView userTabTitle = (TextView) userTabView.findViewById(R.id.tab_title);
        ImageView userTabIcon = (ImageView) userTabView.findViewById(R.id.tab_icon);
        userTabTitle.setText(R.string.text_login_user);
        userTabIcon.setImageResource(R.drawable.tab_plate);
        tabHost.addTab(tabHost.newTabSpec(userTabTag).setIndicator(userTabView).setContent(R.id.login_form2));

        // Moving to the user tab saves what was typed as the plate entry and restores the user
        // entry, and the reverse for the plate tab; the hint changes to match.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId == userTabTag) {
                    nameInput.setHint(R.string.text_username_hint);
                    savedPlateName = nameInput.getText().toString().trim();
                    savedPlatePassword = passwordInput.getText().toString().trim();
                    nameInput.setText(savedUserName);
                    passwordInput.setText(savedUserPassword);
                } else {
                    nameInput.setHint(R.string.text_plate_hint);
                    savedUserName = nameInput.getText().toString().trim();
                    savedUserPassword = passwordInput.getText().toString().trim();
                    nameInput.setText(savedPlateName);
                    passwordInput.setText(savedPlatePassword);
                }
            }
        });

        // Spinner position p maps to stored map type p + 1: 1 Google, 2 Baidu, 3 AMap, in the
        // order of the strings below. The tracking activity chosen later follows this number.
        typeSpinner = (Spinner) findViewById(R.id.spinner_type);
        String[] types = new String[3];
        types[0] = getResources().getString(R.string.text_google);
        types[1] = getResources().getString(R.string.text_baidu);
        types[2] = getResources().getString(R.string.text_amap);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types);
        typeSpinner.setAdapter(adapter);


        // A stored map type of 0 means none chosen yet; with a Chinese system language it becomes
        // 2 and the spinner moves to position 1, otherwise 0 is left here. A saved type t selects
        // position t - 1, e.g. 3 selects AMap at position 2.
        if (AppSettings.getInstance(this).getMapType() == 0) {
            String lang = getResources().getConfiguration().locale.getLanguage();
            if (lang.indexOf("zh") > -1) {
                AppSettings.getInstance(this).setMapType(2);
                typeSpinner.setSelection(1);
            }
        } else {
            typeSpinner.setSelection(AppSettings.getInstance(this).getMapType() - 1);
        }

        // Every selection, whether by the user or by setSelection above, stores position + 1 as
        // the map type.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                AppSettings.getInstance(Login.this).setMapType(position + 1);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // These views are looked up before setCurrentTab below, which can run the tab listener
        // that reads and writes them.
        nameInput = (EditText) findViewById(R.id.login_username);
        passwordInput = (EditText) findViewById(R.id.login_password);
        // The remember box is hidden a few lines down, so its checked state comes only from the
        // saved setting, yet it still decides in onResponse whether credentials are stored.
        rememberCheckBox = (CheckBox) findViewById(R.id.login_remember);
        rememberCheckBox.setChecked(AppSettings.getInstance(this).isLoginRemember());
        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        // With remember on, a saved login type of 1 reopens the plate tab (index 0) and any other
        // value the user tab (index 1), then the saved name and password fill the fields. Example:
        // a plate login stored (0 + 1) % 2 = 1, so it returns to tab 0.
        if (AppSettings.getInstance(Login.this).isLoginRemember()) {
            if (AppSettings.getInstance(Login.this).getLoginType() == 1) {
                tabHost.setCurrentTab(0);
            } else {
                tabHost.setCurrentTab(1);
            }
            nameInput.setText(AppSettings.getInstance(Login.this).getUserName());
            passwordInput.setText(AppSettings.getInstance(Login.this).getUserPass());
        } else {
            nameInput.setHint(R.string.text_plate_hint);
        }

        findViewById(R.id.remember_box).setVisibility(View.GONE);
        findViewById(R.id.autologin_box).setVisibility(View.GONE);

        //短信发送接收广播
        sendReceiver = new SMSReceiver();
        IntentFilter sendIntentFilter = new IntentFilter(sendAction);
        // Each action gets its own receiver instance; both registrations last until onDestroy
        // unregisters them.
        registerReceiver(sendReceiver, sendIntentFilter);

        //短信接收广播
        deliveryReceiver = new SMSReceiver();
        IntentFilter deliveryIntentFilter = new IntentFilter(deliveryAction);
        registerReceiver(deliveryReceiver, deliveryIntentFilter);

        AppInitializer.init(this);//初始化

        TextView usageText = (TextView) this.findViewById(R.id.privacy_context);
        usageText.setMovementMethod(LinkMovementMethod.getInstance());
        // The privacy notice is HTML; the color of its first ForegroundColorSpan, if there is one,
        // is reused as the link color so links match the styled text, and with no spans the
        // default link color stays.
        Spanned spanned = Html.fromHtml(getResources().getString(R.string.text_privacy_context));
        ForegroundColorSpan spans[] = spanned.getSpans(0,
                spanned.length(), ForegroundColorSpan.class);
        if (spans.length > 0) {
            usageText.setLinkTextColor(spans[0].getForegroundColor());
        }
        usageText.setText(spanned);

        // Outside a Chinese default locale the privacy box starts checked; with a Chinese locale
        // it shows the stored consent, which onClick sets to true after the first accepted click.
        // This test uses Locale.getDefault, while the map-type test above uses the resource
        // configuration locale.
        if (!Locale.getDefault().toString().toLowerCase().contains("zh")) {
            CheckBox privacyCheckBox = (CheckBox) this.findViewById(R.id.checkBox);
            privacyCheckBox.setChecked(true);
        } else {
            CheckBox privacyCheckBox = (CheckBox) this.findViewById(R.id.checkBox);
            privacyCheckBox.setChecked(AppSettings.getInstance(this).isPrivacy());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the two registerReceiver calls in onCreate.
        unregisterReceiver(sendReceiver);
        unregisterReceiver(deliveryReceiver);
    }

    @Override
    public void onClick(View v) {
        // Login runs in a fixed order, each step returning early on failure: privacy consent,
        // Google Play Services when Google maps is chosen, non-empty name, non-empty password,
        // then the request.
        CheckBox privacyCheckBox = (CheckBox) this.findViewById(R.id.checkBox);

        // Without consent only the privacy text is shown, in a non-cancelable dialog whose OK
        // button just closes it; nothing is sent and the user must tick the box and click again.
        if (!privacyCheckBox.isChecked()) {
            TextView privacy = new TextView(this);
            privacy.setPadding(20, 20, 20, 20);
            String privacyText = getResources().getString(R.string.text_privacy);
            privacy.setMovementMethod(LinkMovementMethod.getInstance());

            privacy.setText(Html.fromHtml(privacyText));

            AlertDialog.Builder adb = new AlertDialog.Builder(Login.this);
            adb.setTitle(R.string.text_privacy_title);
            adb.setView(privacy);
            adb.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });
            AlertDialog d = adb.create();
            d.setCancelable(false);
            d.show();
            return;
        }

        // Consent is stored before the Baidu map is initialized, so that initialization happens
        // only once the box is ticked.
        AppSettings.getInstance(this).setPrivacy(true);

        ((Application) getApplication()).initBaiduMap();

        // Map type 1 is Google; without Play Services the login stops here until another map type
        // is picked.
        if (AppSettings.getInstance(this).getMapType() == 1 && !this.isGooglePlayServicesAvailable()) {
            Toast.makeText(this, R.string.text_error_no_google_map, 3000).show();
            return;
        }


        // The remember flag is stored before validation, so it is saved even when the checks below
        // fail.
        AppSettings.getInstance(this).setLoginRemember(rememberCheckBox.isChecked());
        // Both values are trimmed before the checks and the request, so a name made only of spaces
        // counts as empty.
        String userName = nameInput.getText().toString().trim();

        String password = passwordInput.getText().toString().trim();

        if (userName == null || userName.length() == 0) {
            if (tabHost.getCurrentTabTag() == userTabTag) {
                Toast.makeText(Login.this, R.string.text_username_error, 3000).show();
            } else {
                Toast.makeText(Login.this, R.string.text_plate_error, 3000).show();
            }
            return;
        }

        if (password == null || password.length() == 0) {
            Toast.makeText(Login.this, R.string.text_password_error, 3000).show();
            return;
        }

        // Request id 0 marks this as the login call in onResponse; the logging-in text is handed
        // to ApiRequest.
        ApiRequest api = new ApiRequest(Login.this, 0, (String) getResources().getText(R.string.text_logining), "Login");
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("Name", userName);
        p.put("Pass", password);
        // LoginType is (tab index + 1) % 2: the plate tab (0) sends 1 and the user tab (1) sends
        // 0. onResponse stores the same value and onCreate reads it back to pick the tab.
        p.put("LoginType", (tabHost.getCurrentTab() + 1) % 2);

        api.setResponseListener(this);
        api.execute(p);
    }

    @Override
    public void onResponse(String method, int requestId, String content) {
        // A state of 0 means success. Any JSONException, from unparsable content or a missing
        // required field, is printed and the screen stays as it is, keeping any settings already
        // written.
        JSONObject jsonRoot;
        try {
            jsonRoot = new JSONObject(content);

            int state = jsonRoot.getInt("state");

            // requestId 0 is the login request, any other is the device list request
            if (requestId == 0) {
                if (state == 0) {
                    // Credentials are saved untrimmed from the fields, unlike the trimmed values
                    // that were sent; without remember they are cleared to empty strings.
                    if (rememberCheckBox.isChecked()) {
                        AppSettings.getInstance(this).setUserName(nameInput.getText().toString());
                        AppSettings.getInstance(this).setUserPass(passwordInput.getText().toString());
                    } else {
                        AppSettings.getInstance(this).setUserName("");
                        AppSettings.getInstance(this).setUserPass("");
                    }
                    AppSettings.getInstance(this).setLoginType((tabHost.getCurrentTab() + 1) % 2);

                    if (tabHost.getCurrentTabTag() == userTabTag) {
                        // userInfo arrives as a string holding JSON and is parsed a second time.
                        JSONObject userObject = new JSONObject(jsonRoot.getString("userInfo"));

                        // This inner catch covers only a missing warnStr, in which case the alert
                        // settings keep their earlier values and login goes on; a present value
                        // must hold at least eleven dash-separated integers.
                        try {
                            String warnStr = userObject.getString("warnStr");
                            // An empty warnStr falls back to eleven fields: three 0s followed by
                            // eight 1s.
                            if (warnStr == null || warnStr.length() == 0) warnStr = "0-0-0-1-1-1-1-1-1-1-1";
                            String[] warnArray = warnStr.split("-");
                            // Fields 0, 1 and 2 turn alarm alerts, alert sound and vibration on
                            // when equal to 1.
                            AppSettings.getInstance(this).setAlarmAlert((Integer.parseInt(warnArray[0]) == 1));

                            AppSettings.getInstance(this).setAlertSound((Integer.parseInt(warnArray[1]) == 1));
                            AppSettings.getInstance(this).setAlertVibration((Integer.parseInt(warnArray[2]) == 1));

                            // Builds a four-character string from fields 10 and 4, each inverted
                            // (1 gives "0", anything else "1"), followed by "11"; with the default
                            // string both are 1, giving "0011". The raw warnStr is stored as well.
                            AppSettings.getInstance(this).setAlarmset((Integer.parseInt(warnArray[10]) == 1 ? "0" : "1")
                                            + (Integer.parseInt(warnArray[4]) == 1 ? "0" : "1")
                                            + "11"
                            );
                            AppSettings.getInstance(Login.this).setAlarmset2(warnStr);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A different user than last time clears the selected device so an id from
                        // another account is not kept; the same user keeps it, and the device-list
                        // reply tries to reselect it.
                        int uid = userObject.getInt("userID");
                        if (AppSettings.getInstance(this).getUserId() != uid) {
                            AppSettings.getInstance(this).setSelectedDevice(0);
                            AppSettings.getInstance(this).setSelectedDeviceName(null);
                        }
                        AppSettings.getInstance(this).setUserId(uid);
                        AppSettings.getInstance(this).setOuserId(uid);
                        // timeZone is required: if it is missing, the outer catch ends onResponse
                        // with the user id already saved and no device list requested.
                        AppSettings.getInstance(this).setTimeZone(userObject.getString("timeZone"));
                        if (userObject.has("key2018")) {
                            AppSettings.getInstance(this).setKey2018(userObject.getString("key2018"));
                        } else {
                            AppSettings.getInstance(this).setKey2018("");
                        }
                        // Second request, id 1, fetches every device of the user in one page of up
                        // to 10000, all types; its reply is handled in the else branch below and
                        // opens Main.
                        ApiRequest api = new ApiRequest(Login.this, 1, (String) getResources().getText(R.string.text_loading), "GetDeviceList");
                        HashMap<String, Object> p = new HashMap<String, Object>();
                        p.put("ID", AppSettings.getInstance(this).getUserId());
                        p.put("PageNo", 1);
                        p.put("PageCount", 10000);
                        p.put("TypeID", 0);
                        p.put("IsAll", true);
                        p.put("Language", getResources().getConfiguration().locale.getLanguage());
                        api.setResponseListener(this);
                        api.execute(p);
                    } else {

                        // Plate login: the reply describes one device, which becomes the selected
                        // device with user id 0, and no device list is fetched.
                        JSONObject plateObject = new JSONObject(jsonRoot.getString("deviceInfo"));
                        try {
                            String warnStr = plateObject.getString("warnStr");
                            if (warnStr == null || warnStr.length() == 0) warnStr = "0-0-0-1-1-1-1-1-1-1-1";
                            String[] warnArray = warnStr.split("-");
                            AppSettings.getInstance(this).setAlarmAlert((Integer.parseInt(warnArray[0]) == 1));
                            AppSettings.getInstance(this).setAlertSound((Integer.parseInt(warnArray[1]) == 1));
                            AppSettings.getInstance(this).setAlertVibration((Integer.parseInt(warnArray[2]) == 1));

                            AppSettings.getInstance(this).setAlarmset((Integer.parseInt(warnArray[10]) == 1 ? "0" : "1")
                                            + (Integer.parseInt(warnArray[4]) == 1 ? "0" : "1")
                                            + "11"
                            );
                            AppSettings.getInstance(Login.this).setAlarmset2(warnStr);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // deviceID, deviceName, sendCommand, timeZone and model are required; a
                        // missing one ends onResponse through the outer catch with earlier
                        // settings already written.
                        int id = plateObject.getInt("deviceID");
                        AppSettings.getInstance(this).setSelectedDevice(id);
                        AppSettings.getInstance(this).setSelectedDeviceName(plateObject.getString("deviceName"));
                        AppSettings.getInstance(this).setCommand(plateObject.getString("sendCommand"));
                        AppSettings.getInstance(this).setUserId(0);
                        AppSettings.getInstance(this).setTimeZone(plateObject.getString("timeZone"));
                        AppSettings.getInstance(this).setSelectedDeviceModel(plateObject.getInt("model"));
                        if (plateObject.has("key2018")) {
                            AppSettings.getInstance(this).setKey2018(plateObject.getString("key2018"));
                        } else {
                            AppSettings.getInstance(this).setKey2018("");
                        }

                        // Picks the tracking screen by map type: 1 opens DeviceTrackingG, 3
                        // DeviceTrackingA, and anything else, including an unset 0,
                        // DeviceTracking. finish removes the login screen from the back stack.
                        Intent intent = new Intent();
                        if (AppSettings.getInstance(this).getMapType() == 1) {
                            intent = new Intent(this, DeviceTrackingG.class);
                        } else if (AppSettings.getInstance(this).getMapType() == 3) {
                            intent = new Intent(this, DeviceTrackingA.class);
                        } else {
                            intent = new Intent(this, DeviceTracking.class);
                        }
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // A non-zero login state shows the invalid-user or invalid-plate message
                    // according to the current tab.
                    if (tabHost.getCurrentTabTag() == userTabTag) {
                        Toast.makeText(this, R.string.text_user_invalid, 3000).show();
                    } else {
                        Toast.makeText(this, R.string.text_plate_invalid, 3000).show();
                    }
                }
            } else {

                if (state == 0) {
                    ((Application) getApplication()).saveDeviceList(jsonRoot.getJSONArray("arr"), content);
                    // Reselects the device kept from before: its id is saved, the selection reset
                    // to 0, and restored only if an entry with that id exists. Example: saved 42
                    // with list ids 7 and 42 keeps 42; with only 7 the fallback below picks 7.
                    int deId = AppSettings.getInstance(this).getSelectedDevice();
                    AppSettings.getInstance(this).setSelectedDevice(0);
                    for (int i = 0; i < Application.getDeviceListJson().length(); i++) {
                        JSONObject obj = Application.getDeviceListJson().getJSONObject(i);
                        if (deId == obj.getInt("id")) {
                            AppSettings.getInstance(this).setSelectedDevice(obj.getInt("id"));
                            AppSettings.getInstance(this).setSelectedDeviceName(obj.getString("name"));
                            AppSettings.getInstance(this).setCommand(obj.getString("sendCommand"));
                            break;
                        }
                    }
                    // If nothing matched, as after a user change reset the id to 0, the first
                    // device is chosen; an empty list leaves the selection at 0 and Main still
                    // opens.
                    if (AppSettings.getInstance(this).getSelectedDevice() == 0 && Application.getDeviceListJson().length() > 0) {
                        JSONObject obj = Application.getDeviceListJson().getJSONObject(0);
                        AppSettings.getInstance(this).setSelectedDevice(obj.getInt("id"));
                        AppSettings.getInstance(this).setSelectedDeviceName(obj.getString("name"));
                        AppSettings.getInstance(this).setCommand(obj.getString("sendCommand"));
                    }

                    Intent intent = new Intent();
                    intent.setClass(Login.this, Main.class);
                    startActivity(intent);
                    finish();
                } else if (state == 2002) {
                    Toast.makeText(this, R.string.text_app_init, 3000).show();
                } else {
                    Toast.makeText(this, R.string.text_getdata_error, 3000).show();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // Back is always consumed: the first press shows the exit dialog, repeats while held are
        // ignored, and other keys go to the default handling.
        if (key == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showExitDialog();
        }
        return key == KeyEvent.KEYCODE_BACK || super.onKeyDown(key, event);
    }

    protected void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.text_exit_dialog);
        builder.setTitle(R.string.text_menu_exit);
        builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // OK ends the whole process rather than finishing the activity; Cancel only closes
                // the dialog.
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

    public boolean isGooglePlayServicesAvailable() {
        // True only when Google Play Services reports SUCCESS; any other status gives false.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (status != ConnectionResult.SUCCESS) {
            return false;
        } else
            return true;
    }

    /**
     * One class serves both actions; each registered instance is given only its own action, but
     * the checks below accept either.
     */
    public class SMSReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // getResultCode reads the result the broadcast sender set, such as the SmsManager
            // outcome of a send.
            int resultCode = getResultCode();
            //关闭等待dialog
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // A send result shows success for RESULT_OK and failure for the four listed errors,
            // while other codes show nothing; for delivery reports only RESULT_ERROR_RADIO_OFF
            // shows a message.
            if (action.equals(sendAction)) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Toast.makeText(Login.this, R.string.sms_success, 3000)
                                .show();
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Toast.makeText(Login.this, R.string.sms_failure,
                                3000).show();
                        break;

                }
            } else if (action.equals(deliveryAction)) {
                switch (resultCode) {
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Toast.makeText(Login.this, R.string.sms_failure,
                                3000).show();
                        break;
                }
            }

        }

    }
}
