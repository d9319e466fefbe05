/*
 * Drives the app's start through SplashActivity against the Backend class and checks that the
 * loaded data reaches KCSAActivity. It also checks that the data is written as text to default
 * shared preferences under "pref_app_data_key", indexed in ContentPageRepository, and rebuilt from
 * that cache when the backend is stopped. Other tests cover the load error dialog with its Retry
 * and negative buttons, and the privacy policy dialog the setup override "privacypol" turns on.
 * Each test begins with AppTests.host to bind analytics and set the backend up or down. The After
 * method drops the overrides so one test's altered setup or site XML cannot change what the next
 * start loads.
 */
package com.ixtalor.healthmarkets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixtalor.healthmarkets.activity.KCSAActivity;
import com.ixtalor.healthmarkets.activity.SplashActivity;
import com.ixtalor.healthmarkets.database.helpers.ContentPageRepository;
import com.ixtalor.healthmarkets.models.AppData;
import com.ixtalor.stubs.Backend;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** The start, its data and the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void clearOverride() {
        Backend.setSetupOverride("privacypol", null);
        Backend.setSiteXml(null);
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * The preferences the app writes its cached data and the policy acceptance flag into, read
     * here under the same keys the assertions use.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the app from SplashActivity and checks it goes on to the main screen with the backend's data. */
    private static AppData startToMainScreen() throws Exception {
        // setup() runs create, start and resume, which begins the load; nothing moves on until
        // followStartedActivity idles the main looper and picks up the started intent.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity next = AppTests.followStartedActivity();
        assertTrue(next instanceof KCSAActivity);
        assertTrue(splash.isFinishing());
        AppData data = KCSAApp.getInstance().getData();
        assertEquals("IXHM", data.getAppSetup().getCompanyTicker());
        // The price is a float, so it is compared within 0.001 rather than exactly.
        assertEquals(24.37f, data.getSite().getHome().getCurrent(), 0.001f);
        // a subfolder page, indexed under its module's title
        assertEquals("Financials", ContentPageRepository.getInstance().getContentPageByDocId("1201").getModuleTitle());
        return data;
    }

    @Test
    public void backendDataIsCachedIndexedAndUsedWhenBackendIsDown() throws Exception {
        AppTests.host(true);
        AppData loaded = startToMainScreen();
        // The cache is the serialized data as plain text, so a document title from the backend's
        // site data must appear in it once the start has finished.
        assertTrue(prefs().getString("pref_app_data_key", "").contains("Form 10-Q for the Third Quarter 2026"));

        // With the backend down and the repository emptied, the cache is the only source left. The
        // second startToMainScreen then checks the same ticker, price and indexed subfolder page
        // again, proving the cache is both read and reindexed, and assertNotSame shows a new
        // AppData object was built from it.
        Backend.stop();
        ContentPageRepository.getInstance().clear();
        assertNotSame(loaded, startToMainScreen());
    }

    @Test
    public void pageWithoutLinkStartsAndCacheWithoutSetupCountsAsNone() throws Exception {
        AppTests.host(true);
        // The site XML is read from the backend's data folder and the sample PDF link is blanked,
        // so page 1101 has an empty link. The start must still reach the main screen, and that
        // page must report no object file.
        Backend.setSiteXml(new String(Files.readAllBytes(new File(Backend.dataDir(), "IXHM/site.xml").toPath()), "UTF-8")
                .replace("https://api.example/files/sample.pdf", ""));
        startToMainScreen();
        assertFalse(ContentPageRepository.getInstance().getContentPageByDocId("1101").getObjectFileExists());

        // The (?s) flag lets .* span line breaks, so the whole appSetup element is cut from the
        // cached text; commit() writes it before the next start reads it. With the backend also
        // stopped, a cache without setup must count as no cache and end in the error dialog.
        prefs().edit().putString("pref_app_data_key",
                prefs().getString("pref_app_data_key", "").replaceAll("(?s)<appSetup>.*</appSetup>", "")).commit();
        Backend.stop();
        Robolectric.buildActivity(SplashActivity.class).setup();
        errorDialog();
    }

    /** Waits for the load error dialog. */
    private static AlertDialog errorDialog() throws Exception {
        AppTests.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reset so the next wait only sees a dialog shown after this one.
        ShadowAlertDialog.reset();
        assertEquals("An error occurred while loading data", shadowOf(dialog).getMessage().toString());
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        return dialog;
    }

    @Test
    public void backendDownWithoutCacheShowsErrorDialogWithRetryAndExit() throws Exception {
        AppTests.host(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The negative button gives up on loading; the splash screen must then finish.
        errorDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTests.waitUntil(splash::isFinishing);

        // A second start fails the same way. The backend is started only once this dialog is up,
        // so it is the Retry click, not the start itself, that loads the data.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog dialog = errorDialog();
        Backend.start();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppTests.followStartedActivity() instanceof KCSAActivity);
        // The shadow was reset in errorDialog, so any dialog found here would be a new error
        // raised by the retry.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Shows the policy at a new start and clicks the button. */
    private static SplashActivity answerPolicy(int button) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTests.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Ixtalor Health Markets collects only"));
        dialog.getButton(button).performClick();
        // Reset so the next answerPolicy or error check does not pick up this dialog again.
        ShadowAlertDialog.reset();
        return splash;
    }

    @Test
    public void privacyPolicyRefuseClosesAcceptGoesOnAndIsNotAskedAgain() throws Exception {
        AppTests.host(true);
        Backend.setSetupOverride("privacypol", "TRUE");

        SplashActivity refused = answerPolicy(DialogInterface.BUTTON_NEGATIVE);
        AppTests.waitUntil(refused::isFinishing);
        // Refusing stores no acceptance flag and starts no further activity.
        assertFalse(prefs().contains("privacy_policy.accepted.IXHM"));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        answerPolicy(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppTests.followStartedActivity() instanceof KCSAActivity);
        // Accepting stores the flag per company ticker and goes on to the main screen.
        assertTrue(prefs().getBoolean("privacy_policy.accepted.IXHM", false));

        // A third start with the flag stored must reach the main screen without the policy dialog;
        // a dialog left over from before may exist but must not be showing.
        startToMainScreen();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(asked == null || !asked.isShowing());
    }
}
