/*
 * Robolectric tests that drive the account flow through the real activities against the stub
 * Backend. Each test starts at SplashActivity, fills the login form, follows each started
 * activity, then checks the login table, the preferences and the push ids and emails the backend
 * recorded. Every test runs after AppTests.host(true) with the login setup forced to TRUE. Answers
 * that arrive later are awaited with AppTests.waitUntil instead of being read at once.
 */
package com.ixtalor.healthmarkets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.healthmarkets.activity.KCSAActivity;
import com.ixtalor.healthmarkets.activity.LoginActivity;
import com.ixtalor.healthmarkets.activity.SplashActivity;
import com.ixtalor.healthmarkets.database.helpers.DatabaseHelper;
import com.ixtalor.healthmarkets.database.helpers.LoginHelper;
import com.ixtalor.stubs.Backend;
import com.urbanairship.push.PushManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

/** Log in, register, returning user, log out, push id. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        AppTests.host(true);
        // Login set to TRUE makes the app show the login form; footerLogoutHiddenWhenLoginDisabled
        // overrides it to FALSE.
        Backend.setSetupOverride("login", "TRUE");
        // Push ids left over from earlier tests would let pushIdOf pass before this test has
        // registered anything.
        Backend.pushIds().clear();
        // A new process in each test: the login helper singleton would keep the last test's database.
        Field helper = LoginHelper.class.getDeclaredField("loginHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    @After
    public void clearOverride() {
        // Reset after every test, so a FALSE set inside one test cannot leak into the next.
        Backend.setSetupOverride("login", null);
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void logInStoresLoginAndOpensMainScreenWrongPasswordStays() throws Exception {
        LoginActivity login = startToLogin();
        assertTrue(AppTests.text(login.getWindow().getDecorView()).contains("Sign in to the Ixtalor investor center"));
        assertNotNull(((ImageView) login.findViewById(R.id.ticker_logo)).getDrawable());

        // A wrong password must keep the user on the form with an error and must store no login.
        submit(login, "investor@example.com", "wrong", R.id.btnLogin);
        TextView error = login.findViewById(R.id.login_error);
        // The error text appears only once the answer arrives, so the test waits for it to be
        // non-empty.
        AppTests.waitUntil(() -> error.getText().length() > 0);
        assertEquals("Incorrect username/password", error.getText().toString());
        assertFalse(login.isFinishing());
        assertNull(LoginHelper.getInstance(login).getLoginDetails());

        submit(login, "investor@example.com", "Secret123", R.id.btnLogin);
        // The right password starts the main screen and finishes the login screen.
        assertTrue(AppTests.followStartedActivity() instanceof KCSAActivity);
        assertTrue(login.isFinishing());
        assertEquals("u1001", LoginHelper.getInstance(login).getLoginDetails().getUid());
        // Reads the row directly from SQLite to check columns that the entity has no getters for.
        try (Cursor row = new DatabaseHelper(login).getReadableDatabase().rawQuery("SELECT email, name, created FROM login", null)) {
            assertTrue(row.moveToFirst());
            assertEquals("investor@example.com", row.getString(0));
            assertEquals("Ivy Investor", row.getString(1));
            // users.txt: created in the noon hour
            assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-01-05 12:30").toString(), row.getString(2));
        }
        assertEquals("u1001", prefs().getString("uid", ""));
        assertEquals("IR1", prefs().getString("grpsec", ""));
    }

    @Test
    public void registerNewEmailThenSameEmailAgainFails() throws Exception {
        LoginActivity login = startToLogin();
        // Registering is sent with an empty password; only the email is filled in.
        submit(login, "new.holder@example.com", "", R.id.btnRegister);
        AppTests.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Registration Complete please check your email to verify.",
                shadowOf(dialog).getMessage().toString());
        assertTrue(Backend.registeredEmails().contains("new.holder@example.com"));
        dialog.dismiss();

        // The same email a second time: the backend refuses it, and the form shows the
        // registration error.
        submit(login, "new.holder@example.com", "", R.id.btnRegister);
        TextView error = login.findViewById(R.id.login_error);
        AppTests.waitUntil(() -> error.getText().length() > 0);
        assertEquals("Error occured in registration", error.getText().toString());
    }

    @Test
    public void returningUserGoesStraightToMainScreenAndRegistersPushId() throws Exception {
        logIn();
        // Cleared after logging in, so the id checked below must come from the new start.
        Backend.pushIds().clear();
        // With a login already stored, a fresh SplashActivity skips the form and opens the main
        // screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(AppTests.followStartedActivity() instanceof KCSAActivity);
        assertEquals(prefs().getString("ap_id", ""), pushIdOf("u1001"));
    }

    @Test
    public void unknownStoredUidGetsLoginForm() throws Exception {
        // Stores a uid the stub backend does not know, which sends the splash to the login form.
        LoginHelper.getInstance(RuntimeEnvironment.getApplication()).addLogin("Gone", "gone@example.com", "u9999", "");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(AppTests.followStartedActivity() instanceof LoginActivity);
    }

    @Test
    public void footerLogoutClearsLoginAndOpensLoginScreen() throws Exception {
        KCSAActivity main = logIn();
        View logout = main.findViewById(R.id.logoutFooterButton);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        assertTrue(AppTests.followStartedActivity() instanceof LoginActivity);
        assertTrue(main.isFinishing());
        // Logging out deletes the stored login as well as switching screens.
        assertNull(LoginHelper.getInstance(main).getLoginDetails());
    }

    @Test
    public void footerLogoutHiddenWhenLoginDisabled() throws Exception {
        // With login turned off, the splash goes straight to the main screen without any stored
        // login.
        Backend.setSetupOverride("login", "FALSE");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity main = AppTests.followStartedActivity();
        assertEquals(View.GONE, main.findViewById(R.id.logoutFooterButton).getVisibility());
    }

    @Test
    public void pushIdStoredAndRegisteredAfterLogInNotificationOpensApp() throws Exception {
        // Waits for PushReceiver to store the push id first, so logging in can register it.
        AppTests.waitUntil(() -> prefs().getString("ap_id", "").length() > 0);
        logIn();
        assertEquals(prefs().getString("ap_id", ""), pushIdOf("u1001"));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushManager.ACTION_NOTIFICATION_OPENED));
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] started = new Intent[1];
        AppTests.waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(SplashActivity.class.getName(), started[0].getComponent().getClassName());
    }

    private static LoginActivity startToLogin() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // With no stored login the splash starts LoginActivity; otherwise this cast fails.
        return (LoginActivity) AppTests.followStartedActivity();
    }

    /** Log in through the app: the start, the login form, the main screen. */
    private static KCSAActivity logIn() throws Exception {
        submit(startToLogin(), "investor@example.com", "Secret123", R.id.btnLogin);
        return (KCSAActivity) AppTests.followStartedActivity();
    }

    /**
     * Fills both fields and clicks the given button, btnLogin or btnRegister, as a user would.
     */
    private static void submit(Activity login, String email, String password, int button) {
        ((EditText) login.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(button).performClick();
    }

    private static String pushIdOf(String uid) throws Exception {
        // get would return null until the backend has recorded an id for uid.
        AppTests.waitUntil(() -> Backend.pushIds().containsKey(uid));
        return Backend.pushIds().get(uid);
    }

    private static SharedPreferences prefs() {
        // The same default preferences that PushReceiver writes ap_id to.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
