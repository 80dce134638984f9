/*
 * Sets up and tears down every UI test, and supplies the helpers that act as the user. Before each
 * test it clears the app's static caches and starts a PlatformServer on platform.json. After each
 * test it tears down every screen it opened and stops the server. In between, open builds
 * activities through Robolectric controllers kept in a shared list, nextStarted reads what the app
 * launched, and waitFor spins the main looper so replies arriving from the server get handled.
 * logIn and logInAsUser chain these into a full login.
 */
package com.fw.xc.xkhl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fw.gps.util.AppSettings;
import com.fw.gps.util.Application;
import com.fw.xc.xkhl.activity.Login;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import platform.PlatformServer;

/**
 * Runs the app against the platform stand-in, started on this machine from the tests' own data
 * file, and plays the user's part: typing, tapping, waiting for the replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * restartServer reassigns this, so tests should read the field each time rather than keep the
     * first instance.
     */
    protected PlatformServer server;

    /**
     * Static so the static open helpers can record controllers; stopServer empties it after every
     * test, so no screen carries over into the next one.
     */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // The app keeps its settings and caches in statics, which outlive one test's application.
        for (Field cache : new Field[] {AppSettings.class.getDeclaredField("instance"),
                Application.class.getDeclaredField("deviceListJson")}) {
            // The fields are looked up by name rather than through accessors, so setAccessible is
            // needed; both are static, so they are set with a null target.
            cache.setAccessible(true);
            cache.set(null, null);
        }
        // These collections are emptied in place rather than replaced.
        Application.deviceList.clear();
        Application.devicesById.clear();
        // The path is relative to the working directory, the project root when tests run from it.
        server = PlatformServer.start(new File("src/test/resources/platform.json"));
    }

    /** The tests' data file as text, for a test that serves it changed. */
    protected static String platformData() throws Exception {
        return new String(Files.readAllBytes(Paths.get("src/test/resources/platform.json")), StandardCharsets.UTF_8);
    }

    /** Restarts the platform stand-in on other data, written to a temporary file. */
    protected void restartServer(String data) throws Exception {
        // PlatformServer.start takes a file, hence the temporary one; deleteOnExit removes it when
        // the JVM ends, not when the test ends.
        File file = File.createTempFile("platform", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        server = PlatformServer.start(file);
    }

    @After
    public void stopServer() {
        // Screens left open would go on polling into the next test.
        for (ActivityController<? extends Activity> screen : opened) {
            try {
                // The order pause, stop, destroy follows Android's lifecycle. A screen the app
                // already finished may throw from its controller; that is swallowed so the
                // remaining screens and the server are still shut down.
                screen.pause().stop().destroy();
            } catch (RuntimeException finishedByTheApp) {
            }
        }
        opened.clear();
        server.stop();
    }

    /** Idles the main looper until the condition holds, while replies arrive from the server. */
    protected static void waitFor(BooleanSupplier condition) {
        // Each round idles the looper first, then checks, then sleeps 20 ms so network threads can
        // deliver; that is about a thousand rounds before the test fails at 20 seconds of wall
        // time.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Starts the activity an intent names, as Android would: created, started and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            // The class comes from the intent's component, so the intent must be explicit; an
            // implicit one throws a NullPointerException here.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            // Recorded so stopServer can take the screen down after the test.
            opened.add(screen);
            // The cast to T is unchecked, so asking for the wrong type fails only where the result
            // is used.
            return (T) screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The intent of the tab a TabActivity (Main) holds under the tag; Robolectric does not start tabs. */
    protected static Intent tab(TabActivity host, String tag) {
        return shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
    }

    /** The next activity the app started, from any screen. */
    protected static Intent nextStarted() {
        // Each call removes the intent it returns from the application's queue, whichever screen
        // started it, so every start is seen once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts another screen and returns its intent (permission requests skipped). */
    protected static Intent waitForStarted() {
        Intent[] started = new Intent[1];
        // A one-element array carries the intent out of the lambda, which cannot assign a local
        // variable. Intents with no component, such as permission requests, are taken off the
        // queue and skipped.
        waitFor(() -> (started[0] = nextStarted()) != null && started[0].getComponent() != null);
        return started[0];
    }

    /**
     * Logs in on the Login screen as a user does: the tab (0 plate/IMEI, 1 account), the map type
     * (1 Google, 2 Baidu, 3 AMap), name and password, then the login button. Returns the screen.
     */
    protected static Login logIn(int tab, int mapType, String name, String password) {
        Login login = open(Login.class);
        login.getTabHost().setCurrentTab(tab);
        ((Spinner) login.findViewById(R.id.spinner_type)).setSelection(mapType - 1);
        // Idling lets the tab and spinner listeners run before the fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.login_username)).setText(name);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // The click only starts the login, so callers must wait for its result.
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** Logs in with an account and returns the intent of the screen that follows (Main). */
    protected static Intent logInAsUser(int mapType, String name, String password) {
        // Tab 1 is the account tab.
        logIn(1, mapType, name, password);
        Intent main = waitForStarted();
        assertNotNull(main);
        return main;
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        // A null view gives null instead of throwing.
        return view == null ? null : ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The view under this one that shows exactly the text, or null. */
    protected static View find(View view, String text) {
        // The search is depth-first in child order and returns the first exact match; a parent's
        // own text is checked before its children's.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int k = 0; view instanceof ViewGroup && k < ((ViewGroup) view).getChildCount(); k++) {
            View found = find(((ViewGroup) view).getChildAt(k), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
