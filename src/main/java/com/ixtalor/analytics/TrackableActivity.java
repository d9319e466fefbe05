/*
 * Base activity that binds to TrackerService while it is started and passes analytics calls on to
 * it. onStart binds through the application context with auto-create. When the connection arrives,
 * the binder yields the service instance, tracker and bound are set, and the subclass hook
 * onServiceBound runs. onStop unbinds and clears bound.
 */
package com.ixtalor.analytics;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public abstract class TrackableActivity extends Activity {

    public String TAG;
    public boolean bound = false;
    public TrackerService tracker;
    public abstract void onServiceBound();

    /**
     * Tracking calls made before onServiceConnected runs find tracker null and are dropped, so
     * subclasses should start tracking from onServiceBound.
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "service gets connected");
            // The cast holds only for a binder from TrackerService in the same process, which is
            // the service onStart binds to.
            TrackerService.TrackerBinder binder = (TrackerService.TrackerBinder) service;
            tracker = binder.getService();
            Log.d(TAG, "Tracker is null ? " + (tracker == null ? "true" : "false"));
            bound = true;
            onServiceBound();
        }
    };


    /**
     * Does nothing until the connection has delivered the service, unlike trackPageView, which
     * logs an error instead.
     */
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
        super.onStart();
        //start service
        Log.d(TAG, "Activity started, binding");
        Intent intent = new Intent(this, TrackerService.class);
        getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //unbind service
        Log.d(TAG, "Activity stopped, unbinding");
        // Also before the connection has come, so the binding never outlives the stop.
        getApplicationContext().unbindService(mConnection);
        bound = false;
    }
}
