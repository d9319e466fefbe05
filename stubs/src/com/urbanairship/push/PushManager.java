// Stand-in for the Urban Airship push library's push registration: no push server, a local push id.
package com.urbanairship.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.urbanairship.UAirship;

import java.util.UUID;

/**
 * One instance per UAirship.takeOff (an app run). Once push is enabled and a receiver class is
 * set, in either order, the receiver gets one explicit ACTION_REGISTRATION_FINISHED broadcast
 * carrying the run's push id, a random UUID, in EXTRA_APID.
 */
public class PushManager {
    private static final String TAG = "PushManager";

    public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
    public static final String EXTRA_APID = "com.urbanairship.push.APID";

    private static PushManager instance;

    private final UAirship airship;
    private final String apid = UUID.randomUUID().toString();
    private boolean pushEnabled;
    private Class<?> intentReceiver;
    private boolean registered;

    private PushManager(UAirship airship) {
        this.airship = airship;
    }

    /**
     * Needs UAirship.takeOff to have run; a later takeOff starts a new instance.
     */
    public static synchronized PushManager shared() {
        if (instance == null || instance.airship != UAirship.shared()) {
            instance = new PushManager(UAirship.shared());
        }
        return instance;
    }

    public static synchronized void enablePush() {
        PushManager pushManager = shared();
        pushManager.pushEnabled = true;
        pushManager.registerIfReady();
    }

    public void setIntentReceiver(Class<?> receiverClass) {
        synchronized (PushManager.class) {
            intentReceiver = receiverClass;
            registerIfReady();
        }
    }

    private void registerIfReady() {
        if (pushEnabled && intentReceiver != null && !registered) {
            registered = true;
            Context context = airship.getApplicationContext();
            Log.d(TAG, "Registered with push id " + apid);
            // The broadcast goes out at once, inside enablePush or setIntentReceiver, with no
            // server involved, unlike the library, which registers over the network and reports
            // the push id later.
            context.sendBroadcast(new Intent(ACTION_REGISTRATION_FINISHED)
                    .setClass(context, intentReceiver)
                    .putExtra(EXTRA_APID, apid));
        }
    }
}
