package com.fw.xc.xkhl;

/**
 * Holds one int constant per string key and nothing else, so callers refer to text by key name.
 * Each value follows the Android resource ID layout 0xPPTTEEEE: a package byte, a type byte and a
 * 16-bit entry index. Every constant here shares the prefix 0x7f0a and differs only in the entry
 * index.
 */
public final class R$string {
    /**
     * The entry indexes start at 0x0000 here and rise by exactly one per line with no gaps. Keys
     * are ordered by plain character code, so every name starting with a capital letter comes
     * before every name starting with an underscore, and those come before lowercase names. A new
     * key therefore shifts the index of every key sorted after it. Refer to these values by name
     * only, and never store the raw numbers in preferences, databases or messages, because a
     * stored number can point at a different key later.
     */
    public static final int ACC_OFF = 0x7f0a0000;
    public static final int ACC_ON = 0x7f0a0001;
    public static final int ARM = 0x7f0a0002;
    public static final int Add_Device = 0x7f0a0003;
    public static final int AlarmSetting = 0x7f0a0004;
    public static final int Anti_detection_mode = 0x7f0a0005;
    public static final int Apn = 0x7f0a0006;
    public static final int Are_you_sure_to_send_the_command = 0x7f0a0007;
    public static final int Auto_ARM_time = 0x7f0a0008;
    public static final int Auto_DisARM_after_closed_and_rest_10_mins = 0x7f0a0009;
    public static final int Auto_DisARM_time = 0x7f0a000a;
    public static final int Bank = 0x7f0a000b;
    public static final int Both_passwords_do_not_match_Try_again = 0x7f0a000c;
    public static final int Bus = 0x7f0a000d;
    public static final int Call = 0x7f0a000e;
    public static final int Call_Times = 0x7f0a000f;
    public static final int Car = 0x7f0a0010;
    public static final int Check_Current_Status = 0x7f0a0011;
    public static final int Check_network_parameter = 0x7f0a0012;
    public static final int Check_other_parameter = 0x7f0a0013;
    public static final int Chinese = 0x7f0a0014;
    /**
     * This key and "close" at 0x7f0a00f8 differ only in case, and they are separate entries with
     * separate IDs. Looking one up never returns the other's text.
     */
    public static final int Close = 0x7f0a0015;
    public static final int Close_engine_cut_ARM_by_external_power = 0x7f0a0016;
    public static final int Command = 0x7f0a0017;
    public static final int Command_Control = 0x7f0a0018;
    /**
     * This is a separate key from "command_invalid" at 0x7f0a00fe. The two can hold different
     * text, so swapping one constant for the other may change what the user sees.
     */
    public static final int Command_is_invalid = 0x7f0a0019;
    /**
     * This key differs only in case from "command_send_failed" at 0x7f0a0101. Each has its own ID
     * and its own text.
     */
    public static final int Command_send_failed = 0x7f0a001a;
    public static final int Command_send_failed_due_to_data_error = 0x7f0a001b;
    public static final int Command_send_ok = 0x7f0a001c;
    public static final int Common = 0x7f0a001d;
    public static final int Deep_sleep_mode = 0x7f0a001e;
    public static final int Delete_GEO_Fence = 0x7f0a001f;
    public static final int Delete_Master_number = 0x7f0a0020;
    public static final int Delete_SOS_number = 0x7f0a0021;
    /**
     * "DeviceInfo" and "deviceinfo" at 0x7f0a0150 are distinct keys, so each needs its own
     * translation.
     */
    public static final int DeviceInfo = 0x7f0a0022;
    public static final int DeviceList = 0x7f0a0023;
    public static final int DeviceMessage = 0x7f0a0024;
    public static final int Device_Name = 0x7f0a0025;
    public static final int Device_Password = 0x7f0a0026;
    public static final int Device_Type = 0x7f0a0027;
    public static final int Device_name_cannot_be_empty = 0x7f0a0028;
    public static final int DimARM = 0x7f0a0029;
    public static final int Disable_Move_Alarm = 0x7f0a002a;
    public static final int Disable_OverSpeed_alarm = 0x7f0a002b;
    public static final int Disable_auto_continuous_positioningSMS_mode = 0x7f0a002c;
    public static final int Disable_sleep = 0x7f0a002d;
    public static final int Edit_Device = 0x7f0a002e;
    public static final int Electronic = 0x7f0a002f;
    public static final int English = 0x7f0a0030;
    public static final int First_SMS_and_then_call = 0x7f0a0031;
    public static final int Food = 0x7f0a0032;
    public static final int Fri = 0x7f0a0033;
    public static final int GPRS_Mode = 0x7f0a0034;
    public static final int GPS_off = 0x7f0a0035;
    public static final int GPS_on = 0x7f0a0036;
    public static final int GPS_work_hours = 0x7f0a0037;
    public static final int General = 0x7f0a0038;
    public static final int General_sleep_mode = 0x7f0a0039;
    public static final int History = 0x7f0a003a;
    public static final int Home = 0x7f0a003b;
    public static final int Hospital = 0x7f0a003c;
    public static final int Hotel = 0x7f0a003d;
    public static final int IMEI_Code = 0x7f0a003e;
    public static final int IMEI_code_cannot_be_empty = 0x7f0a003f;
    public static final int IP_or_Domain = 0x7f0a0040;
    public static final int Incorrect_password = 0x7f0a0041;
    public static final int LBS = 0x7f0a0042;
    public static final int Language = 0x7f0a0043;
    public static final int Lat_1 = 0x7f0a0044;
    public static final int Lat_2 = 0x7f0a0045;
    public static final int Lat_lon_positioning_and_web_links = 0x7f0a0046;
    public static final int Listen_and_talk = 0x7f0a0047;
    public static final int Lng_1 = 0x7f0a0048;
    public static final int Lng_2 = 0x7f0a0049;
    public static final int Login_Password = 0x7f0a004a;
    /**
     * The digits in these names only set the sort order among themselves. MODEWORK_1 through
     * MODEWORK_5 take consecutive entries 0x004b through 0x004f. "MODEWORK" sorts before "Message"
     * because 'O' has a lower character code than 'e'.
     */
    public static final int MODEWORK_1 = 0x7f0a004b;
    public static final int MODEWORK_2 = 0x7f0a004c;
    public static final int MODEWORK_3 = 0x7f0a004d;
    public static final int MODEWORK_4 = 0x7f0a004e;
    public static final int MODEWORK_5 = 0x7f0a004f;
    public static final int Message = 0x7f0a0050;
    public static final int Mon = 0x7f0a0051;
    public static final int Monitoring = 0x7f0a0052;
    public static final int Move_Alarm = 0x7f0a0053;
    public static final int Move_Distancem = 0x7f0a0054;
    public static final int Move_upload_frequency = 0x7f0a0055;
    public static final int Navigation = 0x7f0a0056;
    public static final int New_Password = 0x7f0a0057;
    public static final int New_password_cannot_be_empty = 0x7f0a0058;
    public static final int Notice = 0x7f0a0059;
    public static final int OBDDiagnosis = 0x7f0a005a;
    public static final int Oil_off = 0x7f0a005b;
    public static final int Oil_on = 0x7f0a005c;
    public static final int Options = 0x7f0a005d;
    public static final int PS_audio = 0x7f0a005e;
    public static final int PS_awaken = 0x7f0a005f;
    public static final int PS_intelligent_audio = 0x7f0a0060;
    public static final int PS_no_card = 0x7f0a0061;
    public static final int PS_noremainder_tape = 0x7f0a0062;
    public static final int PS_position_regularly = 0x7f0a0063;
    public static final int PS_vibrate_phone_reminder_off = 0x7f0a0064;
    public static final int PS_vibrate_phone_reminder_on = 0x7f0a0065;
    public static final int Parkinglot = 0x7f0a0066;
    public static final int Password_cannot_be_empty = 0x7f0a0067;
    public static final int Password_change = 0x7f0a0068;
    public static final int Password_error = 0x7f0a0069;
    public static final int Person = 0x7f0a006a;
    public static final int Phone_Number = 0x7f0a006b;
    public static final int Phone_Number_Null = 0x7f0a006c;
    public static final int Please_select_the_device_type = 0x7f0a006d;
    public static final int Please_set_the_device_SIM_No_first = 0x7f0a006e;
    public static final int Port = 0x7f0a006f;
    public static final int Positioning_interval_seconds = 0x7f0a0070;
    public static final int Positioning_times_times = 0x7f0a0071;
    public static final int Power_OFF = 0x7f0a0072;
    public static final int Power_ON = 0x7f0a0073;
    public static final int Real_time_location_query = 0x7f0a0074;
    public static final int Records = 0x7f0a0075;
    public static final int Remote_restart = 0x7f0a0076;
    public static final int Repeat_New_Password = 0x7f0a0077;
    public static final int Resort = 0x7f0a0078;
    public static final int Rest_upload_frequency = 0x7f0a0079;
    public static final int Restart = 0x7f0a007a;
    public static final int Restore_factory_settings = 0x7f0a007b;
    public static final int Resume_SMS = 0x7f0a007c;
    public static final int Revise_password = 0x7f0a007d;
    public static final int SIM_No = 0x7f0a007e;
    public static final int SIM_No_cannot_be_empty = 0x7f0a007f;
    public static final int SMS = 0x7f0a0080;
    public static final int SMS_GPRS_mode = 0x7f0a0081;
    public static final int SMS_Mode = 0x7f0a0082;
    public static final int SMS_alter_number = 0x7f0a0083;
    public static final int SMS_monitor_num = 0x7f0a0084;
    public static final int SOS_alarm = 0x7f0a0085;
    public static final int Sat = 0x7f0a0086;
    public static final int Search_SOS_number = 0x7f0a0087;
    public static final int Send_Command_By_Platform = 0x7f0a0088;
    public static final int Send_Command_By_SMS = 0x7f0a0089;
    public static final int Send_commands_through_SMS = 0x7f0a008a;
    public static final int Send_commands_through_platform = 0x7f0a008b;
    public static final int Server_setting = 0x7f0a008c;
    public static final int Set_APN = 0x7f0a008d;
    public static final int Set_Auto_ARM_after_open_and_rest_10_mins = 0x7f0a008e;
    public static final int Set_GEO_Fence = 0x7f0a008f;
    public static final int Set_Master_number = 0x7f0a0090;
    public static final int Set_Move_Alarm = 0x7f0a0091;
    public static final int Set_OverSpeed_alarm = 0x7f0a0092;
    public static final int Set_SOS_number = 0x7f0a0093;
    public static final int Set_Sleep_mode = 0x7f0a0094;
    public static final int Set_auto_continuous_positioningSMS_mode = 0x7f0a0095;
    public static final int Set_monitor_mode = 0x7f0a0096;
    public static final int Set_positioning_mode = 0x7f0a0097;
    public static final int Set_shake_alarm_times = 0x7f0a0098;
    public static final int Shake_alarm = 0x7f0a0099;
    public static final int Shake_alarm_timespan = 0x7f0a009a;
    public static final int Sleep_Mode_Select = 0x7f0a009b;
    public static final int Sleep_Model = 0x7f0a009c;
    public static final int Sleep_Model_Time = 0x7f0a009d;
    public static final int Sleep_Model_Vibration = 0x7f0a009e;
    public static final int Sleep_interval_minutes_hour = 0x7f0a009f;
    public static final int Smart_mode = 0x7f0a00a0;
    public static final int Speedkmh = 0x7f0a00a1;
    public static final int Start_engine_cut_ARM_by_external_power = 0x7f0a00a2;
    public static final int Stations = 0x7f0a00a3;
    public static final int Sun = 0x7f0a00a4;
    public static final int Supermarket = 0x7f0a00a5;
    public static final int Thd_device_is_not_exits = 0x7f0a00a6;
    public static final int The_device_is_exists = 0x7f0a00a7;
    public static final int The_device_is_off_line = 0x7f0a00a8;
    public static final int Thurs = 0x7f0a00a9;
    /**
     * The sort compares characters, not numbers. "Time0_" and "Time5_" come before "Time_1_"
     * because the digits '0' and '5' have lower codes than '_'.
     */
    public static final int Time0_3600seconds = 0x7f0a00aa;
    public static final int Time5_3600seconds = 0x7f0a00ab;
    public static final int Time_1_30_minute = 0x7f0a00ac;
    public static final int Timezone = 0x7f0a00ad;
    public static final int Tracking = 0x7f0a00ae;
    public static final int Tracking_mode = 0x7f0a00af;
    public static final int Tue = 0x7f0a00b0;
    /**
     * "UserInfo", and "Username" on the next line, have lowercase twins "userinfo" at 0x7f0a02bb
     * and "username" at 0x7f0a02bc. The pairs are independent keys.
     */
    public static final int UserInfo = 0x7f0a00b1;
    public static final int Username = 0x7f0a00b2;
    public static final int Vibration_Sensitivity_1_9_9_the_most_sensitive = 0x7f0a00b3;
    public static final int Wen = 0x7f0a00b4;
    public static final int X_Vibration_Sensitivity_1_9_9_the_most_sensitive = 0x7f0a00b5;
    public static final int Y_Vibration_Sensitivity_1_9_9_the_most_sensitive = 0x7f0a00b6;
    public static final int Z_Vibration_Sensitivity_1_9_9_the_most_sensitive = 0x7f0a00b7;
    /**
     * The leading underscore places this key after every name that starts with a capital letter
     * ("Z_..." ends at 0x00b7) and before the first lowercase name. Renaming it to start with a
     * letter would move it and renumber the keys around it.
     */
    public static final int _Command_send_failed_due_to_program_error = 0x7f0a00b8;
    /**
     * This key also sorts into the gap between the capital and lowercase names, right after the
     * other underscore-prefixed key.
     */
    public static final int ___Status = 0x7f0a00b9;
    /**
     * This is the first key starting with a lowercase letter. Entries from 0x00ba to the end all
     * start with a lowercase letter, so capitalized keys never appear after this point.
     */
    public static final int a_year = 0x7f0a00ba;
    public static final int action = 0x7f0a00bb;
    public static final int active_time = 0x7f0a00bc;
    public static final int addElectronic = 0x7f0a00bd;
    public static final int address = 0x7f0a00be;
    public static final int admin_phoneNum = 0x7f0a00bf;
    public static final int alarmAlert = 0x7f0a00c0;
    public static final int alarmDisPower = 0x7f0a00c1;
    public static final int alarmDisplacement = 0x7f0a00c2;
    public static final int alarmExpire = 0x7f0a00c3;
    public static final int alarmLowPower = 0x7f0a00c4;
    public static final int alarmOffline = 0x7f0a00c5;
    public static final int alarmSOS = 0x7f0a00c6;
    public static final int alarmType = 0x7f0a00c7;
    public static final int alarmVibration = 0x7f0a00c8;
    public static final int alarmVibrationClose = 0x7f0a00c9;
    public static final int alarmVibrationOpen = 0x7f0a00ca;
    public static final int alarmZoneIn = 0x7f0a00cb;
    public static final int alarmZoneOut = 0x7f0a00cc;
    public static final int alertSound = 0x7f0a00cd;
    public static final int alertVibration = 0x7f0a00ce;
    public static final int all = 0x7f0a00cf;
    public static final int alter_fail = 0x7f0a00d0;
    public static final int app_alarm = 0x7f0a00d1;
    public static final int app_name = 0x7f0a00d2;
    public static final int arrears = 0x7f0a00d3;
    public static final int audio = 0x7f0a00d4;
    public static final int audioPay_type_1 = 0x7f0a00d5;
    public static final int audioPay_type_2 = 0x7f0a00d6;
    public static final int audioPay_type_3 = 0x7f0a00d7;
    public static final int audio_1_minute = 0x7f0a00d8;
    public static final int audio_count_pay = 0x7f0a00d9;
    public static final int auditory_function = 0x7f0a00da;
    /**
     * Keys from libraries and the app's own keys share one sorted, continuous range. Adding or
     * removing a library's strings renumbers the app's keys as well.
     */
    public static final int auth_google_play_services_client_facebook_display_name = 0x7f0a00db;
    public static final int auth_google_play_services_client_google_display_name = 0x7f0a00dc;
    public static final int authorized_person_phone = 0x7f0a00dd;
    public static final int authorized_person_set = 0x7f0a00de;
    public static final int auto_audio = 0x7f0a00df;
    public static final int automatic_answer_off = 0x7f0a00e0;
    public static final int automatic_answer_on = 0x7f0a00e1;
    public static final int back_interval = 0x7f0a00e2;
    public static final int back_interval_PS = 0x7f0a00e3;
    public static final int back_wake_up_set = 0x7f0a00e4;
    public static final int baiduMap = 0x7f0a00e5;
    public static final int baidu_map = 0x7f0a00e6;
    public static final int begin = 0x7f0a00e7;
    public static final int blackout_call_reminding = 0x7f0a00e8;
    public static final int boot_time = 0x7f0a00e9;
    public static final int call_back = 0x7f0a00ea;
    public static final int cancel = 0x7f0a00eb;
    public static final int cancel_share = 0x7f0a00ec;
    public static final int carno_exists = 0x7f0a00ed;
    public static final int center_number = 0x7f0a00ee;
    public static final int center_phoneNumber = 0x7f0a00ef;
    public static final int changePassword = 0x7f0a00f0;
    public static final int clean = 0x7f0a00f1;
    public static final int clear_share = 0x7f0a00f2;
    public static final int clear_share_PS = 0x7f0a00f3;
    public static final int click_monitoring = 0x7f0a00f4;
    public static final int click_refresh = 0x7f0a00f5;
    public static final int click_select_time = 0x7f0a00f6;
    public static final int clock_model = 0x7f0a00f7;
    public static final int close = 0x7f0a00f8;
    public static final int close_door = 0x7f0a00f9;
    public static final int close_sound_alarm = 0x7f0a00fa;
    public static final int close_super_power_saving_mode = 0x7f0a00fb;
    public static final int closed = 0x7f0a00fc;
    public static final int collect_suc = 0x7f0a00fd;
    public static final int command_invalid = 0x7f0a00fe;
    public static final int command_save = 0x7f0a00ff;
    public static final int command_saved = 0x7f0a0100;
    public static final int command_send_failed = 0x7f0a0101;
    public static final int command_sending = 0x7f0a0102;
    public static final int commandsending = 0x7f0a0103;
    public static final int commandsendsuccess = 0x7f0a0104;
    public static final int commandsendtimeout = 0x7f0a0105;
    public static final int commandsendwaitresponse = 0x7f0a0106;
    public static final int commandwaitsend = 0x7f0a0107;
    public static final int common_android_wear_notification_needs_update_text = 0x7f0a0108;
    public static final int common_android_wear_update_text = 0x7f0a0109;
    public static final int common_android_wear_update_title = 0x7f0a010a;
    public static final int common_google_play_services_api_unavailable_text = 0x7f0a010b;
    public static final int common_google_play_services_enable_button = 0x7f0a010c;
    public static final int common_google_play_services_enable_text = 0x7f0a010d;
    public static final int common_google_play_services_enable_title = 0x7f0a010e;
    public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f0a010f;
    public static final int common_google_play_services_install_button = 0x7f0a0110;
    public static final int common_google_play_services_install_text_phone = 0x7f0a0111;
    public static final int common_google_play_services_install_text_tablet = 0x7f0a0112;
    public static final int common_google_play_services_install_title = 0x7f0a0113;
    public static final int common_google_play_services_invalid_account_text = 0x7f0a0114;
    public static final int common_google_play_services_invalid_account_title = 0x7f0a0115;
    public static final int common_google_play_services_needs_enabling_title = 0x7f0a0116;
    public static final int common_google_play_services_network_error_text = 0x7f0a0117;
    public static final int common_google_play_services_network_error_title = 0x7f0a0118;
    public static final int common_google_play_services_notification_needs_update_title = 0x7f0a0119;
    public static final int common_google_play_services_notification_ticker = 0x7f0a011a;
    public static final int common_google_play_services_sign_in_failed_text = 0x7f0a011b;
    public static final int common_google_play_services_sign_in_failed_title = 0x7f0a011c;
    public static final int common_google_play_services_unknown_issue = 0x7f0a011d;
    public static final int common_google_play_services_unsupported_text = 0x7f0a011e;
    public static final int common_google_play_services_unsupported_title = 0x7f0a011f;
    public static final int common_google_play_services_update_button = 0x7f0a0120;
    public static final int common_google_play_services_update_text = 0x7f0a0121;
    public static final int common_google_play_services_update_title = 0x7f0a0122;
    public static final int common_google_play_services_updating_text = 0x7f0a0123;
    public static final int common_google_play_services_updating_title = 0x7f0a0124;
    public static final int common_open_on_phone = 0x7f0a0125;
    public static final int common_signin_button_text = 0x7f0a0126;
    public static final int common_signin_button_text_long = 0x7f0a0127;
    public static final int communication_time = 0x7f0a0128;
    public static final int completed = 0x7f0a0129;
    public static final int confirm = 0x7f0a012a;
    public static final int contact = 0x7f0a012b;
    public static final int contactphone = 0x7f0a012c;
    public static final int control = 0x7f0a012d;
    public static final int copy_link = 0x7f0a012e;
    public static final int copy_suc = 0x7f0a012f;
    public static final int correct_input = 0x7f0a0130;
    public static final int course = 0x7f0a0131;
    public static final int course_E = 0x7f0a0132;
    public static final int course_EN = 0x7f0a0133;
    public static final int course_ES = 0x7f0a0134;
    public static final int course_N = 0x7f0a0135;
    public static final int course_S = 0x7f0a0136;
    public static final int course_W = 0x7f0a0137;
    public static final int course_WN = 0x7f0a0138;
    public static final int course_WS = 0x7f0a0139;
    public static final int createTime = 0x7f0a013a;
    public static final int current_fault = 0x7f0a013b;
    public static final int current_mileage = 0x7f0a013c;
    public static final int customer = 0x7f0a013d;
    public static final int customername = 0x7f0a013e;
    public static final int day = 0x7f0a013f;
    public static final int day_num = 0x7f0a0140;
    public static final int deep_sleep = 0x7f0a0141;
    public static final int del_all_des = 0x7f0a0142;
    public static final int del_this_audio = 0x7f0a0143;
    public static final int deleteElectronic = 0x7f0a0144;
    public static final int deleteFailed = 0x7f0a0145;
    public static final int deleteSuccess = 0x7f0a0146;
    public static final int devicePhone_null_set = 0x7f0a0147;
    public static final int device_is_shut_down = 0x7f0a0148;
    public static final int device_notexist = 0x7f0a0149;
    public static final int device_offline = 0x7f0a014a;
    public static final int device_reboot = 0x7f0a014b;
    public static final int device_restart = 0x7f0a014c;
    public static final int device_wake_up = 0x7f0a014d;
    public static final int devicecarno = 0x7f0a014e;
    public static final int deviceexpreid = 0x7f0a014f;
    public static final int deviceinfo = 0x7f0a0150;
    public static final int devicemodel = 0x7f0a0151;
    public static final int devicename = 0x7f0a0152;
    public static final int devicephone = 0x7f0a0153;
    public static final int devicesn = 0x7f0a0154;
    public static final int distance_between_you_and_car = 0x7f0a0155;
    public static final int dormancy = 0x7f0a0156;
    public static final int down_load = 0x7f0a0157;
    public static final int editelEctronic = 0x7f0a0158;
    public static final int email = 0x7f0a0159;
    public static final int enable = 0x7f0a015a;
    public static final int endTime = 0x7f0a015b;
    public static final int enter_open_PS = 0x7f0a015c;
    public static final int enter_time_PS = 0x7f0a015d;
    public static final int exceed_limit = 0x7f0a015e;
    public static final int failure_pay = 0x7f0a015f;
    public static final int filter_LBS = 0x7f0a0160;
    public static final int filter_Wifi = 0x7f0a0161;
    public static final int first_group = 0x7f0a0162;
    public static final int follow = 0x7f0a0163;
    public static final int follow_suc = 0x7f0a0164;
    public static final int forever = 0x7f0a0165;
    public static final int fourth_group = 0x7f0a0166;
    public static final int gaode_map = 0x7f0a0167;
    public static final int general_sleep = 0x7f0a0168;
    public static final int get_number = 0x7f0a0169;
    public static final int getdataerror = 0x7f0a016a;
    public static final int googleMap = 0x7f0a016b;
    public static final int gps_close = 0x7f0a016c;
    public static final int gps_location_3600 = 0x7f0a016d;
    public static final int gps_location_60 = 0x7f0a016e;
    public static final int gps_location_600 = 0x7f0a016f;
    public static final int gpsswitch = 0x7f0a0170;
    public static final int hour = 0x7f0a0171;
    public static final int hours_PS = 0x7f0a0172;
    public static final int hunderd_fuel = 0x7f0a0173;
    public static final int input_listen_num = 0x7f0a0174;
    public static final int input_recharge_num = 0x7f0a0175;
    public static final int inputamount = 0x7f0a0176;
    public static final int intelligent_audio = 0x7f0a0177;
    public static final int intelligent_audio_ps_260 = 0x7f0a0178;
    public static final int intelligent_mode_60 = 0x7f0a0179;
    public static final int intelligent_mode_600 = 0x7f0a017a;
    public static final int issue = 0x7f0a017b;
    public static final int languageAndTimeZone = 0x7f0a017c;
    public static final int language_cn = 0x7f0a017d;
    public static final int language_en = 0x7f0a017e;
    public static final int lat = 0x7f0a017f;
    public static final int led = 0x7f0a0180;
    public static final int led_close = 0x7f0a0181;
    public static final int led_flicker = 0x7f0a0182;
    public static final int led_open = 0x7f0a0183;
    public static final int level = 0x7f0a0184;
    public static final int lifelong = 0x7f0a0185;
    public static final int list = 0x7f0a0186;
    public static final int lng = 0x7f0a0187;
    public static final int load = 0x7f0a0188;
    public static final int loading = 0x7f0a0189;
    public static final int login = 0x7f0a018a;
    public static final int loginbyPlate = 0x7f0a018b;
    public static final int loginbyUserName = 0x7f0a018c;
    public static final int loging = 0x7f0a018d;
    public static final int logout = 0x7f0a018e;
    public static final int long_audio = 0x7f0a018f;
    public static final int long_click_PS = 0x7f0a0190;
    public static final int long_standby_time = 0x7f0a0191;
    public static final int long_time_model = 0x7f0a0192;
    public static final int loosen_load = 0x7f0a0193;
    public static final int low_battery_SMS_alarm_switch = 0x7f0a0194;
    public static final int manual_record = 0x7f0a0195;
    public static final int mau_audio_1 = 0x7f0a0196;
    public static final int mau_audio_2 = 0x7f0a0197;
    public static final int mau_audio_3 = 0x7f0a0198;
    public static final int mau_audio_30s = 0x7f0a0199;
    public static final int mau_audio_4 = 0x7f0a019a;
    public static final int mau_audio_40s = 0x7f0a019b;
    public static final int mau_audio_5 = 0x7f0a019c;
    public static final int mau_audio_50s = 0x7f0a019d;
    public static final int mau_audio_ps = 0x7f0a019e;
    public static final int mileage = 0x7f0a019f;
    public static final int minute = 0x7f0a01a0;
    public static final int minutes_PS = 0x7f0a01a1;
    public static final int monitor = 0x7f0a01a2;
    public static final int monitor_number = 0x7f0a01a3;
    public static final int more = 0x7f0a01a4;
    public static final int movement = 0x7f0a01a5;
    public static final int msg = 0x7f0a01a6;
    public static final int name = 0x7f0a01a7;
    public static final int name_empty = 0x7f0a01a8;
    public static final int navigation = 0x7f0a01a9;
    public static final int nearby = 0x7f0a01aa;
    public static final int new_password_length_error = 0x7f0a01ab;
    public static final int no_device = 0x7f0a01ac;
    public static final int no_msg_location = 0x7f0a01ad;
    public static final int no_null = 0x7f0a01ae;
    public static final int no_panorama = 0x7f0a01af;
    public static final int no_result = 0x7f0a01b0;
    public static final int noalipay = 0x7f0a01b1;
    public static final int nocarnumber = 0x7f0a01b2;
    public static final int nodevice = 0x7f0a01b3;
    public static final int nopay = 0x7f0a01b4;
    public static final int normal_model = 0x7f0a01b5;
    public static final int normal_working = 0x7f0a01b6;
    public static final int not_support = 0x7f0a01b7;
    public static final int not_support_google_map = 0x7f0a01b8;
    public static final int notenabled = 0x7f0a01b9;
    public static final int notice = 0x7f0a01ba;
    public static final int notify_APP = 0x7f0a01bb;
    public static final int notify_APP_call_center_number = 0x7f0a01bc;
    public static final int notify_APP_call_center_number2 = 0x7f0a01bd;
    public static final int notify_APP_tape = 0x7f0a01be;
    public static final int obd_Unresolved_failure_code = 0x7f0a01bf;
    public static final int obd_abnormal = 0x7f0a01c0;
    public static final int obd_average_fuel_consumption = 0x7f0a01c1;
    public static final int obd_battery_voltage = 0x7f0a01c2;
    public static final int obd_control_module_voltage = 0x7f0a01c3;
    public static final int obd_driving_distance_after_fault_lights = 0x7f0a01c4;
    public static final int obd_engine_running_time = 0x7f0a01c5;
    public static final int obd_engine_speed = 0x7f0a01c6;
    public static final int obd_fault_information = 0x7f0a01c7;
    public static final int obd_fuel_level = 0x7f0a01c8;
    public static final int obd_hard_acceleration_times = 0x7f0a01c9;
    public static final int obd_hot_start_time = 0x7f0a01ca;
    public static final int obd_hunderd_fuel_under_the_current_speed = 0x7f0a01cb;
    public static final int obd_isnormal = 0x7f0a01cc;
    public static final int obd_max_speed = 0x7f0a01cd;
    public static final int obd_mileage_after_install = 0x7f0a01ce;
    public static final int obd_normal = 0x7f0a01cf;
    public static final int obd_one_way_fuel_consumption = 0x7f0a01d0;
    public static final int obd_resolved_failure_code = 0x7f0a01d1;
    public static final int obd_singel_driving_time = 0x7f0a01d2;
    public static final int obd_singel_idle_time = 0x7f0a01d3;
    public static final int obd_single_idle_fuel_consumption = 0x7f0a01d4;
    public static final int obd_single_mileage = 0x7f0a01d5;
    public static final int obd_speed = 0x7f0a01d6;
    public static final int obd_total_fuel_consumption = 0x7f0a01d7;
    public static final int obd_total_mileage = 0x7f0a01d8;
    public static final int obd_water = 0x7f0a01d9;
    public static final int offline = 0x7f0a01da;
    public static final int offlinemap = 0x7f0a01db;
    public static final int oiloff = 0x7f0a01dc;
    public static final int oilon = 0x7f0a01dd;
    public static final int oldPassword_Null = 0x7f0a01de;
    public static final int online = 0x7f0a01df;
    public static final int open = 0x7f0a01e0;
    public static final int openOrCloseTime_PS = 0x7f0a01e1;
    public static final int open_door = 0x7f0a01e2;
    public static final int open_model = 0x7f0a01e3;
    public static final int order_fail_setup = 0x7f0a01e4;
    public static final int order_processing = 0x7f0a01e5;
    public static final int orderid = 0x7f0a01e6;
    public static final int orderinfo = 0x7f0a01e7;
    public static final int overspeed_alarm = 0x7f0a01e8;
    public static final int paid = 0x7f0a01e9;
    public static final int panorama = 0x7f0a01ea;
    public static final int parking = 0x7f0a01eb;
    public static final int parkingTime = 0x7f0a01ec;
    public static final int password = 0x7f0a01ed;
    public static final int password_cannot_be_null = 0x7f0a01ee;
    public static final int password_null_error = 0x7f0a01ef;
    public static final int paying = 0x7f0a01f0;
    public static final int paystatus = 0x7f0a01f1;
    public static final int paytime = 0x7f0a01f2;
    public static final int phonePay_type_1 = 0x7f0a01f3;
    public static final int phonePay_type_2 = 0x7f0a01f4;
    public static final int phonePay_type_3 = 0x7f0a01f5;
    public static final int phone_alarm_pay = 0x7f0a01f6;
    public static final int phone_num = 0x7f0a01f7;
    public static final int phone_number_hint = 0x7f0a01f8;
    public static final int phone_number_hint2 = 0x7f0a01f9;
    public static final int phone_remind_num = 0x7f0a01fa;
    public static final int pick_off_alarm_switch = 0x7f0a01fb;
    public static final int plate = 0x7f0a01fc;
    public static final int plate_cannot_be_null = 0x7f0a01fd;
    public static final int plate_or_password_error = 0x7f0a01fe;
    public static final int platform_alter = 0x7f0a01ff;
    public static final int platform_sms = 0x7f0a0200;
    public static final int platform_sms_alter = 0x7f0a0201;
    public static final int platform_tel = 0x7f0a0202;
    public static final int platform_tel_alter = 0x7f0a0203;
    public static final int platform_tel_sms = 0x7f0a0204;
    public static final int platform_tel_sms_alter = 0x7f0a0205;
    public static final int pleas_again_Password = 0x7f0a0206;
    public static final int pleas_input_newPassword = 0x7f0a0207;
    public static final int pleas_input_oldPassword = 0x7f0a0208;
    public static final int point_empty = 0x7f0a0209;
    public static final int point_error = 0x7f0a020a;
    public static final int position_regularly = 0x7f0a020b;
    public static final int positioning = 0x7f0a020c;
    public static final int positioning_time = 0x7f0a020d;
    public static final int privacy_agree = 0x7f0a020e;
    public static final int privacy_content = 0x7f0a020f;
    public static final int privacy_content2 = 0x7f0a0210;
    public static final int privacy_content_check = 0x7f0a0211;
    public static final int privacy_content_check_alert = 0x7f0a0212;
    public static final int privacy_disagree = 0x7f0a0213;
    public static final int privacy_title = 0x7f0a0214;
    public static final int process = 0x7f0a0215;
    public static final int property = 0x7f0a0216;
    public static final int pwd_different = 0x7f0a0217;
    public static final int radius = 0x7f0a0218;
    public static final int radius_empty = 0x7f0a0219;
    public static final int radius_error = 0x7f0a021a;
    public static final int radius_error_100 = 0x7f0a021b;
    public static final int real_time_online_mode_1 = 0x7f0a021c;
    public static final int real_time_tracking = 0x7f0a021d;
    public static final int realtime_positioning = 0x7f0a021e;
    public static final int recharge = 0x7f0a021f;
    public static final int recharge_confirming = 0x7f0a0220;
    public static final int recharge_fail = 0x7f0a0221;
    public static final int recharge_record = 0x7f0a0222;
    public static final int recharge_renewal = 0x7f0a0223;
    public static final int recharge_result = 0x7f0a0224;
    public static final int recharge_success = 0x7f0a0225;
    public static final int rechargeamount = 0x7f0a0226;
    public static final int record_success = 0x7f0a0227;
    public static final int refresh_timeout = 0x7f0a0228;
    public static final int refund = 0x7f0a0229;
    public static final int reg = 0x7f0a022a;
    public static final int remainder_phone_remind = 0x7f0a022b;
    public static final int remainder_tape = 0x7f0a022c;
    public static final int remainder_telephone_alarm = 0x7f0a022d;
    public static final int remember = 0x7f0a022e;
    public static final int remind_phone_num = 0x7f0a022f;
    public static final int remote_boot = 0x7f0a0230;
    public static final int remote_close = 0x7f0a0231;
    public static final int remote_control = 0x7f0a0232;
    public static final int remote_listen = 0x7f0a0233;
    public static final int remote_open = 0x7f0a0234;
    public static final int remote_switch = 0x7f0a0235;
    public static final int removeAlert = 0x7f0a0236;
    public static final int removefence = 0x7f0a0237;
    public static final int responsetime = 0x7f0a0238;
    public static final int rmb = 0x7f0a0239;
    public static final int save = 0x7f0a023a;
    public static final int saveSucess = 0x7f0a023b;
    public static final int savefailed = 0x7f0a023c;
    public static final int search = 0x7f0a023d;
    public static final int search_devcie = 0x7f0a023e;
    public static final int search_key = 0x7f0a023f;
    /**
     * Numeric suffixes sort as text, not by value. For example, second_10800 (0x0241) comes before
     * second_120 (0x0242) because "108" beats "12" at the second digit. Do not infer one
     * duration's ID from another's position.
     */
    public static final int second_10 = 0x7f0a0240;
    public static final int second_10800 = 0x7f0a0241;
    public static final int second_120 = 0x7f0a0242;
    public static final int second_1200 = 0x7f0a0243;
    public static final int second_14400 = 0x7f0a0244;
    public static final int second_1800 = 0x7f0a0245;
    public static final int second_20 = 0x7f0a0246;
    public static final int second_21600 = 0x7f0a0247;
    public static final int second_240 = 0x7f0a0248;
    public static final int second_28800 = 0x7f0a0249;
    public static final int second_300 = 0x7f0a024a;
    public static final int second_3600 = 0x7f0a024b;
    public static final int second_36000 = 0x7f0a024c;
    public static final int second_40 = 0x7f0a024d;
    public static final int second_43200 = 0x7f0a024e;
    public static final int second_60 = 0x7f0a024f;
    public static final int second_600 = 0x7f0a0250;
    public static final int second_7200 = 0x7f0a0251;
    public static final int second_86400 = 0x7f0a0252;
    public static final int second_group = 0x7f0a0253;
    public static final int select_clock_model_PS1 = 0x7f0a0254;
    public static final int select_clock_model_PS2 = 0x7f0a0255;
    public static final int select_timing_model_PS1 = 0x7f0a0256;
    public static final int select_timing_model_PS2 = 0x7f0a0257;
    public static final int select_week_model_PS1 = 0x7f0a0258;
    public static final int select_week_model_PS2 = 0x7f0a0259;
    public static final int selectpoint = 0x7f0a025a;
    public static final int sendtime = 0x7f0a025b;
    public static final int sentinel_tracking = 0x7f0a025c;
    public static final int sentinel_tracking_close = 0x7f0a025d;
    public static final int server = 0x7f0a025e;
    public static final int server_cannot_be_null = 0x7f0a025f;
    public static final int serviceName = 0x7f0a0260;
    public static final int servicePhone = 0x7f0a0261;
    public static final int set_accurate_model = 0x7f0a0262;
    public static final int set_power_saving_model = 0x7f0a0263;
    public static final int set_speed_alarm = 0x7f0a0264;
    public static final int set_work_modle = 0x7f0a0265;
    public static final int setfence = 0x7f0a0266;
    public static final int setting = 0x7f0a0267;
    public static final int shake_level = 0x7f0a0268;
    /**
     * A shorter name sorts before any longer name it prefixes. That is why shake_level1 (0x0269)
     * is followed by shake_level1_1 (0x026a) and then shake_level2 (0x026b).
     */
    public static final int shake_level1 = 0x7f0a0269;
    public static final int shake_level1_1 = 0x7f0a026a;
    public static final int shake_level2 = 0x7f0a026b;
    public static final int shake_level3 = 0x7f0a026c;
    public static final int shake_level4 = 0x7f0a026d;
    public static final int shake_level5 = 0x7f0a026e;
    public static final int shake_level5_1 = 0x7f0a026f;
    public static final int shake_level6 = 0x7f0a0270;
    public static final int shake_level7 = 0x7f0a0271;
    public static final int shake_level8 = 0x7f0a0272;
    public static final int shake_level9 = 0x7f0a0273;
    public static final int share_audio_url = 0x7f0a0274;
    public static final int share_audio_url_title = 0x7f0a0275;
    public static final int share_fail = 0x7f0a0276;
    public static final int share_history_description = 0x7f0a0277;
    public static final int share_history_title = 0x7f0a0278;
    public static final int share_suc = 0x7f0a0279;
    public static final int show_LBS = 0x7f0a027a;
    public static final int show_WIFI = 0x7f0a027b;
    public static final int showlbs = 0x7f0a027c;
    public static final int shut_down_time = 0x7f0a027d;
    public static final int shutdown = 0x7f0a027e;
    public static final int shutdown_hand_Boot = 0x7f0a027f;
    public static final int sim = 0x7f0a0280;
    public static final int sim_free_pay = 0x7f0a0281;
    public static final int sos_phone = 0x7f0a0282;
    public static final int sound_alarm_setting = 0x7f0a0283;
    public static final int speed = 0x7f0a0284;
    public static final int speed_PS = 0x7f0a0285;
    public static final int standby_time = 0x7f0a0286;
    public static final int startTime = 0x7f0a0287;
    public static final int startup_locating_hours_apart = 0x7f0a0288;
    public static final int static_minutes = 0x7f0a0289;
    public static final int stationary = 0x7f0a028a;
    public static final int status_bar_notification_info_overflow = 0x7f0a028b;
    public static final int successful_payment = 0x7f0a028c;
    public static final int super_power_saving_mode = 0x7f0a028d;
    public static final int super_save_power_PS = 0x7f0a028e;
    public static final int super_save_power_PS_a = 0x7f0a028f;
    public static final int sure_send_command = 0x7f0a0290;
    public static final int sure_to_delete = 0x7f0a0291;
    public static final int sure_to_exit = 0x7f0a0292;
    public static final int sure_to_logout = 0x7f0a0293;
    public static final int t_year = 0x7f0a0294;
    public static final int tape_length_hint = 0x7f0a0295;
    public static final int th_year = 0x7f0a0296;
    public static final int third_group = 0x7f0a0297;
    public static final int time = 0x7f0a0298;
    public static final int timeZone = 0x7f0a0299;
    public static final int time_1_240_hour = 0x7f0a029a;
    public static final int time_2_24_hour = 0x7f0a029b;
    public static final int time_2_48_hour = 0x7f0a029c;
    public static final int time_5_360_minute = 0x7f0a029d;
    public static final int time_5_4320_minute = 0x7f0a029e;
    public static final int time_list = 0x7f0a029f;
    public static final int time_select = 0x7f0a02a0;
    public static final int timing_GPS_off = 0x7f0a02a1;
    public static final int timing_GPS_on = 0x7f0a02a2;
    public static final int timing_PS = 0x7f0a02a3;
    public static final int timing_model = 0x7f0a02a4;
    public static final int timing_openOrClose = 0x7f0a02a5;
    public static final int timing_openOrClose_hint = 0x7f0a02a6;
    public static final int timing_positioning_mode = 0x7f0a02a7;
    public static final int timing_tracking = 0x7f0a02a8;
    public static final int timing_upload = 0x7f0a02a9;
    public static final int today = 0x7f0a02aa;
    public static final int today_fuel = 0x7f0a02ab;
    public static final int today_mileage = 0x7f0a02ac;
    public static final int total_mileage = 0x7f0a02ad;
    public static final int tracking_navi = 0x7f0a02ae;
    public static final int tracking_once = 0x7f0a02af;
    public static final int trail = 0x7f0a02b0;
    public static final int turn_off_corner_pass = 0x7f0a02b1;
    public static final int turn_on_corner_pass = 0x7f0a02b2;
    public static final int unfollow_suc = 0x7f0a02b3;
    public static final int updated_success = 0x7f0a02b4;
    public static final int upload_frequency = 0x7f0a02b5;
    public static final int upload_interval = 0x7f0a02b6;
    public static final int upload_interval_PS = 0x7f0a02b7;
    public static final int user_SMS = 0x7f0a02b8;
    public static final int user_cancel = 0x7f0a02b9;
    public static final int user_list = 0x7f0a02ba;
    public static final int userinfo = 0x7f0a02bb;
    public static final int username = 0x7f0a02bc;
    public static final int username_cannot_be_null = 0x7f0a02bd;
    public static final int username_or_password_error = 0x7f0a02be;
    public static final int vehicle_consume_power_static_power_saving_mode = 0x7f0a02bf;
    public static final int vehicle_consume_power_static_power_saving_mode_hint = 0x7f0a02c0;
    public static final int vib_alarm_switch = 0x7f0a02c1;
    public static final int vibrate_phone_reminder = 0x7f0a02c2;
    public static final int vibration_Sensitivity_PS = 0x7f0a02c3;
    public static final int vibration_Sensitivity_PS2 = 0x7f0a02c4;
    public static final int vibration_mode = 0x7f0a02c5;
    public static final int vibration_sensitivity = 0x7f0a02c6;
    public static final int vin = 0x7f0a02c7;
    public static final int voice_alarm_sun_set = 0x7f0a02c8;
    public static final int voice_monitoring = 0x7f0a02c9;
    public static final int voice_remain_0_alert = 0x7f0a02ca;
    public static final int vox = 0x7f0a02cb;
    public static final int vox_continued = 0x7f0a02cc;
    public static final int vox_open_ps = 0x7f0a02cd;
    public static final int wake_up = 0x7f0a02ce;
    public static final int waring = 0x7f0a02cf;
    public static final int waring_internet_error = 0x7f0a02d0;
    public static final int waring_start_time_is_after_end = 0x7f0a02d1;
    public static final int waring_time = 0x7f0a02d2;
    public static final int wechat_pay = 0x7f0a02d3;
    public static final int week = 0x7f0a02d4;
    public static final int week_model = 0x7f0a02d5;
    public static final int whitelist = 0x7f0a02d6;
    public static final int work_model = 0x7f0a02d7;
    public static final int yesterday = 0x7f0a02d8;
    /**
     * This is the last entry, at index 0x02d9, which is 729. With the first entry at index 0, the
     * class holds 730 keys.
     */
    public static final int yuan = 0x7f0a02d9;

    /**
     * The class is final and its only constructor is private, so it can be neither instantiated
     * nor subclassed and is used only through its static fields. Each field is a static final int
     * set from a constant expression, which makes it a Java constant variable. Code in other
     * classes copies the number in when it is compiled, so a changed value here does not reach
     * those classes until they are compiled again.
     */
    private R$string() {}
}
