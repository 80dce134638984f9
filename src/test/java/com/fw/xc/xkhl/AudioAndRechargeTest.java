/*
 * Follows two flows through the UI. In the audio flow, a device picked on the list tab opens its
 * recordings, and the first play downloads a file kept in app storage that still plays with the
 * server stopped. In the recharge flow, the tracking drawer opens Recharge, whose plans depend on
 * the account's device; RechargeView then sends a WxPay order. WXPayEntryActivity reports the
 * outcome back: an unpaid answer keeps the plan screen open, a paid one finishes it.
 */
package com.fw.xc.xkhl;

import static com.fw.xc.xkhl.HomeAndMoreTest.assertStarted;
import static com.fw.xc.xkhl.HomeAndMoreTest.clickRow;
import static com.fw.xc.xkhl.HomeAndMoreTest.tap;
import static com.fw.xc.xkhl.HomeAndMoreTest.whenDeviceLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.fw.xc.xkhl.activity.Audio;
import com.fw.xc.xkhl.activity.DeviceTracking;
import com.fw.xc.xkhl.activity.Main;
import com.fw.xc.xkhl.activity.Recharge;
import com.fw.xc.xkhl.activity.RechargeView;
import com.fw.xc.xkhl.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class AudioAndRechargeTest extends AppTestBase {

    @Test
    public void audioListsTheRecordingsFetchesOnceAndPlays() {
        Main main = open(logInAsUser(2, "demo", "123456"));
        ListView devices = open(tab(main, "tab_list")).findViewById(R.id.deviceListView);
        waitFor(() -> devices.getAdapter().getCount() == 3);
        // Picking Van K5 makes it the current device, so the audio request later sends DeviceID
        // 102.
        clickRow(devices, "Van K5");
        tap(open(tab(main, "tab_device_home")), R.string.audio);
        Audio audio = open(assertStarted(Audio.class));
        ListView records = audio.findViewById(R.id.listView);
        waitFor(() -> records.getAdapter().getCount() == 2);
        assertEquals("102", server.lastParams("GetVoiceList").get("DeviceID"));

        File kept = new File(audio.getFilesDir(), "audio/8002.wav");
        // Robolectric's MediaPlayer can only prepare a path registered with MediaInfo, here 1000
        // ms long with no preparation delay, so the kept file's path is registered before playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kept.getPath()), new MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every player the app creates is collected, so the count shows how many plays were
        // attempted.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        records.performItemClick(null, 0, 0);
        waitFor(() -> players.size() == 1 && players.get(0).isPlaying());
        // A canonical WAV header is 44 bytes, so anything longer holds downloaded sound data.
        assertTrue(kept.length() > 44);

        // With the server gone, the kept recording still plays; the other cannot be fetched.
        server.stop();
        // No waitFor here: the kept file plays at once on a second player, without any request.
        records.performItemClick(null, 0, 0);
        assertTrue(players.get(1).isPlaying());
        records.performItemClick(null, 1, 1);
        waitFor(() -> ShadowToast.showedToast(audio.getString(R.string.getdataerror)));
        // The second recording could not be fetched, so it showed the error toast and no third
        // player was created.
        assertEquals(2, players.size());
    }

    @Test
    public void rechargeOrdersTheChosenPlanAndWeChatAnswersUnpaid() {
        Recharge recharge = openRecharge("demo", "123456");
        assertEquals(View.GONE, recharge.findViewById(R.id.R_time).getVisibility());
        assertEquals(View.GONE, recharge.findViewById(R.id.R_sms).getVisibility());
        recharge.findViewById(R.id.R_flow).performClick();
        RechargeView plans = open(assertStarted(RechargeView.class));
        CheckBox second = plans.findViewById(R.id.meal02);
        waitFor(() -> second.getText().length() > 0);
        // The second plan's label is its count, a price of 36, and the yuan unit.
        assertEquals(plans.getString(R.string.two) + " 36" + plans.getString(R.string.yuan), second.getText().toString());
        second.performClick();
        Button pay = pay(plans);
        Map<String, String> order = server.lastParams("WxPay");
        // TotalFee is in hundredths of a yuan, so the 36 shown becomes 3600. MealCode is the
        // plan's position counted from 1. ObjType is 8 for the flow plan here and 6 for the time
        // plans in the next test.
        assertEquals("3600", order.get("TotalFee"));
        assertEquals("2", order.get("MealCode"));
        assertEquals("8", order.get("ObjType"));
        assertEquals("101", order.get("DeviceId"));

        // WeChat's callback activity is opened from the intent the pay step started. Idling
        // delivers its broadcast to RechargeView, which on an unpaid result re-enables the button
        // and stays open.
        open(assertStarted(WXPayEntryActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isEnabled());
        assertFalse(plans.isFinishing());

        // After setNextPayPaid(true), the second round ends with RechargeView finishing, which is
        // the paid path.
        WXAPIFactory.setNextPayPaid(true);
        pay(plans);
        open(assertStarted(WXPayEntryActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(plans.isFinishing());
    }

    @Test
    public void rechargeOffersFixedTimePlansToModel76AndOrdersTheFirstWhenNoneIsChosen() {
        Recharge recharge = openRecharge("shop", "shop88");
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.R_sms).getVisibility());
        recharge.findViewById(R.id.R_time).performClick();
        RechargeView plans = open(assertStarted(RechargeView.class));
        assertEquals(plans.getString(R.string.one_gb), ((CheckBox) plans.findViewById(R.id.meal01)).getText().toString());
        // No box is ticked, so the order falls back to plan 1 at 1000, that is 10 yuan.
        pay(plans);
        Map<String, String> order = server.lastParams("WxPay");
        assertEquals("1000", order.get("TotalFee"));
        assertEquals("1", order.get("MealCode"));
        assertEquals("6", order.get("ObjType"));
    }

    /** Logs in (Baidu map) and opens Recharge from the tracking drawer of the selected device. */
    private static Recharge openRecharge(String name, String password) {
        // Map type 2 is Baidu, and Main's tab_home tab holds DeviceTracking.
        DeviceTracking tracking = open(tab(open(logInAsUser(2, name, password)), "tab_home"));
        ListView drawer = tracking.findViewById(R.id.drawer_list_view);
        // The Recharge row is found by its menu title, not by its position in the drawer.
        return open(whenDeviceLoaded(() -> clickRow(drawer, tracking.getString(R.string.menu_recharge))));
    }

    /** Taps the pay button and waits until WeChat has the order (the button is disabled meanwhile). */
    private static Button pay(RechargeView plans) {
        Button pay = plans.findViewById(R.id.rechargeButton);
        pay.performClick();
        waitFor(() -> !pay.isEnabled());
        return pay;
    }
}
