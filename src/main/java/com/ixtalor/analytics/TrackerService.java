/*
 * Bound service that owns the Google Analytics tracker for the app. Clients bind, cast the
 * returned binder to TrackerBinder and call trackEvent or trackPageView on the service directly.
 * The tracker is created lazily on the first call that needs it, using the account from the
 * application's data. Each unbind dispatches pending hits and stops the session.
 */
package com.ixtalor.analytics;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.ixtalor.healthmarkets.KCSAApp;

public class TrackerService extends Service {
    private static final String TAG = "TrackerService";
    private final IBinder mBinder = new TrackerBinder();
    private GoogleAnalyticsTracker tracker;

    /**
     * Returns the service instance itself, so callers use it in-process with no IPC.
     */
    public class TrackerBinder extends Binder {
        public TrackerService getService() {
            return TrackerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Until an account is available this returns null and tries again on every call, so tracking
     * calls made before the data is loaded are dropped. Once the field is set it is reused, and no
     * new session is started.
     */
    private GoogleAnalyticsTracker getTracker() {
        if (tracker == null) {
            String account = getGoogleAnalyticsAccount();
            if (account != null && account.length() > 0) {
                GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
                tracker.startNewSession(account, TrackerConstants.DISPATCH_INTERVAL, getBaseContext());
                // Custom variable slots 1 and 2 carry the OS and app versions; missing package
                // info skips only the app version.
                tracker.setCustomVar(1, TrackerConstants.OS_VERSION, TrackerConstants.ANDROID + Build.VERSION.RELEASE, 2);
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    tracker.setCustomVar(2, TrackerConstants.APP_VERSION, TrackerConstants.ANDROID + pInfo.versionName, 2);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, e.toString());
                }
                Log.d(TAG, "******* !!!! STARTED NEW SESSION !!!! *******");
                this.tracker = tracker;
            }
        }
        return tracker;
    }

    private String getGoogleAnalyticsAccount() {
        KCSAApp app = (KCSAApp) getApplication();
        if (app != null) {
            if (app.getData() != null && app.getData().getAppSetup() != null) {
                if (app.getData().getAppSetup().getGoogleAnalyticsAccount() != null) {
                    return app.getData().getAppSetup().getGoogleAnalyticsAccount();
                }
            }
        }
        return null;
    }

    /**
     * Fetches the tracker twice, and both calls return the same cached instance once it exists.
     */
    public void trackEvent(String category, String action, String label, int value) {
        if (getTracker() != null) {
            getTracker().trackEvent(category, action, label, value);
            Log.d(TAG, "Tracked an event: " + category + "//" + action + "//" + label + "//" + value);
        }
    }

    public void trackEvent(String category, String action, String label) {
        // -1 is passed as the value when the caller gives none.
        trackEvent(category, action, label, -1);
    }

    public void trackPageView(String page) {
        if (getTracker() != null) {
            getTracker().trackPageView(page);
            Log.d(TAG, "Tracked a pageview: " + page);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Going through getTracker means a session can be started here just to be stopped, if none
        // existed yet and an account is now present.
        GoogleAnalyticsTracker tracker = getTracker();
        if (tracker != null) {
            // send pending hits and end the session
            tracker.dispatch();
            tracker.stopSession();
        }
        Log.d(TAG, "******* !!!! FINISHING SESSION AND UNBINDING SERVICE !!!! *******");
        return super.onUnbind(intent);
    }
}
