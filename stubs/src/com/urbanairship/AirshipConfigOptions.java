// Stand-in for the Urban Airship push library's settings: the stand-in push service needs none.
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {

    /**
     * Reads no settings file from the app's assets, unlike the library, and ignores the context.
     */
    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        return new AirshipConfigOptions();
    }
}
