// Stand-in for the Facebook Android SDK's sign-in and dialog service: no network, no real account.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Sign-in always succeeds and a dialog always completes, so the app's own listeners run.
 */
public class Facebook {
    private static final String TAG = "Facebook";

    private final String appId;
    private int postCount;

    public Facebook(String appId) {
        this.appId = appId;
    }

    /**
     * Reports a finished sign-in with an empty Bundle.
     */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        Log.d(TAG, "authorize " + appId);
        // The listener runs on the caller's thread before authorize returns, unlike the SDK, which
        // completes later from its sign-in dialog.
        listener.onComplete(new Bundle());
    }

    /**
     * Nothing to finish: authorize never starts another activity.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Logs the action and its parameters and reports completion with a new "post_id".
     */
    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        Log.d(TAG, "dialog " + action + " " + parameters);
        Bundle values = new Bundle();
        values.putString("post_id", appId + "_" + (++postCount));
        listener.onComplete(values);
    }

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
