/*
 * Stand-in for the device's launcher (the host's part of a start): with the backend stand-in running,
 * it creates the app and its launcher activity through Robolectric, lets the main looper and the
 * background work run, follows the activities the app starts, and prints each screen's visible text
 * (and a PNG of it into the folder -Dlauncher.png names). Run: mvn test -Dtest=Launcher
 * -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.ixtalor.stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.analytics.TrackerService;
import com.ixtalor.healthmarkets.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    private static final long RUN_MILLIS = 20000;
    // A screen counts as settled when it started nothing for this long.
    private static final long SETTLE_MILLIS = 8000;

    private int screenCount;

    @Test
    public void launch() throws Exception {
        Backend.start();
        try {
            // The host binds services: TrackerService answers the activities' bindService calls.
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackerService.class),
                    Robolectric.setupService(TrackerService.class).onBind(null));

            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            long end = System.currentTimeMillis() + RUN_MILLIS;
            long settled = System.currentTimeMillis() + SETTLE_MILLIS;
            while (System.currentTimeMillis() < end && System.currentTimeMillis() < settled) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(100);
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next == null) {
                    continue;
                }
                printScreen(activity);
                if (next.getComponent() == null) {
                    System.out.println("-- started outside the app: " + next);
                    continue;
                }
                System.out.println("-- starts " + next.getComponent().getClassName());
                Class<? extends Activity> nextClass =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(nextClass, next).setup().get();
                settled = System.currentTimeMillis() + SETTLE_MILLIS;
            }
            shadowOf(getMainLooper()).idle();
            printScreen(activity);
        } finally {
            Backend.stop();
        }
    }

    /** Prints the visible text of the activity's window and of a dialog shown over it. */
    private void printScreen(Activity activity) throws Exception {
        screenCount++;
        String name = activity.getClass().getSimpleName();
        System.out.println("== Screen " + screenCount + ": " + name + (activity.isFinishing() ? " (finishing)" : ""));
        View decor = activity.getWindow().getDecorView();
        printTexts(decor, "  ");
        savePng(decor, screenCount + "-" + name);

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  -- dialog:");
            printTexts(dialog.getWindow().getDecorView(), "    ");
            savePng(dialog.getWindow().getDecorView(), screenCount + "-" + name + "-dialog");
        }
    }

    private void printTexts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private void savePng(View view, String name) throws Exception {
        String dir = System.getProperty("launcher.png");
        if (dir == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        new File(dir).mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
