/*
 * Shows the commands that can be sent to the selected device. For the tapped row it opens a dialog
 * that collects parameters and passes a formatted payload to sendCommand. onCreate fills
 * commandNames (command key to label) and commandDescriptions (command key to server command
 * type). It then picks the ordered keys in commandList from the intent's panel type,
 * device.devicetype, device.sendtype and deviceModel. When sendtype is 1, sendCommand posts to
 * SendCommandByAPP and onResponse turns the returned id into at most three GetResponse polls under
 * a 50 second timeout; otherwise the payload goes out as an SMS and SMSReceiver saves a SendRecord
 * once the send report succeeds. Settings fetched through GetDeviceSetInfo and GetDeviceDetail are
 * kept in fields that prefill several dialogs.
 */
package com.fw.xc.xkhl.activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.os.Looper;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fw.gps.db.SendRecordDao;
import com.fw.gps.model.Device;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.ApiRequest;
import com.fw.xc.xkhl.R;
import com.fw.gps.util.Application;
import com.fw.gps.model.SendRecord;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.text.ParseException;
import java.util.Date;
import java.util.TimerTask;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// Settings screen of a device: holds the current setting values and shows the input dialog
// for each command in the list.
public class Setting extends BaseActivity implements ApiRequest.ResponseListener {
    /**
     * Action of the Intent wrapped in the sent-status PendingIntent. onCreate registers an
     * SMSReceiver for it, and SMSReceiver compares each incoming action against it to tell a sent
     * report from a delivery report.
     */
    private static String sendAction = "lab.sodino.sms.send";
    /**
     * Action of the delivery-report PendingIntent. The second SMSReceiver listens for it, and the
     * handler for this action reacts only to a radio-off result code.
     */
    private static String deliveryAction = "lab.sodino.sms.delivery";
    /**
     * Read from the intent extra "type", defaulting to 0. Values 0 and 1 build the two main
     * command lists and 2 builds the fence and vibration lists. Value 3 only sets the title and
     * leaves commandList empty.
     */
    int panelType;
    private Timer timeoutTimer;
    /**
     * Counts the GetResponse polls for the current API command. It is set to 1 when a command id
     * arrives and raised before each retry. Polling gives up when a reply still has isResponse 0
     * while the count is 3, so at most three polls are made.
     */
    private int retryCount;
    /**
     * Server id of the last command sent through SendCommandByAPP. onResponse parses it from the
     * numeric reply, and requestHandler sends it as CommandID on every poll.
     */
    private int commandId;
    /**
     * Command key of the row tapped when the last SMS was sent. SMSReceiver copies it into
     * SendRecord.command once the send report comes back successful.
     */
    private String pendingCommand;
    private String extraText;
    private String deviceSetName;
    /**
     * Speed text read from GetDeviceSetInfo for models 21 and 90. It prefills the BSJSPEED and
     * 808SPEED dialogs and stays null until that reply has arrived.
     */
    private String bsjSpeed;
    /**
     * Text of the BSJDXH field from GetDeviceSetInfo, read only for model 21. It prefills the
     * BSJDXH dialog.
     */
    private String bsjDxh;
    String phoneNumber;
    /**
     * Filled from phoneSOS in the GetDeviceDetail reply and shown in the PHONEWARN dialog. That
     * dialog's confirm button overwrites it with the typed number before sending.
     */
    String phoneSos;
    /**
     * Filled from phoneCount in the same GetDeviceDetail reply and appended to a label in the
     * PHONEWARN dialog.
     */
    String phoneCount;
    String passwordText;
    private ListView listView;
    private SettingAdapter adapter;
    /**
     * Deserialized from the intent extra "device" in onCreate before any list is built, and read
     * on almost every path afterwards. sendtype 1 selects the API path in sendCommand and any
     * other value selects SMS; devicetype chooses which command list is shown.
     */
    private Device device;
    /**
     * Two receiver instances, one per SMS action. Both are registered at the end of onCreate and
     * unregistered in onDestroy.
     */
    private SMSReceiver sendReceiver;
    private SMSReceiver deliveryReceiver;
    /**
     * The single spinner dialog shared by both send paths. It is created by progressShowHandler or
     * by the SMS branch of sendCommand, and dismissed and nulled by failHandler and SMSReceiver.
     * The 50 second timeout task checks it for null to decide whether the command is still
     * pending.
     */
    private ProgressDialog progressDialog;
    /**
     * Send-history store; SMSReceiver inserts one SendRecord for each SMS whose send report is
     * successful.
     */
    private SendRecordDao cacheDb;
    private int resultCodeSetting;
    private Calendar rightNow;
    private int selectedPosition;
    private String lastText;
    /**
     * Keyed by the resolved label text, not by command key. Commands that share a label therefore
     * share an icon, and a later put for the same label replaces the earlier icon.
     */
    private Map<String, Integer> iconResources;
    /**
     * Timestamp pattern for SendRecord.time, on a 24-hour clock with second resolution.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private Calendar currentTime = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    private String pendingBroadcastContent = "";
    String commandResult = "";
    final int maxRetries = 3;

    /**
     * Holds the "center" value from GetDeviceSetInfo and prefills the 808DXH and author_YSJ
     * dialogs. The author_YSJ confirm button replaces it with the typed text.
     */
    private String authorCode;
    /**
     * Parsed from the "sleep" field of GetDeviceSetInfo. The work_YSJ spinner starts on it only
     * when it is 0 or 1, and that dialog stores the chosen index back.
     */
    private int workModeYsj;
    /**
     * Parsed from the "power" field. Values below 100 are an hour count; 101 and up encode the day
     * options as 101 plus the spinner index, so the third day option is stored as 103.
     */
    private int ysjInterval;
    /**
     * Raw "vib" value from GetDeviceSetInfo, read by the vib_YSJ dialog in the form "level,x".
     */
    private String vibSetting;
    /**
     * "timer" value, read only for model 21; it prefills the TIMER dialog.
     */
    private String timerValue;
    /**
     * Minutes as text, read only for model 21. The BSJSLEEP dialog matches it against 60, 120,
     * 240, 480 and 720.
     */
    private String bsjSleep;
    /**
     * Seconds from "uploadTime", read only for model 159. The UPLOAD dialog matches it against 60,
     * 600 and 3600.
     */
    private int uploadInterval;
    /**
     * "center" value read only for model 159; it prefills the CENTER dialog.
     */
    private String centerNumber;
    /**
     * Comma-separated numbers from "bmd" for model 159. The WHITELIST1 dialog splits them into at
     * most five fields.
     */
    private String whitelist;
    /**
     * "808SF" value for model 90, in the form speed-mode such as "300-01".
     */
    private String sf808Setting;
    /**
     * Hour pair for S7146 in the form "off-on", for example "22-7". The S7146 dialog prefills from
     * it and stores the accepted pair back before sending.
     */
    String workTimeRange;
    /**
     * Period in hours for 330S714. When it is 1, 3, 6, 12 or 24 it selects the matching spinner
     * entry.
     */
    String periodHours;
    /**
     * "0" or "1" from the S71173 field; it selects the spinner entry in the S71173 dialog.
     */
    String switchValue;
    /**
     * Twenty-five time zone offsets from "-12" to "12". The "time" dialog lists them and sends the
     * chosen text unchanged.
     */
    private String[] optionKeys;
    /**
     * Two labels for the LAG dialog, which sends the chosen index plus one.
     */
    private String[] deviceLabels;
    /**
     * Two labels for the gprs dialog, which sends the chosen index.
     */
    private String[] actionLabels;
    /**
     * Ten labels whose indices line up with the speeds 80, 200, 300, 400, 500, 600, 700, 900, 1000
     * and 1300 in the 808SF and BSJSF dialogs.
     */
    private String[] numberedLabels;
    /**
     * Four labels for the sos%@ dialog, which sends the chosen index.
     */
    private String[] labels;
    /**
     * Command key to display label, filled by putLabel. The row text, every dialog title except
     * LZ, and the icon lookup all read it. A later putLabel for the same key replaces the label.
     */
    private HashMap<String, String> commandNames;
    /**
     * Command key to server CommandType, filled by putReverseLabel. A value may carry fixed
     * parameters after "|" characters, which the plain confirmation dialog splits off.
     */
    private HashMap<String, String> commandDescriptions;
    /**
     * Created fresh, one day ahead, each time the GPS_upload dialog opens; its TimePicker listener
     * then writes only the hour and minute into it.
     */
    private Calendar uploadCalendar;
    /**
     * "ywsleep" value for model 21; it selects the YWSLEEP spinner entry.
     */
    private int sleepMode;
    /**
     * "BSJWORKMODEL" value for model 21; it selects the BSJWORKMODEL spinner entry.
     */
    private int bsjWorkMode;
    /**
     * "timer" value when present; it prefills upload_YSJ, whose confirm button stores an accepted
     * value back.
     */
    private String uploadSeconds;
    /**
     * Model code of the selected device, set in onCreate and left at 0 when no entry matches.
     * Several branches test it against specific numbers to pick command lists and payload formats.
     */
    private int deviceModel = 0;
    /**
     * Shared by the 330S7133 time fields. The last picked time seeds the picker for a field whose
     * text cannot be parsed.
     */
    private Calendar now = Calendar.getInstance();
    SimpleDateFormat df = new SimpleDateFormat("HH:mm");
    /**
     * Starts as an empty string, so the contains("-") test in the BSJSF dialog works before any
     * settings reply arrives.
     */
    private String bsjSf = "";
    String vibCallState = "";

	// 网路請求成功時的处理
	private static final int RESULT_OK = 0;
	// 网路請求失敗时的处理，回傳數据包含-1 -2 -3 -4 -5
	private static final int RESULT_FALSE = 1;
	/**
	 * onResponse branch codes for GetResponse polls (2) and GetDeviceDetail (3); these are the
	 * same numbers those requests pass to the ApiRequest constructor.
	 */
	private static final int SENDDATA = 2;
	private static final int GETPHONE = 3;

	// 命令，命令参数
	String action, commandParam;
	/**
	 * Runs the 50 second timeout for the current API command. It is cancelled whenever the command
	 * ends, and replaced when a new command id arrives.
	 */
	private Timer timer;
	/**
	 * Most recent 5 second retry timer. It is cancelled when a new command id arrives, so a poll
	 * left over from the previous command is dropped.
	 */
	private Timer checkTimer;
	private int itemIndex;
	private String deviceTimerSetName;
	private String centerName, bmd;
	private ProgressDialog dialog;
	/**
	 * Holds the "isVIBCall" value, or the last parameter confirmed with a -8 reply. "1" makes the
	 * MINI404VIBCALL dialog start on its second entry.
	 */
	String emptyText = "";
	private Handler shwoPrgX;

    private int selectedOption;
    private int selectedAction;
    /**
     * Ordered command keys of the rows. The position used by the adapter, the click listener and
     * showCommandDialog is an index into this list.
     */
    private List<String> commandList;// 指令
    private String selectedCommand;

	private String[] commandKeys;
	private String[] commandTitles;
	private String[] commandCodes;

	private String pendingContent; // 记录正在发送短信的内容，后面保存记录用

	/**
	 * sendCommand reads it on the SMS path. The history therefore keeps the tapped row even when a
	 * dialog reopens itself through showCommandDialog(position).
	 */
	private int lastIndex; // 记录上一次点击的位置，后点击的位置覆盖前面点击的位置

    // Shows the loading dialog
    private Handler progressShowHandler = new Handler() {
        // Built with the no-argument Handler constructor while the activity is constructed on the
        // main thread, so messages are handled there. onResponse posts to it when a command id
        // arrives. Each message creates a new spinner and stores it in progressDialog.
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                progressDialog = new ProgressDialog(Setting.this);
                String testText = getResources().getString(R.string.commandsendwaitresponse);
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
        // Receives messages from the timeout task, the polling branch and every failure branch.
        // Nulling the field after dismissing lets the timeout task see that the command already
        // finished. The null check turns a repeated message into a no-op.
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

    // Asks the server for the device's reply to the last command
    private Handler requestHandler = new Handler() {
        // Runs on the main thread like the other handlers, so the retry TimerTask can post to it
        // from its own thread. Each message sends one GetResponse request for the current
        // commandId with the app's time zone. The constructor gets 2, the value onResponse treats
        // as SENDDATA.
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                ApiRequest request = new ApiRequest(Setting.this, 2, false, "GetResponse");
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("CommandID", commandId);
                data.put("TimeZones", AppSettings.getInstance(Setting.this).getTimeZone());
                request.setResponseListener(Setting.this);
                request.execute(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Maps setting labels to their icon resources
    private void initIconMap() {
        // Lookup goes from command key to label in commandNames, then from label to icon here.
        // Restore_factory_settings is put twice, and the later ic_speeding entry replaces
        // ic_fortification. onCreate calls this after the lists are built and before the adapter
        // is attached.
        iconResources = new HashMap<String, Integer>();
        iconResources.put(getResources().getString(R.string.Set_Master_number), R.drawable.ic_number);
        iconResources.put(getResources().getString(R.string.GPS_work_hours), R.drawable.ic_number);
        iconResources.put(getResources().getString(R.string.upload_interval), R.drawable.ic_return);
        iconResources.put(getResources().getString(R.string.GPS_on), R.drawable.ic_shutdown);
        iconResources.put(getResources().getString(R.string.GPS_off), R.drawable.ic_shutdown);
        iconResources.put(getResources().getString(R.string.sentinel_tracking), R.drawable.ic_fortification);
        iconResources.put(getResources().getString(R.string.sentinel_tracking_close), R.drawable.ic_fortification);
        iconResources.put(getResources().getString(R.string.timing_tracking), R.drawable.ic_fortification);
        iconResources.put(getResources().getString(R.string.timing_GPS_on), R.drawable.ic_fortification);
        iconResources.put(getResources().getString(R.string.timing_GPS_off), R.drawable.ic_fortification);
        iconResources.put(getResources().getString(R.string.Restore_factory_settings), R.drawable.ic_fortification);
        iconResources.put(getResources().getString(R.string.back_wake_up_set), R.drawable.ic_return);
        iconResources.put(getResources().getString(R.string.upload_frequency), R.drawable.ic_upload);
        iconResources.put(getResources().getString(R.string.Delete_Master_number), R.drawable.ic_number);
        iconResources.put(getResources().getString(R.string.Set_SOS_number), R.drawable.ic_number);
        iconResources.put(getResources().getString(R.string.Delete_SOS_number), R.drawable.ic_number);
        iconResources.put(getResources().getString(R.string.Search_SOS_number), R.drawable.ic_number);
        iconResources.put(getResources().getString(R.string.Revise_password), R.drawable.ic_number);
        iconResources.put(getResources().getString(R.string.reg), R.drawable.ic_working_mode);
        iconResources.put(getResources().getString(R.string.close_door), R.drawable.ic_working_mode);
        iconResources.put(getResources().getString(R.string.open_door), R.drawable.ic_working_mode);
        iconResources.put(getResources().getString(R.string.ARM), R.drawable.ic_fortification);
        iconResources.put(getResources().getString(R.string.DimARM), R.drawable.ic_disarm);
        iconResources.put(getResources().getString(R.string.oilon), R.drawable.ic_on_oil);
        iconResources.put(getResources().getString(R.string.oiloff), R.drawable.ic_off_oil);
        iconResources.put(getResources().getString(R.string.Set_APN), R.drawable.ic_number);
        iconResources.put(getResources().getString(R.string.Set_Auto_ARM_after_open_and_rest_10_mins), R.drawable.ic_fortification);
        iconResources.put(getResources().getString(R.string.Auto_DisARM_after_closed_and_rest_10_mins), R.drawable.ic_fortification);
        iconResources.put(getResources().getString(R.string.Start_engine_cut_ARM_by_external_power), R.drawable.ic_on_oil);
        iconResources.put(getResources().getString(R.string.Close_engine_cut_ARM_by_external_power), R.drawable.ic_on_oil);
        iconResources.put(getResources().getString(R.string.Shake_alarm_timespan), R.drawable.ic_shock);
        iconResources.put(getResources().getString(R.string.Shake_alarm), R.drawable.ic_shock);
        iconResources.put(getResources().getString(R.string.SOS_alarm), R.drawable.ic_number);
        iconResources.put(getResources().getString(R.string.Set_Move_Alarm), R.drawable.ic_number);
        iconResources.put(getResources().getString(R.string.Disable_Move_Alarm), R.drawable.ic_number);
        iconResources.put(getResources().getString(R.string.Set_OverSpeed_alarm), R.drawable.ic_speeding);
        iconResources.put(getResources().getString(R.string.Disable_OverSpeed_alarm), R.drawable.ic_speeding);
        iconResources.put(getResources().getString(R.string.SMS_GPRS_mode), R.drawable.ic_shock);
        iconResources.put(getResources().getString(R.string.Real_time_location_query), R.drawable.ic_upload);
        iconResources.put(getResources().getString(R.string.Lat_lon_positioning_and_web_links), R.drawable.ic_upload);
        iconResources.put(getResources().getString(R.string.Set_auto_continuous_positioningSMS_mode), R.drawable.ic_upload);
        iconResources.put(getResources().getString(R.string.Disable_auto_continuous_positioningSMS_mode), R.drawable.ic_upload);
        iconResources.put(getResources().getString(R.string.Set_GEO_Fence), R.drawable.ic_upload);
        iconResources.put(getResources().getString(R.string.Delete_GEO_Fence), R.drawable.ic_upload);
        iconResources.put(getResources().getString(R.string.Listen_and_talk), R.drawable.ic_monitor);
        iconResources.put(getResources().getString(R.string.Server_setting), R.drawable.ic_monitor);
        iconResources.put(getResources().getString(R.string.Restart), R.drawable.ic_speeding);
        iconResources.put(getResources().getString(R.string.Restore_factory_settings), R.drawable.ic_speeding);
        iconResources.put(getResources().getString(R.string.Language), R.drawable.ic_speeding);
        iconResources.put(getResources().getString(R.string.Timezone), R.drawable.ic_speeding);
        iconResources.put(getResources().getString(R.string.Set_Sleep_mode), R.drawable.ic_speeding);
        iconResources.put(getResources().getString(R.string.Disable_sleep), R.drawable.ic_speeding);
        iconResources.put(getResources().getString(R.string.Set_shake_alarm_times), R.drawable.ic_shock);
        iconResources.put(getResources().getString(R.string.Set_monitor_mode), R.drawable.ic_monitor);
        iconResources.put(getResources().getString(R.string.Set_positioning_mode), R.drawable.ic_number);
        iconResources.put(getResources().getString(R.string.Check_Current_Status), R.drawable.ic_number);
        iconResources.put(getResources().getString(R.string.Check_network_parameter), R.drawable.ic_number);
        iconResources.put(getResources().getString(R.string.Check_other_parameter), R.drawable.ic_number);
        iconResources.put(getResources().getString(R.string.Auto_ARM_time), R.drawable.ic_fortification);
        iconResources.put(getResources().getString(R.string.Auto_DisARM_time), R.drawable.ic_disarm);
        iconResources.put(getResources().getString(R.string.Move_upload_frequency), R.drawable.ic_upload);
        iconResources.put(getResources().getString(R.string.Rest_upload_frequency), R.drawable.ic_upload);
        iconResources.put(getResources().getString(R.string.ACC_ON), R.drawable.ic_on_oil);
        iconResources.put(getResources().getString(R.string.ACC_OFF), R.drawable.ic_off_oil);
        iconResources.put(getResources().getString(R.string.setfence), R.drawable.ic_fortification);
        iconResources.put(getResources().getString(R.string.removefence), R.drawable.ic_disarm);
        iconResources.put(getResources().getString(R.string.timing_upload), R.drawable.ic_return);
        iconResources.put(getResources().getString(R.string.vibration_mode), R.drawable.ic_return);
        iconResources.put(getResources().getString(R.string.timing_openOrClose), R.drawable.ic_shutdown);
        iconResources.put(getResources().getString(R.string.work_model), R.drawable.ic_working_mode);
        iconResources.put(getResources().getString(R.string.alarmVibration), R.drawable.ic_shock);
        iconResources.put(getResources().getString(R.string.alarmVibrationOpen), R.drawable.ic_shock);
        iconResources.put(getResources().getString(R.string.alarmVibrationClose), R.drawable.ic_shock);
        iconResources.put(getResources().getString(R.string.authorized_person_set), R.drawable.ic_return);
        iconResources.put(getResources().getString(R.string.call_back), R.drawable.ic_return);
        iconResources.put(getResources().getString(R.string.Oil_on), R.drawable.ic_on_oil);
        iconResources.put(getResources().getString(R.string.Oil_off), R.drawable.ic_off_oil);
        iconResources.put(getResources().getString(R.string.SMS_alter_number), R.drawable.ic_message_remind);
        iconResources.put(getResources().getString(R.string.set_speed_alarm), R.drawable.ic_speeding);
        iconResources.put(getResources().getString(R.string.Anti_detection_mode), R.drawable.ic_tance);
        iconResources.put(getResources().getString(R.string.Remote_restart), R.drawable.ic_restart);
        iconResources.put(getResources().getString(R.string.Tracking_mode), R.drawable.ic_track);
        iconResources.put(getResources().getString(R.string.vibration_sensitivity), R.drawable.ic_shock);
        iconResources.put(getResources().getString(R.string.shake_level), R.drawable.ic_shock);
        iconResources.put(getResources().getString(R.string.remote_control), R.drawable.ic_restart);
        iconResources.put(getResources().getString(R.string.center_phoneNumber), R.drawable.ic_number);
        iconResources.put(getResources().getString(R.string.vox), R.drawable.ic_tance);
        iconResources.put(getResources().getString(R.string.position_regularly), R.drawable.ic_number);
        iconResources.put(getResources().getString(R.string.changePassword), R.drawable.m_modify_password);
        iconResources.put(getResources().getString(R.string.auditory_function), R.drawable.ic_listen);
        iconResources.put(getResources().getString(R.string.phone_remind_num), R.drawable.ic_message_remind);
    }

    /**
     * Requests the stored settings of the selected device. The constructor gets 0, the value
     * onResponse treats as RESULT_OK, where the JSON fills the prefill fields. It is called for
     * the model 21 and 159 lists, the model 21 fence panel, from onResume for some devices, and
     * after a device confirms a command.
     */
    private void requestDeviceSetInfo() {
        ApiRequest request = new ApiRequest(this, 0, (String) getResources().getText(R.string.loading), "GetDeviceSetInfo");
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("DeviceID", AppSettings.getInstance(this).getSelectedDevice());
        request.setResponseListener(this);
        request.execute(data);
    }

    // Left-pads the string with '0' up to the given length
    public static String padLeft(String org, int max) {
        // Fills a buffer of max '0' bytes and copies the text's bytes to its right end:
        // padLeft("5", 3) gives "005" and padLeft("120", 3) gives "120". Length is counted in
        // bytes of the default charset. Text longer than max makes the destination offset
        // negative, and arraycopy throws IndexOutOfBoundsException.
        byte[] a = new byte[max];
        byte[] b = org.getBytes();
        Arrays.fill(a, (byte) '0');
        System.arraycopy(b, 0, a, max - b.length, b.length);
        return new String(a);
    }

    /**
     * Sends one command according to device.sendtype. With 1 it goes to the server, with action as
     * CommandType and commandParam as the parameter string. With any other value commandParam
     * itself becomes the SMS text to device.mobile and action is ignored. Callers build two
     * payload shapes for this reason, and most dialogs test sendtype first.
     */
    private void sendCommand(String action, String commandParam) {
        Device selectedDevice = device;
        if (selectedDevice.sendtype == 1) {
            // Stored so onResponse can read them when the server answers with an error code such
            // as -5 or -8.
            this.action = action;
            this.commandParam = commandParam;

            // The constructor gets 1, the value onResponse treats as RESULT_FALSE. That branch
            // reads a numeric reply as the new command id and starts polling.
            ApiRequest request = new ApiRequest(this, 1, getResources().getString(R.string.command_sending), "SendCommandByAPP");
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("SN", device.imei);
            data.put("DeviceID", device.deviceId);
            data.put("CommandType", action);
            data.put("Model", device.model);
            data.put("Paramter", commandParam);
            request.setResponseListener(this);
            request.execute(data);
        } else {
            // SMS发送
            String panelPhone = selectedDevice.mobile;
            // Both values are kept for SMSReceiver, which writes them to the history only on a
            // successful send report. The row comes from lastIndex rather than from a parameter.
            this.pendingContent = commandParam;
            this.pendingCommand = commandList.get(lastIndex);

            SmsManager smsManager = SmsManager.getDefault();
            // Both PendingIntents carry only an action and request code 0, so the sent and
            // delivery reports reach the two SMSReceivers registered in onCreate.
            smsManager.sendTextMessage(panelPhone, null, commandParam,
                    PendingIntent.getBroadcast(this, 0, new Intent(sendAction), 0),
                    PendingIntent.getBroadcast(this, 0, new Intent(deliveryAction), 0));

            // On this path the spinner stays up until SMSReceiver gets a report; no timeout timer
            // is started.
            progressDialog = new ProgressDialog(this);
            String testText = getResources().getString(R.string.command_sending);
            progressDialog.setMessage(testText);
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    /**
     * Builds the input dialog for the key at position. On confirm it formats the payload and calls
     * sendCommand. On the SMS path the payload is usually the key followed by the parameters, with
     * a null or empty action. On the API path it is the bare parameters, with the type looked up
     * in commandDescriptions. An empty required field reopens the same dialog. The button has
     * already closed the old one, so this loops until text is entered or the user cancels.
     */
    private void showCommandDialog(final int position) {
        final String commandName = commandList.get(position);
        // Branches match on the command key. Some also test sendtype, so the same key can skip a
        // branch and reach a later one or the plain confirmation at the end.
        if (commandName.equals("330S7133")) {
            // both fields open a time picker, the value sent is "start,end"
            View.OnClickListener click = new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // The clicked view is the field itself, so one listener serves both fields and
                    // writes back into whichever was tapped.
                    final EditText et_time = (EditText) v;
                    try {
                        // Parsing "08:30" sets now to that hour and minute on the epoch day; only
                        // those two fields are read below. Empty or unparsable text throws
                        // ParseException, and the catch starts the picker at 00:00.
                        now.setTime(df.parse(et_time.getText().toString()));
                    } catch (ParseException e2) {
                        e2.printStackTrace();
                        Date curDate = new Date();
                        curDate.setHours(0);
                        curDate.setMinutes(0);
                        curDate.setSeconds(0);
                        now.setTime(curDate);
                    }
                    new TimePickerDialog(Setting.this,
                            new TimePickerDialog.OnTimeSetListener() {

                                @Override
                                public void onTimeSet(
                                        final TimePicker arg0,
                                        final int hour, final int minutes) {
                                    // The picked hour and minute go into the shared calendar and
                                    // back into the tapped field: hour 7, minute 5 shows "07:05".
                                    now.set(Calendar.HOUR_OF_DAY, hour);
                                    now.set(Calendar.MINUTE, minutes);
                                    et_time.setText(df.format(now.getTime()));

                                }
                            }, now.get(Calendar.HOUR_OF_DAY), now
                            .get(Calendar.MINUTE), true).show();
                }
            };


            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(50, 20, 50, 0);
            final EditText timet1 = new EditText(this);
            // Non-focusable fields keep the keyboard away, so a tap goes straight to the picker
            // listener.
            timet1.setCursorVisible(false);
            timet1.setFocusable(false);
            timet1.setFocusableInTouchMode(false);
            ll.addView(timet1);
            final EditText timet2 = new EditText(this);
            timet2.setCursorVisible(false);
            timet2.setFocusable(false);
            timet2.setFocusableInTouchMode(false);
            ll.addView(timet2);
            timet1.setOnClickListener(click);
            timet2.setOnClickListener(click);

            AlertDialog.Builder M = new AlertDialog.Builder(this);
            M.setTitle(commandNames.get(commandList.get(position)))
                    .setView(ll)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Fields are not checked: two picks give "08:00,18:30", and untouched
                            // fields give ",". The literal key is passed as CommandType; on the
                            // SMS path only this value becomes the message.
                            String value = timet1.getText().toString() + "," + timet2.getText().toString();
                            sendCommand("330S7133", value);
                        }
                    });
            M.create();
            M.show();
        } else if (commandName.equals("adm") || commandName.equals("S7101")) {
            // On the API path a single number is asked for. commandDescriptions maps both "adm"
            // and "S7101" to type S7101.
            if (device.sendtype == 1) {
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(50, 20, 50, 0);
                final EditText editText = new EditText(this);
                editText.setHint(R.string.Phone_Number);
                editText.setFocusable(true);
                linearLayout.addView(editText);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        this);
                builder.setTitle(
                        commandNames.get(commandList.get(position)))
                        .setView(linearLayout)
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        String text = editText.getText()
                                                .toString();
                                        // An empty entry reopens this dialog with the same
                                        // position instead of sending.
                                        if (text.length() == 0) {
                                            showCommandDialog(position);
                                            return;
                                        }
                                        Log.e("print", "---listCommand.get(position)-" + commandList.get(position));
                                        String commandType = commandDescriptions.get(commandList.get(position));
                                        Log.e("print", "---commandType-" + commandType);
                                        sendCommand(commandType, text);
                                    }
                                });
                builder.create();
                builder.show();
            } else {
                // The SMS form needs the device password and the number. Key "adm" with password
                // "8888" and number "555" gives the text "adm8888,555"; for "S7101" the prefix is
                // "S7101". Both fields are required.
                LinearLayout li = new LinearLayout(this);
                li.setOrientation(LinearLayout.VERTICAL);
                li.setPadding(50, 20, 50, 0);
                final EditText ett1 = new EditText(this);
                final EditText ett2 = new EditText(this);
                ett1.setHint(R.string.Device_Password);
                ett1.setFocusable(true);
                ett2.setHint(R.string.Phone_Number);
                ett2.setFocusable(true);
                li.addView(ett1);
                li.addView(ett2);
                AlertDialog.Builder M = new AlertDialog.Builder(this);
                M.setTitle(commandNames.get(commandList.get(position)))
                        .setView(li)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String str2 = ett1.getText().toString();
                        String str4 = ett2.getText().toString();
                        if (str2.length() == 0) {
                            showCommandDialog(position);
                            return;
                        } else if (str4.length() == 0) {
                            showCommandDialog(position);
                            return;
                        } else {
                            sendCommand(
                                    null,
                                    commandList.get(position) + str2 + ","
                                            + str4);
                        }
                    }
                });
                M.create();
                M.show();
            }
        } else if (commandName.equals("pw,")) {
            // Built as SMS text with a null action whatever sendtype is. Password "8888" and
            // number "555" give "pw,8888,zx,555"; both fields are required.
            LinearLayout li2 = new LinearLayout(this);
            li2.setOrientation(LinearLayout.VERTICAL);
            li2.setPadding(50, 20, 50, 0);
            final EditText pw101 = new EditText(this);
            final EditText serpw101 = new EditText(this);
            pw101.setHint(R.string.Device_Password);
            pw101.setFocusable(true);
            serpw101.setHint(R.string.devicephone);
            serpw101.setFocusable(true);
            li2.addView(pw101);
            li2.addView(serpw101);
            AlertDialog.Builder M4 = new AlertDialog.Builder(this);
            M4.setTitle(commandNames.get(commandList.get(position)))
                    .setView(li2)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String str2 = pw101.getText().toString();
                    String str4 = serpw101.getText().toString();
                    if (str2.length() == 0) {
                        showCommandDialog(position);
                        return;
                    } else if (str4.length() == 0) {
                        showCommandDialog(position);
                        return;
                    } else {
                        sendCommand(
                                null,
                                commandList.get(position) + str2 + ",zx,"
                                        + str4);
                    }
                }
            });
            M4.create();
            M4.show();
        } else if (commandName.equals("222") && device.sendtype == 1
                || commandName.equals("R8") && device.sendtype == 1) {
            // && binds tighter than ||, so each key is paired with sendtype 1. With any other
            // sendtype, "222" and "R8" skip this branch and reach the plain confirmation, which
            // sends the bare key as SMS text. On the API path both keys map to type R8.
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText = new EditText(this);
            editText.setHint(R.string.Phone_Number);
            editText.setFocusable(true);
            linearLayout.addView(editText);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            builder.setTitle(
                    commandNames.get(commandList.get(position)))
                    .setView(linearLayout)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    String text = editText.getText()
                                            .toString();
                                    if (text.length() == 0) {
                                        showCommandDialog(position);
                                        return;
                                    }
                                    String commandType = commandDescriptions.get(commandList.get(position));
                                    Log.e("print", "---R8commanType-" + commandType);
                                    sendCommand(commandType, text);
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandName.equals("sos,")) {
            // Two numbers, neither checked for being empty. The SMS text is "sos," + a + "," + b,
            // for example "sos,555,666". The API parameter joins them with a hyphen, "555-666",
            // under S7102.
            LinearLayout li3 = new LinearLayout(this);
            li3.setOrientation(LinearLayout.VERTICAL);
            li3.setPadding(50, 20, 50, 0);
            final EditText ett1 = new EditText(this);
            final EditText ett2 = new EditText(this);
            ett1.setHint(R.string.Phone_Number);
            ett1.setFocusable(true);
            ett2.setHint(R.string.Phone_Number);
            ett2.setFocusable(true);
            li3.addView(ett1);
            li3.addView(ett2);
            AlertDialog.Builder M3 = new AlertDialog.Builder(this);
            M3.setTitle(commandNames.get(commandList.get(position)))
                    .setView(li3)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String str3 = ett1.getText().toString();
                    String str4 = ett2.getText().toString();
                    if (device.sendtype == 0) {
                        sendCommand(null, commandList.get(position) + str3
                                + "," + str4);
                    } else {
                        sendCommand(
                                commandDescriptions.get(commandList.get(position)),
                                str3 + "-" + str4);
                    }
                }
            });
            M3.create();
            M3.show();
        } else if (commandName.equals("pwd")) {
            // Old and new passwords are both required. SMS "pwd8888,9999" or API parameter
            // "8888-9999" under S7103.
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText ett3 = new EditText(this);
            final EditText ett4 = new EditText(this);
            ett3.setHint(R.string.Device_Password);
            ett3.setFocusable(true);
            ett4.setHint(R.string.New_Password);
            ett4.setFocusable(true);
            linearLayout.addView(ett3);
            linearLayout.addView(ett4);
            AlertDialog.Builder M5 = new AlertDialog.Builder(this);
            M5.setTitle(commandNames.get(commandList.get(position)))
                    .setView(linearLayout)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String str2 = ett3.getText().toString();
                    String str4 = ett4.getText().toString();
                    if (str2.length() == 0) {
                        showCommandDialog(position);
                        return;
                    } else if (str4.length() == 0) {
                        showCommandDialog(position);
                        return;
                    } else {
                        if (device.sendtype == 0) {
                            sendCommand(
                                    null,
                                    commandList.get(position) + str2 + ","
                                            + str4);
                        } else {
                            sendCommand(
                                    commandDescriptions.get(commandList.get(position)),
                                    str2 + "-" + str4);
                        }
                    }
                }
            });
            M5.create();
            M5.show();
        } else if (commandName.equals("t") && device.sendtype == 0) {
            // Reached only with sendtype 0; on the API path this key falls to the plain
            // confirmation. Both numbers go through padLeft to three characters, so interval 30
            // and count 5 give "t030s005n".
            LinearLayout li4 = new LinearLayout(this);
            li4.setOrientation(LinearLayout.VERTICAL);
            li4.setPadding(50, 20, 50, 0);
            final EditText ett5 = new EditText(this);
            final EditText ett6 = new EditText(this);
            ett5.setHint(R.string.Positioning_interval_seconds);
            ett5.setFocusable(true);
            ett6.setHint(R.string.Positioning_times_times);
            ett6.setFocusable(true);
            li4.addView(ett5);
            li4.addView(ett6);
            AlertDialog.Builder M6 = new AlertDialog.Builder(this);
            M6.setTitle(commandNames.get(commandList.get(position)))
                    .setView(li4)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String str2 = ett5.getText().toString();
                    String str4 = ett6.getText().toString();
                    if (str2.length() == 0) {
                        showCommandDialog(position);
                        return;
                    } else if (str4.length() == 0) {
                        showCommandDialog(position);
                        return;
                    } else {
                        sendCommand(
                                null,
                                commandList.get(position)
                                        + padLeft(str2, 3) + "s"
                                        + padLeft(str4, 3) + "n");
                    }
                }
            });
            M6.create();
            M6.show();
        } else if (commandName.equals("DOMAIN") && device.sendtype == 0) {
            // SMS only, and host and port are both required. Host h and port 9000 are sent as
            // "DOMAIN=h:9000".
            LinearLayout li5 = new LinearLayout(this);
            li5.setOrientation(LinearLayout.VERTICAL);
            li5.setPadding(50, 20, 50, 0);
            final EditText ett7 = new EditText(this);
            final EditText ett8 = new EditText(this);
            ett7.setHint(R.string.IP_or_Domain);
            ett7.setFocusable(true);
            ett8.setHint(R.string.Port);
            ett8.setFocusable(true);
            li5.addView(ett7);
            li5.addView(ett8);
            AlertDialog.Builder M7 = new AlertDialog.Builder(this);
            M7.setTitle(commandNames.get(commandList.get(position)))
                    .setView(li5)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String str2 = ett7.getText().toString();
                    String str3 = ett8.getText().toString();
                    if (str2.length() == 0) {
                        showCommandDialog(position);
                        return;
                    } else if (str3.length() == 0) {
                        showCommandDialog(position);
                        return;
                    } else {
                        sendCommand(null, commandList.get(position)
                                + "=" + str2 + ":" + str3);
                    }
                }
            });
            M7.create();
            M7.show();
        } else if (commandName.equals("adm%@,") && device.sendtype != 1) {
            // With any sendtype other than 1, this asks only for the password and sends "adm" +
            // password + ",". With sendtype 1 the branch is skipped, and the plain confirmation
            // sends type S7101 with an empty parameter.
            LinearLayout li6 = new LinearLayout(this);
            li6.setOrientation(LinearLayout.VERTICAL);
            li6.setPadding(50, 20, 50, 0);
            final EditText ett9 = new EditText(this);
            ett9.setHint(R.string.Device_Password);
            ett9.setFocusable(true);
            li6.addView(ett9);

            AlertDialog.Builder M18 = new AlertDialog.Builder(this);
            M18.setTitle(commandNames.get(commandList.get(position)))
                    .setView(li6)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            String str3 = ett9.getText().toString();
                            if (str3.length() == 0) {
                                showCommandDialog(position);
                                return;
                            }
                            sendCommand(null, "adm" + str3 + ",");
                        }
                    });
            M18.create();
            M18.show();
        } else if (commandName.equals("555") || commandName.equals("666") || commandName.equals("format")) {
            // Gated by the password AppSettings holds for SMS use, or by the fixed literal in the
            // code when none is stored; an empty or wrong entry silently reopens the dialog. SMS
            // sends the bare key "555", "666" or "format". The API sends type S201, S200 or S7113
            // with an empty parameter.
            LinearLayout li16 = new LinearLayout(this);
            li16.setOrientation(LinearLayout.VERTICAL);
            li16.setPadding(50, 20, 50, 0);
            final EditText ett20 = new EditText(this);
            ett20.setHint(R.string.Login_Password);
            ett20.setFocusable(true);
            li16.addView(ett20);

            AlertDialog.Builder M13 = new AlertDialog.Builder(this);
            M13.setTitle(commandNames.get(commandList.get(position)))
                    .setView(li16)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String str19 = ett20.getText().toString();
                            String storedPassword = AppSettings.getInstance(Setting.this).getSmsPass();
                            if (str19.length() != 0
                                    && (storedPassword != null && storedPassword.length() != 0
                                    ? str19.equals(storedPassword)
                                    : str19.equals("123456"))) {
                                if (device.sendtype == 0) {
                                    sendCommand(null, commandList.get(position));
                                } else {
                                    sendCommand(commandDescriptions.get(commandList.get(position)), "");
                                }
                                return;
                            }
                            showCommandDialog(position);
                        }
                    });
            M13.create();
            M13.show();
        } else if (commandName.equals("tim")) {
            // The required number is appended directly for SMS, so "10" gives "tim10". The API
            // sends "10" under S7108.
            LinearLayout li11 = new LinearLayout(this);
            li11.setOrientation(LinearLayout.VERTICAL);
            li11.setPadding(50, 20, 50, 0);
            final EditText ett14 = new EditText(this);
            ett14.setHint(R.string.Time_1_30_minute);
            ett14.setFocusable(true);
            li11.addView(ett14);

            AlertDialog.Builder M8 = new AlertDialog.Builder(this);
            M8.setTitle(commandNames.get(commandList.get(position)))
                    .setView(li11)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            String str10 = ett14.getText().toString();
                            if (str10.length() == 0) {
                                showCommandDialog(position);
                                return;
                            }

                            if (device.sendtype == 0) {
                                sendCommand(null,
                                        commandList.get(position)
                                                + str10);
                            } else {
                                sendCommand(
                                        commandDescriptions.get(commandList.get(position)),
                                        str10);
                            }
                        }
                    });
            M8.create();
            M8.show();
        } else if (commandName.equals("move")) {
            // The required distance is appended for SMS, so "200" gives "move200". The API sends
            // "200" under S7110.
            LinearLayout li12 = new LinearLayout(this);
            li12.setOrientation(LinearLayout.VERTICAL);
            li12.setPadding(50, 20, 50, 0);
            final EditText ett15 = new EditText(this);
            ett15.setHint(R.string.Move_Distancem);
            ett15.setFocusable(true);
            li12.addView(ett15);

            AlertDialog.Builder M9 = new AlertDialog.Builder(this);
            M9.setTitle(commandNames.get(commandList.get(position)))
                    .setView(li12)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            String str11 = ett15.getText().toString();
                            if (str11.length() == 0) {
                                showCommandDialog(position);
                                return;
                            }
                            if (device.sendtype == 0) {
                                sendCommand(null,
                                        commandList.get(position)
                                                + str11);
                            } else {
                                sendCommand(
                                        commandDescriptions.get(commandList.get(position)),
                                        str11);
                            }
                        }
                    });
            M9.create();
            M9.show();
        } else if (commandName.equals("sos%@")) {
            // A list dialog, so tapping an entry sends at once. The third of the four labels gives
            // "sos2" by SMS, or "2" under S7109SOS.
            AlertDialog.Builder M11 = new AlertDialog.Builder(this);
            M11.setTitle(commandNames.get(commandList.get(position)))
                    .setItems(labels, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            if (device.sendtype == 0) {
                                sendCommand(null, "sos" + which);
                            } else {
                                sendCommand(
                                        commandDescriptions.get(commandList.get(position)),
                                        String.valueOf(which));
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), null);
            M11.create();
            M11.show();
        } else if (commandName.equals("spd")) {
            // SMS pads the speed to three characters: "80" becomes "spd080". The API sends the
            // typed text under S7111.
            LinearLayout li13 = new LinearLayout(this);
            li13.setOrientation(LinearLayout.VERTICAL);
            li13.setPadding(50, 20, 50, 0);
            final EditText ett17 = new EditText(this);
            ett17.setHint(R.string.Speedkmh);
            ett17.setFocusable(true);
            li13.addView(ett17);

            AlertDialog.Builder M12 = new AlertDialog.Builder(this);
            M12.setTitle(commandNames.get(commandList.get(position)))
                    .setView(li13)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            String str11 = ett17.getText().toString();
                            if (str11.length() == 0) {
                                showCommandDialog(position);
                                return;
                            }
                            if (device.sendtype == 0) {
                                sendCommand(null,
                                        commandList.get(position)
                                                + padLeft(str11, 3));
                            } else {
                                sendCommand(
                                        commandDescriptions.get(commandList.get(position)),
                                        str11);
                            }
                        }
                    });
            M12.create();
            M12.show();
        } else if (commandName.equals("gprs")) {
            // The tapped index of actionLabels is sent: "gprs0" or "gprs1" by SMS, "0" or "1"
            // under S7112.
            AlertDialog.Builder m14 = new AlertDialog.Builder(this);
            m14.setTitle(commandNames.get(commandList.get(position)))
                    .setItems(actionLabels,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (device.sendtype == 0) {
                                        sendCommand(null, "gprs" + which);
                                    } else {
                                        sendCommand(
                                                commandDescriptions.get(commandList.get(position)),
                                                String.valueOf(which));
                                    }
                                }
                            }).setNegativeButton(getString(R.string.cancel), null);
            m14.create();
            m14.show();
        } else if (commandName.equals("LAG")) {
            // The index is shifted by one, so the two entries send "LAG1" and "LAG2" by SMS, or
            // "1" and "2" under S7114.
            AlertDialog.Builder m15 = new AlertDialog.Builder(this);
            m15.setTitle(commandNames.get(commandList.get(position)))
                    .setItems(deviceLabels,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (device.sendtype == 0) {
                                        sendCommand(null, "LAG"
                                                + (which + 1));
                                    } else {
                                        sendCommand(
                                                commandDescriptions.get(commandList.get(position)),
                                                String.valueOf((which + 1)));
                                    }
                                }
                            }).setNegativeButton(getString(R.string.cancel), null);
            m15.create();
            m15.show();
        } else if (commandName.equals("808DXH")) {
            // Prefilled with authorCode and sent without an empty check. The mapped type 808DXH is
            // passed on both paths, so on SMS only the typed number becomes the message.
            LinearLayout ll2 = new LinearLayout(this);
            ll2.setOrientation(LinearLayout.VERTICAL);
            ll2.setPadding(50, 20, 50, 0);
            final EditText et = new EditText(this);
            et.setHint(R.string.Phone_Number);
            et.setFocusable(true);
            et.setText(authorCode);
            ll2.addView(et);

            AlertDialog.Builder M16 = new AlertDialog.Builder(this);
            M16.setTitle(commandNames.get(commandList.get(position)))
                    .setView(ll2)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            String text = et.getText().toString();
                            String commandType = commandDescriptions.get(commandList.get(position));
                            sendCommand(commandType, text);
                        }
                    });
            M16.create();
            M16.show();
        } else if (commandName.equals("808SF")) {
            // Model 90 gets only the speed spinner and always sends mode "00". Other models also
            // get an alert-mode spinner. Both versions start from sf808Setting, in the form
            // speed-mode.
            if (deviceModel == 90) {
                LinearLayout speedLayout = new LinearLayout(this);
                speedLayout.setOrientation(LinearLayout.VERTICAL);
                speedLayout.setPadding(50, 20, 50, 0);
                int speed;
                // A stored "300-01" gives speed 300. With no value, or no hyphen, the dialog
                // starts at 80.
                if (sf808Setting != null && sf808Setting.contains("-")) {
                    speed = Integer.valueOf(sf808Setting.split("-")[0]);
                    Integer.valueOf(sf808Setting.split("-")[1]);
                } else {
                    speed = 80;
                }
                ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, numberedLabels);
                final Spinner spinner = new Spinner(this);
                spinner.setAdapter(adapter1);
                // Speeds outside the ten listed leave the spinner on its first entry.
                switch (speed) {
                    case 80:
                        spinner.setSelection(0);
                        break;
                    case 200:
                        spinner.setSelection(1);
                        break;
                    case 300:
                        spinner.setSelection(2);
                        break;
                    case 400:
                        spinner.setSelection(3);
                        break;
                    case 500:
                        spinner.setSelection(4);
                        break;
                    case 600:
                        spinner.setSelection(5);
                        break;
                    case 700:
                        spinner.setSelection(6);
                        break;
                    case 900:
                        spinner.setSelection(7);
                        break;
                    case 1000:
                        spinner.setSelection(8);
                        break;
                    case 1300:
                        spinner.setSelection(9);
                        break;
                    default:
                        break;
                }
                speedLayout.addView(spinner);
                TextView tv9 = new TextView(this);
                tv9.setText(R.string.app_alarm);
                tv9.setPadding(15, 20, 15, 0);
                speedLayout.addView(tv9);
                AlertDialog.Builder builder9 = new AlertDialog.Builder(this);
                builder9.setTitle(commandNames.get(commandList.get(position)))
                        .setView(speedLayout)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String value;
                                // The index maps back to the same ten speeds, so index 3 gives
                                // "400-00" under 808SF.
                                switch (spinner.getSelectedItemPosition()) {
                                    case 0:
                                        value = "80";
                                        break;
                                    case 1:
                                        value = "200";
                                        break;
                                    case 2:
                                        value = "300";
                                        break;
                                    case 3:
                                        value = "400";
                                        break;
                                    case 4:
                                        value = "500";
                                        break;
                                    case 5:
                                        value = "600";
                                        break;
                                    case 6:
                                        value = "700";
                                        break;
                                    case 7:
                                        value = "900";
                                        break;
                                    case 8:
                                        value = "1000";
                                        break;
                                    case 9:
                                        value = "1300";
                                        break;
                                    default:
                                        value = null;
                                        break;
                                }
                                value = value + "-00";
                                sendCommand(commandDescriptions.get(commandList.get(position)), value);
                            }
                        });
                builder9.create();
                builder9.show();
            } else {
                LinearLayout ll0 = new LinearLayout(this);
                ll0.setOrientation(LinearLayout.VERTICAL);
                ll0.setPadding(50, 20, 50, 0);
                int s0;
                int s1;
                // Both parts are parsed: "500-02" gives speed 500 and mode 2 for the second
                // spinner. With no stored value the dialog starts at 80 and mode 0.
                if (sf808Setting != null && sf808Setting.contains("-")) {
                    s0 = Integer.valueOf(sf808Setting.split("-")[0]);
                    s1 = Integer.valueOf(sf808Setting.split("-")[1]);
                } else {
                    s0 = 80;
                    s1 = 0;
                }
                ArrayAdapter<String> sfadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, numberedLabels);
                final Spinner sfspinner = new Spinner(this);
                sfspinner.setAdapter(sfadapter);
                switch (s0) {
                    case 80:
                        sfspinner.setSelection(0);
                        break;
                    case 200:
                        sfspinner.setSelection(1);
                        break;
                    case 300:
                        sfspinner.setSelection(2);
                        break;
                    case 400:
                        sfspinner.setSelection(3);
                        break;
                    case 500:
                        sfspinner.setSelection(4);
                        break;
                    case 600:
                        sfspinner.setSelection(5);
                        break;
                    case 700:
                        sfspinner.setSelection(6);
                        break;
                    case 900:
                        sfspinner.setSelection(7);
                        break;
                    case 1000:
                        sfspinner.setSelection(8);
                        break;
                    case 1300:
                        sfspinner.setSelection(9);
                        break;
                    default:
                        break;
                }
                ll0.addView(sfspinner);

                // Four alert modes; the chosen index becomes the two-digit suffix after the speed.
                String[] idleLabels = {
                        getResources().getString(R.string.platform_alter),
                        getResources().getString(R.string.platform_sms_alter),
                        getResources().getString(R.string.platform_tel_sms_alter),
                        getResources().getString(R.string.platform_tel_alter)
                };
                ArrayAdapter<String> sfspeedAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, idleLabels);
                final Spinner sfspeedSpinner = new Spinner(this);
                sfspeedSpinner.setAdapter(sfspeedAdapter);
                sfspeedSpinner.setSelection(s1);
                ll0.addView(sfspeedSpinner);
                AlertDialog.Builder sfbuilder0 = new AlertDialog.Builder(this);
                sfbuilder0.setTitle(commandNames.get(commandList.get(position)))
                        .setView(ll0)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String value;
                                switch (sfspinner.getSelectedItemPosition()) {
                                    case 0:
                                        value = "80";
                                        break;
                                    case 1:
                                        value = "200";
                                        break;
                                    case 2:
                                        value = "300";
                                        break;
                                    case 3:
                                        value = "400";
                                        break;
                                    case 4:
                                        value = "500";
                                        break;
                                    case 5:
                                        value = "600";
                                        break;
                                    case 6:
                                        value = "700";
                                        break;
                                    case 7:
                                        value = "900";
                                        break;
                                    case 8:
                                        value = "1000";
                                        break;
                                    case 9:
                                        value = "1300";
                                        break;
                                    default:
                                        value = null;
                                        break;
                                }
                                // Mode index 0 to 3 appends "-00" to "-03": speed index 1 with
                                // mode index 3 gives "200-03".
                                int idleSpeed = sfspeedSpinner.getSelectedItemPosition();
                                switch (idleSpeed) {
                                    case 0:
                                        value = value + "-00";
                                        break;
                                    case 1:
                                        value = value + "-01";
                                        break;
                                    case 2:
                                        value = value + "-02";
                                        break;
                                    case 3:
                                        value = value + "-03";
                                        break;
                                    default:
                                        break;
                                }
                                sendCommand(commandDescriptions.get(commandList.get(position)), value);
                            }
                        });
                sfbuilder0.create();
                sfbuilder0.show();
            }
        } else if (commandName.equals("time")) {
            // A list of the 25 offsets in optionKeys. The first entry sends "time,-12" by SMS or
            // "-12" under S7115; the thirteenth sends "0".
            AlertDialog.Builder m17 = new AlertDialog.Builder(this);
            m17.setTitle(commandNames.get(commandList.get(position)))
                    .setItems(optionKeys,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (device.sendtype == 0) {
                                        sendCommand(null, "time,"
                                                + optionKeys[which]);
                                    } else {
                                        sendCommand(
                                                commandDescriptions.get(commandList.get(position)),
                                                optionKeys[which]);
                                    }
                                }
                            }).setNegativeButton(getString(R.string.cancel), null);
            m17.create();
            m17.show();
        } else if (commandName.equals("almcall")) {
            // The required count is appended for SMS, so "3" gives "almcall3". The API path sends
            // "3" with whatever commandDescriptions holds for the key.
            LinearLayout li18 = new LinearLayout(this);
            li18.setOrientation(LinearLayout.VERTICAL);
            li18.setPadding(50, 20, 50, 0);
            final EditText ett22 = new EditText(this);
            ett22.setHint(R.string.Call_Times);
            ett22.setFocusable(true);
            li18.addView(ett22);

            AlertDialog.Builder M21 = new AlertDialog.Builder(this);
            M21.setTitle(commandNames.get(commandList.get(position)))
                    .setView(li18)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            String str22 = ett22.getText().toString();
                            if (str22.length() == 0) {
                                showCommandDialog(position);
                                return;
                            }

                            if (device.sendtype == 0) {
                                sendCommand(null, commandList.get(position)
                                        + str22);
                            } else {
                                sendCommand(
                                        commandDescriptions.get(commandList.get(position)),
                                        str22);
                            }
                        }
                    });
            M21.create();
            M21.show();
        } else if (commandName.equals("acclt")) {
            // SMS puts the seconds after a comma, "acclt,60". The API sends "60" under S7120.
            LinearLayout li19 = new LinearLayout(this);
            li19.setOrientation(LinearLayout.VERTICAL);
            li19.setPadding(50, 20, 50, 0);
            final EditText ett23 = new EditText(this);
            ett23.setHint(R.string.Time0_3600seconds);
            ett23.setFocusable(true);
            li19.addView(ett23);

            AlertDialog.Builder M23 = new AlertDialog.Builder(this);
            M23.setTitle(commandNames.get(commandList.get(position)))
                    .setView(li19).setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            String str22 = ett23.getText().toString();
                            if (str22.length() == 0) {
                                showCommandDialog(position);
                                return;
                            }

                            if (device.sendtype == 0) {
                                sendCommand(null, commandList.get(position)
                                        + "," + str22);
                            } else {
                                sendCommand(
                                        commandDescriptions.get(commandList.get(position)),
                                        str22);
                            }
                        }
                    });
            M23.create();
            M23.show();
        } else if (commandName.equals("accrt")) {
            // Same shape as acclt: "accrt,60" by SMS, or "60" under S7121.
            LinearLayout li20 = new LinearLayout(this);
            li20.setOrientation(LinearLayout.VERTICAL);
            li20.setPadding(50, 20, 50, 0);
            final EditText ett24 = new EditText(this);
            ett24.setHint(R.string.Time0_3600seconds);
            ett24.setFocusable(true);
            li20.addView(ett24);

            AlertDialog.Builder M24 = new AlertDialog.Builder(this);
            M24.setTitle(commandNames.get(commandList.get(position)))
                    .setView(li20).setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            String str22 = ett24.getText().toString();
                            if (str22.length() == 0) {
                                showCommandDialog(position);
                                return;
                            }

                            if (device.sendtype == 0) {
                                sendCommand(null, commandList.get(position)
                                        + "," + str22);
                            } else {
                                sendCommand(
                                        commandDescriptions.get(commandList.get(position)),
                                        str22);
                            }
                        }
                    });
            M24.create();
            M24.show();
        } else if (commandName.equals("run") || commandName.equals("S7122")) {
            // Only the hint differs by key. Both keys send key + "," + value by SMS, for example
            // "run,30", and the value alone under S7122.
            LinearLayout li7 = new LinearLayout(this);
            li7.setOrientation(LinearLayout.VERTICAL);
            li7.setPadding(50, 20, 50, 0);
            final EditText ett10 = new EditText(this);

            if (commandName.equals("S7122")) {
                ett10.setHint(R.string.Time5_3600seconds);
            } else {
                ett10.setHint(R.string.Time0_3600seconds);
            }
            li7.addView(ett10);
            ett10.setFocusable(true);
            AlertDialog.Builder M10 = new AlertDialog.Builder(this);
            M10.setTitle(commandNames.get(commandList.get(position)))
                    .setView(li7)
                    .setNegativeButton(getString(R.string.cancel),
                            null)
                    .setPositiveButton(getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    String str10 = ett10.getText()
                                            .toString();
                                    if (str10.length() == 0) {
                                        showCommandDialog(position);
                                        return;
                                    }
                                    if (device.sendtype == 0) {
                                        sendCommand(null,
                                                commandList.get(position)
                                                        + ","
                                                        + str10);

                                    } else {
                                        sendCommand(
                                                commandDescriptions
                                                        .get(commandList
                                                                .get(position)),
                                                str10);
                                    }
                                }
                            });
            M10.create();
            M10.show();
        } else if (commandName.equals("stop")) {
            // "stop,30" by SMS, or "30" under S7123.
            LinearLayout li8 = new LinearLayout(this);
            li8.setOrientation(LinearLayout.VERTICAL);
            li8.setPadding(50, 20, 50, 0);
            final EditText ett11 = new EditText(this);

            ett11.setHint(R.string.Time0_3600seconds);
            li8.addView(ett11);
            ett11.setFocusable(true);
            AlertDialog.Builder M11 = new AlertDialog.Builder(this);
            M11.setTitle(commandNames.get(commandList.get(position)))
                    .setView(li8)
                    .setNegativeButton(getString(R.string.cancel),
                            null)
                    .setPositiveButton(getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    String str11 = ett11.getText()
                                            .toString();
                                    if (str11.length() == 0) {
                                        showCommandDialog(position);
                                        return;
                                    }
                                    if (device.sendtype == 0) {
                                        sendCommand(null,
                                                commandList.get(position)
                                                        + ","
                                                        + str11);

                                    } else {
                                        sendCommand(
                                                commandDescriptions
                                                        .get(commandList
                                                                .get(position)),
                                                str11);
                                    }
                                }
                            });
            M11.create();
            M11.show();
        } else if (commandName.equals("SLP,")) {
            // Asks only for the password. SMS text is "sleep" + password + " off", for example
            // "sleep8888 off". The API sends the password under S7116.
            LinearLayout li9 = new LinearLayout(this);
            li9.setOrientation(LinearLayout.VERTICAL);
            li9.setPadding(50, 20, 50, 0);
            final EditText ett12 = new EditText(this);

            ett12.setHint(R.string.Device_Password);
            li9.addView(ett12);
            ett12.setFocusable(true);
            AlertDialog.Builder M12 = new AlertDialog.Builder(this);
            M12.setTitle(commandNames.get(commandList.get(position)))
                    .setView(li9)
                    .setNegativeButton(getString(R.string.cancel),
                            null)
                    .setPositiveButton(getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    String str12 = ett12.getText()
                                            .toString();
                                    if (str12.length() == 0) {
                                        showCommandDialog(position);
                                        return;
                                    }
                                    if (device.sendtype == 0) {
                                        sendCommand(null,
                                                "sleep" + str12
                                                        + " off");
                                    } else {
                                        sendCommand(
                                                commandDescriptions
                                                        .get(commandList
                                                                .get(position)),
                                                str12);
                                    }
                                }
                            });
            M12.create();
            M12.show();
        } else if (commandName.equals("DC") || commandName.equals("DO")) {
            // No sendtype test: the text key + password, for example "DC8888", is passed with a
            // null action.
            LinearLayout liDc = new LinearLayout(this);
            liDc.setOrientation(LinearLayout.VERTICAL);
            liDc.setPadding(50, 20, 50, 0);
            final EditText ettDc = new EditText(this);
            ettDc.setHint(R.string.Device_Password);
            ettDc.setFocusable(true);
            liDc.addView(ettDc);
            AlertDialog.Builder M = new AlertDialog.Builder(this);
            M.setTitle(commandNames.get(commandList.get(position)))
                    .setView(liDc)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    String password = ettDc.getText().toString();
                                    if (password.length() == 0) {
                                        showCommandDialog(position);
                                        return;
                                    }
                                    sendCommand(null, commandList.get(position) + password);
                                }
                            });
            M.create();
            M.show();
        } else if (commandName.equals("apn")) {
            // The APN name is required. If user and password are both empty the text is "apn," +
            // name. Otherwise all three are sent, and an empty one stays an empty slot:
            // "apn,net,,pw".
            LinearLayout li10 = new LinearLayout(this);
            li10.setOrientation(LinearLayout.VERTICAL);
            li10.setPadding(50, 20, 50, 0);
            final EditText apn = new EditText(this);
            final EditText user = new EditText(this);
            final EditText pass = new EditText(this);
            apn.setHint(R.string.Apn);
            apn.setFocusable(true);
            user.setHint(R.string.Username);
            user.setFocusable(true);
            pass.setHint(R.string.password);
            pass.setFocusable(true);
            li10.addView(apn);
            li10.addView(user);
            li10.addView(pass);
            AlertDialog.Builder M5 = new AlertDialog.Builder(this);
            M5.setTitle(commandNames.get(commandList.get(position)))
                    .setView(li10)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String str0 = apn.getText().toString();
                    String str1 = user.getText().toString();
                    String str2 = pass.getText().toString();
                    if (str0.length() == 0) {
                        showCommandDialog(position);
                        return;
                    } else if (str1.length() == 0 && str2.length() == 0) {
                        sendCommand(null, commandList.get(position) + "," + str0);
                    } else {
                        sendCommand(null, commandList.get(position) + "," + str0 + "," + str1 + "," + str2);
                    }
                }
            });
            M5.create();
            M5.show();
        } else if (commandName.equals("SLP")) {
            // The spinner's first entry is a prompt, so position 0 or an empty password reopens
            // the dialog. Devicetype 2 offers one mode and always sends "shock"; other types
            // choose between time and shock.
            LinearLayout li14 = new LinearLayout(this);
            li14.setOrientation(LinearLayout.VERTICAL);
            li14.setPadding(50, 20, 50, 0);
            final EditText ett18 = new EditText(this);
            final EditText ett19 = new EditText(this);
            final Spinner sp = new Spinner(this);
            ett18.setHint(R.string.password);
            ett18.setFocusable(true);
            ett19.setHint(R.string.Sleep_interval_minutes_hour);
            ett19.setFocusable(true);
            String[] strArray;
            if (device.devicetype == 2) {
                strArray = new String[2];
                strArray[0] = getResources().getString(R.string.Sleep_Mode_Select);
                strArray[1] = getResources().getString(R.string.Sleep_Model_Vibration);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        this, android.R.layout.simple_spinner_item, strArray);
                sp.setAdapter(adapter);
            } else {
                strArray = new String[3];
                strArray[0] = getResources().getString(R.string.Sleep_Mode_Select);
                strArray[1] = getResources().getString(R.string.Sleep_Model_Time);
                strArray[2] = getResources().getString(R.string.Sleep_Model_Vibration);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        this, android.R.layout.simple_spinner_item, strArray);
                sp.setAdapter(adapter);
            }
            li14.addView(ett18);
            li14.addView(sp);
            li14.addView(ett19);
            AlertDialog.Builder M14 = new AlertDialog.Builder(this);
            M14.setTitle(commandNames.get(commandList.get(position)))
                    .setView(li14)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String str18 = ett18.getText().toString();
                    String str19 = ett19.getText().toString();
                    if (str18.length() == 0
                            || sp.getSelectedItemPosition() == 0) {
                        showCommandDialog(position);
                        return;
                    }
                    // An empty interval defaults to 5. Password "8888", mode time and interval 10
                    // give "sleep8888 time10" by SMS, or "8888-time-10" under S7116.
                    if (str19.length() == 0) {
                        str19 = "5";
                    }
                    String vibtime = "shock";
                    if (device.devicetype != 2) {
                        switch (sp.getSelectedItemPosition()) {
                            case 1:
                                vibtime = "time";
                                break;
                            case 2:
                                vibtime = "shock";
                                break;
                            default:
                                return;
                        }
                    }
                    if (device.sendtype == 0) {
                        sendCommand(null, "sleep" + str18 + " " + vibtime
                                + str19);
                    } else {
                        sendCommand(
                                commandDescriptions.get(commandList.get(position)),
                                str18 + "-" + vibtime + "-"
                                        + str19);
                    }
                }
            });
            M14.create();
            M14.show();
        } else if (commandName.equals("stockade")) {
            // Two corner points, all four values required. SMS text is "stockade " + lat1 + "," +
            // lng1 + ";" + lat2 + "," + lng2. The API joins the four values with hyphens under
            // S21.
            LinearLayout li15 = new LinearLayout(this);
            li15.setOrientation(LinearLayout.VERTICAL);
            li15.setPadding(50, 20, 50, 0);
            final EditText ett21 = new EditText(this);
            final EditText ett22 = new EditText(this);
            final EditText ett23 = new EditText(this);
            final EditText ett24 = new EditText(this);
            ett21.setHint(R.string.Lat_1);
            ett21.setFocusable(true);
            ett22.setHint(R.string.Lng_1);
            ett22.setFocusable(true);
            ett23.setHint(R.string.Lat_2);
            ett23.setFocusable(true);
            ett24.setHint(R.string.Lng_2);
            ett24.setFocusable(true);
            li15.addView(ett21);
            li15.addView(ett22);
            li15.addView(ett23);
            li15.addView(ett24);
            AlertDialog.Builder M15 = new AlertDialog.Builder(this);
            M15.setTitle(commandNames.get(commandList.get(position)))
                    .setView(li15)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            String str21 = ett21.getText().toString();
                            String str22 = ett22.getText().toString();
                            String str23 = ett23.getText().toString();
                            String str24 = ett24.getText().toString();
                            if (str21.length() == 0 || str22.length() == 0
                                    || str23.length() == 0
                                    || str24.length() == 0) {
                                showCommandDialog(position);
                                return;
                            }
                            if (device.sendtype == 0) {
                                sendCommand(null, "stockade " + str21 + "," + str22
                                        + ";" + str23 + "," + str24);
                            } else {
                                sendCommand(
                                        commandDescriptions.get(commandList.get(position)),
                                        str21 + "-" + str22 + "-" + str23
                                                + "-" + str24);
                            }
                        }
                    });
            M15.create();
            M15.show();
        } else if (commandName.equals("vib") || commandName.equals("S71ZDLMD")) {
            // S71ZDLMD shows three sensitivity fields (X, Y and Z) and plain vib shows one. Only
            // the first field is required.
            LinearLayout li = new LinearLayout(this);
            li.setOrientation(LinearLayout.VERTICAL);
            li.setPadding(50, 20, 50, 0);
            final EditText ett = new EditText(this);
            final Spinner spinner = new Spinner(this);
            final EditText ett2 = new EditText(this);
            final EditText ett3 = new EditText(this);
            if (commandName.equals("S71ZDLMD")) {
                ett.setHint(R.string.X_Vibration_Sensitivity_1_9_9_the_most_sensitive);
                ett2.setHint(R.string.Y_Vibration_Sensitivity_1_9_9_the_most_sensitive);
                ett3.setHint(R.string.Z_Vibration_Sensitivity_1_9_9_the_most_sensitive);
            } else
                ett.setHint(R.string.Vibration_Sensitivity_1_9_9_the_most_sensitive);
            ett.setFocusable(true);
            String[] vibLabel = {
                    getResources().getString(R.string.Close),
                    getResources().getString(R.string.SMS),
                    getResources().getString(R.string.Call),
                    getResources().getString(R.string.First_SMS_and_then_call)
            };
            spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, vibLabel));
            li.addView(ett);
            if (commandName.equals("S71ZDLMD")) {
                li.addView(ett2);
                li.addView(ett3);
            }

            AlertDialog.Builder M2 = new AlertDialog.Builder(this);
            M2.setTitle(commandNames.get(commandList.get(position)))
                    .setView(li)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String str1 = ett.getText().toString();
                    if (str1.length() == 0) {
                        showCommandDialog(position);
                        return;
                    }
                    // SMS: "vib" + spinner position + "," + sensitivity. API models other than 171
                    // and 71 send position + "-" + sensitivity. Models 171 and 71 send the three
                    // fields comma-joined, with empty Y and Z left empty: "5,,".
                    if (device.sendtype == 0) {
                        sendCommand(null, "vib" + spinner.getSelectedItemPosition() + "," + str1);
                    } else {
                        if (deviceModel != 171 && deviceModel != 71) {
                            sendCommand(commandDescriptions.get(commandList.get(position)), spinner.getSelectedItemPosition()
                                    + "-" + str1);
                        } else {
                            String str2 = ett2.getText().toString().trim();
                            String str3 = ett3.getText().toString().trim();
                            sendCommand(commandDescriptions.get(commandList.get(position)), str1 + ","
                                    + (TextUtils.isEmpty(str2) ? "" : str2) + ","
                                    + (TextUtils.isEmpty(str3) ? "" : str3));
                        }
                    }

                }
            });
            M2.create();
            M2.show();
        } else if (commandName.equals("YWSLEEP")) {
            // A two-entry spinner that starts on sleepMode from the last settings reply. Confirm
            // sends "0" or "1" under YWSLEEP.
            LinearLayout sleepLayout = new LinearLayout(this);
            sleepLayout.setOrientation(LinearLayout.VERTICAL);
            sleepLayout.setPadding(50, 20, 50, 0);
            final Spinner sleepSpinner = new Spinner(this);
            String[] sleepLabels = {
                    getResources().getString(R.string.dormancy),
                    getResources().getString(R.string.wake_up)
            };
            sleepSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sleepLabels));
            sleepSpinner.setSelection(sleepMode);
            sleepLayout.addView(sleepSpinner);
            AlertDialog.Builder sleepBuilder = new AlertDialog.Builder(this);
            sleepBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(sleepLayout)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendCommand(commandDescriptions.get(commandList.get(position)),
                            String.valueOf(sleepSpinner.getSelectedItemPosition()));
                }
            });
            sleepBuilder.create();
            sleepBuilder.show();
        } else if (commandName.equals("BSJWORKMODEL")) {
            // Three fixed labels, starting on bsjWorkMode. Confirm opens a second dialog whose
            // message depends on the chosen index; only that second confirm sends the index under
            // BSJWORKMODEL.
            LinearLayout modeLayout = new LinearLayout(this);
            modeLayout.setOrientation(LinearLayout.VERTICAL);
            modeLayout.setPadding(50, 20, 50, 0);
            final Spinner modeSpinner = new Spinner(this);
            String[] modeLabels = {"\u4e00\u822c\u6a21\u5f0f(\u63a8\u8350)",
                    "\u65e0\u4f11\u7720\u6a21\u5f0f(\u8017\u7535)",
                    "\u7701\u7535\u6a21\u5f0f(\u7701\u7535)"};
            modeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modeLabels));
            modeSpinner.setSelection(bsjWorkMode);
            modeLayout.addView(modeSpinner);
            AlertDialog.Builder modeBuilder = new AlertDialog.Builder(this);
            modeBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(modeLayout)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // asks for confirmation with a description of the chosen mode
                    AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(Setting.this);
                    String message;
                    switch (modeSpinner.getSelectedItemPosition()) {
                        case 0:
                            message = "\u8bbe\u5907\u79fb\u52a8\u6216\u8005\u611f\u5e94\u5230\u9707\u52a8\u6b63\u5e38\u5b9a\u4f4d\uff0c\u9759\u6b62\u8bbe\u5907\u4f1a\u79bb\u7ebf\uff0c\u79fb\u52a8\u6216\u8005\u611f\u5e94\u5230\u9707\u52a8\u81ea\u52a8\u4e0a\u7ebf(\u63a8\u8350)";
                            break;
                        case 1:
                            message = "\u8bbe\u5907\u4e00\u76f4\u5728\u7ebf\uff0c\u6ca1\u6709\u79bb\u7ebf(\u6bd4\u8f83\u8017\u7535)";
                            break;
                        case 2:
                            message = "\u8bbe\u5907\u95f4\u969412\u5c0f\u65f6\u5b9a\u4f4d\u4e00\u6b21(\u975e\u5e38\u7701\u7535)";
                            break;
                        default:
                            message = "";
                            break;
                    }
                    confirmBuilder.setTitle(commandNames.get(commandList.get(position)))
                            .setMessage(message)
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendCommand(commandDescriptions.get(commandList.get(position)),
                                    String.valueOf(modeSpinner.getSelectedItemPosition()));
                        }
                    });
                    confirmBuilder.create();
                    confirmBuilder.show();
                }
            });
            modeBuilder.create();
            modeBuilder.show();
        } else if (commandName.equals("GPS_workTime")) {
            // Minutes from 5 to 360. Text that is not a number becomes 0; like any value out of
            // range it only shows the exceed_limit toast.
            LinearLayout workLayout = new LinearLayout(this);
            workLayout.setOrientation(LinearLayout.VERTICAL);
            workLayout.setPadding(50, 20, 50, 0);
            final EditText workEdit = new EditText(this);
            workEdit.setHint(R.string.time_5_360_minute);
            workEdit.setFocusable(true);
            workEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            workLayout.addView(workEdit);
            AlertDialog.Builder workBuilder = new AlertDialog.Builder(this);
            workBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(workLayout)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String minutes = workEdit.getText().toString();
                    if (minutes.length() == 0) {
                        showCommandDialog(position);
                        return;
                    }
                    int value;
                    try {
                        value = Integer.valueOf(minutes);
                    } catch (NumberFormatException e) {
                        value = 0;
                    }
                    if (value >= 5 && value <= 360) {
                        // By SMS, 7 becomes "dw007", 45 "dw045" and 120 "dw120". The API sends the
                        // typed text unchanged under 330S711.
                        if (device.sendtype == 0) {
                            // padded to three digits
                            if (value < 10) {
                                minutes = "00" + minutes;
                            } else if (value < 100) {
                                minutes = "0" + minutes;
                            }
                            sendCommand(null, "dw" + minutes);
                        } else {
                            sendCommand(commandDescriptions.get(commandList.get(position)), minutes);
                        }
                    } else {
                        Toast.makeText(Setting.this, R.string.exceed_limit, 3000).show();
                    }
                }
            });
            workBuilder.create();
            workBuilder.show();
        } else if (commandName.equals("GPS_ON")) {
            // The view is empty, so this is a plain confirmation. SMS sends the fixed "dw999"; the
            // API sends type 330S712 with a null parameter.
            LinearLayout onLayout = new LinearLayout(this);
            onLayout.setOrientation(LinearLayout.VERTICAL);
            onLayout.setPadding(50, 20, 50, 0);
            AlertDialog.Builder onBuilder = new AlertDialog.Builder(this);
            onBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(onLayout)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (device.sendtype == 0) {
                        sendCommand(null, "dw999");
                    } else {
                        sendCommand(commandDescriptions.get(commandList.get(position)), null);
                    }
                }
            });
            onBuilder.create();
            onBuilder.show();
        } else if (commandName.equals("GPS_OFF")) {
            // "dw005" by SMS, or type 330S713 with a null parameter by API.
            LinearLayout offLayout = new LinearLayout(this);
            offLayout.setOrientation(LinearLayout.VERTICAL);
            offLayout.setPadding(50, 20, 50, 0);
            AlertDialog.Builder offBuilder = new AlertDialog.Builder(this);
            offBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(offLayout)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (device.sendtype == 0) {
                        sendCommand(null, "dw005");
                    } else {
                        sendCommand(commandDescriptions.get(commandList.get(position)), null);
                    }
                }
            });
            offBuilder.create();
            offBuilder.show();
        } else if (commandName.equals("GPS_interval")) {
            // Hours from 2 to 48: 5 gives "dw005,05" and 24 gives "dw005,24" by SMS. The API sends
            // the typed hours under 330S715's sibling type 330S714.
            LinearLayout intervalLayout = new LinearLayout(this);
            intervalLayout.setOrientation(LinearLayout.VERTICAL);
            intervalLayout.setPadding(50, 20, 50, 0);
            final EditText intervalEdit = new EditText(this);
            intervalEdit.setHint(R.string.time_2_48_hour);
            intervalEdit.setFocusable(true);
            intervalLayout.addView(intervalEdit);
            AlertDialog.Builder intervalBuilder = new AlertDialog.Builder(this);
            intervalBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(intervalLayout)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String hours = intervalEdit.getText().toString();
                    if (hours.length() == 0) {
                        showCommandDialog(position);
                        return;
                    }
                    int value;
                    try {
                        value = Integer.valueOf(hours);
                    } catch (NumberFormatException e) {
                        value = 0;
                    }
                    if (value >= 2 && value <= 48) {
                        if (device.sendtype == 0) {
                            String padded = value < 10 ? "0" + hours : hours;
                            sendCommand(null, "dw005," + padded);
                        } else {
                            sendCommand(commandDescriptions.get(commandList.get(position)), hours);
                        }
                    } else {
                        Toast.makeText(Setting.this, R.string.exceed_limit, 3000).show();
                    }
                }
            });
            intervalBuilder.create();
            intervalBuilder.show();
        } else if (commandName.equals("GPS_upload")) {
            // Collects an interval in hours and a start time on one screen.
            LinearLayout uploadLayout = new LinearLayout(this);
            uploadLayout.setOrientation(LinearLayout.VERTICAL);
            uploadLayout.setPadding(50, 20, 50, 0);
            LinearLayout intervalRow = new LinearLayout(this);
            intervalRow.setOrientation(LinearLayout.HORIZONTAL);
            TextView intervalLabel = new TextView(this);
            intervalLabel.setText(getResources().getString(R.string.upload_interval) + ":");
            intervalLabel.setTextColor(Color.rgb(255, 255, 255));
            final EditText intervalEdit = new EditText(this);
            intervalEdit.setHint(R.string.time_2_24_hour);
            intervalEdit.setFocusable(true);
            intervalEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            intervalRow.addView(intervalLabel);
            intervalRow.addView(intervalEdit);
            LinearLayout timeRow = new LinearLayout(this);
            timeRow.setOrientation(LinearLayout.HORIZONTAL);
            TextView timeLabel = new TextView(this);
            timeLabel.setText(getResources().getString(R.string.begin) + ":");
            timeLabel.setTextColor(Color.rgb(255, 255, 255));
            TimePicker picker = new TimePicker(this);
            picker.setIs24HourView(Boolean.TRUE);
            (uploadCalendar = Calendar.getInstance()).add(Calendar.DAY_OF_YEAR, 1);
            // uploadCalendar was just set to this moment one day ahead, and the listener changes
            // only hour and minute. If the picker is never touched, the start stays at the current
            // time of day.
            picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    uploadCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    uploadCalendar.set(Calendar.MINUTE, minute);
                }
            });
            timeRow.addView(timeLabel);
            timeRow.addView(picker);
            timeRow.setGravity(Gravity.CENTER_VERTICAL);
            uploadLayout.addView(intervalRow);
            uploadLayout.addView(timeRow);
            AlertDialog.Builder uploadBuilder = new AlertDialog.Builder(this);
            uploadBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(uploadLayout)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String hours = intervalEdit.getText().toString();
                    if (hours.length() == 0) {
                        showCommandDialog(position);
                        return;
                    }
                    int value;
                    try {
                        value = Integer.valueOf(hours);
                    } catch (NumberFormatException e) {
                        value = 0;
                    }
                    // Interval from 2 to 24, with hour and minute zero-padded to two digits.
                    // Interval 6 and start 8:05 give "dw005,06,0805" by SMS, or "6-08:05" under
                    // 330S715.
                    if (value >= 2 && value <= 24) {
                        String hour = String.valueOf(uploadCalendar.get(Calendar.HOUR_OF_DAY));
                        String minute = String.valueOf(uploadCalendar.get(Calendar.MINUTE));
                        if (hour.length() == 1) {
                            hour = "0" + hour;
                        }
                        if (minute.length() == 1) {
                            minute = "0" + minute;
                        }
                        if (device.sendtype == 0) {
                            String padded = value < 10 ? "0" + hours : hours;
                            sendCommand(null, "dw005," + padded + "," + hour + minute);
                        } else {
                            sendCommand(commandDescriptions.get(commandList.get(position)),
                                    hours + "-" + hour + ":" + minute);
                        }
                    } else {
                        Toast.makeText(Setting.this, R.string.exceed_limit, 3000).show();
                    }
                }
            });
            uploadBuilder.create();
            uploadBuilder.show();
        } else if (commandName.equals("openORClose_YSJ")) {
            // Seven fixed period labels; only the first (hourly) one uses the hour field. The
            // spinner position and the ysjInterval encoding are converted both ways below.
            LinearLayout ysjLayout = new LinearLayout(this);
            ysjLayout.setOrientation(LinearLayout.VERTICAL);
            ysjLayout.setPadding(50, 20, 50, 0);
            final Spinner periodSpinner = new Spinner(this);
            String[] periodLabels = {"\u6309\u5c0f\u65f6", "\u95f4\u96942\u5929", "\u95f4\u96943\u5929",
                    "\u95f4\u96944\u5929", "\u95f4\u96945\u5929", "\u95f4\u96946\u5929",
                    "\u95f4\u96947\u5929"};
            periodSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, periodLabels));
            ysjLayout.addView(periodSpinner);
            final EditText hoursEdit = new EditText(this);
            hoursEdit.setHint(R.string.openOrCloseTime_PS);
            hoursEdit.setFocusable(true);
            hoursEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            ysjLayout.addView(hoursEdit);
            // the hour field is only editable for the first (hourly) option
            periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {
                    if (itemPosition == 0) {
                        hoursEdit.setEnabled(true);
                    } else {
                        hoursEdit.setEnabled(false);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // values below 100 are hours, 101 and up are the day options
            int interval = ysjInterval;
            // ysjInterval 12 selects the hourly entry and fills "12"; 103 becomes index 2 and
            // disables the hour field.
            if (interval < 100) {
                periodSpinner.setSelection(0);
                hoursEdit.setText(String.valueOf(ysjInterval));
            } else {
                interval -= 101;
                periodSpinner.setSelection(interval);
                hoursEdit.setEnabled(false);
            }
            AlertDialog.Builder ysjBuilder = new AlertDialog.Builder(this);
            ysjBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(ysjLayout)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Hourly entry: 1 to 24 is accepted and stored back into ysjInterval before
                    // the typed text is sent under YSJPOWER. A day entry sends 101 plus its index,
                    // so index 3 sends "104".
                    if (periodSpinner.getSelectedItemPosition() == 0) {
                        String hours = hoursEdit.getText().toString();
                        if (hours.length() == 0) {
                            showCommandDialog(position);
                            return;
                        }
                        int value = Integer.valueOf(hours);
                        if (value >= 1 && value <= 24) {
                            ysjInterval = value;
                            sendCommand(commandDescriptions.get(commandList.get(position)), hours);
                        } else {
                            Toast.makeText(Setting.this, R.string.exceed_limit, 3000).show();
                        }
                    } else {
                        ysjInterval = periodSpinner.getSelectedItemPosition() + 101;
                        sendCommand(commandDescriptions.get(commandList.get(position)),
                                String.valueOf(ysjInterval));
                    }
                }
            });
            ysjBuilder.create();
            ysjBuilder.show();
        } else if (commandName.equals("work_YSJ")) {
            // Starts on workModeYsj only when that is 0 or 1. Confirm stores the chosen index back
            // and sends it under YSJSLEEP.
            LinearLayout workLayout = new LinearLayout(this);
            workLayout.setOrientation(LinearLayout.VERTICAL);
            workLayout.setPadding(50, 20, 50, 0);
            final Spinner workSpinner = new Spinner(this);
            String[] workLabels = {
                    getResources().getString(R.string.normal_working),
                    getResources().getString(R.string.general_sleep)
            };
            workSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, workLabels));
            int mode = workModeYsj;
            if (mode < 2) {
                workSpinner.setSelection(mode);
            }
            workLayout.addView(workSpinner);
            AlertDialog.Builder workBuilder = new AlertDialog.Builder(this);
            workBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(workLayout)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    workModeYsj = workSpinner.getSelectedItemPosition();
                    sendCommand(commandDescriptions.get(commandList.get(position)),
                            String.valueOf(workSpinner.getSelectedItemPosition()));
                }
            });
            workBuilder.create();
            workBuilder.show();
        } else if (commandName.equals("author_YSJ")) {
            // Prefilled with authorCode. Confirm stores the typed text, empty included, back into
            // authorCode and sends it under YSJCENTER.
            LinearLayout authorLayout = new LinearLayout(this);
            authorLayout.setOrientation(LinearLayout.VERTICAL);
            authorLayout.setPadding(50, 20, 50, 0);
            final EditText authorEdit = new EditText(this);
            authorEdit.setHint(R.string.authorized_person_phone);
            authorEdit.setFocusable(true);
            authorLayout.addView(authorEdit);
            authorEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            authorEdit.setText(authorCode);
            AlertDialog.Builder authorBuilder = new AlertDialog.Builder(this);
            authorBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(authorLayout)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    authorCode = authorEdit.getText().toString();
                    sendCommand(commandDescriptions.get(commandList.get(position)), authorCode);
                }
            });
            authorBuilder.create();
            authorBuilder.show();
        } else if (commandName.equals("upload_YSJ")) {
            // Prefilled with uploadSeconds. Values from 10 to 600 are accepted, stored back and
            // sent under YSJTIMER; others show exceed_limit.
            LinearLayout uploadLayout = new LinearLayout(this);
            uploadLayout.setOrientation(LinearLayout.VERTICAL);
            uploadLayout.setPadding(50, 20, 50, 0);
            final EditText uploadEdit = new EditText(this);
            uploadEdit.setHint(R.string.upload_interval_PS);
            uploadEdit.setFocusable(true);
            uploadEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            uploadLayout.addView(uploadEdit);
            uploadEdit.setText(uploadSeconds);
            AlertDialog.Builder uploadBuilder = new AlertDialog.Builder(this);
            uploadBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(uploadLayout)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String seconds = uploadEdit.getText().toString();
                    if (seconds.length() == 0) {
                        showCommandDialog(position);
                        return;
                    }
                    int value = Integer.valueOf(seconds);
                    if (value >= 10 && value <= 600) {
                        uploadSeconds = seconds;
                        sendCommand(commandDescriptions.get(commandList.get(position)), uploadSeconds);
                    } else {
                        Toast.makeText(Setting.this, R.string.exceed_limit, 3000).show();
                    }
                }
            });
            uploadBuilder.create();
            uploadBuilder.show();
        } else if (commandName.equals("call_YSJ")) {
            // Sends the typed number under YSJCALL with no check, so an empty string can be sent.
            LinearLayout callLayout = new LinearLayout(this);
            callLayout.setOrientation(LinearLayout.VERTICAL);
            callLayout.setPadding(50, 20, 50, 0);
            final EditText callEdit = new EditText(this);
            callEdit.setHint(R.string.Phone_Number);
            callEdit.setFocusable(true);
            callLayout.addView(callEdit);
            callEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            AlertDialog.Builder callBuilder = new AlertDialog.Builder(this);
            callBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(callLayout)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendCommand(commandDescriptions.get(commandList.get(position)), callEdit.getText().toString());
                }
            });
            callBuilder.create();
            callBuilder.show();
        } else if (commandName.equals("vib_YSJ")) {
            // Five level labels. Confirm sends index + ",1", so the third entry sends "2,1" under
            // YSJVIBRATION.
            LinearLayout vibLayout = new LinearLayout(this);
            vibLayout.setOrientation(LinearLayout.VERTICAL);
            vibLayout.setPadding(50, 20, 50, 0);
            final Spinner vibSpinner = new Spinner(this);
            String[] vibLabels = {
                    getResources().getString(R.string.level) + "1",
                    getResources().getString(R.string.level) + "2",
                    getResources().getString(R.string.level) + "3",
                    getResources().getString(R.string.level) + "4",
                    getResources().getString(R.string.level) + "5"
            };
            vibSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, vibLabels));
            vibLayout.addView(vibSpinner);
            // A stored "2,1" splits into two parts and selects index 2. A value of length 0 or 1
            // selects the first entry. Longer values without a comma, or without exactly two
            // parts, leave the spinner where it is.
            if (vibSetting != null && vibSetting.length() != 0 && vibSetting.length() != 1) {
                if (vibSetting.indexOf(",") > 0) {
                    String[] parts = vibSetting.split(",");
                    if (parts.length == 2) {
                        vibSpinner.setSelection(Integer.parseInt(parts[0]));
                    }
                }
            } else {
                vibSpinner.setSelection(0);
            }
            AlertDialog.Builder vibBuilder = new AlertDialog.Builder(this);
            vibBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(vibLayout)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendCommand(commandDescriptions.get(commandList.get(position)),
                            vibSpinner.getSelectedItemPosition() + ",1");
                }
            });
            vibBuilder.create();
            vibBuilder.show();
        } else if (commandName.equals("BSJSF")) {
            // bsjSf has the form speed-mode, for example "0300-1". Integer parsing drops the
            // leading zero, so 300 selects index 2 and mode 1 selects the second alert entry.
            LinearLayout sfLayout = new LinearLayout(this);
            sfLayout.setOrientation(LinearLayout.VERTICAL);
            sfLayout.setPadding(50, 20, 50, 0);
            int s0;
            int s1;
            if (bsjSf.contains("-")) {
                s0 = Integer.valueOf(bsjSf.split("-")[0]);
                s1 = Integer.valueOf(bsjSf.split("-")[1]);
            } else {
                s0 = 0;
                s1 = 0;
            }
            ArrayAdapter<String> sfAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, numberedLabels);
            final Spinner sfSpinner = new Spinner(this);
            sfSpinner.setAdapter(sfAdapter);
            switch (s0) {
                case 80:
                    sfSpinner.setSelection(0);
                    break;
                case 200:
                    sfSpinner.setSelection(1);
                    break;
                case 300:
                    sfSpinner.setSelection(2);
                    break;
                case 400:
                    sfSpinner.setSelection(3);
                    break;
                case 500:
                    sfSpinner.setSelection(4);
                    break;
                case 600:
                    sfSpinner.setSelection(5);
                    break;
                case 700:
                    sfSpinner.setSelection(6);
                    break;
                case 900:
                    sfSpinner.setSelection(7);
                    break;
                case 1000:
                    sfSpinner.setSelection(8);
                    break;
                case 1300:
                    sfSpinner.setSelection(9);
                    break;
                default:
                    break;
            }
            sfLayout.addView(sfSpinner);
            String[] idleLabels = {
                    getResources().getString(R.string.platform_alter),
                    getResources().getString(R.string.platform_sms_alter),
                    getResources().getString(R.string.platform_tel_sms_alter)
            };
            ArrayAdapter<String> idleAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                    idleLabels);
            final Spinner idleSpinner = new Spinner(this);
            idleSpinner.setAdapter(idleAdapter);
            idleSpinner.setSelection(s1);
            sfLayout.addView(idleSpinner);
            AlertDialog.Builder sfBuilder = new AlertDialog.Builder(this);
            sfBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(sfLayout)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Speeds go out as four-digit text with leading zeros. Speed index 0 with
                    // alert index 2 gives "0080-2" under BSJSF.
                    String value;
                    switch (sfSpinner.getSelectedItemPosition()) {
                        case 0:
                            value = "0080";
                            break;
                        case 1:
                            value = "0200";
                            break;
                        case 2:
                            value = "0300";
                            break;
                        case 3:
                            value = "0400";
                            break;
                        case 4:
                            value = "0500";
                            break;
                        case 5:
                            value = "0600";
                            break;
                        case 6:
                            value = "0700";
                            break;
                        case 7:
                            value = "0900";
                            break;
                        case 8:
                            value = "1000";
                            break;
                        case 9:
                            value = "1300";
                            break;
                        default:
                            value = null;
                            break;
                    }
                    switch (idleSpinner.getSelectedItemPosition()) {
                        case 0:
                            value = value + "-0";
                            break;
                        case 1:
                            value = value + "-1";
                            break;
                        case 2:
                            value = value + "-2";
                            break;
                        case 3:
                            value = value + "-3";
                            break;
                        default:
                            break;
                    }
                    sendCommand(commandDescriptions.get(commandList.get(position)), value);
                }
            });
            sfBuilder.create();
            sfBuilder.show();
        } else if (commandName.equals("BSJDXH")) {
            // Prefilled with bsjDxh and sent under BSJDXH without an empty check.
            LinearLayout dxhLayout = new LinearLayout(this);
            dxhLayout.setOrientation(LinearLayout.VERTICAL);
            dxhLayout.setPadding(50, 20, 50, 0);
            final EditText dxhEdit = new EditText(this);
            dxhEdit.setHint(R.string.Phone_Number);
            dxhEdit.setText(bsjDxh);
            dxhEdit.setFocusable(true);
            dxhLayout.addView(dxhEdit);
            AlertDialog.Builder dxhBuilder = new AlertDialog.Builder(this);
            dxhBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(dxhLayout)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String text = dxhEdit.getText().toString();
                            String commandType = commandDescriptions.get(commandList.get(position));
                            sendCommand(commandType, text);
                        }
                    });
            dxhBuilder.create();
            dxhBuilder.show();
        } else if (commandName.equals("MC")) {
            // The number is required and is sent under MC.
            LinearLayout mcLayout = new LinearLayout(this);
            mcLayout.setOrientation(LinearLayout.VERTICAL);
            mcLayout.setPadding(50, 20, 50, 0);
            final EditText mcEdit = new EditText(this);
            mcEdit.setHint(R.string.Phone_Number);
            mcEdit.setFocusable(true);
            mcLayout.addView(mcEdit);
            AlertDialog.Builder mcBuilder = new AlertDialog.Builder(this);
            mcBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(mcLayout)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String text = mcEdit.getText().toString();
                            if (text.length() == 0) {
                                showCommandDialog(position);
                                return;
                            }
                            String commandType = commandDescriptions.get(commandList.get(position));
                            sendCommand(commandType, text);
                        }
                    });
            mcBuilder.create();
            mcBuilder.show();
        } else if (commandName.equals("BSJSLEEP")) {
            // Five fixed labels whose index maps to 60, 120, 240, 480 and 720 minutes. The stored
            // bsjSleep selects the matching entry, and other values leave the first. The spinner
            // itself is the dialog's view.
            String[] sleepLabels = {"1\u5c0f\u65f6", "2\u5c0f\u65f6", "4\u5c0f\u65f6", "8\u5c0f\u65f6",
                    "12\u5c0f\u65f6"};
            ArrayAdapter<String> sleepAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                    sleepLabels);
            final Spinner sleepSpinner = new Spinner(this);
            sleepSpinner.setPadding(50, 20, 50, 0);
            sleepSpinner.setAdapter(sleepAdapter);
            if (bsjSleep != null && bsjSleep.length() > 0) {
                switch (Integer.parseInt(bsjSleep)) {
                    case 60:
                        sleepSpinner.setSelection(0);
                        break;
                    case 120:
                        sleepSpinner.setSelection(1);
                        break;
                    case 240:
                        sleepSpinner.setSelection(2);
                        break;
                    case 480:
                        sleepSpinner.setSelection(3);
                        break;
                    case 720:
                        sleepSpinner.setSelection(4);
                        break;
                    default:
                        break;
                }
            }
            AlertDialog.Builder sleepBuilder = new AlertDialog.Builder(this);
            sleepBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(sleepSpinner)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A second confirmation with a fixed message comes before the send;
                            // index 2 sends "240" under BSJSLEEP.
                            AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(Setting.this);
                            confirmBuilder.setMessage("\u8bbe\u7f6e\u540e\u8bbe\u5907\u4f1a\u8fdb\u5165\u79bb\u7ebf\uff0c\u6309\u7167\u8bbe\u7f6e\u65f6\u95f4\u95f4\u9694\u4e0a\u4f20\uff0c\u786e\u5b9a\u662f\u5426\u8bbe\u7f6e");
                            confirmBuilder.setTitle(R.string.notice);
                            confirmBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    int minutes;
                                    switch (sleepSpinner.getSelectedItemPosition()) {
                                        case 1:
                                            minutes = 120;
                                            break;
                                        case 2:
                                            minutes = 240;
                                            break;
                                        case 3:
                                            minutes = 480;
                                            break;
                                        case 4:
                                            minutes = 720;
                                            break;
                                        default:
                                            minutes = 60;
                                            break;
                                    }
                                    sendCommand(commandDescriptions.get(commandList.get(position)),
                                            String.valueOf(minutes));
                                }
                            });
                            confirmBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            confirmBuilder.create().show();
                        }
                    });
            sleepBuilder.create();
            sleepBuilder.show();
        } else if (commandName.equals("TIMER")) {
            // Prefilled with timerValue. The required text goes as "TIMER," + text by SMS, for
            // example "TIMER,30", or alone under TIMER.
            LinearLayout timerLayout = new LinearLayout(this);
            timerLayout.setOrientation(LinearLayout.VERTICAL);
            timerLayout.setPadding(50, 20, 50, 0);
            final EditText timerEdit = new EditText(this);
            timerEdit.setHint(R.string.back_interval_PS);
            timerEdit.setText(timerValue);
            timerEdit.setFocusable(true);
            timerLayout.addView(timerEdit);
            AlertDialog.Builder timerBuilder = new AlertDialog.Builder(this);
            timerBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(timerLayout)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String text = timerEdit.getText().toString();
                            if (text.length() == 0) {
                                showCommandDialog(position);
                                return;
                            }
                            if (device.sendtype == 0) {
                                sendCommand(null, commandList.get(position) + "," + text);
                            } else {
                                sendCommand(commandDescriptions.get(commandList.get(position)), text);
                            }
                        }
                    });
            timerBuilder.create();
            timerBuilder.show();
        } else if (commandName.equals("BSJSPEED") || commandName.equals("808SPEED")) {
            // Both keys prefill from bsjSpeed. "BSJSPEED,120" is sent by SMS, or "120" under the
            // key's own type.
            LinearLayout speedLayout = new LinearLayout(this);
            speedLayout.setOrientation(LinearLayout.VERTICAL);
            speedLayout.setPadding(50, 20, 50, 0);
            final EditText speedEdit = new EditText(this);
            speedEdit.setHint(R.string.speed_PS);
            speedEdit.setText(bsjSpeed);
            speedEdit.setFocusable(true);
            speedLayout.addView(speedEdit);
            AlertDialog.Builder speedBuilder = new AlertDialog.Builder(this);
            speedBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(speedLayout)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String text = speedEdit.getText().toString();
                            if (text.length() == 0) {
                                showCommandDialog(position);
                                return;
                            }
                            if (device.sendtype == 0) {
                                sendCommand(null, commandList.get(position) + "," + text);
                            } else {
                                sendCommand(commandDescriptions.get(commandList.get(position)), text);
                            }
                        }
                    });
            speedBuilder.create();
            speedBuilder.show();
        } else if (commandName.equals("UPLOAD")) {
            // Three fixed intervals, starting on the entry that matches uploadInterval. Index 1
            // sends "600" under UPLOAD.
            String[] uploadLabels = {
                    getResources().getString(R.string.gps_location_60),
                    getResources().getString(R.string.gps_location_600),
                    getResources().getString(R.string.gps_location_3600)
            };
            ArrayAdapter<String> uploadAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, uploadLabels);
            final Spinner uploadSpinner = new Spinner(this);
            uploadSpinner.setAdapter(uploadAdapter);
            switch (uploadInterval) {
                case 60:
                    uploadSpinner.setSelection(0);
                    break;
                case 600:
                    uploadSpinner.setSelection(1);
                    break;
                case 3600:
                    uploadSpinner.setSelection(2);
                    break;
                default:
                    break;
            }
            AlertDialog.Builder uploadBuilder = new AlertDialog.Builder(this);
            uploadBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(uploadSpinner)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int seconds = uploadSpinner.getSelectedItemPosition();
                    switch (seconds) {
                        case 0:
                            seconds = 60;
                            break;
                        case 1:
                            seconds = 600;
                            break;
                        case 2:
                            seconds = 3600;
                            break;
                        default:
                            break;
                    }
                    sendCommand(commandDescriptions.get(commandList.get(position)),
                            String.valueOf(seconds));
                }
            });
            uploadBuilder.create();
            uploadBuilder.show();
        } else if (commandName.equals("CENTER")) {
            // Prefilled with centerNumber; the number is required and is sent under CENTER.
            LinearLayout centerLayout = new LinearLayout(this);
            centerLayout.setOrientation(LinearLayout.VERTICAL);
            centerLayout.setPadding(50, 20, 50, 0);
            final EditText centerEdit = new EditText(this);
            centerEdit.setHint(R.string.Phone_Number);
            centerEdit.setText(centerNumber);
            centerEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            centerEdit.setFocusable(true);
            centerLayout.addView(centerEdit);
            AlertDialog.Builder centerBuilder = new AlertDialog.Builder(this);
            centerBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(centerLayout)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String text = centerEdit.getText().toString();
                            if (text.length() == 0) {
                                showCommandDialog(position);
                                return;
                            }
                            sendCommand(commandDescriptions.get(commandList.get(position)), text);
                        }
                    });
            centerBuilder.create();
            centerBuilder.show();
        } else if (commandName.equals("WHITELIST1")) {
            // A stored list longer than four characters is split on commas, and its parts fill the
            // five fields in order.
            String[] numbers;
            if (whitelist != null && whitelist.length() > 4) {
                numbers = whitelist.split(",");
            } else {
                numbers = null;
            }
            LinearLayout whiteLayout = new LinearLayout(this);
            whiteLayout.setOrientation(LinearLayout.VERTICAL);
            whiteLayout.setPadding(50, 20, 50, 0);
            final EditText phone1 = new EditText(this);
            phone1.setHint(getResources().getString(R.string.Phone_Number) + "1");
            phone1.setFocusable(true);
            phone1.setInputType(InputType.TYPE_CLASS_PHONE);
            if (numbers != null && numbers.length >= 1) {
                phone1.setText(numbers[0]);
            }
            whiteLayout.addView(phone1);
            final EditText phone2 = new EditText(this);
            phone2.setHint(getResources().getString(R.string.Phone_Number) + "2");
            phone2.setFocusable(true);
            phone2.setInputType(InputType.TYPE_CLASS_PHONE);
            if (numbers != null && numbers.length >= 2) {
                phone2.setText(numbers[1]);
            }
            whiteLayout.addView(phone2);
            final EditText phone3 = new EditText(this);
            phone3.setHint(getResources().getString(R.string.Phone_Number) + "3");
            phone3.setFocusable(true);
            phone3.setInputType(InputType.TYPE_CLASS_PHONE);
            if (numbers != null && numbers.length >= 3) {
                phone3.setText(numbers[2]);
            }
            whiteLayout.addView(phone3);
            final EditText phone4 = new EditText(this);
            phone4.setHint(getResources().getString(R.string.Phone_Number) + "4");
            phone4.setFocusable(true);
            phone4.setInputType(InputType.TYPE_CLASS_PHONE);
            if (numbers != null && numbers.length >= 4) {
                phone4.setText(numbers[3]);
            }
            whiteLayout.addView(phone4);
            final EditText phone5 = new EditText(this);
            phone5.setHint(getResources().getString(R.string.Phone_Number) + "5");
            phone5.setFocusable(true);
            phone5.setInputType(InputType.TYPE_CLASS_PHONE);
            if (numbers != null && numbers.length >= 5) {
                phone5.setText(numbers[4]);
            }
            whiteLayout.addView(phone5);
            AlertDialog.Builder whiteBuilder = new AlertDialog.Builder(this);
            whiteBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(whiteLayout)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // All five fields are joined, empty ones included, so two numbers give
                            // "a,b,,," under WHITELIST1.
                            String value = phone1.getText().toString() + "," + phone2.getText().toString() + ","
                                    + phone3.getText().toString() + "," + phone4.getText().toString() + ","
                                    + phone5.getText().toString();
                            sendCommand(commandDescriptions.get(commandList.get(position)), value);
                        }
                    });
            whiteBuilder.create();
            whiteBuilder.show();
        } else if (commandName.equals("MONITOR")) {
            // Prefilled from the number saved in AppSettings. After sendCommand returns, the typed
            // number is saved back there, before any server reply.
            LinearLayout monitorLayout = new LinearLayout(this);
            monitorLayout.setOrientation(LinearLayout.VERTICAL);
            monitorLayout.setPadding(50, 20, 50, 0);
            final EditText monitorEdit = new EditText(this);
            monitorEdit.setHint(R.string.monitor_number);
            monitorEdit.setText(AppSettings.getInstance(this).getMonitorPhone());
            monitorEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            monitorEdit.setFocusable(true);
            monitorLayout.addView(monitorEdit);
            AlertDialog.Builder monitorBuilder = new AlertDialog.Builder(this);
            monitorBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(monitorLayout)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String text = monitorEdit.getText().toString();
                            if (text.length() == 0) {
                                showCommandDialog(position);
                                return;
                            }
                            sendCommand(commandDescriptions.get(commandList.get(position)), text);
                            AppSettings.getInstance(Setting.this).setMonitorPhone(monitorEdit.getText().toString());
                        }
                    });
            monitorBuilder.create();
            monitorBuilder.show();
        } else if (commandName.equals("LZ")) {
            // The title comes from the languageAndTimeZone label instead of commandNames. Confirm
            // sends index 0 or 1, a comma and the required time zone text, for example "1,GMT+8".
            LinearLayout lzLayout = new LinearLayout(this);
            lzLayout.setOrientation(LinearLayout.VERTICAL);
            lzLayout.setPadding(50, 20, 50, 0);
            String[] lzLabels = {
                    getResources().getString(R.string.language_en),
                    getResources().getString(R.string.language_cn)
            };
            ArrayAdapter<String> lzAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, lzLabels);
            final Spinner lzSpinner = new Spinner(this);
            lzSpinner.setAdapter(lzAdapter);
            lzLayout.addView(lzSpinner);
            final EditText lzEdit = new EditText(this);
            lzEdit.setHint(getResources().getString(R.string.timeZone));
            lzEdit.setFocusable(true);
            lzEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            lzLayout.addView(lzEdit);
            AlertDialog.Builder lzBuilder = new AlertDialog.Builder(this);
            lzBuilder.setTitle(getResources().getString(R.string.languageAndTimeZone))
                    .setView(lzLayout)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int mode = lzSpinner.getSelectedItemPosition() == 1 ? 1 : 0;
                    String text = lzEdit.getText().toString();
                    if (text.length() == 0) {
                        showCommandDialog(position);
                        return;
                    }
                    sendCommand(commandDescriptions.get(commandList.get(position)), mode + "," + text);
                }
            });
            lzBuilder.create();
            lzBuilder.show();
        } else if (commandName.equals("REMOVE") || commandName.equals("SENALM") || commandName.equals("MOVEALM")) {
            // Always starts on the first entry. Confirm sends "0" or "1" under the key's own type.
            LinearLayout switchLayout = new LinearLayout(this);
            switchLayout.setOrientation(LinearLayout.VERTICAL);
            switchLayout.setPadding(50, 20, 50, 0);
            String[] switchLabels = {
                    getResources().getString(R.string.close),
                    getResources().getString(R.string.open)
            };
            ArrayAdapter<String> switchAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, switchLabels);
            final Spinner switchSpinner = new Spinner(this);
            switchSpinner.setAdapter(switchAdapter);
            switchSpinner.setSelection(0);
            switchLayout.addView(switchSpinner);
            AlertDialog.Builder switchBuilder = new AlertDialog.Builder(this);
            switchBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(switchLayout)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendCommand(commandDescriptions.get(commandList.get(position)),
                                    String.valueOf(switchSpinner.getSelectedItemPosition()));
                        }
                    });
            switchBuilder.create();
            switchBuilder.show();
        } else if (commandName.equals("S7146")) {
            // Two hour fields, shut-down first and boot second, prefilled from workTimeRange
            // "off-on".
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(50, 20, 50, 0);
            TextView tv0 = new TextView(this);
            tv0.setText(getString(R.string.shut_down_time) + ":");
            layout.addView(tv0);
            final EditText et0 = new EditText(this);
            et0.setHint(R.string.timing_openOrClose_hint);
            et0.setFocusable(true);
            et0.setInputType(InputType.TYPE_CLASS_NUMBER);
            layout.addView(et0);
            TextView tv1 = new TextView(this);
            tv1.setText(getString(R.string.boot_time) + ":");
            layout.addView(tv1);
            final EditText et1 = new EditText(this);
            et1.setHint(R.string.timing_openOrClose_hint);
            et1.setFocusable(true);
            et1.setInputType(InputType.TYPE_CLASS_NUMBER);
            layout.addView(et1);
            if (!TextUtils.isEmpty(workTimeRange) && workTimeRange.contains("-")) {
                String[] temTimes = workTimeRange.split("-");
                et0.setText(temTimes[0]);
                et1.setText(temTimes[1]);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(layout)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String onTime = et0.getText().toString();
                            String outTime = et1.getText().toString();
                            // Both hours are required. 22 and 7 are stored back as "22-7" and sent
                            // under S7146. Hours outside 0 to 23 show exceed_limit and send
                            // nothing.
                            if (TextUtils.isEmpty(onTime) || TextUtils.isEmpty(outTime)) {
                                showCommandDialog(position);
                                Toast.makeText(Setting.this, R.string.no_null, 3000).show();
                                return;
                            }
                            int on = Integer.valueOf(onTime);
                            int out = Integer.valueOf(outTime);
                            if (on < 0 || on > 23 || out < 0 || out > 23) {
                                Toast.makeText(Setting.this, R.string.exceed_limit, 3000).show();
                                return;
                            }
                            workTimeRange = onTime + "-" + outTime;
                            sendCommand(commandDescriptions.get(commandList.get(position)), workTimeRange);
                        }
                    });
            builder.create();
            builder.show();
        } else if (commandName.equals("330S714")) {
            // Five hour choices; periodHours selects 1, 3, 6, 12 or 24. A second confirmation maps
            // the index back, so index 3 sends "12" under 330S714.
            String[] hourLabels = {
                    "1" + getString(R.string.hour), "3" + getString(R.string.hour),
                    "6" + getString(R.string.hour), "12" + getString(R.string.hour),
                    "24" + getString(R.string.hour)
            };
            ArrayAdapter<String> hourAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, hourLabels);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout hourLayout = new RelativeLayout(this);
            hourLayout.setLayoutParams(params);
            hourLayout.setPadding(50, 20, 50, 0);
            final Spinner hourSpinner = new Spinner(this);
            hourSpinner.setAdapter(hourAdapter);
            hourSpinner.setLayoutParams(params);
            hourLayout.addView(hourSpinner);
            if (!TextUtils.isEmpty(periodHours)) {
                try {
                    switch (Integer.valueOf(periodHours)) {
                        case 1:
                            hourSpinner.setSelection(0);
                            break;
                        case 3:
                            hourSpinner.setSelection(1);
                            break;
                        case 6:
                            hourSpinner.setSelection(2);
                            break;
                        case 12:
                            hourSpinner.setSelection(3);
                            break;
                        case 24:
                            hourSpinner.setSelection(4);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            TextView unitView = new TextView(this);
            RelativeLayout.LayoutParams unitParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            unitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            unitParams.addRule(RelativeLayout.CENTER_VERTICAL);
            unitParams.rightMargin = 120;
            unitView.setLayoutParams(unitParams);
            unitView.setText(R.string.click_select_time);
            unitView.setTextColor(Color.rgb(174, 174, 174));
            hourLayout.addView(unitView);
            AlertDialog.Builder hourBuilder = new AlertDialog.Builder(this);
            hourBuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(hourLayout)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(Setting.this);
                            confirmBuilder.setMessage(R.string.PS_position_regularly);
                            confirmBuilder.setTitle(R.string.notice);
                            confirmBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    int hours;
                                    switch (hourSpinner.getSelectedItemPosition()) {
                                        case 1:
                                            hours = 3;
                                            break;
                                        case 2:
                                            hours = 6;
                                            break;
                                        case 3:
                                            hours = 12;
                                            break;
                                        case 4:
                                            hours = 24;
                                            break;
                                        default:
                                            hours = 1;
                                            break;
                                    }
                                    sendCommand(commandDescriptions.get(commandList.get(position)),
                                            String.valueOf(hours));
                                }
                            });
                            confirmBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            confirmBuilder.create().show();
                        }
                    });
            hourBuilder.create();
            hourBuilder.show();
        } else if (commandName.equals("S71173")) {
            // Two entries. A stored switchValue "0" or "1" selects one; with no stored value,
            // model 700 starts on the second. Confirm sends the index under S71173.
            LinearLayout linea = new LinearLayout(this);
            linea.setOrientation(LinearLayout.VERTICAL);
            linea.setPadding(50, 20, 50, 0);
            String[] Label173 = {
                    getResources().getString(R.string.close), getResources().getString(R.string.open)
            };
            ArrayAdapter<String> adapter173 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Label173);
            final Spinner spinner173 = new Spinner(this);
            spinner173.setAdapter(adapter173);
            if (!TextUtils.isEmpty(switchValue)) {
                try {
                    spinner173.setSelection(Integer.valueOf(switchValue).intValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (deviceModel == 700) {
                spinner173.setSelection(1);
            }
            linea.addView(spinner173);
            AlertDialog.Builder builder173 = new AlertDialog.Builder(this);
            builder173.setTitle(commandNames.get(commandList.get(position)))
                    .setView(linea)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String temValue = String.valueOf(spinner173.getSelectedItemPosition());
                    sendCommand(commandDescriptions.get(commandList.get(position)), temValue);
                }
            });
            builder173.create();
            builder173.show();
        } else if (commandName.equals("PHONEWARN")) {
            // The field's text is set twice, and the later phoneSos is what shows. Confirm stores
            // the typed number into phoneSos and sends it under PHONEWARN. A -5 reply for this
            // action shows authority_denied_1.
            LinearLayout phow = new LinearLayout(this);
            phow.setOrientation(LinearLayout.VERTICAL);
            phow.setPadding(50, 20, 50, 0);
            final EditText sos = new EditText(this);
            sos.setHint(R.string.remind_phone_num);
            sos.setText(AppSettings.getInstance(this).getMonitorPhone());
            sos.setInputType(InputType.TYPE_CLASS_PHONE);
            sos.setFocusable(true);
            sos.setText(phoneSos);
            phow.addView(sos);
            TextView countTextView = new TextView(this);
            countTextView.setText(getString(R.string.remainder_phone_remind) + ": " + phoneCount);
            phow.addView(countTextView);
            AlertDialog.Builder phobuilder = new AlertDialog.Builder(this);
            phobuilder.setTitle(commandNames.get(commandList.get(position)))
                    .setView(phow)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            phoneSos = sos.getText().toString();
                            sendCommand(commandDescriptions.get(commandList.get(position)), phoneSos);
                        }
                    });
            phobuilder.create();
            phobuilder.show();
        } else if (commandName.equals("MINI404VIBCALL")) {
            // emptyText "1" selects the second entry. Confirm sends "0" or "1", and a -8 reply
            // copies the sent value into emptyText, so the next dialog starts on it.
            LinearLayout layout404 = new LinearLayout(this);
            layout404.setOrientation(LinearLayout.VERTICAL);
            layout404.setPadding(50, 20, 50, 0);
            String[] strArray404 = new String[2];
            strArray404[0] = getResources().getString(R.string.close);
            strArray404[1] = getResources().getString(R.string.open);
            ArrayAdapter<String> adapter404 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strArray404);
            final Spinner spinner404 = new Spinner(this);
            spinner404.setAdapter(adapter404);
            if (emptyText.equals("1")) {
                spinner404.setSelection(1);
            } else {
                spinner404.setSelection(0);
            }
            layout404.addView(spinner404);
            AlertDialog.Builder builder404 = new AlertDialog.Builder(this);
            builder404.setTitle(commandNames.get(commandList.get(position)))
                    .setView(layout404)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String str = String.valueOf(spinner404.getSelectedItemPosition());
                    sendCommand(commandDescriptions.get(commandList.get(position)), str);
                }
            });
            builder404.create();
            builder404.show();
        } else if (commandName.equals("changePwd")) {
            // Opens the Password activity instead of sending anything.
            Intent intent = new Intent(Setting.this, Password.class);
            startActivity(intent);
        } else {
            // Plain confirmation for every key not matched above. SMS sends the bare key as the
            // text with an empty action, for example "123" or "where".
            AlertDialog.Builder ALM = new AlertDialog.Builder(this);
            ALM.setTitle(commandNames.get(commandList.get(position)))
                    .setMessage(R.string.Are_you_sure_to_send_the_command)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (device.sendtype == 0) {
                                        sendCommand("", commandList.get(position));
                                    } else {
                                        // a description of the form "type|value|value" carries fixed values
                                        String commandType = commandDescriptions.get(commandList.get(position));
                                        Log.i("Get", commandList.get(position));
                                        // Fixed values follow "|": "S7110|0" sends S7110 with "0",
                                        // and "S21|---" sends S21 with "---". "S7102||" splits to
                                        // one part because split drops trailing empty strings, so
                                        // it sends S7102 with "". A three-part value "a|b|c" sends
                                        // "b-c". A key with no entry sends a null type with "".
                                        if (commandType != null && commandType.indexOf("|") > -1) {
                                            String commanType = commandType.split("\\|")[0];
                                            String values = "";
                                            String[] part = commandType.split("\\|");
                                            if (part.length == 1) {
                                                values = "";
                                            } else if (part.length == 2) {
                                                values = part[1];
                                            } else {
                                                values = part[1] + "-" + part[2];
                                            }
                                            sendCommand(commanType, values);
                                        } else {
                                            sendCommand(commandType, "");
                                        }
                                    }
                                }
                            });

            ALM.create();
            ALM.show();
        }
    }

	/**
	 * Requests GetDeviceDetail for the selected device, with its id as a string. The constructor
	 * gets 3, the value onResponse treats as GETPHONE, where phoneSOS and phoneCount are read.
	 * Only onCreate calls this, and only for model 90.
	 */
	private void requestDeviceDetail() {
		ApiRequest request = new ApiRequest(this, 3, true,
				"GetDeviceDetail");
		Map<String, Object> params = new HashMap<String, Object>();

		String selectedDevice = "" + AppSettings.getInstance(this).getSelectedDevice();
		params.put("DeviceID", selectedDevice );
		params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		request.setResponseListener(this);
		request.execute(params);
	}

	/**
	 * Handles every reply from ApiRequest, branching on resultCode. Each branch matches the number
	 * the requesting method passed to its ApiRequest constructor.
	 */
	@Override
	public void onResponse(String tag, int resultCode, String values) {
		// Device settings reply: fields are read only when state is 0, and each fills a prefill
		// field used by showCommandDialog.
		if (resultCode == RESULT_OK) {
			try {
				JSONObject jsonObject = new JSONObject(values);

				if (jsonObject.getInt("state") == 0) {
					try {
						// Each of these two reads has its own catch, so a missing key or a bad
						// number skips only that field.
						if (jsonObject.getString("sleep").length()  >  0)
							workModeYsj = Integer.parseInt(jsonObject.getString("sleep"));
					} catch (Exception e) {
						e.printStackTrace();
					}
						// "center" and "vib" are read without guards. If either key is absent,
						// getString throws JSONException, the outer catch ends parsing, and every
						// later field keeps its old value.
						authorCode = jsonObject.getString("center");
					try {
						if (jsonObject.getString("power").length()  > 0)
							ysjInterval = Integer.parseInt(jsonObject.getString("power"));
					} catch (Exception e) {
					e.printStackTrace();
				}
					// The has check lets a reply without "timer" keep the current uploadSeconds.
					if (jsonObject.has("timer") && jsonObject.getString("timer").length() > 0){
						uploadSeconds = jsonObject.getString("timer");
					}
					vibSetting = jsonObject.getString("vib");
					// The model 21 block runs through bsjDxh; the indentation inside it does not
					// follow the braces. timer, BSJSLEEP, BSJSF, BSJSPEED and BSJDXH are read
					// without has checks.
					if(deviceModel == 21){
						if (jsonObject.getString("ywsleep").length() > 0)
							sleepMode = Integer.parseInt(jsonObject.getString("ywsleep"));

					if (jsonObject.has("BSJWORKMODEL") && jsonObject.getString("BSJWORKMODEL").length() > 0){
					bsjWorkMode = Integer.parseInt(jsonObject.getString("BSJWORKMODEL"));
				}
						timerValue = jsonObject.getString("timer");
						bsjSleep = jsonObject.getString("BSJSLEEP");
						bsjSf = jsonObject.getString("BSJSF");

						bsjSpeed =jsonObject.getString("BSJSPEED");
						bsjDxh = jsonObject.getString("BSJDXH");
					}
					// Model 159 only: uploadTime is read as an int after a length test on its
					// string form, then the center number and the comma-separated list.
					if (deviceModel == 159 ) {
						if (jsonObject.getString("uploadTime").length()  > 0)
							uploadInterval = jsonObject.getInt("uploadTime");

						centerNumber = jsonObject.getString("center");

						whitelist = jsonObject.getString("bmd");
					}
					// Model 90 only: both values are read without has checks.
					if (deviceModel == 90){
						sf808Setting = jsonObject.getString("808SF");
						bsjSpeed = jsonObject.getString("BSJSPEED");
					}
					// These four keys are optional; each field changes only when its key is
					// present.
					if (jsonObject.has("S7146")) {
						workTimeRange = jsonObject.getString("S7146");
					}
					if (jsonObject.has("330S714")) {
						periodHours = jsonObject.getString("330S714");
					}
					if (jsonObject.has("S71173")) {
						switchValue = jsonObject.getString("S71173");
					}
					if (jsonObject.has("isVIBCall")) {
						emptyText = jsonObject.getString("isVIBCall");
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (resultCode == RESULT_FALSE) {
			// A failure code or a command id arrives as text in values. Codes -1 to -4 and the
			// network marker each show one toast.
			if (values.equals("waring_internet_error")) {
				Toast.makeText(Setting.this, R.string.internet_error, 3000).show();
			} else if (values.equals("-1")) {
				Toast.makeText(Setting.this, R.string.a_device_no_host, 3000).show();
			} else if (values.equals("-2")) {
				Toast.makeText(Setting.this, R.string.b_device_no_host, 3000).show();
			} else if (values.equals("-3")) {
				Toast.makeText(Setting.this, R.string.device_back_online, 3000).show();
			} else if (values.equals("-4")) {
				Toast.makeText(Setting.this, R.string.c_device_no_host, 3000).show();
			} else if (values.equals("-5")) {
				// action is the CommandType stored by the last sendCommand on the API path.
				if (action.equals("PHONEWARN")) {
					Toast.makeText(Setting.this, R.string.authority_denied_1,
							3000).show();
				} else {
					Toast.makeText(Setting.this, R.string.internet_error, 3000).show();
				}

			} else if (values.equals("-8")) {
				// For MINI404VIBCALL the sent parameter is stored in emptyText and a toast tells
				// which state was set; other actions get no feedback for -8.
				if (action.equals("MINI404VIBCALL"))
					if (commandParam.equals("1")) {
						emptyText = commandParam;
						Toast.makeText(Setting.this, R.string.synchronous, 3000).show();
					} else {
						emptyText = commandParam;
						Toast.makeText(Setting.this, R.string.closesynchronization, 3000).show();

					}
			} else {
				// Any other value is taken as the new command id; Integer.parseInt below throws
				// NumberFormatException for text that is not a number. The spinner is shown, then
				// timers left from a previous command are cancelled.
				progressShowHandler.sendEmptyMessage(0);
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
				if (checkTimer != null) {
					checkTimer.cancel();
				}
				timer = new Timer();

				// After 50 seconds, if the spinner is still up, the user sees no_auth_update and
				// the spinner is dismissed on the UI thread. The task itself runs on the Timer's
				// thread.
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						// 弹出提示消息
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null) {
									Toast.makeText(Setting.this, R.string.no_auth_update,
											3000).show();
									failHandler.sendEmptyMessage(0);
								}
							}
						});
						timer = null;
					}
				}, 50000L);
				// The counter is reset before the first poll, which is posted at once with no
				// delay.
				retryCount = 1;
				commandId = Integer.parseInt(values);
				requestHandler.sendEmptyMessage(0);
			}
		} else if (resultCode == SENDDATA) {
			try {
				// GetResponse reply: state 0 with isResponse 0 means the device has not answered
				// yet.
				JSONObject jsonObject = new JSONObject(values);
				int stateCode = jsonObject.getInt("state");
				if (stateCode == 0) {
					if (jsonObject.getInt("isResponse") == 0) {
						// The second and third polls each wait 5 seconds. The timer is kept in
						// checkTimer so a new command can cancel it, and the task cancels its own
						// Timer after posting.
						if (retryCount < 3) {
							retryCount++;
							final Timer retryTimer = checkTimer = new Timer();
							retryTimer.schedule(new TimerTask() {

								@Override
								public void run() {
									requestHandler.sendEmptyMessage(0);
									retryTimer.cancel();
								}
							}, 5000L);
						} else {
							// After three unanswered polls the timeout is cancelled early and the
							// spinner is dismissed.
							Toast.makeText(this, R.string.no_auth_update, 3000)
									.show();
							if (timer != null) {
								timer.cancel();
								timer.purge();
							}
							failHandler.sendEmptyMessage(0);

						}
					} else {
						//请求远程设定状态
						requestDeviceSetInfo();
						// The device answered, so current settings are reloaded for the prefill
						// fields, the timeout is cancelled and the spinner is dismissed.
						Toast.makeText(this, R.string.commandsendsuccess, 3000).show();
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
						failHandler.sendEmptyMessage(0);
					}

				} else if (stateCode == 2002) {
					// State 2002 and any other nonzero state end the command the same way and
					// differ only in the toast.
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					failHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.request_internet_error, 3000)
							.show();
				} else {
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					failHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.sendFail, 3000).show();
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}

		else if (resultCode == GETPHONE) {
			// GetDeviceDetail reply: on state 0 it fills the two PHONEWARN fields.
			try {
				JSONObject jsonObject = new JSONObject(values);
				if (0 == jsonObject.getInt("state")) {
					phoneSos = jsonObject.getString("phoneSOS");
					phoneCount = jsonObject.getString("phoneCount");

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

    /**
     * Builds the screen in this order: device model, label and type maps, the command list, then
     * the list view and SMS receivers. The maps must be filled before the adapter reads them, and
     * device must be set before any devicetype test.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.setting);
        findViewById(R.id.setting_log).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent();
                        intent.setClass(Setting.this, SettingLog.class);
                        startActivity(intent);
                    }
                });


        Application app = (Application) getApplication();

        // For login type 0, the model comes from the first entry in the shared device list whose
        // id equals the selected device. An entry that fails to parse is skipped. With no match
        // deviceModel stays 0.
        if (AppSettings.getInstance(Setting.this).getLoginType() == 0) {
            // 获取设备类型
            for (int i = 0; i < Application.getDeviceListJson().length(); i++) {
                try {
                    JSONObject obj = Application.getDeviceListJson().getJSONObject(i);
                    if (AppSettings.getInstance(Setting.this).getSelectedDevice() == obj.getInt("id")) {
                        deviceModel = obj.getInt("model");
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            deviceModel = AppSettings.getInstance(Setting.this)
                    .getSelectedDeviceModel();
        }
        // The maps are created here because every putLabel and putReverseLabel call below writes
        // into them.
        cacheDb = new SendRecordDao(Setting.this);
        commandList = new ArrayList<String>();
        commandNames = new HashMap<String, String>();
        commandDescriptions = new HashMap<String, String>();
        // These label arrays must exist before any dialog opens, because the list dialogs and
        // spinners index into them directly.
        optionKeys = new String[]{"-12","-11","-10","-9","-8","-7","-6","-5","-4","-3","-2",
                "-1","0","1","2","3","4","5","6","7","8","9","10","11","12"};
        numberedLabels = new String[]{getResources().getString(R.string.sendtosomeone)+"1",
                getResources().getString(R.string.sendtosomeone)+"2",
                getResources().getString(R.string.sendtosomeone)+"3",
                getResources().getString(R.string.sendtosomeone)+"4",
                getResources().getString(R.string.sendtosomeone)+"5",
                getResources().getString(R.string.sendtosomeone)+"6",
                getResources().getString(R.string.sendtosomeone)+"7",
                getResources().getString(R.string.sendtosomeone)+"8",
                getResources().getString(R.string.sendtosomeone)+"9",
                getResources().getString(R.string.sendtosomeone)+"10"};
        deviceLabels = new String[] {getResources().getString(R.string.sendtodevice),
                getResources().getString(R.string.sendtowatch)};
        actionLabels = new String[]{getResources().getString(R.string.send_message),
                getResources().getString(R.string.send_call)};
        labels = new String[] {getResources().getString(R.string.speed),
                getResources().getString(R.string.alarm),
                getResources().getString(R.string.bsj_open_time),
                getResources().getString(R.string.someone)};

        // Read here, before the list selection below, which tests devicetype and sendtype
        // throughout.
        device = (Device) this.getIntent().getSerializableExtra("device");
        // 设置默认设置
        putLabel(R.string.Set_Master_number, "adm");
        // Some numbers here are paired with more than one command string, for example R.string.timing_upload
        // with both "GPS_upload" and "330S7133". "run" is registered again inside the devicetype 1
        // and 5 branches. Calls run in the order written.
        putLabel(R.string.Delete_Master_number, "adm%@,");
        putLabel(R.string.Set_SOS_number, "sos,");
        putLabel(R.string.Delete_SOS_number, "sos,,");
        putLabel(R.string.Search_SOS_number, "SOS");
        putLabel(R.string.Revise_password, "pwd");
        putLabel(R.string.reg, "pw,");
        putLabel(R.string.close_door, "DC");
        putLabel(R.string.open_door, "DO");
        putLabel(R.string.ARM, "111");
        putLabel(R.string.DimARM, "000");
        putLabel(R.string.Oil_on, "666");
        putLabel(R.string.Oil_off, "555");
        putLabel(R.string.Set_APN, "apn");
        putLabel(R.string.Set_Auto_ARM_after_open_and_rest_10_mins, "auto1");
        putLabel(R.string.Auto_DisARM_after_closed_and_rest_10_mins, "auto0");
        putLabel(R.string.Start_engine_cut_ARM_by_external_power, "pwr1");
        putLabel(R.string.Close_engine_cut_ARM_by_external_power, "pwr0");
        putLabel(R.string.Shake_alarm_timespan, "tim");
        putLabel(R.string.Shake_alarm, "vib");
        putLabel(R.string.SOS_alarm, "sos%@");
        putLabel(R.string.Set_Move_Alarm, "move");
        putLabel(R.string.Disable_Move_Alarm, "move0");
        putLabel(R.string.Set_OverSpeed_alarm, "spd");
        putLabel(R.string.Disable_OverSpeed_alarm, "spd0");
        putLabel(R.string.SMS_GPRS_mode, "gprs");
        putLabel(R.string.Real_time_location_query, "123");
        putLabel(R.string.Lat_lon_positioning_and_web_links, "where");
        putLabel(R.string.Set_auto_continuous_positioningSMS_mode, "t");
        putLabel(R.string.Disable_auto_continuous_positioningSMS_mode, "notn");
        putLabel(R.string.Set_GEO_Fence, "stockade");
        putLabel(R.string.Delete_GEO_Fence, "nostockade");
        putLabel(R.string.Listen_and_talk, "222");
        putLabel(R.string.Server_setting, "DOMAIN");
        putLabel(R.string.Restart, "RST");
        putLabel(R.string.Restore_factory_settings, "format");
        putLabel(R.string.Language, "LAG");
        putLabel(R.string.Timezone, "time");
        putLabel(R.string.Set_Sleep_mode, "SLP");
        putLabel(R.string.Disable_sleep, "SLP,");
        putLabel(R.string.Set_shake_alarm_times, "almcall");
        putLabel(R.string.Set_monitor_mode, "201");
        putLabel(R.string.Set_positioning_mode, "301");
        putLabel(R.string.Check_Current_Status, "STATUS");
        putLabel(R.string.Check_network_parameter, "PARAM1");
        putLabel(R.string.Check_other_parameter, "PARAM2");
        putLabel(R.string.Auto_ARM_time, "acclt");
        putLabel(R.string.Auto_DisARM_time, "accrt");
        putLabel(R.string.Move_upload_frequency, "run");
        putLabel(R.string.Rest_upload_frequency, "stop");
        putLabel(R.string.ACC_ON, "accon");
        putLabel(R.string.ACC_OFF, "accoff");
        putLabel(R.string.GPS_work_hours, "GPS_workTime");
        putLabel(R.string.GPS_on, "GPS_ON");
        putLabel(R.string.GPS_off, "GPS_OFF");
        putLabel(R.string.upload_interval, "GPS_interval");
        putLabel(R.string.timing_upload, "GPS_upload");
        putLabel(R.string.setfence, "sf");
        putLabel(R.string.removefence, "cf");
        putLabel(R.string.timing_upload, "330S7133");
        putLabel(R.string.vibration_mode, "vibration_mode");
        putLabel(R.string.timing_openOrClose, "openORClose_YSJ");
        putLabel(R.string.work_model, "work_YSJ");
        putLabel(R.string.alarmVibration, "vib_YSJ");
        putLabel(R.string.alarmVibrationOpen, "vib_YSJ_open");
        putLabel(R.string.alarmVibrationClose, "vib_YSJ_close");
        putLabel(R.string.authorized_person_set, "author_YSJ");
        putLabel(R.string.upload_interval, "upload_YSJ");
        putLabel(R.string.call_back, "call_YSJ");
        putLabel(R.string.setfence, "808SF");
        putLabel(R.string.removefence, "808CF");
        putLabel(R.string.Oil_on, "808HFYD");
        putLabel(R.string.Oil_off, "808DYD");
        putLabel(R.string.SMS_alter_number, "808DXH");
        putLabel(R.string.set_speed_alarm, "808SPEED");
        // Each call maps the second argument, a command key, to the first, a server type; a later
        // call for the same key replaces it. "S7101" is mapped from "S7101", "adm" and "adm%@,",
        // and "SLP" and "SLP," both map to S7116.
        putReverseLabel("S7101", "S7101");
        putReverseLabel("DY", "DY");
        putReverseLabel("HFY", "HFY");
        putReverseLabel("SF", "SF");
        putReverseLabel("CF", "CF");
        putReverseLabel("S7122", "S7122");
        putReverseLabel("R8", "R8");
        putReverseLabel("S71ZDLMD", "S71ZDLMD");
        putReverseLabel("R1", "R1");
        putReverseLabel("S7113", "S7113");
        putReverseLabel("S71ZDXM", "S71ZDXM");
        putReverseLabel("S71SJXM", "S71SJXM");
        putReverseLabel("S7101", "adm");
        putReverseLabel("S7101", "adm%@,");
        putReverseLabel("S7102", "sos,");
        putReverseLabel("S7102||", "sos,,");
        putReverseLabel("S7103", "pwd");
        putReverseLabel("SCF0", "111");
        putReverseLabel("SCF1", "000");
        putReverseLabel("S200", "666");
        putReverseLabel("S201", "555");
        putReverseLabel("S7106111", "auto1");
        putReverseLabel("S7106000", "auto0");
        putReverseLabel("S7107111", "pwr1");
        putReverseLabel("S7107000", "pwr0");
        putReverseLabel("S7108", "tim");
        putReverseLabel("S7109", "vib");
        putReverseLabel("S7109SOS", "sos%@");
        putReverseLabel("S7110", "move");
        putReverseLabel("S7110|0", "move0");
        putReverseLabel("S7111", "spd");
        putReverseLabel("S7111|0", "spd0");
        putReverseLabel("S7112", "gprs");
        putReverseLabel("S21", "stockade");
        putReverseLabel("S21|---", "nostockade");
        putReverseLabel("R8", "222");
        putReverseLabel("R1", "RST");
        putReverseLabel("S7113", "format");
        putReverseLabel("S7114", "LAG");
        putReverseLabel("S7115", "time");
        putReverseLabel("S7116", "SLP");
        putReverseLabel("S7116", "SLP,");
        putReverseLabel("S71171", "201");
        putReverseLabel("S71170", "301");
        putReverseLabel("S7118", "PARAM1");
        putReverseLabel("S7119", "PARAM2");
        putReverseLabel("S7120", "acclt");
        putReverseLabel("S7121", "accrt");
        putReverseLabel("S7122", "run");
        putReverseLabel("S7123", "stop");
        putReverseLabel("S7124", "accon");
        putReverseLabel("S7125", "accoff");
        putReverseLabel("330S711", "GPS_workTime");
        putReverseLabel("330S712", "GPS_ON");
        putReverseLabel("330S713", "GPS_OFF");
        putReverseLabel("330S714", "GPS_interval");
        putReverseLabel("330S715", "GPS_upload");
        putReverseLabel("S71ZD", "vibration_mode");
        putReverseLabel("SF", "sf");
        putReverseLabel("CF", "cf");
        putReverseLabel("330S7133", "330S7133");
        putReverseLabel("YSJPOWER", "openORClose_YSJ");
        putReverseLabel("YSJSLEEP", "work_YSJ");
        putReverseLabel("YSJVIBRATION", "vib_YSJ");
        putReverseLabel("YSJVIBRATION|3,1", "vib_YSJ_open");
        putReverseLabel("YSJVIBRATION|0", "vib_YSJ_close");
        putReverseLabel("YSJCENTER", "author_YSJ");
        putReverseLabel("YSJTIMER", "upload_YSJ");
        putReverseLabel("YSJCALL", "call_YSJ");
        putReverseLabel("808SF", "808SF");
        putReverseLabel("808CF", "808CF");
        putReverseLabel("808DYD", "808DYD");
        putReverseLabel("808HFYD", "808HFYD");
        putReverseLabel("808DXH", "808DXH");
        putReverseLabel("808SPEED", "808SPEED");
        // A second batch of labels and types; several labels are reused for new keys, for example
        // work_model for BSJWORKMODEL and UPLOAD.
        putLabel(R.string.device_wake_up, "YWSLEEP");
        putLabel(R.string.work_model, "BSJWORKMODEL");
        putLabel(R.string.setfence, "BSJSF");
        putLabel(R.string.removefence, "BSJCF");
        putLabel(R.string.SMS_alter_number, "BSJDXH");
        putLabel(R.string.monitor, "MC");
        putLabel(R.string.super_power_saving_mode, "BSJSLEEP");
        putLabel(R.string.close_super_power_saving_mode, "BSJSLEEPOFF");
        putLabel(R.string.back_interval, "TIMER");
        putLabel(R.string.set_speed_alarm, "BSJSPEED");
        putLabel(R.string.Disable_OverSpeed_alarm, "BSJSPEEDOFF");
        putReverseLabel("YWSLEEP", "YWSLEEP");
        putReverseLabel("BSJWORKMODEL", "BSJWORKMODEL");
        putReverseLabel("BSJSF", "BSJSF");
        putReverseLabel("BSJCF", "BSJCF");
        putReverseLabel("BSJDXH", "BSJDXH");
        putReverseLabel("MC", "MC");
        putReverseLabel("BSJSLEEP", "BSJSLEEP");
        putReverseLabel("BSJSLEEPOFF", "BSJSLEEPOFF");
        putReverseLabel("TIMER", "TIMER");
        putReverseLabel("BSJSPEED", "BSJSPEED");
        putReverseLabel("BSJSPEEDOFF", "BSJSPEEDOFF");
        putLabel(R.string.Remote_restart, "RESET");
        putReverseLabel("RESET", "RESET");
        putLabel(R.string.work_model, "UPLOAD");
        putLabel(R.string.SMS_monitor_num, "CENTER");
        putLabel(R.string.whitelist, "WHITELIST1");
        putLabel(R.string.voice_monitoring, "MONITOR");
        putLabel(R.string.languageAndTimeZone, "LZ");
        putLabel(R.string.removeAlert, "REMOVE");
        putLabel(R.string.alarmVibration, "SENALM");
        putLabel(R.string.alarmDisplacement, "MOVEALM");
        putLabel(R.string.shutdown, "POWEROFF");
        putReverseLabel("UPLOAD", "UPLOAD");
        putReverseLabel("CENTER", "CENTER");
        putReverseLabel("WHITELIST1", "WHITELIST1");
        putReverseLabel("MONITOR", "MONITOR");
        putReverseLabel("LZ", "LZ");
        putReverseLabel("REMOVE", "REMOVE");
        putReverseLabel("SENALM", "SENALM");
        putReverseLabel("MOVEALM", "MOVEALM");
        putReverseLabel("POWEROFF", "POWEROFF");
        putLabel(R.string.changePassword, "changePwd");
        putReverseLabel("changePwd", "changePwd");
        putLabel(R.string.oiloff, "DY");
        putLabel(R.string.oilon, "HFY");
        putLabel(R.string.setfence, "SF");
        putLabel(R.string.removefence, "CF");
        putLabel(R.string.Set_Master_number, "S7101");
        putLabel(R.string.upload_frequency, "S7122");
        putLabel(R.string.Listen_and_talk, "R8");
        putLabel(R.string.vibration_sensitivity, "S71ZDLMD");
        putLabel(R.string.Remote_restart, "R1");
        putLabel(R.string.Restore_factory_settings, "S7113");
        putLabel(R.string.Tracking_mode, "S71ZDXM");
        putLabel(R.string.Anti_detection_mode, "S71SJXM");
        putLabel(R.string.timing_openOrClose, "S7146");
        putReverseLabel("S7146", "S7146");
        putLabel(R.string.position_regularly, "330S714");
        putReverseLabel("330S714", "330S714");
        putLabel(R.string.auditory_function, "S71173");
        putReverseLabel("S71173", "S71173");
        putLabel(R.string.phone_remind_num, "PHONEWARN");
        putReverseLabel("PHONEWARN", "PHONEWARN");
        putLabel(R.string.vibrate_phone_reminder, "MINI404VIBCALL");
        putReverseLabel("MINI404VIBCALL", "MINI404VIBCALL");

        // Chooses the title below and which command set is built.
        panelType = getIntent().getIntExtra("type", 0);

        // Panels 0 and 1 share the command_device title; any value above 3 leaves the layout's
        // default title.
        if(panelType==0){
            ((TextView)findViewById(R.id.setting_title)).setText(getResources().getString(R.string.command_device));
        }else if(panelType==1){
            ((TextView)findViewById(R.id.setting_title)).setText(getResources().getString(R.string.command_device));
        }else if(panelType==2){
            ((TextView)findViewById(R.id.setting_title)).setText(getResources().getString(R.string.setSOSPhone));
        }else if(panelType==3){
            ((TextView)findViewById(R.id.setting_title)).setText(getResources().getString(R.string.setconcax));
        }

        Log.e("print", "--deviceType-aaaa"+getIntent().getIntExtra("type", 0)+"===deviceTYpe="+device.devicetype+"==="+device.sendtype+"---model--"+deviceModel);
        // 设置顺序
        if(panelType==0){
            // devicetype 1: the API path picks a list by model, and the SMS path gets one fixed
            // list of twelve keys.
            if (device.devicetype == 1) {
                Log.e("print", "--deviceType-"+device.sendtype+"---model--"+deviceModel);
                if(device.sendtype==1){
                    // Models 21 and 159 also fetch settings now, because their dialogs prefill
                    // from the reply.
                    if(deviceModel==21){
                        String[] commands = { "BSJWORKMODEL", "BSJDXH", "MC", "BSJSLEEP",
                                "BSJSLEEPOFF", "TIMER", "BSJSPEED", "BSJSPEEDOFF", "RESET"};
                        for (String command : commands) {
                            commandList.add(command);
                        }
                        requestDeviceSetInfo();
                    }else if(deviceModel==159){
                        String[] commands = { "UPLOAD", "WHITELIST1", "MONITOR", "POWEROFF" };
                        for (String command : commands) {
                            commandList.add(command);
                        }
                        requestDeviceSetInfo();
                    }else{
                        Log.e("print", "---model111--"+deviceModel);
                        // Default API list for other models; the checks below may replace it or
                        // extend it.
                        String[] commands = {"spd", "spd0", "run"};
                        for (String command : commands) {
                            commandList.add(command);
                        }
    
                        // Model 171 clears the three default keys and uses its own eight.
                        if(deviceModel==171){
                            commandList.clear();
                            String[] commands1 = {"DY", "HFY", "S7122", "S71ZDLMD", "R1", "S7113", "S71ZDXM", "S71SJXM"};
                            for (String command : commands1) {
                                commandList.add(command);
                            }
                        }
    
                        // These models add the vib row at the end.
                        if(deviceModel == 63 || deviceModel == 72 || deviceModel == 62 || deviceModel == 125 || deviceModel == 129 ||deviceModel==124 || deviceModel ==130 || deviceModel ==67){
                            commandList.add("vib");
                        }
    
                        // Models 72, 129 and 130 also add the periodic position row.
                        if(deviceModel == 72 || deviceModel == 129 ||deviceModel==130  ){
                            commandList.add("330S714");
                        }
                    }
                }else{
                    // SMS list for devicetype 1.
                    String[] commands = {"adm", "adm%@,", "sos,", "sos,,", "SOS", "spd", "spd0", "123", "where", "SLP", "SLP,", "run"};
                    for (String command : commands) {
                        commandList.add(command);
                    }
                }
    
                // Re-registers "run" with the upload_frequency label, replacing
                // Move_upload_frequency, for every devicetype 1 list.
                putLabel(R.string.upload_frequency, "run");
            } else if (device.devicetype == 2) {

                // devicetype 2: a general API list, which model 71 replaces entirely; the SMS list
                // adds query and sleep keys.
                if(device.sendtype==1){
                    Log.e("print", "TQ---"+device.model+"---deviceSendType-=1-");
                    String[] commands = {"adm", "adm%@,", "SOS", "sos,", "sos,,", "111", "000", "666", "555", "vib", "run", "stop"};
                    for (String command : commands) {
                        commandList.add(command);
                    }
                    if(deviceModel == 71){
                        String[] commands1 = {"DY", "HFY", "SF", "CF", "S7101", "S7122", "R8", "S71ZDLMD", "R1", "S7113", "S71ZDXM", "S71SJXM"};
                        commandList.clear();
                        for (String command : commands1) {
                            commandList.add(command);
                        }
                    }
                }else{
                    String[] commands = {"adm", "adm%@,", "SOS", "sos,", "sos,,", "SOS", "123", "where", "111", "000", "666",
                            "555", "vib", "run", "stop", "SLP", "SLP,"};
                    for (String command : commands) {
                        commandList.add(command);
                    }
                }
            } else if (device.devicetype == 3) {
                // devicetype 3 builds the same list for both paths. On the API path the filter
                // below removes SOS, 123 and where.
                if(device.sendtype==1){
                    String[] commands = {"adm", "adm%@,", "sos,", "sos,,", "SOS", "111", "000", "666", "555", "vib", "spd",
                            "spd0", "123", "where",
                            "stockade",
                            "nostockade",
                            "run",
                            "stop", "accon", "accoff", "DC", "DO"};
                    for (String command : commands) {
                        commandList.add(command);
                    }
                }else{
                    String[] commands = {"adm", "adm%@,", "sos,", "sos,,", "SOS", "111", "000", "666", "555", "vib", "spd",
                            "spd0", "123", "where",
                            "stockade",
                            "nostockade",
                            "run",
                            "stop", "accon", "accoff", "DC", "DO"};
                    for (String command : commands) {
                        commandList.add(command);
                    }
                }
                
            } else if (device.devicetype == 4) {
                // devicetype 4 uses the same list on both paths, and the filter below does not
                // apply to it.
                if(device.sendtype==1){
                    String[] commands = {"adm", "adm%@,", "GPS_workTime", "GPS_ON",
                            "GPS_OFF", "GPS_interval", "GPS_upload", "format"};
                    for (String command : commands) {
                        commandList.add(command);
                    }
                }else{
                    String[] commands = {"adm", "adm%@,", "GPS_workTime", "GPS_ON", "GPS_OFF", "GPS_interval", "GPS_upload", "format"};
                    for (String command : commands) {
                        commandList.add(command);
                    }
                }
                
            } else if (device.devicetype == 5) {
                // devicetype 5 gets rows only on the API path; the run label is swapped as for
                // devicetype 1.
                if (device.sendtype == 1) {
                    String[] commands = {"spd", "spd0", "run", "vib", "S71173"};
                    for (String command : commands) {
                        commandList.add(command);
                    }
                }
    
                putLabel(R.string.upload_frequency, "run");
    
            } else if(device.devicetype==6){
                // devicetype 6 gets rows only on the API path.
                if(device.sendtype == 1){
                    String[] commands = {"openORClose_YSJ", "work_YSJ", "upload_YSJ"};
                    for (String command : commands) {
                        commandList.add(command);
                    }
                }
            }else if(device.devicetype == 7){
                if(device.sendtype == 1){
                    String[] commands;
                    // devicetype 7: model 90 swaps the 808DXH row for PHONEWARN and
                    // MINI404VIBCALL.
                    if(deviceModel == 90){
                        commands = new String[]{"808DYD", "808HFYD", "PHONEWARN", "808SPEED", "MINI404VIBCALL"};
                    }else{
                        commands = new String[]{"808DYD", "808HFYD", "808DXH", "808SPEED"};
                    }
                    for (String command : commands) {
                        commandList.add(command);
                    }
                }
            }
        } else if (panelType == 1) {
            // Panel 1 holds the second group of commands, chosen by devicetype and sendtype;
            // devicetypes other than 1 to 4 get an empty list.
            if (device.devicetype == 1) {
                if (device.sendtype == 1) {
                    String[] commands = { "pwd", "sos%@", "222", "RST", "format",
                            "LAG", "time", "201", "301"};
                    for (String command : commands) {
                        commandList.add(command);
                    }
                } else {
                    String[] commands = { "pwd", "apn", "sos%@", "gprs", "t", "notn", "222", "RST",
                            "format", "LAG", "time", "201", "301", "PARAM1", "PARAM2" };
                    for (String command : commands) {
                        commandList.add(command);
                    }
                }
            } else if (device.devicetype == 2) {
                if (device.sendtype == 1) {
                    String[] commands = { "sos%@", "auto1", "auto0", "pwr1", "pwr0", "spd", "spd0", "tim", "222",
                            "LAG", "time", "RST", "format"};
                    for (String command : commands) {
                        commandList.add(command);
                    }
                } else {
                    String[] commands = { "apn", "sos%@", "auto1", "auto0",
                            "pwr1", "pwr0", "spd", "spd0", "tim", "222", "LAG", "time", "RST", "format",
                            "PARAM1", "PARAM2" };
                    for (String command : commands) {
                        commandList.add(command);
                    }
                }
            } else if (device.devicetype == 3) {
                // devicetype 3 has one list for both paths; on the API path the filter below
                // removes gprs, almcall and STATUS.
                String[] commands = { "pwd", "auto1", "auto0", "pwr1", "pwr0",
                        "tim", "sos%@", "gprs", "222", "RST", "format", "LAG", "time", "almcall",
                        "201", "301", "STATUS", "PARAM1", "PARAM2", "acclt", "accrt" };
                for (String command : commands) {
                    commandList.add(command);
                }
            } else if(device.devicetype == 4){
                if(device.sendtype==1){
                    String[] commands = {"adm", "adm%@,", "GPS_workTime", "GPS_ON",
                            "GPS_OFF", "GPS_interval", "GPS_upload", "format"};
                    for (String command : commands) {
                        commandList.add(command);
                    }
                }else{
                    String[] commands = {"adm", "adm%@,", "GPS_workTime", "GPS_ON", "GPS_OFF", "GPS_interval", "GPS_upload", "format"};
                    for (String command : commands) {
                        commandList.add(command);
                    }
                }
            }
        } else if(panelType==2){
			// Panel 2 holds fence or vibration commands.
			if(device.devicetype==6){
			    if(device.sendtype==1){
			        String[] commands = {"vib_YSJ", "vib_YSJ_open", "vib_YSJ_close"};
			        for (String command : commands) {
			            commandList.add(command);
			        }
			    }
			}else if(device.devicetype == 7){
			    if(device.sendtype==1){
			        String[] commands = {"808SF", "808CF"};
			        for (String command : commands) {
			            commandList.add(command);
			        }
			    }
			}else{
			    // sendtypes 2 and 3 get the same rows as 1, but sendCommand sends them by SMS
			    // because only sendtype 1 uses the API. Model 21 also fetches settings, which
			    // prefill BSJSF.
			    if (device.sendtype == 1 || device.sendtype == 2 || device.sendtype==3) {
			        String[] commands;
			        if(deviceModel==21){
			            commands = new String[]{"BSJSF", "BSJCF"};
			            requestDeviceSetInfo();
			        }else{
			            commands = new String[]{"sf", "cf"};
			        }
			        for (String command : commands) {
			            commandList.add(command);
			        }
			    }
			}
		}

        // For devicetypes other than 1 and 4 on the API path, these keys are removed from whatever
        // panel was built. remove(Object) drops only the first occurrence of each, so devicetype 3
        // in panel 0 goes from 22 rows to 19.
        if (device.devicetype != 1 && device.devicetype != 4) {
            if (device.sendtype == 1) {
                String[] commandsnotcontain = new String[] { "SOS", "123", "where",
                        "t", "notn", "DOMAIN", "almcall", "STATUS", "gprs" };
                for (String command : commandsnotcontain) {
                    commandList.remove(command);
                }
            }
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The icon map must exist before the adapter's first getView.
        initIconMap();
        listView = (ListView) findViewById(R.id.listing);
        adapter = new SettingAdapter(Setting.this);
        listView.setAdapter(adapter);
        listView.setCacheColorHint(0);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position is recorded before the dialog opens, because the SMS path of
                // sendCommand reads lastIndex.
                lastIndex = position;
                showCommandDialog(position);
            }
        });

        // One receiver per action. Both stay registered until onDestroy.
        sendReceiver = new SMSReceiver();
        IntentFilter sendFilter = new IntentFilter(sendAction);
        registerReceiver(sendReceiver, sendFilter);
        deliveryReceiver = new SMSReceiver();
        IntentFilter deliveryFilter = new IntentFilter(deliveryAction);
        registerReceiver(deliveryReceiver, deliveryFilter);
        // Only model 90 has a row (PHONEWARN) that reads the GetDeviceDetail values.
        if(deviceModel == 90){
            requestDeviceDetail();
        }
    }

	/**
	 * Inner receiver that reads the activity's fields. Either report closes the spinner. A
	 * successful sent report shows Command_send_ok and stores a SendRecord; the listed failure
	 * codes show Command_send_failed.
	 */
	public class SMSReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int resultCode = getResultCode();
			// Dismissing on the first report means the delivery report usually finds the field
			// already null.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (action.equals(sendAction)) {
				switch (resultCode) {
				// Qualified because this class declares its own RESULT_OK as 0, while a successful
				// send report carries Activity.RESULT_OK, which is -1.
				case Activity.RESULT_OK:
					Toast.makeText(Setting.this,
							R.string.Command_send_ok, 3000).show();
					// 保存发送记录
					SendRecord record = new SendRecord();
					record.imei = device.imei;
					record.time = dateFormat.format(new Date());
					record.sendtype = device.sendtype;
					// The command is the row tapped when the message was sent.
					record.command = pendingCommand;
					record.description = pendingContent;
					cacheDb.insertSendRecord(record);
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(Setting.this, R.string.Command_send_failed,
							3000).show();
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(Setting.this, R.string.Command_send_failed,
							3000).show();
					break;
				// The position of default inside a Java switch does not change which case runs;
				// the cases after it still match their own codes.
				default:
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					Toast.makeText(Setting.this, R.string.Command_send_failed,
							3000).show();
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(Setting.this, R.string.Command_send_failed,
							3000).show();
					break;
				}
			} else if (action.equals(deliveryAction)) {
				// Delivery reports show a toast only for a radio-off code; every other code,
				// success included, is ignored.
				switch (resultCode) {
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(Setting.this,
							R.string.Command_send_failed, 3000).show();
					break;
				}
			}
		}
	}
	
	/**
	 * One row per entry of commandList. Each call inflates a fresh row and ignores convertView.
	 * The text is the key's label from commandNames, and the icon is set only when that label is
	 * in iconResources; otherwise the layout's default image stays.
	 */
	private class SettingAdapter  extends BaseAdapter{
		
		private Context context;
		public SettingAdapter(Context context){
			this.context = context;
		}

		@Override
		public int getCount() {
			// Reads the field live, so any change to commandList is picked up the next time the
			// list redraws.
			return commandList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; nothing reads the item object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			RelativeLayout view = (RelativeLayout) LayoutInflater.from(context)
					.inflate(R.layout.setting_item, parent, false);
			
			TextView tv = (TextView) view.findViewById(R.id.setting_item_text);
			tv.setText(commandNames.get(commandList.get(position)));
			ImageView iv = (ImageView) view.findViewById(R.id.setting_item_icon);
			
			Log.e("print","----adapter-"+commandList.get(position));
			// Looks up the icon by label text, through the key's label in commandNames.
			if (iconResources.containsKey(commandNames.get(commandList
					.get(position)))) {
				iv.setImageResource(iconResources.get(commandNames.get(commandList
						.get(position))));
			}
			return view;
		}
	}

	/**
	 * Unregisters the two receivers registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(sendReceiver);
		unregisterReceiver(deliveryReceiver);
	}

	/**
	 * Each resume refetches settings for devicetypes 6 and 7 and the listed models, so their
	 * dialogs prefill from current values. Models 67, 72, 129 and 130 trigger this here as well as
	 * through any onCreate request.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		int type = device.devicetype;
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

	/**
	 * Maps a command key to its resolved label text; a second call for the same key replaces the
	 * label.
	 */
	private void putLabel(int textResId, String engText) {
		commandNames.put(engText, getResources().getString(textResId));
	}

	/**
	 * The first argument is the server type and the second the command key, the reverse of the
	 * map's key and value order.
	 */
	private void putReverseLabel(String textRes, String engText) {
		commandDescriptions.put(engText, textRes);
	}

}
