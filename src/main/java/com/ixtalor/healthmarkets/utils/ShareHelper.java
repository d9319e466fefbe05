/*
 * Picks the way to share from whether the app holds a Facebook instance. With none, it builds an
 * ACTION_SEND text intent and shows the system chooser at once. With one, a two-item dialog lets
 * the user choose that chooser or Facebook, and the Facebook path asks for the publish_stream
 * permission before AuthorizeListener carries on with the post.
 */
package com.ixtalor.healthmarkets.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.facebook.android.Facebook;
import com.ixtalor.healthmarkets.KCSAApp;
import com.ixtalor.healthmarkets.listeners.AuthorizeListener;

/**
 * Shares a message, link and title through the system share chooser, and through Facebook when
 * the app setup names a Facebook account.
 */
public class ShareHelper {

    /**
     * Without a Facebook instance the chooser opens at once; with one, a dialog offers the
     * chooser or Facebook. link and title must be non-null (AuthorizeListener calls equals on
     * them).
     */
    public static void startShare(final Activity activity, final String message, final String link, final String title) {
        final Facebook facebook = KCSAApp.getInstance().getFacebook();
        if (facebook == null) {
            startChooser(activity, message, link, title);
            return;
        }

        // The choice is matched by its index in this array.
        final CharSequence[] items = new CharSequence[]{"Share", "Facebook"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Share");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Index 0 is "Share" and any other index means "Facebook", so reordering items
                // requires changing this test.
                if (item == 0) {
                    startChooser(activity, message, link, title);
                } else {
                    // Sign-in first; AuthorizeListener posts through the feed dialog once it
                    // completes. The sign-in result comes back through the activity's
                    // onActivityResult (authorizeCallback).
                    facebook.authorize(activity, new String[]{"publish_stream"},
                            new AuthorizeListener(link, title, activity, facebook));
                }
            }
        });
        builder.show();
    }

    private static void startChooser(Activity activity, String message, String link, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // title becomes the subject; the text is the message, a newline, then the link, so a null
        // message gives the literal text "null" before the link.
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, message + "\n" + link);
        // createChooser shows the picker every time, even when the user has set a default app for
        // text.
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }
}
