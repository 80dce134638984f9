/*
 * Covers the alarm settings end to end. The AlarmSet check boxes are tagged with their field index
 * in the dash-separated alarmset2 string, and every click writes AppSettings. The Alert service
 * polls GetNewWarn when its AlarmManager alarm fires and posts notifications. The login reply
 * seeds both alarmset2 and alarmset, and Home sends alarmset as FilterWarn. Tests reach the boxes
 * by tag, and the service through Robolectric's service controller and alarm shadow.
 */
package com.fw.xc.xkhl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fw.gps.util.AppSettings;
import com.fw.xc.xkhl.activity.AlarmSet;
import com.fw.xc.xkhl.activity.Home;
import com.fw.xc.xkhl.activity.Main;
import com.fw.xc.xkhl.service.Alert;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

public class AlarmsTest extends AppTestBase {

    @Test
    public void alarmSettingsShowTheAccountsChoicesAndSaveEachChange() {
        logInAsUser(2, "branch", "branch1");
        AlarmSet screen = open(AlarmSet.class);
        assertTrue(box(screen, 0).isChecked());
        assertFalse(box(screen, 1).isChecked());
        box(screen, 1).performClick();
        box(screen, 2).performClick();
        box(screen, 10).performClick();
        assertTrue(settings().isAlertSound());
        assertFalse(settings().isAlertVibration());
        // Each click flips one field: boxes 2 and 10 were on and now read 0, box 1 was off and now
        // reads 1, and all eleven fields stay in tag order.
        assertEquals("1-1-0-1-1-1-1-1-1-1-0", settings().getAlarmset2());
        // A newly opened AlarmSet reads the saved string back, so box 10 stays unchecked.
        assertFalse(box(open(AlarmSet.class), 10).isChecked());
    }

    @Test
    public void alertServicePollsWhileAlertsAreOnAndNotifiesAsSet() {
        logInAsUser(2, "demo", "123456");
        AlarmSet set = open(AlarmSet.class);
        // Field 0 is the alert switch and reads 1 for demo, so this click turns alerts off before
        // the service starts.
        box(set, 0).performClick();
        // started as Home starts it
        ServiceController<Alert> alert = Robolectric.buildService(Alert.class, new Intent(RuntimeEnvironment.getApplication(), Alert.class)).create();
        // Idling here lets anything create posted run before the first start command.
        shadowOf(Looper.getMainLooper()).idle();
        alert.startCommand(0, 1);
        runNextTick();
        // With alerts off the tick still runs, but no GetNewWarn reaches the server.
        assertNull(server.lastParams("GetNewWarn"));

        box(set, 0).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // Alerts are switched back on and the service's scheduled alarm is fired by hand, which
        // starts a poll without waiting out the real interval.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getNotification(105004) != null);
        Notification notification = shadowOf(notifications).getNotification(105004);
        assertEquals("Truck 01 ID:358899051234561", shadowOf(notification).getContentTitle().toString());
        assertTrue(shadowOf(notification).getContentText().toString().startsWith("Vibration alarm "));
        // The notification's tap intent carries the warned device's id, 101.
        assertEquals(101, shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("deviceId", 0));
        assertTrue(shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals("0", server.lastParams("GetNewWarn").get("LastID"));
        // started again while it runs, it keeps polling from one thread
        waitFor(() -> !pollers().isEmpty());
        // The polling threads are captured before the second start; every one of them must then
        // end, so a repeated start command does not leave an earlier poller running.
        Set<Thread> polling = pollers();
        alert.startCommand(0, 2);
        waitFor(() -> polling.stream().noneMatch(Thread::isAlive));

        alert.destroy();
        // Destroying the service cancels its alarm, leaving nothing scheduled.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void loginStoresTheAlarmStringsAlarmSetChangesAndHomeFiltersBy() {
        Main main = open(logInAsUser(2, "demo", "123456"));
        assertEquals("1-1-1-1-1-1-1-1-1-1-1", settings().getAlarmset2());
        assertEquals("0011", settings().getAlarmset());
        ActivityController<Home> home = Robolectric.buildActivity(Home.class, tab(main, "tab_device_home")).setup();
        waitFor(() -> ((TextView) home.get().findViewById(R.id.warning_text)).getText().toString().endsWith("Vibration alarm"));

        // alarmset's first flag follows field 10 of alarmset2, its second field 4; a 1 leaves that alarm type out
        home.pause();
        AlarmSet set = open(AlarmSet.class);
        box(set, 4).performClick();
        box(set, 10).performClick();
        // Trace: field 10 goes from 1 to 0, so the first flag goes from 0 to 1, and field 4 does
        // the same for the second flag; 0011 becomes 1111.
        assertEquals("1111", settings().getAlarmset());
        home.resume();
        // With vibration alarms now filtered out, the warning bar is hidden.
        waitFor(() -> home.get().findViewById(R.id.warning).getVisibility() == View.GONE);
        assertEquals("1111", server.lastParams("GetDeviceStatus").get("FilterWarn"));
        home.pause();

        logIn(0, 2, "沪D13579", "888888");
        waitForStarted();
        // The plate login replaces the stored strings; with field 0 at 0, alerts end up off, and
        // box 4 shows its field's 1 as checked.
        assertEquals("0-0-0-1-1-1-1-1-1-1-1", settings().getAlarmset2());
        assertFalse(settings().isAlarmAlert());
        assertTrue(box(open(AlarmSet.class), 4).isChecked());
    }

    private static AppSettings settings() {
        return AppSettings.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The box of one field of alarmset2 on the AlarmSet screen. */
    private static CheckBox box(AlarmSet screen, int field) {
        // findViewWithTag compares tags with equals, so the boxed Integer field index matches the
        // box's tag.
        return screen.getWindow().getDecorView().findViewWithTag(field);
    }

    /** The service's polling threads that are alive. */
    private static Set<Thread> pollers() {
        // A thread counts as a poller when any frame of its stack belongs to a nested or anonymous
        // class of Alert, named Alert$ and a suffix. Stack traces are a snapshot, so the set can
        // be stale as soon as it is returned.
        return Thread.getAllStackTraces().entrySet().stream().filter(thread -> Arrays.stream(thread.getValue())
                .anyMatch(frame -> frame.getClassName().startsWith(Alert.class.getName() + "$"))).map(Map.Entry::getKey).collect(Collectors.toSet());
    }

    /** Waits, without running it, until the service's poll tick is on the main looper, then runs it. */
    private static void runNextTick() {
        long end = System.currentTimeMillis() + 10000;
        // The loop only yields and never idles, so a tick posted from another thread is not run
        // early; after 10 seconds with an idle looper the assertion fails.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
