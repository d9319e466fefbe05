/*
 * Start screen that loads AppData while it checks any stored user id, then opens LoginActivity or
 * KCSAActivity. onResume starts loader 1 and the user check. onLoadFinished may first show a
 * privacy policy dialog and hold the data in appData until onPrivacyPolicyAccepted.
 * onAppDataLoaded stores the data on the application and asks needLogin, which answers null while
 * the check is pending; the data then waits in dataAwaitingUserCheck until the check's callback
 * resumes the routing. A null load result shows a Retry or Exit dialog.
 */
package com.ixtalor.healthmarkets.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.bugsense.trace.BugSenseHandler;
import com.ixtalor.analytics.TrackableFragmentActivity;
import com.ixtalor.healthmarkets.Global;
import com.ixtalor.healthmarkets.KCSAApp;
import com.ixtalor.healthmarkets.R;
import com.ixtalor.healthmarkets.api.UserApi;
import com.ixtalor.healthmarkets.api.UserCheckCallback;
import com.ixtalor.healthmarkets.async.loaders.AsyncAppDataLoader;
import com.ixtalor.healthmarkets.async.tasks.AsyncRegisterUrbanAirshipIdTask;
import com.ixtalor.healthmarkets.database.helpers.LoginHelper;
import com.ixtalor.healthmarkets.fragments.dialog.PrivacyPolicyDialogFragment;
import com.ixtalor.healthmarkets.listeners.OnPrivacyPolicyAcceptedListener;
import com.ixtalor.healthmarkets.models.AppData;
import com.ixtalor.healthmarkets.models.AppSetup;
import com.ixtalor.healthmarkets.models.Login;
import com.ixtalor.healthmarkets.models.UserCheckResponse;

public class SplashActivity extends TrackableFragmentActivity implements LoaderManager.LoaderCallbacks<AppData>, OnPrivacyPolicyAcceptedListener, UserCheckCallback {
	private String companyTicker;
	private String grpSec;
	/**
	 * Gives the stored login whose uid is checked on each resume.
	 */
	private LoginHelper loginHelper;
	/**
	 * Set by the user-check callback, or in onResume when no uid is stored. needLogin answers null
	 * until it is set.
	 */
	private boolean userChecked;
	/**
	 * True only when the last user check answered success 1.
	 */
	private boolean isValidUser;
	/**
	 * Data held while the privacy policy dialog is open, passed on by onPrivacyPolicyAccepted.
	 */
	private AppData appData;
	/**
	 * Data loaded before the user check answered; the check's callback goes on with it.
	 */
	private AppData dataAwaitingUserCheck;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		BugSenseHandler.setup(this, "YOUR_BUGSENSE_API_KEY");
		this.companyTicker = getString(R.string.ticker);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		this.grpSec = settings.getString("grpsec", "");
		loginHelper = LoginHelper.getInstance(getApplicationContext());
	}

	/* (non-Javadoc)
	 * @see com.ixtalor.analytics.TrackableFragmentActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// onPause destroys loader 1, so each resume creates a new loader and forceLoad starts a
		// fresh load instead of getting a cached result.
		getSupportLoaderManager().initLoader(1, null, this).forceLoad();

		String uid = null;
        Login login = loginHelper.getLoginDetails();
        if (login != null) {
       		uid = login.getUid();
        }
    	// Only a stored uid with at least one character is sent for checking. Otherwise the user
    	// is marked checked and invalid at once, so needLogin can answer without waiting.
    	if (uid != null && uid.length() > 0 && !uid.equals("")) {
            UserApi.userCheck(uid, this);
        } else {
        	userChecked = true;
        	isValidUser = false;
        }
	}

	@Override
	public Loader<AppData> onCreateLoader(int i, Bundle bundle) {
		return new AsyncAppDataLoader(this, companyTicker);
	}

	@Override
	public void onLoadFinished(Loader<AppData> appDataLoader, AppData appData) {
        AppSetup appSetup = null;
		if(appData != null) {
			appSetup = appData.getAppSetup();
		}
        // The policy dialog is shown only when the setup field is exactly "TRUE", case-sensitive.
        // Any other value, or missing setup or data, goes straight to onAppDataLoaded, which
        // handles null data with the error dialog.
        if (appSetup != null && "TRUE".equals(appSetup.getPrivacyPolicyEnabled())) {
            this.appData = appData;
            showPrivacyPolicy(appSetup.getPrivacyPolicyText());
        } else {
            onAppDataLoaded(appData);
        }
	}

    public void showPrivacyPolicy(String privacyPolicyText) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // commitAllowingStateLoss lets the commit go ahead even if the activity state has already
        // been saved, where commit would throw.
        fragmentTransaction.addToBackStack(null);
        PrivacyPolicyDialogFragment fragment = PrivacyPolicyDialogFragment.getInstance(privacyPolicyText, companyTicker);

        // Added with no container, so the fragment appears only as a dialog. It is tagged with its
        // class name.
        fragmentTransaction.add(fragment, fragment.getClass().getName());
        fragmentTransaction.commitAllowingStateLoss();
    }

	@Override
	public void onLoaderReset(Loader<AppData> appDataLoader) {
	}

	@Override
	public void onServiceBound() {
		// Do nothing
	}
	
	/**
	 * Returns false when the setup turns login off, with a null or exactly "FALSE" loginEnabled.
	 * Without data or setup, it falls through to the user check. Otherwise it returns true unless
	 * the user is both valid and logged in according to UserApi. For example, "TRUE", checked,
	 * valid and logged in gives false, which leads to KCSAActivity.
	 */
	private Boolean needLogin(){
		AppData data = KCSAApp.getInstance().getData();
        if (data != null && data.getAppSetup() != null) {
            String loginEnabled = data.getAppSetup().getLoginEnabled();
            if (loginEnabled == null || loginEnabled.equals("FALSE")) {
                return false;
            }
        }

		// The user check answers on this thread, so it is not waited for: null means not yet
		if (!userChecked) {
			return null;
		}

		return !(isValidUser && UserApi.isUserLoggedIn(getApplicationContext()));
	}

    /**
     * Back is ignored, so the splash stays until routing finishes it.
     */
    @Override
    public void onBackPressed() {
        // Do nothing - disable back button
    }

    @Override
    public void onPrivacyPolicyAccepted() {
        onAppDataLoaded(appData);
    }

    /**
     * The data is set on the application before needLogin runs, because needLogin reads it from
     * KCSAApp. A null answer returns without finishing; the check's callback resumes from here.
     * Both routes then finish the splash screen.
     */
    private void onAppDataLoaded(AppData appData) {
        if(appData != null) {
            ((KCSAApp)getApplication()).setData(appData);

            Boolean needLogin = needLogin();
            if (needLogin == null) {
                dataAwaitingUserCheck = appData;
                return;
            }
            if (needLogin) {
                // The login route needs an AppSetup, since the login text and header image come
                // from it.
                String loginText = appData.getAppSetup().getLoginText();
                Bitmap headerImg = appData.getAppSetup().getHeaderImage();
                Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                i.putExtra(Global.KEY_LOGIN_TEXT, loginText);
                i.putExtra(Global.KEY_HEADER_IMG, headerImg);
                SplashActivity.this.startActivity(i);
            } else {
                Intent i = new Intent(SplashActivity.this, KCSAActivity.class);
                i.putExtra(Global.KEY_COMPANY_TICKER, companyTicker);
                SplashActivity.this.startActivity(i);
            }
            SplashActivity.this.finish();
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SplashActivity.this);
            dialogBuilder.setTitle("Error");
            dialogBuilder.setMessage("An error occurred while loading data");
            dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A new loader: initLoader would hand the failed result straight back.
                    getSupportLoaderManager().restartLoader(1, null, SplashActivity.this).forceLoad();
                }
            });
            dialogBuilder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SplashActivity.this.finish();
                }
            });
            dialogBuilder.show();
        }
    }

	@Override
	protected void onPause() {
		// With the loader destroyed here, a result from a load that finishes while the screen is
		// paused is not delivered.
		super.onPause();
		// Destroy the loader while paused
		getSupportLoaderManager().destroyLoader(1);
	}

	@Override
	public void callback(UserCheckResponse response) {
		// Called after checking valid UserId. Continue to login page if user isn't valid
		userChecked = true;
		// Any success value other than 1 marks the user invalid, which makes needLogin return
		// true.
		isValidUser = response.getSuccess() == 1;
		if (isValidUser) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			settings.edit().putString("grpsec", response.getGrpsec()).apply();
			settings.edit().putString("uid", response.getUid()).apply();
			
			String ap_id = settings.getString("ap_id", "");
			if (ap_id.length() > 0) {
				AsyncRegisterUrbanAirshipIdTask registerApIdTask = new AsyncRegisterUrbanAirshipIdTask();
				registerApIdTask.execute(getString(R.string.urban_airship_register_url), ap_id, response.getUid());
			}
		}
		// Data that loaded before this answer is routed now. If the data is still loading,
		// onLoadFinished later finds userChecked already set.
		if (dataAwaitingUserCheck != null) {
			onAppDataLoaded(dataAwaitingUserCheck);
		}
	}
}
