package com.fw.xc.xkhl.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.db.CacheDao;
import com.fw.gps.model.Device;
import com.fw.gps.util.Application;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.ApiRequest;
import com.fw.xc.xkhl.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the commands that can be sent to the device given in the "device" extra. Which commands
 * appear depends on the panel type from the "type" extra, the device's devicetype and sendtype,
 * and the device model. Tapping a row opens the command dialog for that row.
 */
public class Setting extends BaseActivity implements ApiRequest.ResponseListener {
    /**
     * Broadcast actions the two SMSReceiver instances listen for. Any sender of the send and
     * delivery broadcasts must use these exact strings.
     */
    private static String sendAction = "lab.example.sms.send";
    private static String deliveryAction = "lab.example.sms.delivery";
    int panelType;
    private int selectedOption;
    private int selectedAction;
    private String deviceSetName;
    private String bsjSpeed;
    private String commandParam;
    private ListView listView;
    private SettingAdapter adapter;
    private List<String> commandList;// 指令
    private String[] optionKeys;
    private String[] deviceLabels;
    private String[] actionLabels;
    private String[] numberedLabels;
    private String[] labels;
    private HashMap<String, String> commandNames;// 指令名称
    private HashMap<String, String> commandDescriptions;//指令描述
    private Device device;
    private SMSReceiver sendReceiver, deliveryReceiver;
    private CacheDao cacheDao;
    private String selectedCommand;
    private int lastIndex;
    /**
     * Stays 0 when no model is found. No model check below tests for 0, so the device type's
     * default list is used.
     */
    private int deviceModel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features requested
        // after the content is set.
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

        // With login type 0 the model is looked up in the cached device list by the selected
        // device id. Otherwise AppSettings holds the model directly.
        if (AppSettings.getInstance(Setting.this).getLoginType() == 0) {
            // 获取设备类型
            for (int i = 0; i < Application.getDeviceListJson().length(); i++) {
                try {
                    // A malformed entry is logged and skipped, and the scan continues. The first
                    // entry whose id matches wins. With no match, deviceModel keeps 0.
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
        cacheDao = new CacheDao(Setting.this);
        commandList = new ArrayList<String>();
        commandNames = new HashMap<String, String>();
        commandDescriptions = new HashMap<String, String>();
        // 25 options from -12 to 12 in order, so index i stands for i - 12. For example, index 0
        // is "-12", index 12 is "0" and index 24 is "12".
        optionKeys = new String[]{"-12","-11","-10","-9","-8","-7","-6","-5","-4","-3","-2",
                "-1","0","1","2","3","4","5","6","7","8","9","10","11","12"};
        // Ten labels: the sendtosomeone string followed by 1 to 10.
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

        // Callers must always pass a "device" extra. Its fields are read below, starting with the
        // log line, with no null check.
        device = (Device) this.getIntent().getSerializableExtra("device");
        // 设置默认设置
        putLabel(2131361936, "adm");
        // Some numbers here are paired with more than one command string, for example 2131362473
        // with both "GPS_upload" and "330S7133". "run" is registered again inside the devicetype 1
        // and 5 branches. Calls run in the order written.
        putLabel(2131361824, "adm%@,");
        putLabel(2131361939, "sos,");
        putLabel(2131361825, "sos,,");
        putLabel(2131361927, "SOS");
        putLabel(2131361917, "pwd");
        putLabel(2131362346, "pw,");
        putLabel(2131362041, "DC");
        putLabel(2131362274, "DO");
        putLabel(2131361794, "111");
        putLabel(2131361833, "000");
        putLabel(2131361884, "666");
        putLabel(2131361883, "555");
        putLabel(2131361933, "apn");
        putLabel(2131361934, "auto1");
        putLabel(2131361801, "auto0");
        putLabel(2131361954, "pwr1");
        putLabel(2131361814, "pwr0");
        putLabel(2131361946, "tim");
        putLabel(2131361945, "vib");
        putLabel(2131361925, "sos%@");
        putLabel(2131361937, "move");
        putLabel(2131361834, "move0");
        putLabel(2131361938, "spd");
        putLabel(2131361835, "spd0");
        putLabel(2131361921, "gprs");
        putLabel(2131361908, "123");
        putLabel(2131361862, "where");
        putLabel(2131361941, "t");
        putLabel(2131361836, "notn");
        putLabel(2131361935, "stockade");
        putLabel(2131361823, "nostockade");
        putLabel(2131361863, "222");
        putLabel(2131361932, "DOMAIN");
        putLabel(2131361914, "RST");
        putLabel(2131361915, "format");
        putLabel(2131361859, "LAG");
        putLabel(2131361965, "time");
        putLabel(2131361940, "SLP");
        putLabel(2131361837, "SLP,");
        putLabel(2131361944, "almcall");
        putLabel(2131361942, "201");
        putLabel(2131361943, "301");
        putLabel(2131361809, "STATUS");
        putLabel(2131361810, "PARAM1");
        putLabel(2131361811, "PARAM2");
        putLabel(2131361800, "acclt");
        putLabel(2131361802, "accrt");
        putLabel(2131361877, "run");
        putLabel(2131361913, "stop");
        putLabel(2131361793, "accon");
        putLabel(2131361792, "accoff");
        putLabel(2131361847, "GPS_workTime");
        putLabel(2131361846, "GPS_ON");
        putLabel(2131361845, "GPS_OFF");
        putLabel(2131362486, "GPS_interval");
        putLabel(2131362473, "GPS_upload");
        putLabel(2131362406, "sf");
        putLabel(2131362359, "cf");
        putLabel(2131362473, "330S7133");
        putLabel(2131362501, "vibration_mode");
        putLabel(2131362469, "openORClose_YSJ");
        putLabel(2131362519, "work_YSJ");
        putLabel(2131361992, "vib_YSJ");
        putLabel(2131361994, "vib_YSJ_open");
        putLabel(2131361993, "vib_YSJ_close");
        putLabel(2131362014, "author_YSJ");
        putLabel(2131362486, "upload_YSJ");
        putLabel(2131362026, "call_YSJ");
        putLabel(2131362406, "808SF");
        putLabel(2131362359, "808CF");
        putLabel(2131361884, "808HFYD");
        putLabel(2131361883, "808DYD");
        putLabel(2131361923, "808DXH");
        putLabel(2131362404, "808SPEED");
        // Some first values are shared by several commands. "S7101" goes with "S7101", "adm" and
        // "adm%@,", and "S7116" with both "SLP" and "SLP,".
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
        putLabel(2131362125, "YWSLEEP");
        putLabel(2131362519, "BSJWORKMODEL");
        putLabel(2131362406, "BSJSF");
        putLabel(2131362359, "BSJCF");
        putLabel(2131361923, "BSJDXH");
        putLabel(2131362210, "MC");
        putLabel(2131362445, "BSJSLEEP");
        putLabel(2131362043, "BSJSLEEPOFF");
        putLabel(2131362018, "TIMER");
        putLabel(2131362404, "BSJSPEED");
        putLabel(2131361835, "BSJSPEEDOFF");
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
        putLabel(2131361910, "RESET");
        putReverseLabel("RESET", "RESET");
        putLabel(2131362519, "UPLOAD");
        putLabel(2131361924, "CENTER");
        putLabel(2131362518, "WHITELIST1");
        putLabel(2131362505, "MONITOR");
        putLabel(2131362172, "LZ");
        putLabel(2131362358, "REMOVE");
        putLabel(2131361992, "SENALM");
        putLabel(2131361986, "MOVEALM");
        putLabel(2131362430, "POWEROFF");
        putReverseLabel("UPLOAD", "UPLOAD");
        putReverseLabel("CENTER", "CENTER");
        putReverseLabel("WHITELIST1", "WHITELIST1");
        putReverseLabel("MONITOR", "MONITOR");
        putReverseLabel("LZ", "LZ");
        putReverseLabel("REMOVE", "REMOVE");
        putReverseLabel("SENALM", "SENALM");
        putReverseLabel("MOVEALM", "MOVEALM");
        putReverseLabel("POWEROFF", "POWEROFF");
        putLabel(2131362032, "changePwd");
        putReverseLabel("changePwd", "changePwd");
        putLabel(2131362268, "DY");
        putLabel(2131362269, "HFY");
        putLabel(2131362406, "SF");
        putLabel(2131362359, "CF");
        putLabel(2131361936, "S7101");
        putLabel(2131362485, "S7122");
        putLabel(2131361863, "R8");
        putLabel(2131362502, "S71ZDLMD");
        putLabel(2131361910, "R1");
        putLabel(2131361915, "S7113");
        putLabel(2131361967, "S71ZDXM");
        putLabel(2131361797, "S71SJXM");
        putLabel(2131362469, "S7146");
        putReverseLabel("S7146", "S7146");
        putLabel(2131362315, "330S714");
        putReverseLabel("330S714", "330S714");
        putLabel(2131362010, "S71173");
        putReverseLabel("S71173", "S71173");
        putLabel(2131362298, "PHONEWARN");
        putReverseLabel("PHONEWARN", "PHONEWARN");
        putLabel(2131362498, "MINI404VIBCALL");
        putReverseLabel("MINI404VIBCALL", "MINI404VIBCALL");

        // Defaults to 0 when the extra is absent. Panels 0 and 1 show the same title. A value
        // outside 0 to 3 leaves the layout's own title.
        panelType = getIntent().getIntExtra("type", 0);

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
            // Panel 0. devicetype picks the base list, sendtype picks the variant, and for some
            // types deviceModel narrows it further.
            if (device.devicetype == 1) {
                Log.e("print", "--deviceType-"+device.sendtype+"---model--"+deviceModel);
                if(device.sendtype==1){
                    // Models 21 and 159 get their own lists and also call requestDeviceSetInfo.
                    // Every other model starts from spd, spd0 and run.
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
                        String[] commands = {"spd", "spd0", "run"};
                        for (String command : commands) {
                            commandList.add(command);
                        }
    
                        // Model 171 discards the three defaults and uses its own list. 171 is in
                        // neither the vib nor the 330S714 check below, so nothing is appended
                        // after it.
                        if(deviceModel==171){
                            commandList.clear();
                            String[] commands1 = {"DY", "HFY", "S7122", "S71ZDLMD", "R1", "S7113", "S71ZDXM", "S71SJXM"};
                            for (String command : commands1) {
                                commandList.add(command);
                            }
                        }
    
                        // These are appended after the base list. Models 72, 129 and 130 pass both
                        // checks and get both vib and 330S714.
                        if(deviceModel == 63 || deviceModel == 72 || deviceModel == 62 || deviceModel == 125 || deviceModel == 129 ||deviceModel==124 || deviceModel ==130 || deviceModel ==67){
                            commandList.add("vib");
                        }
    
                        if(deviceModel == 72 || deviceModel == 129 ||deviceModel==130  ){
                            commandList.add("330S714");
                        }
                    }
                }else{
                    // Both "SLP" and "SLP," stay, because the removal pass at the end of onCreate
                    // skips devicetype 1.
                    String[] commands = {"adm", "adm%@,", "sos,", "sos,,", "SOS", "spd", "spd0", "123", "where", "SLP", "SLP,", "run"};
                    for (String command : commands) {
                        commandList.add(command);
                    }
                }
    
                // This runs after the default table, so for devicetype 1 it is the last label
                // registered for "run". The same holds for devicetype 5, whatever the sendtype.
                putLabel(2131362485, "run");
            } else if (device.devicetype == 2) {

                if(device.sendtype==1){
                    Log.e("print", "TQ---"+device.model+"---deviceSendType-=1-");
                    String[] commands = {"adm", "adm%@,", "SOS", "sos,", "sos,,", "111", "000", "666", "555", "vib", "run", "stop"};
                    for (String command : commands) {
                        commandList.add(command);
                    }
                    // Model 71 replaces the whole list, dropping the twelve commands just added.
                    if(deviceModel == 71){
                        String[] commands1 = {"DY", "HFY", "SF", "CF", "S7101", "S7122", "R8", "S71ZDLMD", "R1", "S7113", "S71ZDXM", "S71SJXM"};
                        commandList.clear();
                        for (String command : commands1) {
                            commandList.add(command);
                        }
                    }
                }else{
                    // "SOS" appears twice here. With a sendtype other than 1 the removal pass does
                    // not run, so both rows stay.
                    String[] commands = {"adm", "adm%@,", "SOS", "sos,", "sos,,", "SOS", "123", "where", "111", "000", "666",
                            "555", "vib", "run", "stop", "SLP", "SLP,"};
                    for (String command : commands) {
                        commandList.add(command);
                    }
                }
            } else if (device.devicetype == 3) {
                // Both sendtype branches hold the same 22 commands. With sendtype 1 the removal
                // pass later drops "SOS", "123" and "where".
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
                // Only sendtype 1 gets commands; any other sendtype leaves the list empty.
                // Devicetypes 6 and 7 below follow the same rule.
                if (device.sendtype == 1) {
                    String[] commands = {"spd", "spd0", "run", "vib", "S71173"};
                    for (String command : commands) {
                        commandList.add(command);
                    }
                }
    
                putLabel(2131362485, "run");
    
            } else if(device.devicetype==6){
                if(device.sendtype == 1){
                    String[] commands = {"openORClose_YSJ", "work_YSJ", "upload_YSJ"};
                    for (String command : commands) {
                        commandList.add(command);
                    }
                }
            }else if(device.devicetype == 7){
                if(device.sendtype == 1){
                    String[] commands;
                    // Model 90 drops "808DXH" and adds "PHONEWARN" and "MINI404VIBCALL".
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
            // Panel 1. Devicetypes 5, 6, 7 and any others get no commands here.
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
                // The same list is used for every sendtype. With sendtype 1 the removal pass drops
                // "gprs", "almcall" and "STATUS".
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
			// Panel 2. Devicetypes 6 and 7 have their own lists, for sendtype 1 only. Every other
			// type accepts sendtype 1, 2 or 3, and model 21 gets BSJSF and BSJCF plus a
			// requestDeviceSetInfo call.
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

        // Removes these commands from the finished list on every panel, but only when sendtype is
        // 1 and devicetype is neither 1 nor 4. List.remove(Object) drops the first match only and
        // ignores commands not in the list.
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

        // This runs only after commandList and both label tables are complete.
        buildResourceIdMap();
        listView = (ListView) findViewById(R.id.listing);
        adapter = new SettingAdapter(Setting.this);
        listView.setAdapter(adapter);
        // A transparent cache color hint keeps the list background from turning solid while
        // scrolling.
        listView.setCacheColorHint(0);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes commandList in the order it was built above.
                lastIndex = position;
                showCommandDialog(position);
            }
        });

        // Separate receivers for the send and delivery actions. They are registered after the list
        // and adapter are set up.
        sendReceiver = new SMSReceiver();
        IntentFilter sendFilter = new IntentFilter(sendAction);
        registerReceiver(sendReceiver, sendFilter);
        deliveryReceiver = new SMSReceiver();
        IntentFilter deliveryFilter = new IntentFilter(deliveryAction);
        registerReceiver(deliveryReceiver, deliveryFilter);
        // This runs for model 90 on any panel and any devicetype.
        if(deviceModel == 90){
            requestDeviceDetail();
        }
    }

}
