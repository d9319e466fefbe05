package com.ixtalor.healthmarkets;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixtalor.healthmarkets.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1 and J2: the start, its data and the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void backendDownWithoutCacheShowsErrorDialogWithRetryAndExit() throws Exception {
        AppTests.host(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTests.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("An error occurred while loading data",
                org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTests.waitUntil(splash::isFinishing);
    }
}
