// Stand-in for the Urban Airship push library's entry point: remembers the application it started in.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public class UAirship {

    private static UAirship instance;

    private final Context applicationContext;

    private UAirship(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
        // Each call makes a new instance and ignores the options, unlike the library, which keeps
        // the first takeOff.
        instance = new UAirship(application.getApplicationContext());
    }

    /**
     * The started instance; null before takeOff.
     */
    public static synchronized UAirship shared() {
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
