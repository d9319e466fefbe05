/*
 * Fragment-based counterpart of the trackable activity that also guesses when the whole app leaves
 * and re-enters the foreground. It binds to TrackerService in onStart and unbinds in onStop in the
 * same way, and locks every instance to portrait. Static flags shared by all subclasses carry
 * window focus and back-press state between activities. onStop marks the app as backgrounded only
 * when the last focus change was a focus loss, and the next onStart clears the mark and calls the
 * onAppEnteredForeground hook.
 */
package com.ixtalor.analytics;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.ixtalor.healthmarkets.activity.KCSAActivity;

public abstract class TrackableFragmentActivity extends FragmentActivity {
    protected static final String TAG = TrackableFragmentActivity.class.getName();

    /**
     * Static, so one activity's stop and another activity's start see the same values for the
     * whole process.
     */
    public static boolean isAppWentToBg = false;
    public static boolean isWindowFocused = false;
    public static boolean isMenuOpened = false;
    public static boolean isBackPressed = false;

    public boolean bound = false;
    public TrackerService tracker;

    public abstract void onServiceBound();

    public ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "service gets connected");
            TrackerService.TrackerBinder binder = (TrackerService.TrackerBinder) service;
            tracker = binder.getService();
            Log.d(TAG, "Tracker is null ? " + (tracker == null ? "true" : "false"));
            bound = true;
            onServiceBound();
        }
    };

    public void trackEvent(String category, String action, String label) {
        if (tracker != null) {
            tracker.trackEvent(category, action, label);
        }
    }

    public void trackPageView(String page) {
        if (tracker != null) {
            tracker.trackPageView(page);
        } else {
            Log.e(TAG, "tracker is null");
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart isAppWentToBg " + isAppWentToBg);
        // Checked before super.onStart and before binding, so the foreground hook runs first.
        applicationWillEnterForeground();
        super.onStart();
        // start service
        Log.d(TAG, "Activity started, binding");
        Intent intent = new Intent(this, TrackerService.class);
        getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unbind service
        Log.d(TAG, "Activity stopped, unbinding");
        // Also before the connection has come, so the binding never outlives the stop.
        getApplicationContext().unbindService(mConnection);
        bound = false;
        Log.d(TAG, "onStop ");
        applicationDidEnterBackground();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void applicationWillEnterForeground() {
        if (isAppWentToBg) {
            isAppWentToBg = false;
            onAppEnteredForeground();
        }
    }

    /**
     * Empty hook for subclasses, called from onStart at most once per background mark.
     */
    protected void onAppEnteredForeground() {

    }

    /**
     * Called after unbinding in onStop. If the last focus change reported focus gained, the stop
     * counts as a switch within the app rather than backgrounding.
     */
    public void applicationDidEnterBackground() {
        if (!isWindowFocused) {
            isAppWentToBg = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses in KCSAActivity instances leave the flag unset, so leaving that screen by
        // back goes through the normal focus check.
        if (!(this instanceof KCSAActivity)) {
            isBackPressed = true;
        }
        Log.d(TAG, "onBackPressed " + isBackPressed + getLocalClassName());
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        isWindowFocused = hasFocus;
        // After a back press, the focus loss is ignored by forcing isWindowFocused to true, so the
        // onStop that follows back navigation does not mark the app as backgrounded. The flag is
        // consumed once.
        if (isBackPressed && !hasFocus) {
            isBackPressed = false;
            isWindowFocused = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
