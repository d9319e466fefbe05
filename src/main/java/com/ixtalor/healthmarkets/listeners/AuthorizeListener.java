/*
 * Receives the result of a Facebook login dialog and, once login completes, opens a
 * "stream.publish" dialog carrying a sharing message plus the object's link and title. The share
 * data and the Facebook session are fixed at construction; failures and cancellation are only
 * logged.
 */
package com.ixtalor.healthmarkets.listeners;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.ixtalor.healthmarkets.R;

/**
 * FB authorization listener.
 * Used to share to Facebook
 */
public class AuthorizeListener implements Facebook.DialogListener {
    private static final String TAG = AuthorizeListener.class.getName();

    String objectShareUrl;
    String objectTitle;

    Activity parent;
    Facebook facebook;

    public AuthorizeListener(String objectShareUrl, String objectTitle, Activity parent, Facebook facebook) {
        this.objectShareUrl = objectShareUrl;
        this.objectTitle = objectTitle;

        this.parent = parent;
        this.facebook = facebook;
    }

    /**
     * The login values bundle is ignored. The message comes from a string resource, and "link" and
     * "name" are added only when their strings are non-empty, so a blank title still posts the
     * message and link.
     */
    @Override
    public void onComplete(Bundle values) {
        final Bundle parameters = new Bundle();
        parameters.putString("message", parent.getString(R.string.sharing_message_text));

        if (!objectShareUrl.equals("")) {
            parameters.putString("link", objectShareUrl);
        }

        if (!objectTitle.equals("")) {
            parameters.putString("name", objectTitle);
        }

        facebook.dialog(parent, "stream.publish", parameters, new FacebookPostListener(parent));
    }

    @Override
    public void onFacebookError(FacebookError e) {
        Log.e(TAG, "Facebook error", e);
    }

    @Override
    public void onError(DialogError e) {
        Log.e(TAG, "Facebook error", e);
    }

    @Override
    public void onCancel() {
        Log.e(TAG, "Facebook login cancelled");
    }
}
