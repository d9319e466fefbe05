package com.ixtalor.healthmarkets.listeners;

/**
 * Implementers will be notified when the user has accepted the privacy policy.
 */
public interface OnPrivacyPolicyAcceptedListener {
    /**
     * Called when the user has accepted a privacy policy.
     */
    public void onPrivacyPolicyAccepted();
}
