/*
 * Turns each outcome of a Facebook dialog into a long toast on the given activity. A returned post
 * id reads as posted and a missing id as nothing posted. Both kinds of error are logged and show
 * their message, and cancelling shows its own text. Nothing is retried.
 */
package com.ixtalor.healthmarkets.listeners;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * FB feed dialog listener.
 * Tells the user with a toast whether the share was posted.
 */
public class FacebookPostListener implements Facebook.DialogListener {
    private static final String TAG = FacebookPostListener.class.getName();

    /**
     * Used only as the context for every toast.
     */
    Activity parent;

    public FacebookPostListener(Activity parent) {
        this.parent = parent;
    }

    @Override
    public void onComplete(Bundle values) {
        // The dialog returns the new post's id; without one the user closed it without posting.
        String postId = values.getString("post_id");
        if (postId != null) {
            Toast.makeText(parent, "Posted to Facebook", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(parent, "Nothing was posted to Facebook", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * onFacebookError takes errors reported by Facebook and onError takes errors of the dialog
     * itself; both are handled in the same way.
     */
    @Override
    public void onFacebookError(FacebookError e) {
        Log.e(TAG, "Facebook error", e);
        Toast.makeText(parent, "Facebook error: " + e.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(DialogError e) {
        Log.e(TAG, "Facebook error", e);
        Toast.makeText(parent, "Facebook error: " + e.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(parent, "Facebook post cancelled", Toast.LENGTH_LONG).show();
    }
}
