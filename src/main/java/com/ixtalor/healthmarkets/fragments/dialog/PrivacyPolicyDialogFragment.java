package com.ixtalor.healthmarkets.fragments.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.ixtalor.healthmarkets.Global;
import com.ixtalor.healthmarkets.R;
import com.ixtalor.healthmarkets.listeners.OnPrivacyPolicyAcceptedListener;

/**
 * Dialog displayed before app start.
 * <p/>
 * Dialog displays privacy policy text.
 * Dialog is dismissed right away if the privacy policy has already been accepted for the company.
 */
public class PrivacyPolicyDialogFragment extends DialogFragment {
    /**
     * Prefixing the argument keys with the class name keeps them from clashing with other keys in
     * the same Bundle.
     */
    private static final String BASE_KEY = PrivacyPolicyDialogFragment.class.getName();
    private static final String KEY_PRIVACY_POLICY_TEXT = BASE_KEY + ".KEY_PRIVACY_POLICY_TEXT";
    private static final String KEY_COMPANY_TICKER = BASE_KEY + ".KEY_COMPANY_TICKER";

    /**
     * Set in onAttach from the host activity. onDismiss calls it without a null check.
     */
    private OnPrivacyPolicyAcceptedListener onPrivacyPolicyAcceptedListener;

    /**
     * Company ticker, lazily read from arguments;
     * Null until first read
     */
    private String companyTicker;

    /**
     * Creates new instance of privacy policy dialog.
     *
     * @param privacyPolicyText privacy policy text.
     * @param companyTicker     company ticker.
     * @return new instance of privacy policy dialog.
     */
    public static PrivacyPolicyDialogFragment getInstance(String privacyPolicyText, String companyTicker) {
        // Values travel in the arguments Bundle, so the framework can recreate the fragment
        // through its no-argument constructor and keep them.
        final PrivacyPolicyDialogFragment privacyPolicyDialogFragment = new PrivacyPolicyDialogFragment();

        final Bundle arguments = new Bundle();
        arguments.putString(KEY_PRIVACY_POLICY_TEXT, privacyPolicyText);
        arguments.putString(KEY_COMPANY_TICKER, companyTicker);
        privacyPolicyDialogFragment.setArguments(arguments);

        return privacyPolicyDialogFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Dismisses dialog if acceptance has been made before
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // The accepted flag is stored per ticker, so accepting for one company does not skip the
        // dialog for another.
        if (preferences.getBoolean(getAcceptedPreferenceKey(), false)) {
            dismiss();
        }

        // The host activity must implement the listener, or attaching throws.
        if (activity instanceof OnPrivacyPolicyAcceptedListener) {
            onPrivacyPolicyAcceptedListener = (OnPrivacyPolicyAcceptedListener) activity;
        } else {
            throw new IllegalStateException("PrivacyPolicyDialogFragment must be attached to a " +
                    "OnPrivacyPolicyAcceptedListener.");
        }
    }

    /**
     * Builds preference key for specific company acceptance.
     *
     * @return preference key for specific company acceptance.
     */
    private String getAcceptedPreferenceKey() {
        // A ticker of "ABC" gives "privacy_policy.accepted.ABC". A null ticker gives
        // "privacy_policy.accepted.null".
        return Global.PREFERENCE_PRIVACY_POLICY_ACCEPTED + "." + getCompanyTicker();
    }

    /**
     * Safe way to retrieve company ticker (from arguments).
     * Saves it if it is not loaded yet.
     *
     * @return company ticker
     */
    private String getCompanyTicker() {
        // Requires the arguments set by getInstance. The ticker is cached after the first read.
        if (companyTicker == null) {
            companyTicker = getArguments().getString(KEY_COMPANY_TICKER);
        }
        return companyTicker;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept in a final local so the anonymous button listeners below can reach it.
        final FragmentActivity activity = getActivity();

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.privacy_policy_title);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.privacy_policy_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Marks the user has accepted the privacy policy
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                // apply() writes to disk later but updates the in-memory preferences at once, so
                // the check in onDismiss, which runs after the click, already sees true.
                preferences.edit().putBoolean(getAcceptedPreferenceKey(), true).apply();
            }
        });

        builder.setNegativeButton(R.string.privacy_policy_refuse, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Refusing stores no flag, so the dialog shows again on the next start, and the
                // host activity closes.
                activity.finish();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling is treated like refusing: the host activity closes.
                activity.finish();
            }
        });

        // The policy text is shown as the plain dialog message.
        final String privacyPolicyText = getArguments().getString(KEY_PRIVACY_POLICY_TEXT);
        builder.setMessage(privacyPolicyText);

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling closes the host activity, the same as the refuse button.
        getActivity().finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        super.onDismiss(dialog);

        // Notifies activity
        if (preferences.getBoolean(getAcceptedPreferenceKey(), false)) {
            // Reached only when the accepted flag is stored, so refusing or cancelling never
            // notifies the activity.
            onPrivacyPolicyAcceptedListener.onPrivacyPolicyAccepted();
        }
    }
}
