/*
 * Puts a single ContentSearchFragment, tagged "Search", straight into the activity's content area
 * when the activity is created; no layout of its own is set.
 */
package com.ixtalor.healthmarkets.activity;

import android.os.Bundle;

import com.ixtalor.analytics.TrackableFragmentActivity;
import com.ixtalor.healthmarkets.fragments.ContentSearchFragment;

/**
 * Search screen: hosts ContentSearchFragment, whose Done button finishes this activity.
 */
public class ContentSearchActivity extends TrackableFragmentActivity {
    /**
     * Left empty, because this screen takes no action when the service binds.
     */
    @Override
    public void onServiceBound() {
        // do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment goes into android.R.id.content and inflates its own content_search layout.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContentSearchFragment(), "Search").commit();
    }
}
