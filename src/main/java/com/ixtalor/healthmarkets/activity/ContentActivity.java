package com.ixtalor.healthmarkets.activity;

import android.os.Bundle;

import com.ixtalor.analytics.TrackableFragmentActivity;
import com.ixtalor.healthmarkets.Global;
import com.ixtalor.healthmarkets.fragments.ContentFragment;
import com.ixtalor.healthmarkets.models.ContentPage;

public class ContentActivity extends TrackableFragmentActivity {
    @Override
    public void onServiceBound() {
        // do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The page must arrive as a serializable extra under this key. A value of any other type
        // makes the cast throw.
        ContentPage contentPage = (ContentPage) getIntent().getSerializableExtra(Global.KEY_CONTENT_PAGE);
        ContentFragment contentFragment = ContentFragment.getInstance(contentPage);
        // The fragment goes into android.R.id.content, so it fills the window without a layout
        // file. After a configuration change the restored fragment is kept, not joined by a second one.
        if (getSupportFragmentManager().findFragmentByTag("Content") == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, contentFragment, "Content").commit();
        }
    }
}
