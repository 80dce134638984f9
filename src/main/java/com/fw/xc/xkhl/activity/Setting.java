package com.fw.xc.xkhl.activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.widget.ListView;

import com.fw.gps.db.SendRecordDao;
import com.fw.gps.model.Device;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.ApiRequest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class Setting extends BaseActivity implements ApiRequest.ResponseListener {
    /**
     * The sent and delivered SMS results are broadcast with these action strings. A receiver only
     * sees them if it registers for exactly the same strings.
     */
    private static String sendAction = "lab.sodino.sms.send";
    private static String deliveryAction = "lab.sodino.sms.delivery";
    int panelType;
    String action;
    String commandParam;
    private Timer timeoutTimer;
    private int retryCount;
    private int commandId;
    private String pendingCommand;
    private int uploadInterval;
    private int sleepMode;
    private String centerName;
    private String authorCode;
    private String sf808Setting;
    private String extraText;
    private String deviceSetName;
    private int bsjWorkMode;
    private String bsjSpeed;
    private String bsjSleep;
    private String bsjDxh;
    String phoneNumber;
    String phoneSos;
    String phoneCount;
    String periodHours;
    String passwordText;
    private ListView listView;
    private SettingAdapter adapter;
    private List<String> commandList;
    private String[] labels;
    private String[] actionLabels;
    private String[] numberedLabels;
    private String[] deviceLabels;
    private String[] optionKeys;
    private HashMap<String, String> commandNames;
    private HashMap<String, String> commandDescriptions;
    private Device device;
    private SMSReceiver sendReceiver;
    private SMSReceiver deliveryReceiver;
    private ProgressDialog progressDialog;
    private SendRecordDao cacheDb;
    private String pendingContent;
    private int resultCodeSetting;
    private Calendar rightNow;
    private int lastIndex;
    private int selectedPosition;
    private String lastText;
    private Map<String, Integer> iconResources;
    private int deviceModel = 0;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private Calendar currentTime = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    private String pendingBroadcastContent = "";
    String commandResult = "";
    final int maxRetries = 3;

    // Shows the loading dialog
    private Handler progressShowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // Each message builds a new dialog and shows it. Sending this twice before a
                // dismiss leaves the first dialog on screen with no reference held to it.
                progressDialog = new ProgressDialog(Setting.this);
                String testText = getResources().getString(2131362054);
                progressDialog.setMessage(testText);
                progressDialog.setCancelable(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Dismisses the loading dialog
    private Handler failHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                // Checking for null and then clearing the field lets this handler run more than
                // once without dismissing the same dialog twice.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Asks the server for the device's reply to the last command
    private Handler requestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                ApiRequest request = new ApiRequest(Setting.this, 2, false, "GetResponse");
                HashMap<String, Object> data = new HashMap<String, Object>();
                // commandId must already hold the id of the command being polled. Otherwise this
                // asks about whatever id was stored last.
                data.put("CommandID", commandId);
                data.put("TimeZones", AppSettings.getInstance(Setting.this).getTimeZones());
                // The reply is handled by this activity's ResponseListener callback, together with
                // the replies to the other requests made from here.
                request.setListener(Setting.this);
                request.execute(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Maps setting labels to their icon resources
    private void initIconMap() {
        // Keys are the resolved display strings, not resource ids. Two ids that resolve to the
        // same text in the current locale share one entry, and the last put wins.
        iconResources = new HashMap<String, Integer>();
        iconResources.put(getResources().getString(2131361936), 2131034311);
        iconResources.put(getResources().getString(2131361847), 2131034311);
        iconResources.put(getResources().getString(2131362486), 2131034336);
        iconResources.put(getResources().getString(2131361846), 2131034342);
        iconResources.put(getResources().getString(2131361845), 2131034342);
        iconResources.put(getResources().getString(2131362396), 2131034291);
        iconResources.put(getResources().getString(2131362397), 2131034291);
        iconResources.put(getResources().getString(2131362472), 2131034291);
        iconResources.put(getResources().getString(2131362466), 2131034291);
        iconResources.put(getResources().getString(2131362465), 2131034291);
        iconResources.put(getResources().getString(2131361915), 2131034291);
        iconResources.put(getResources().getString(2131362020), 2131034336);
        iconResources.put(getResources().getString(2131362485), 2131034350);
        iconResources.put(getResources().getString(2131361824), 2131034311);
        iconResources.put(getResources().getString(2131361939), 2131034311);
        iconResources.put(getResources().getString(2131361825), 2131034311);
        iconResources.put(getResources().getString(2131361927), 2131034311);
        iconResources.put(getResources().getString(2131361917), 2131034311);
        iconResources.put(getResources().getString(2131362346), 2131034355);
        iconResources.put(getResources().getString(2131362041), 2131034355);
        iconResources.put(getResources().getString(2131362274), 2131034355);
        iconResources.put(getResources().getString(2131361794), 2131034291);
        iconResources.put(getResources().getString(2131361833), 2131034287);
        iconResources.put(getResources().getString(2131362269), 2131034314);
        iconResources.put(getResources().getString(2131362268), 2131034312);
        iconResources.put(getResources().getString(2131361933), 2131034311);
        iconResources.put(getResources().getString(2131361934), 2131034291);
        iconResources.put(getResources().getString(2131361801), 2131034291);
        iconResources.put(getResources().getString(2131361954), 2131034314);
        iconResources.put(getResources().getString(2131361814), 2131034314);
        iconResources.put(getResources().getString(2131361946), 2131034341);
        iconResources.put(getResources().getString(2131361945), 2131034341);
        iconResources.put(getResources().getString(2131361925), 2131034311);
        iconResources.put(getResources().getString(2131361937), 2131034311);
        iconResources.put(getResources().getString(2131361834), 2131034311);
        iconResources.put(getResources().getString(2131361938), 2131034343);
        iconResources.put(getResources().getString(2131361835), 2131034343);
        iconResources.put(getResources().getString(2131361921), 2131034341);
        iconResources.put(getResources().getString(2131361908), 2131034350);
        iconResources.put(getResources().getString(2131361862), 2131034350);
        iconResources.put(getResources().getString(2131361941), 2131034350);
        iconResources.put(getResources().getString(2131361836), 2131034350);
        iconResources.put(getResources().getString(2131361935), 2131034350);
        iconResources.put(getResources().getString(2131361823), 2131034350);
        iconResources.put(getResources().getString(2131361863), 2131034305);
        iconResources.put(getResources().getString(2131361932), 2131034305);
        iconResources.put(getResources().getString(2131361914), 2131034343);
        // This key was already put earlier with another icon, so this later mapping replaces it. A
        // HashMap keeps one value per key.
        iconResources.put(getResources().getString(2131361915), 2131034343);
        iconResources.put(getResources().getString(2131361859), 2131034343);
        iconResources.put(getResources().getString(2131361965), 2131034343);
        iconResources.put(getResources().getString(2131361940), 2131034343);
        iconResources.put(getResources().getString(2131361837), 2131034343);
        iconResources.put(getResources().getString(2131361944), 2131034341);
        iconResources.put(getResources().getString(2131361942), 2131034305);
        iconResources.put(getResources().getString(2131361943), 2131034311);
        iconResources.put(getResources().getString(2131361809), 2131034311);
        iconResources.put(getResources().getString(2131361810), 2131034311);
        iconResources.put(getResources().getString(2131361811), 2131034311);
        iconResources.put(getResources().getString(2131361800), 2131034291);
        iconResources.put(getResources().getString(2131361802), 2131034287);
        iconResources.put(getResources().getString(2131361877), 2131034350);
        iconResources.put(getResources().getString(2131361913), 2131034350);
        iconResources.put(getResources().getString(2131361793), 2131034314);
        iconResources.put(getResources().getString(2131361792), 2131034312);
        iconResources.put(getResources().getString(2131362406), 2131034291);
        iconResources.put(getResources().getString(2131362359), 2131034287);
        iconResources.put(getResources().getString(2131362473), 2131034336);
        iconResources.put(getResources().getString(2131362501), 2131034336);
        iconResources.put(getResources().getString(2131362469), 2131034342);
        iconResources.put(getResources().getString(2131362519), 2131034355);
        iconResources.put(getResources().getString(2131361992), 2131034341);
        iconResources.put(getResources().getString(2131361994), 2131034341);
        iconResources.put(getResources().getString(2131361993), 2131034341);
        iconResources.put(getResources().getString(2131362014), 2131034336);
        iconResources.put(getResources().getString(2131362026), 2131034336);
        iconResources.put(getResources().getString(2131361884), 2131034314);
        iconResources.put(getResources().getString(2131361883), 2131034312);
        iconResources.put(getResources().getString(2131361923), 2131034303);
        iconResources.put(getResources().getString(2131362404), 2131034343);
        iconResources.put(getResources().getString(2131361797), 2131034344);
        iconResources.put(getResources().getString(2131361910), 2131034335);
        iconResources.put(getResources().getString(2131361967), 2131034345);
        iconResources.put(getResources().getString(2131362502), 2131034341);
        iconResources.put(getResources().getString(2131362408), 2131034341);
        iconResources.put(getResources().getString(2131362354), 2131034335);
        iconResources.put(getResources().getString(2131362031), 2131034311);
        iconResources.put(getResources().getString(2131362507), 2131034344);
        iconResources.put(getResources().getString(2131362315), 2131034311);
        iconResources.put(getResources().getString(2131362032), 2131034396);
        iconResources.put(getResources().getString(2131362010), 2131034298);
        iconResources.put(getResources().getString(2131362298), 2131034303);
    }

    private void loadDeviceSetInfo() {
        ApiRequest request = new ApiRequest(this, 0, (String) getResources().getText(2131362185), "GetDeviceSetInfo");
        HashMap<String, Object> data = new HashMap<String, Object>();
        // The device id comes from the stored app settings, not from the device field that
        // sendCommand uses.
        data.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
        request.setListener(this);
        request.execute(data);
    }

    // Left-pads the string with '0' up to the given length
    public static String padLeft(String org, int max) {
        // Length is counted in bytes of the platform default charset, not in characters, so a
        // multibyte character uses more than one pad slot. For example, padLeft("42", 5) gives
        // "00042".
        byte[] a = new byte[max];
        byte[] b = org.getBytes();
        Arrays.fill(a, (byte) '0');
        // The source must fit in max bytes. If it is longer, the destination offset goes negative
        // and arraycopy throws. If it is exactly max bytes, it is returned with no padding. A null
        // org throws at getBytes.
        System.arraycopy(b, 0, a, max - b.length, b.length);
        return new String(a);
    }

    private void sendCommand(String action, String commandParam) {
        // device must be assigned before a command is sent. A null device throws when its sendtype
        // is read.
        Device selectedDevice = device;
        // A sendtype of 1 routes the command through the server. Any other value, including 0,
        // sends it as a text message to the device's own mobile number.
        if (selectedDevice.sendtype == 1) {
            // These are stored on the activity before the request starts, so the values are still
            // there when the asynchronous reply reaches this listener.
            this.action = action;
            this.commandParam = commandParam;

            ApiRequest request = new ApiRequest(this, 1, getResources().getString(2131362050), "SendCommandByAPP");
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("SN", device.imei);
            data.put("DeviceID", device.deviceId);
            data.put("CommandType", action);
            data.put("Model", device.model);
            data.put("Paramter", commandParam);
            request.setListener(this);
            request.execute(data);
        } else {
            // SMS发送
            String panelPhone = selectedDevice.mobile;
            // Only the SMS branch records pendingContent. The server branch leaves it holding the
            // previous SMS text.
            this.pendingContent = commandParam;

            SmsManager smsManager = SmsManager.getDefault();
            // Both PendingIntents use request code 0 and no flags, so each send reuses the same
            // broadcast per action. The send and delivery results of overlapping messages cannot
            // be told apart.
            smsManager.sendTextMessage(panelPhone, null, commandParam,
                    PendingIntent.getBroadcast(this, 0, new Intent(sendAction), 0),
                    PendingIntent.getBroadcast(this, 0, new Intent(deliveryAction), 0));

            // This overwrites progressDialog. failHandler dismisses only the dialog held in that
            // field at the moment it runs.
            progressDialog = new ProgressDialog(this);
            String testText = getResources().getString(2131362050);
            progressDialog.setMessage(testText);
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }
}
