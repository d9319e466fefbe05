/*
 * Helpers the Robolectric tests share for driving the app. host prepares the environment before a
 * start. waitUntil polls a condition while idling the main looper, so callbacks posted by
 * background work get to run. followStartedActivity combines waitUntil with start to move from one
 * screen to the next. text and collect flatten a view tree into the text that row lookups compare
 * against.
 */
package com.ixtalor.healthmarkets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.analytics.TrackerService;
import com.ixtalor.stubs.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Test helpers: runs the main looper while the app's background work goes on, and follows the
 * activities the app starts.
 */
public final class AppTests {

    private AppTests() {
    }

    /**
     * The host's part: binds the analytics service as Android would, then starts the backend
     * stand-in unless a test wants it down.
     */
    public static void host(boolean backendUp) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A bindService for TrackerService's component returns the binder of a real service built
        // by Robolectric, so the app's analytics binding connects instead of failing.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackerService.class),
                Robolectric.setupService(TrackerService.class).onBind(null));
        if (backendUp) {
            Backend.start();
        } else {
            Backend.stop();
        }
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds from now; at 20 ms per round that is a few hundred polls
        // before giving up.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs any callbacks already posted, so the condition sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // The pause leaves background threads time to finish and post results before the next
            // idle.
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity the app starts and creates it as the app would. */
    public static Activity followStartedActivity() throws Exception {
        // A one-slot array, because the lambda cannot assign a local variable.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is stored at the
        // moment it is read.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        // The activity class comes from the intent's explicit component; an intent that names no
        // component cannot be followed this way.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Building with the intent passes its extras on to the new activity, as a real start
        // would.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The visible text of a view tree, one string. */
    public static String text(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // Invisible and gone subtrees are skipped, so the result holds only what a user would see.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Each TextView ends with a newline, so a row whose first visible text is its title
            // begins with the title followed by a newline.
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
