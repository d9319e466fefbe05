package com.ixtalor.healthmarkets.listeners;

/**
 * Implementers will be notified when app data has been loaded.
 */
public interface AppDataLoadListener {
    /**
     * Called when app data has been loaded.
     */
    public void onAppDataLoaded();
}
