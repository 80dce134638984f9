/*
 * Boots the app in Robolectric with native graphics so its UI can really be drawn to a bitmap. The
 * flow is linear: start a PlatformServer with no data file, build the manifest's launcher
 * activity, advance the main looper one simulated second, then build whatever activity the
 * launcher started, print its visible texts and render its window. The server is stopped in
 * finally, so a failure midway still shuts it down.
 */
package com.fw.xc.xkhl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

import platform.PlatformServer;

/**
 * Starts the app as a phone would: the platform stand-in on this machine, then the launcher
 * activity from the manifest and its hand-over to Login. Prints what Login shows and saves a
 * screenshot of it to target/login.png. Run with {@code mvn -Pstart test}; not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartApp.PlainTabActivity.class, StartApp.PlainTabHost.class, StartApp.PlainTabSpec.class})
public class StartApp {

    /** Robolectric replaces a TabActivity's tab host with a detached one; these keep Android's own. */
    @Implements(android.app.TabActivity.class)
    public static class PlainTabActivity extends ShadowActivityGroup {
    }

    @Implements(android.widget.TabHost.class)
    public static class PlainTabHost extends ShadowViewGroup {
    }

    @Implements(android.widget.TabHost.TabSpec.class)
    public static class PlainTabSpec {
    }

    @Test
    public void start() throws Exception {
        PlatformServer server = PlatformServer.start(null);
        try {
            // The launcher class comes from the manifest through the package manager and is loaded
            // by name, so whatever the manifest marks as launcher is what runs.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // setup() takes the activity through create, start and resume, as a phone would before
            // the user sees it.
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            System.out.println("Started " + splash.getClass().getSimpleName());
            // Only work posted with a delay of up to one simulated second runs here; if the
            // launcher starts nothing in that time, getNextStartedActivity returns null and the
            // next build throws.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity login = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            System.out.println("Then " + login.getClass().getSimpleName() + ", which shows:");
            View root = login.getWindow().getDecorView();
            printTexts(root);
            // The decor view is measured and laid out at exactly 480x800 so it has a size to draw
            // at; the bitmap has the same size so nothing is cut off.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the target directory must already
            // exist or FileOutputStream throws.
            File file = new File("target/login.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    // Walks the tree depth-first; a view that is not VISIBLE is skipped along with its whole
    // subtree. An empty EditText prints its hint in brackets, while an empty plain TextView prints
    // nothing.
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (view instanceof EditText && text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
