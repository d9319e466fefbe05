/*
 * Runs the main screen as three fragment slots (header, main content, footer) and reloads the
 * app-wide AppData through a loader. doRefresh shows a progress dialog and starts loader 3000.
 * onLoadFinished stores the result on the KCSAApp instance, closes the dialog, refreshes header
 * and footer, and tells the current main fragment if it implements AppDataLoadListener. The show
 * methods swap the main slot only when it holds a different fragment, and each swap goes through
 * showFragment, which animates it and pushes it onto the back stack. onResume, onLoadFinished and
 * updateHeaderView use the header and footer fields that onCreate sets, so they need onCreate to
 * have run first.
 */
package com.ixtalor.healthmarkets.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixtalor.analytics.TrackableFragmentActivity;
import com.ixtalor.analytics.TrackerConstants;
import com.ixtalor.healthmarkets.Global;
import com.ixtalor.healthmarkets.KCSAApp;
import com.ixtalor.healthmarkets.R;
import com.ixtalor.healthmarkets.api.UserApi;
import com.ixtalor.healthmarkets.async.loaders.AsyncAppDataLoader;
import com.ixtalor.healthmarkets.fragments.AboutFragment;
import com.ixtalor.healthmarkets.fragments.AlertFragment;
import com.ixtalor.healthmarkets.fragments.ContentListFragment;
import com.ixtalor.healthmarkets.fragments.FooterFragment;
import com.ixtalor.healthmarkets.fragments.HeaderViewFragment;
import com.ixtalor.healthmarkets.fragments.HomeFragment;
import com.ixtalor.healthmarkets.fragments.NotesListFragment;
import com.ixtalor.healthmarkets.listeners.AppDataLoadListener;
import com.ixtalor.healthmarkets.models.AppData;
import com.ixtalor.healthmarkets.models.Module;
import com.ixtalor.healthmarkets.models.SubFolder;

public class KCSAActivity extends TrackableFragmentActivity
        implements
        LoaderManager.LoaderCallbacks<AppData> {

	/**
	 * Created in onCreate and then called directly by onResume, updateHeaderView, showListFragment
	 * and onLoadFinished, without a fragment manager lookup.
	 */
	private HeaderViewFragment headerViewFragment;
	private FooterFragment footerFragment;
	/**
	 * Log tag for the dialog errors caught in startLoadingDialog and stopLoadingDialog.
	 */
	private static final String TAG = KCSAActivity.class.getName();
    /**
     * Read from the ticker string resource in onCreate and passed to every AsyncAppDataLoader this
     * activity creates.
     */
    private String companyTicker;
    private ProgressDialog mProgressDialog;
	/**
	 * When true, the next onResume runs a full doRefresh instead of only updating header and
	 * footer; it is cleared before the refresh starts, so one flag gives one refresh.
	 */
	private boolean needRefresh = false;
	
    /**
     * onLoadFinished closes the dialog opened here, on success and on failure. An existing loader
     * is restarted rather than reused, because initLoader on an id that already exists returns the
     * old loader with its old result. forceLoad then starts the load at once in both branches.
     */
    public void doRefresh(){
		trackEvent(TrackerConstants.CAT_REFRESH, TrackerConstants.ACT_REFRESH_TICKER, "");
    	startLoadingDialog();

        LoaderManager loaderManager = this.getSupportLoaderManager();
        
        Loader<AppData> loader = loaderManager.getLoader(3000);
        if(loader == null) {
            loader = loaderManager.initLoader(3000, null, this);
            loader.forceLoad();
        } else {
            loader = loaderManager.restartLoader(3000, null, this);
            loader.forceLoad();
        }    	
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The main layout supplies the top_content, main_content and bottom_content slots that the
        // three transactions below fill.
        setContentView(R.layout.main);
        companyTicker = getString(R.string.ticker);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction;

        headerViewFragment = new HeaderViewFragment();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.top_content, headerViewFragment);
        fragmentTransaction.commit();

        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_content, new HomeFragment());
        fragmentTransaction.commit();

        fragmentTransaction = fragmentManager.beginTransaction();
        footerFragment = new FooterFragment();
        fragmentTransaction.replace(R.id.bottom_content, footerFragment);
        fragmentTransaction.commit();
    }

    /**
     * Each time the app comes back to the foreground, the data is reloaded and the loading dialog
     * is shown.
     */
    @Override
    protected void onAppEnteredForeground() {
        doRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (needRefresh) {
            needRefresh = false;
            doRefresh();
        } else {
            // Only a fragment that is currently visible is refreshed, so a header or footer whose
            // views are not shown is left alone.
            if (headerViewFragment.isVisible()) {
                headerViewFragment.update();
            }
            if (footerFragment.isVisible()) {
                footerFragment.initButtons();
            }
        }
    }

    public void updateHeaderView() {
        headerViewFragment.update();
    }

    public void onSearchButtonClick(View v) {
        Intent i = new Intent(getApplicationContext(), ContentSearchActivity.class);
        startActivity(i);
    }

	/**
	 * Highlights the header menu entry for folderUrl, then compares folderUrl with the title of
	 * the module in the shown list. A new list is shown if the main slot holds another kind of
	 * fragment, a list with no module, or a module with a different title. For example, a list
	 * showing a module titled "News" stays in place for showListFragment("News").
	 */
	public void showListFragment(String folderUrl){
        headerViewFragment.selectMenuButton(folderUrl);

        boolean doShow = false;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (!(fragment instanceof ContentListFragment)) {
            doShow = true;
        } else if (fragment instanceof ContentListFragment) {
            ContentListFragment existingClf = (ContentListFragment) fragment;
            Module m = existingClf.getModule();
            if (m == null || !m.getTitle().equals(folderUrl)) {
                doShow = true;
            }
        }
        if (doShow) {
            fragment = ContentListFragment.getInstance(folderUrl);
            showFragment(fragment, true);
        }
	}
	
	/**
	 * Same rule, keyed on SubFolder.equals. A shown list with no subfolder is always replaced.
	 */
	public void showListFragment(SubFolder subFolder){
        boolean doShow = false;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (!(fragment instanceof ContentListFragment)) {
            doShow = true;
        } else if (fragment instanceof ContentListFragment) {
            ContentListFragment existingClf = (ContentListFragment) fragment;
            SubFolder existingSubFolder = existingClf.getSubFolder();
            if (existingSubFolder == null || !existingSubFolder.equals(subFolder)) {
                doShow = true;
            }
        }
        if (doShow) {
            fragment = ContentListFragment.getInstance(subFolder);
            showFragment(fragment, true);
        }
	}

	/**
	 * Like the three methods below, adds a new instance only when the main slot holds a fragment
	 * of another class, so repeated taps do not stack copies on the back stack.
	 */
	public void showHomeFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (!(fragment instanceof HomeFragment)) {
            this.showFragment(new HomeFragment(), true);
        }
    }

    public void showAlertsFragment () {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (!(fragment instanceof AlertFragment)) {
            this.showFragment(new AlertFragment(), true);
        }
    }

    public void showAboutFragment () {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (!(fragment instanceof AboutFragment)) {
            this.showFragment(new AboutFragment(), true);
        }
    }
    
    public void showNotesFragment(){
    	Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
    	if(!(fragment instanceof NotesListFragment)){
    		this.showFragment(new NotesListFragment(), true);
    	}
    }

    /**
     * The four animations are the enter and exit for this change, then the pop-enter and pop-exit
     * used when Back reverses it. Every call adds to the back stack, so Back returns to the
     * previous main fragment.
     */
    private void showFragment(Fragment fragment, boolean doAnimation) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (doAnimation) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }

        fragmentTransaction.replace(R.id.main_content, fragment);
        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commit();
    }
    
        public void startLoadingDialog() {
		// A dialog still shown from an earlier load is closed before its reference is replaced.
		stopLoadingDialog();
		try {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.loading));
			mProgressDialog.show();
		} catch (WindowManager.BadTokenException e) {
			Log.w(TAG, e.toString());
		}
	}

	public void stopLoadingDialog() {
		try {
			// mProgressDialog is never cleared, so this may dismiss a dialog that is already
			// closed.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		} catch (WindowManager.BadTokenException e) {
			Log.w(TAG, e.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
        // Every activity result is passed to the object from getFacebook, whatever the request
        // code.
        KCSAApp.getInstance().getFacebook().authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	public void onServiceBound() {
		// Tracks the home page view once the analytics service is bound.
		trackPageView(TrackerConstants.P_HOME);
	}

    @Override
    public Loader<AppData> onCreateLoader(int i, Bundle bundle) {
        // The id and arguments are ignored; each loader loads the data for companyTicker.
        return new AsyncAppDataLoader(this, companyTicker);
    }

    @Override
    public void onLoadFinished(Loader<AppData> appDataLoader, AppData appData) {
        // A null result means the load failed. The dialog is closed and a toast is shown, and the
        // data already on KCSAApp is left unchanged.
        if (appData != null) {
            KCSAApp.getInstance().setData(appData);
            stopLoadingDialog();
            headerViewFragment.update();
            footerFragment.initButtons();
            // Only the fragment now in the main slot is notified, and only if it implements
            // AppDataLoadListener.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
            if (fragment instanceof AppDataLoadListener) {

                AppDataLoadListener listener = (AppDataLoadListener) fragment;
                listener.onAppDataLoaded();
            }
        } else {
            stopLoadingDialog();
            Toast.makeText(this, "Data update failed.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoaderReset(Loader<AppData> appDataLoader) {
    }

    /**
     * Needs KCSAApp data with an AppSetup, since the login text and header image are read from it.
     * finish removes this screen, so Back from the login screen does not return to it.
     */
    public void logout() {
        UserApi.logoutUser(getApplicationContext());

        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
        String loginText = KCSAApp.getInstance().getData().getAppSetup().getLoginText();
        Bitmap headerImg = KCSAApp.getInstance().getData().getAppSetup().getHeaderImage();
        i.putExtra(Global.KEY_LOGIN_TEXT, loginText);
        i.putExtra(Global.KEY_HEADER_IMG, headerImg);
        startActivity(i);
        finish();
    }
}
