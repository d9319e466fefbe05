// Stand-in for the Google Analytics for Android (v1) tracker: sends nothing, logs and keeps the hits.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * One tracker for the process. Every hit is logged and kept, in order, as text:
 * "pageview <page>" or "event <category>/<action>/<label>/<value>".
 */
public class GoogleAnalyticsTracker {
    private static final String TAG = "GoogleAnalyticsTracker";

    private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

    private final List<String> hits = new ArrayList<String>();
    private int dispatched;
    private String accountId;

    private GoogleAnalyticsTracker() {
    }

    public static GoogleAnalyticsTracker getInstance() {
        return instance;
    }

    /**
     * The dispatch period is only logged, and no hit is ever sent on a timer, unlike the library,
     * which dispatches on its own every dispatchPeriod seconds.
     */
    public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
        this.accountId = accountId;
        Log.d(TAG, "session started for " + accountId + ", dispatch every " + dispatchPeriod + "s");
    }

    public synchronized void setCustomVar(int index, String name, String value, int scope) {
        Log.d(TAG, "custom var " + index + ": " + name + "=" + value + " (scope " + scope + ")");
    }

    public synchronized void trackPageView(String page) {
        addHit("pageview " + page);
    }

    public synchronized void trackEvent(String category, String action, String label, int value) {
        addHit("event " + category + "/" + action + "/" + label + "/" + value);
    }

    /**
     * Logs how many hits came in since the last dispatch.
     */
    public synchronized void dispatch() {
        Log.d(TAG, "dispatched " + (hits.size() - dispatched) + " hits for " + accountId);
        // Hits stay in the list after a dispatch, so getHits still returns them; only the count
        // moves, whereas the library drops the hits it has sent.
        dispatched = hits.size();
    }

    public synchronized void stopSession() {
        Log.d(TAG, "session stopped for " + accountId);
        accountId = null;
    }

    /**
     * A copy of every hit given so far, oldest first.
     */
    public synchronized List<String> getHits() {
        return new ArrayList<String>(hits);
    }

    private void addHit(String hit) {
        hits.add(hit);
        Log.d(TAG, hit);
    }
}
