/*
 * Reacts to two push broadcasts and ignores every other action. It saves the push id under "ap_id"
 * in the default preferences, or starts SplashActivity when a notification is opened.
 */
package com.ixtalor.healthmarkets.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixtalor.healthmarkets.activity.SplashActivity;
import com.urbanairship.push.PushManager;

/**
 * Receives the push service broadcasts. The push id is stored as "ap_id", which the login and
 * splash screens register with the backend; opening a notification starts the app.
 */
public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = PushReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The constant comes first in equals, so a null action simply matches neither branch.
        if (PushManager.ACTION_REGISTRATION_FINISHED.equals(action)) {
            String apId = intent.getStringExtra(PushManager.EXTRA_APID);
            Log.d(TAG, "Push registration finished: " + apId);
            // apply() updates the in-memory preferences at once and writes to disk later, so a
            // read made right afterwards already sees the new id.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ap_id", apId).apply();
        } else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
            // A receiver has no task of its own, so the activity needs a new one.
            Intent launch = new Intent(context, SplashActivity.class);
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
