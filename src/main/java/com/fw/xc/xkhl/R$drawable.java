package com.fw.xc.xkhl;

/**
 * Holds one int constant per drawable, named after its resource. Code refers to images through
 * these fields rather than through raw numbers. Each value has to match the entry of the same name
 * in the resource table packaged with the app. If a value differs, Resources lookups either throw
 * Resources.NotFoundException or load a different image, with no compile error. Because the fields
 * are static final ints with constant initializers, Java copies their values into every class that
 * reads them. A class compiled against an older value keeps that old value until it is recompiled
 * too.
 */
public final class R$drawable {
    /**
     * Every value follows the same layout: 0x7f in the top byte, 0x05 in the next byte, and the
     * entry index in the low 16 bits. For example, 0x7f050000 is index 0 and 0x7f05000a is index
     * 10. The top byte is below 0x80, so every value is a positive int and none is 0. Android
     * treats 0 as "no resource", so 0 can serve as a "no drawable" marker without clashing with
     * any field here.
     */
    public static final int add=0x7f050000;
    public static final int add_off=0x7f050001;
    public static final int add_on=0x7f050002;
    public static final int alarm=0x7f050003;
    /**
     * Entries are numbered in the order their names sort as text, not by the numeric suffix. So
     * alarm_0 through alarm_90 run 0, 135, 180, 225, 270, 315, 45, 90. Adding a suffix-derived
     * step to alarm_0 therefore picks the wrong image. For example, alarm_0 + 1 is alarm_135
     * (0x7f050005), not alarm_45 (0x7f05000a). Choose among these by name, for example with a
     * switch or a lookup array.
     */
    public static final int alarm_0=0x7f050004;
    public static final int alarm_135=0x7f050005;
    public static final int alarm_180=0x7f050006;
    public static final int alarm_225=0x7f050007;
    public static final int alarm_270=0x7f050008;
    public static final int alarm_315=0x7f050009;
    public static final int alarm_45=0x7f05000a;
    public static final int alarm_90=0x7f05000b;
    /**
     * alarm_enable and the fields after it sit directly behind the suffixed alarm_ group. Code
     * that scans forward from alarm_0 and relies on where the set ends would pick these up if the
     * set grew or shrank.
     */
    public static final int alarm_enable=0x7f05000c;
    public static final int alarm_normal=0x7f05000d;
    public static final int alarm_off=0x7f05000e;
    public static final int alarm_on=0x7f05000f;
    public static final int alarm_pressed=0x7f050010;
    public static final int audio=0x7f050011;
    public static final int audio_head=0x7f050012;
    public static final int audio_left_normal=0x7f050013;
    public static final int audio_left_pressed=0x7f050014;
    public static final int audio_leftx_normal=0x7f050015;
    public static final int audio_leftx_pressed=0x7f050016;
    public static final int audio_normal=0x7f050017;
    public static final int audio_pressed=0x7f050018;
    public static final int audio_voice_left_a=0x7f050019;
    public static final int audio_voice_left_b=0x7f05001a;
    public static final int audio_voice_left_c=0x7f05001b;
    public static final int awake=0x7f05001c;
    public static final int awake_normal=0x7f05001d;
    public static final int awake_pressed=0x7f05001e;
    public static final int back=0x7f05001f;
    public static final int back_normal=0x7f050020;
    public static final int back_pressed=0x7f050021;
    public static final int bank=0x7f050022;
    public static final int bank_normal=0x7f050023;
    public static final int bank_pressed=0x7f050024;
    /**
     * bat_0 to bat_5 happen to be consecutive (0x7f050025 to 0x7f05002a), because single-digit
     * suffixes sort the same as text and as numbers. So bat_0 + n gives bat_n only for n from 0 to
     * 5. n = 6 already lands on bg_alarm. A suffix of 10 or more would sort between bat_1 and
     * bat_2 and break that arithmetic.
     */
    public static final int bat_0=0x7f050025;
    public static final int bat_1=0x7f050026;
    public static final int bat_2=0x7f050027;
    public static final int bat_3=0x7f050028;
    public static final int bat_4=0x7f050029;
    public static final int bat_5=0x7f05002a;
    public static final int bg_alarm=0x7f05002b;
    public static final int bg_audio_left=0x7f05002c;
    public static final int bg_audio_leftx=0x7f05002d;
    public static final int bg_black_c=0x7f05002e;
    public static final int bg_black_transparent=0x7f05002f;
    public static final int bg_btn_blue_line=0x7f050030;
    public static final int bg_btn_blue_r=0x7f050031;
    public static final int bg_btn_bluex_r=0x7f050032;
    public static final int bg_btn_gradient_blue=0x7f050033;
    public static final int bg_btn_gradient_blue_h=0x7f050034;
    public static final int bg_btn_gradient_green=0x7f050035;
    public static final int bg_btn_gradient_orange=0x7f050036;
    public static final int bg_btn_gradient_purple=0x7f050037;
    public static final int bg_btn_gray_line_r=0x7f050038;
    public static final int bg_btn_gray_r=0x7f050039;
    public static final int bg_btn_transparent=0x7f05003a;
    public static final int bg_btn_white_gray=0x7f05003b;
    public static final int bg_btn_white_gray_c=0x7f05003c;
    public static final int bg_circle_blue=0x7f05003d;
    public static final int bg_circle_blue_line=0x7f05003e;
    public static final int bg_dialog=0x7f05003f;
    public static final int bg_et=0x7f050040;
    public static final int bg_time_grey=0x7f050041;
    public static final int btn_follow_normal=0x7f050042;
    public static final int btn_follow_pressed=0x7f050043;
    public static final int btn_map_normal=0x7f050044;
    public static final int btn_panorma=0x7f050045;
    public static final int btn_refresh=0x7f050046;
    public static final int btn_request_location=0x7f050047;
    public static final int bus=0x7f050048;
    public static final int bus_normal=0x7f050049;
    public static final int bus_pressed=0x7f05004a;
    public static final int cb_circle_orange_normal=0x7f05004b;
    public static final int cb_circle_orange_pressed=0x7f05004c;
    public static final int cb_circle_t_w=0x7f05004d;
    public static final int cb_gray_orange=0x7f05004e;
    public static final int cb_more_normal=0x7f05004f;
    public static final int cb_more_pressed=0x7f050050;
    public static final int cb_square_normal=0x7f050051;
    public static final int cb_square_pressed=0x7f050052;
    public static final int checkbox=0x7f050053;
    public static final int checkbox_normal=0x7f050054;
    public static final int checkbox_play=0x7f050055;
    public static final int checkbox_play_play=0x7f050056;
    public static final int checkbox_play_stop=0x7f050057;
    public static final int checkbox_selected=0x7f050058;
    public static final int command=0x7f050059;
    public static final int command_normal=0x7f05005a;
    public static final int command_pressed=0x7f05005b;
    public static final int command_send_by_http=0x7f05005c;
    public static final int command_send_by_sms=0x7f05005d;
    public static final int common=0x7f05005e;
    public static final int common_full_open_on_phone=0x7f05005f;
    public static final int common_ic_googleplayservices=0x7f050060;
    public static final int common_signin_btn_icon_dark=0x7f050061;
    public static final int common_signin_btn_icon_disabled_dark=0x7f050062;
    public static final int common_signin_btn_icon_disabled_focus_dark=0x7f050063;
    public static final int common_signin_btn_icon_disabled_focus_light=0x7f050064;
    public static final int common_signin_btn_icon_disabled_light=0x7f050065;
    public static final int common_signin_btn_icon_focus_dark=0x7f050066;
    public static final int common_signin_btn_icon_focus_light=0x7f050067;
    public static final int common_signin_btn_icon_light=0x7f050068;
    public static final int common_signin_btn_icon_normal_dark=0x7f050069;
    public static final int common_signin_btn_icon_normal_light=0x7f05006a;
    public static final int common_signin_btn_icon_pressed_dark=0x7f05006b;
    public static final int common_signin_btn_icon_pressed_light=0x7f05006c;
    public static final int common_signin_btn_text_dark=0x7f05006d;
    public static final int common_signin_btn_text_disabled_dark=0x7f05006e;
    public static final int common_signin_btn_text_disabled_focus_dark=0x7f05006f;
    public static final int common_signin_btn_text_disabled_focus_light=0x7f050070;
    public static final int common_signin_btn_text_disabled_light=0x7f050071;
    public static final int common_signin_btn_text_focus_dark=0x7f050072;
    public static final int common_signin_btn_text_focus_light=0x7f050073;
    public static final int common_signin_btn_text_light=0x7f050074;
    public static final int common_signin_btn_text_normal_dark=0x7f050075;
    public static final int common_signin_btn_text_normal_light=0x7f050076;
    public static final int common_signin_btn_text_pressed_dark=0x7f050077;
    public static final int common_signin_btn_text_pressed_light=0x7f050078;
    public static final int control=0x7f050079;
    public static final int control_normal=0x7f05007a;
    public static final int control_pressed=0x7f05007b;
    public static final int control_view=0x7f05007c;
    public static final int day_select_icon=0x7f05007d;
    public static final int delete_icon=0x7f05007e;
    public static final int device=0x7f05007f;
    public static final int device_edit=0x7f050080;
    public static final int device_location=0x7f050081;
    public static final int device_normal=0x7f050082;
    public static final int device_pressed=0x7f050083;
    public static final int deviceinfo=0x7f050084;
    public static final int deviceinfo_normal=0x7f050085;
    public static final int deviceinfo_pressed=0x7f050086;
    public static final int download=0x7f050087;
    public static final int dp_location=0x7f050088;
    public static final int drawer_shadow=0x7f050089;
    /**
     * The driving_ suffixes have the same text ordering as alarm_. driving_0 is 0x7f05008a, but
     * driving_45 is 0x7f050090 and driving_90 is 0x7f050091, after driving_315. Map a suffix to
     * its field by name, not by offset from driving_0.
     */
    public static final int driving_0=0x7f05008a;
    public static final int driving_135=0x7f05008b;
    public static final int driving_180=0x7f05008c;
    public static final int driving_225=0x7f05008d;
    public static final int driving_270=0x7f05008e;
    public static final int driving_315=0x7f05008f;
    public static final int driving_45=0x7f050090;
    public static final int driving_90=0x7f050091;
    public static final int edit=0x7f050092;
    public static final int edit_off=0x7f050093;
    public static final int edit_on=0x7f050094;
    public static final int electronic=0x7f050095;
    public static final int electronic_normal=0x7f050096;
    public static final int electronic_pressed=0x7f050097;
    public static final int end_point=0x7f050098;
    public static final int food=0x7f050099;
    public static final int food_normal=0x7f05009a;
    public static final int food_pressed=0x7f05009b;
    public static final int general=0x7f05009c;
    public static final int hfcc_icon=0x7f05009d;
    public static final int history=0x7f05009e;
    public static final int history_normal=0x7f05009f;
    public static final int history_pressed=0x7f0500a0;
    public static final int hospital=0x7f0500a1;
    public static final int hospital_normal=0x7f0500a2;
    public static final int hospital_pressed=0x7f0500a3;
    public static final int hotel=0x7f0500a4;
    public static final int hotel_normal=0x7f0500a5;
    public static final int hotel_pressed=0x7f0500a6;
    public static final int ic_alarm_normal=0x7f0500a7;
    public static final int ic_alarm_record_normal=0x7f0500a8;
    public static final int ic_alarm_shock_mormal=0x7f0500a9;
    public static final int ic_arrow=0x7f0500aa;
    public static final int ic_attribute_normal=0x7f0500ab;
    public static final int ic_copy=0x7f0500ac;
    public static final int ic_device_location_normal=0x7f0500ad;
    public static final int ic_device_location_pressed=0x7f0500ae;
    public static final int ic_disarm=0x7f0500af;
    public static final int ic_dp_location_normal=0x7f0500b0;
    public static final int ic_dp_location_pressed=0x7f0500b1;
    public static final int ic_fencing_normal=0x7f0500b2;
    public static final int ic_fortification=0x7f0500b3;
    public static final int ic_history_normal=0x7f0500b4;
    public static final int ic_home_normal=0x7f0500b5;
    public static final int ic_home_pressed=0x7f0500b6;
    public static final int ic_into=0x7f0500b7;
    public static final int ic_list_normal=0x7f0500b8;
    public static final int ic_list_pressed=0x7f0500b9;
    public static final int ic_listen=0x7f0500ba;
    public static final int ic_location_pressed=0x7f0500bb;
    public static final int ic_logout_normal=0x7f0500bc;
    public static final int ic_message_normal=0x7f0500bd;
    public static final int ic_message_pressed=0x7f0500be;
    public static final int ic_message_remind=0x7f0500bf;
    public static final int ic_modify_password_normal=0x7f0500c0;
    public static final int ic_monitor=0x7f0500c1;
    public static final int ic_monitor_normal=0x7f0500c2;
    public static final int ic_monitor_pressed=0x7f0500c3;
    public static final int ic_more_login_normal=0x7f0500c4;
    public static final int ic_more_login_pressed=0x7f0500c5;
    public static final int ic_nav_more_normal=0x7f0500c6;
    public static final int ic_number=0x7f0500c7;
    public static final int ic_off_oil=0x7f0500c8;
    public static final int ic_oil=0x7f0500c9;
    public static final int ic_on_oil=0x7f0500ca;
    public static final int ic_panorma_normal=0x7f0500cb;
    public static final int ic_panorma_pressed=0x7f0500cc;
    public static final int ic_password_normal=0x7f0500cd;
    public static final int ic_phone_location_normal=0x7f0500ce;
    public static final int ic_phone_location_pressed=0x7f0500cf;
    public static final int ic_pop_command=0x7f0500d0;
    public static final int ic_pop_deviceinfo=0x7f0500d1;
    public static final int ic_pop_history=0x7f0500d2;
    public static final int ic_pop_navi=0x7f0500d3;
    /**
     * ic_power0_normal to ic_power6_normal are consecutive, from 0x7f0500d4 to 0x7f0500da. So
     * ic_power0_normal + n matches ic_powern_normal only for n from 0 to 6. n = 7 gives
     * ic_power_saving (0x7f0500db), which has the next index.
     */
    public static final int ic_power0_normal=0x7f0500d4;
    public static final int ic_power1_normal=0x7f0500d5;
    public static final int ic_power2_normal=0x7f0500d6;
    public static final int ic_power3_normal=0x7f0500d7;
    public static final int ic_power4_normal=0x7f0500d8;
    public static final int ic_power5_normal=0x7f0500d9;
    public static final int ic_power6_normal=0x7f0500da;
    public static final int ic_power_saving=0x7f0500db;
    public static final int ic_recording_normal=0x7f0500dc;
    public static final int ic_remove_alert=0x7f0500dd;
    public static final int ic_reply=0x7f0500de;
    public static final int ic_restart=0x7f0500df;
    public static final int ic_return=0x7f0500e0;
    public static final int ic_send=0x7f0500e1;
    public static final int ic_set_normal=0x7f0500e2;
    public static final int ic_share_a_normal=0x7f0500e3;
    public static final int ic_share_normal=0x7f0500e4;
    public static final int ic_shock=0x7f0500e5;
    public static final int ic_shutdown=0x7f0500e6;
    public static final int ic_speeding=0x7f0500e7;
    public static final int ic_tance=0x7f0500e8;
    public static final int ic_track=0x7f0500e9;
    public static final int ic_track_normal=0x7f0500ea;
    public static final int ic_tracker=0x7f0500eb;
    public static final int ic_tracking_normal=0x7f0500ec;
    public static final int ic_tracking_pressed=0x7f0500ed;
    public static final int ic_upload=0x7f0500ee;
    public static final int ic_user_login_normal=0x7f0500ef;
    public static final int ic_user_login_pressed=0x7f0500f0;
    public static final int ic_user_normal=0x7f0500f1;
    public static final int ic_wechat=0x7f0500f2;
    public static final int ic_working_mode=0x7f0500f3;
    public static final int icon=0x7f0500f4;
    public static final int increase=0x7f0500f5;
    public static final int list=0x7f0500f6;
    public static final int list_normal=0x7f0500f7;
    public static final int list_pressed=0x7f0500f8;
    public static final int list_tab=0x7f0500f9;
    public static final int list_tab2=0x7f0500fa;
    public static final int list_tab_bg=0x7f0500fb;
    public static final int list_tab_normal=0x7f0500fc;
    public static final int list_tab_selected=0x7f0500fd;
    public static final int loading=0x7f0500fe;
    public static final int location_car=0x7f0500ff;
    public static final int location_carandperson=0x7f050100;
    public static final int location_normal=0x7f050101;
    public static final int location_person=0x7f050102;
    public static final int login_bg=0x7f050103;
    public static final int login_button=0x7f050104;
    public static final int login_button2=0x7f050105;
    public static final int login_button_normal=0x7f050106;
    public static final int login_button_pressed=0x7f050107;
    public static final int login_input_bg=0x7f050108;
    public static final int login_spinner=0x7f050109;
    public static final int login_tab_account=0x7f05010a;
    public static final int login_tab_account_normal=0x7f05010b;
    public static final int login_tab_account_pressed=0x7f05010c;
    public static final int login_tab_car=0x7f05010d;
    public static final int login_tab_car_normal=0x7f05010e;
    public static final int login_tab_car_pressed=0x7f05010f;
    public static final int login_user=0x7f050110;
    public static final int logo=0x7f050111;
    public static final int logo_bg=0x7f050112;
    public static final int logout=0x7f050113;
    public static final int logout_normal=0x7f050114;
    public static final int logout_pressed=0x7f050115;
    public static final int m_alarm=0x7f050116;
    public static final int m_alarm_record=0x7f050117;
    public static final int m_alarm_shock=0x7f050118;
    public static final int m_attribute=0x7f050119;
    public static final int m_factory=0x7f05011a;
    public static final int m_fencing=0x7f05011b;
    public static final int m_modify_password=0x7f05011c;
    public static final int m_monitor=0x7f05011d;
    public static final int m_recharge=0x7f05011e;
    public static final int m_recording=0x7f05011f;
    public static final int m_restart=0x7f050120;
    public static final int main_bg=0x7f050121;
    public static final int main_button_bg=0x7f050122;
    public static final int main_message=0x7f050123;
    public static final int main_tab_home=0x7f050124;
    public static final int main_tab_home_normal=0x7f050125;
    public static final int main_tab_home_selected=0x7f050126;
    public static final int main_tab_list=0x7f050127;
    public static final int main_tab_list_normal=0x7f050128;
    public static final int main_tab_list_selected=0x7f050129;
    public static final int main_tab_message=0x7f05012a;
    public static final int main_tab_message_normal=0x7f05012b;
    public static final int main_tab_message_selected=0x7f05012c;
    public static final int main_tab_tracking=0x7f05012d;
    public static final int main_tab_tracking_normal=0x7f05012e;
    public static final int main_tab_tracking_selected=0x7f05012f;
    public static final int map_alert_bg=0x7f050130;
    public static final int map_gd_road_green_arrow=0x7f050131;
    public static final int map_popup_bg=0x7f050132;
    public static final int map_popup_bg_select=0x7f050133;
    public static final int map_type_normal=0x7f050134;
    public static final int map_type_satellite=0x7f050135;
    public static final int maptype=0x7f050136;
    public static final int marker=0x7f050137;
    public static final int midd_point=0x7f050138;
    public static final int msg_point=0x7f050139;
    public static final int msp_demo_title=0x7f05013a;
    public static final int msp_demo_title_bg=0x7f05013b;
    public static final int mylocation_normal=0x7f05013c;
    public static final int mylocation_pressed=0x7f05013d;
    public static final int navi=0x7f05013e;
    public static final int navi_normal=0x7f05013f;
    public static final int navi_pressed=0x7f050140;
    public static final int notification_action_background=0x7f050141;
    public static final int notification_bg=0x7f050142;
    public static final int notification_bg_low=0x7f050143;
    public static final int notification_bg_low_normal=0x7f050144;
    public static final int notification_bg_low_pressed=0x7f050145;
    public static final int notification_bg_normal=0x7f050146;
    public static final int notification_bg_normal_pressed=0x7f050147;
    public static final int notification_icon_background=0x7f050148;
    public static final int notification_template_icon_bg=0x7f050149;
    public static final int notification_template_icon_low_bg=0x7f05014a;
    public static final int notification_tile_bg=0x7f05014b;
    public static final int notify_panel_notification_icon_bg=0x7f05014c;
    public static final int obd_check=0x7f05014d;
    public static final int obd_check_normal=0x7f05014e;
    public static final int obd_check_pressed=0x7f05014f;
    public static final int obd_current=0x7f050150;
    public static final int obd_data=0x7f050151;
    public static final int obd_driving_button_normal=0x7f050152;
    public static final int obd_line=0x7f050153;
    public static final int obd_mileage_button_normal=0x7f050154;
    public static final int obd_oil_button_normal=0x7f050155;
    public static final int obd_oil_hundred=0x7f050156;
    public static final int obd_oil_today=0x7f050157;
    public static final int obd_one_key_check=0x7f050158;
    public static final int obd_today=0x7f050159;
    public static final int obd_top_bg=0x7f05015a;
    public static final int obd_total=0x7f05015b;
    public static final int obd_travel_list_time=0x7f05015c;
    public static final int obd_travel_time=0x7f05015d;
    public static final int obd_travel_title=0x7f05015e;
    /**
     * The offline_ set has the alarm_ ordering: 0, 135, 180, 225, 270, 315, 45, 90, starting at
     * 0x7f05015f. offline_45 is 0x7f050165, six entries after offline_0, not one.
     */
    public static final int offline_0=0x7f05015f;
    public static final int offline_135=0x7f050160;
    public static final int offline_180=0x7f050161;
    public static final int offline_225=0x7f050162;
    public static final int offline_270=0x7f050163;
    public static final int offline_315=0x7f050164;
    public static final int offline_45=0x7f050165;
    public static final int offline_90=0x7f050166;
    public static final int oiloff=0x7f050167;
    public static final int oiloff_normal=0x7f050168;
    public static final int oiloff_pressed=0x7f050169;
    public static final int oilon=0x7f05016a;
    public static final int oilon_normal=0x7f05016b;
    public static final int oilon_pressed=0x7f05016c;
    /**
     * online_ has the same eight suffixes in the same text order as offline_, starting at
     * 0x7f05016d. Index k of one set corresponds to index k of the other. For example, online_0 -
     * offline_0 = 0x0e = 14, and that difference holds only while both sets keep the same members
     * and nothing new sorts between them.
     */
    public static final int online_0=0x7f05016d;
    public static final int online_135=0x7f05016e;
    public static final int online_180=0x7f05016f;
    public static final int online_225=0x7f050170;
    public static final int online_270=0x7f050171;
    public static final int online_315=0x7f050172;
    public static final int online_45=0x7f050173;
    public static final int online_90=0x7f050174;
    public static final int pano_sdk_bad_request_error=0x7f050175;
    public static final int pano_sdk_banner_drawable=0x7f050176;
    public static final int pano_sdk_error_toast_image=0x7f050177;
    public static final int pano_sdk_invalidate_error=0x7f050178;
    public static final int pano_sdk_toast_drawable=0x7f050179;
    public static final int parkinglot=0x7f05017a;
    public static final int parkinglot_normal=0x7f05017b;
    public static final int parkinglot_pressed=0x7f05017c;
    public static final int phone_location=0x7f05017d;
    public static final int pic_bg_login=0x7f05017e;
    public static final int plus_24=0x7f05017f;
    public static final int progress_style=0x7f050180;
    public static final int publicloading=0x7f050181;
    public static final int recharge=0x7f050182;
    public static final int recharge_fail=0x7f050183;
    public static final int recharge_normal=0x7f050184;
    public static final int recharge_pressed=0x7f050185;
    public static final int recharge_success=0x7f050186;
    public static final int records=0x7f050187;
    public static final int reduce=0x7f050188;
    public static final int refresh=0x7f050189;
    public static final int refresh_off=0x7f05018a;
    public static final int refresh_on=0x7f05018b;
    public static final int removefence=0x7f05018c;
    public static final int removefence_normal=0x7f05018d;
    public static final int removefence_pressed=0x7f05018e;
    public static final int request_normal=0x7f05018f;
    public static final int request_pressed=0x7f050190;
    public static final int resort=0x7f050191;
    public static final int resort_normal=0x7f050192;
    public static final int resort_pressed=0x7f050193;
    public static final int save=0x7f050194;
    public static final int save_off=0x7f050195;
    public static final int save_on=0x7f050196;
    public static final int sbar_thumb=0x7f050197;
    public static final int search=0x7f050198;
    public static final int search_normal=0x7f050199;
    public static final int search_pressed=0x7f05019a;
    public static final int seekbar_bg=0x7f05019b;
    public static final int selector_user=0x7f05019c;
    public static final int setfence=0x7f05019d;
    public static final int setfence_normal=0x7f05019e;
    public static final int setfence_pressed=0x7f05019f;
    public static final int setting=0x7f0501a0;
    public static final int shape_login=0x7f0501a1;
    public static final int start_point=0x7f0501a2;
    public static final int stations=0x7f0501a3;
    public static final int stations_normal=0x7f0501a4;
    public static final int stations_pressed=0x7f0501a5;
    public static final int supermarket=0x7f0501a6;
    public static final int supermarket_normal=0x7f0501a7;
    public static final int supermarket_pressed=0x7f0501a8;
    public static final int tab_bg=0x7f0501a9;
    public static final int tab_bg_normal=0x7f0501aa;
    public static final int tab_bg_pressed=0x7f0501ab;
    public static final int text_col_gray_blue=0x7f0501ac;
    public static final int text_col_red=0x7f0501ad;
    public static final int title_bg=0x7f0501ae;
    public static final int tracking=0x7f0501af;
    public static final int tracking_normal=0x7f0501b0;
    public static final int tracking_pop_bg=0x7f0501b1;
    public static final int tracking_pressed=0x7f0501b2;
    public static final int userlist_normal=0x7f0501b3;
    public static final int userlist_pressed=0x7f0501b4;
    public static final int zone_name=0x7f0501b5;
    public static final int zoomin=0x7f0501b6;
    public static final int zoomin_disable=0x7f0501b7;
    public static final int zoomin_normal=0x7f0501b8;
    public static final int zoomin_press=0x7f0501b9;
    public static final int zoomout=0x7f0501ba;
    public static final int zoomout_disable=0x7f0501bb;
    public static final int zoomout_normal=0x7f0501bc;
    /**
     * This is the highest index in the 0x7f05 range: 0x01bd = 445. That makes 446 drawables,
     * numbered 0 to 445 with no gaps. A check that an int falls within these drawables can compare
     * it against 0x7f050000 and 0x7f0501bd. That only holds while the set and its sort order stay
     * as shown.
     */
    public static final int zoomout_press=0x7f0501bd;

    /**
     * The private constructor stops instances from being made. The class only carries static
     * constants, and final stops it from being subclassed.
     */
    private R$drawable() {}
}
