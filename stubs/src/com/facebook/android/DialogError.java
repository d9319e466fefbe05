// Stand-in for the Facebook Android SDK's dialog error, handed to DialogListener.onError.
package com.facebook.android;

public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}
