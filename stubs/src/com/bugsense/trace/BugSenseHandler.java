// Stand-in for the BugSense crash reporting library: reports nothing.
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {

    /**
     * Installs no uncaught-exception handler, unlike BugSense, so a crash ends the app as it would
     * without the library.
     */
    public static void setup(Context context, String apiKey) {
    }
}
