// Stand-in for the Facebook Android SDK's service error, handed to DialogListener.onFacebookError.
package com.facebook.android;

public class FacebookError extends RuntimeException {

    public FacebookError(String message) {
        super(message);
    }
}
