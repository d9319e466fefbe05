/*
 * Root of the appData XML, binding the appSetup and site sections through Jackson. It also carries
 * new-document info that is never read from XML: callers set it, it is saved to default shared
 * preferences under a key tied to the app's ticker resource, and it decides which content pages
 * count as new.
 */
package com.ixtalor.healthmarkets.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import com.ixtalor.healthmarkets.Global;
import com.ixtalor.healthmarkets.R;

/**
 * XML class used for serialization from appData XML.
 */
@JacksonXmlRootElement(localName = "appData")
public class AppData {
    @JacksonXmlProperty(localName = "appSetup")
    private AppSetup appSetup;
    @JacksonXmlProperty(localName = "site")
    private Site site;

    @JsonIgnore
    private NewDocInfo newDocInfo;

    public AppData() {

    }

    /**
     * Requires newDocInfo to be set. The key joins PREFERENCES_NEW_DOC_INFO, "_" and the ticker
     * string, so ticker "ABC" gives PREFERENCES_NEW_DOC_INFO + "_ABC". apply() writes
     * asynchronously.
     */
    @JsonIgnore
    public void saveNewDocInfoToDisk(Context context) {
        final String xmlString = newDocInfo.getXmlString();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(Global.PREFERENCES_NEW_DOC_INFO + "_" + context.getString(R.string.ticker), xmlString).apply();
    }

    /**
     * Does nothing when no new-doc info is set; otherwise the whole updated XML is rewritten after
     * each single removal.
     */
    @JsonIgnore
    public void removeNewDocInfoDocId(Context context, String docId) {
        if (newDocInfo != null) {
            newDocInfo.removeDocId(docId);
            // persist newDocInfo
            saveNewDocInfoToDisk(context);
        }
    }

    /**
     * False when either newDocInfo or its id list is null.
     */
    @JsonIgnore
    public boolean isNewContent(ContentPage contentPage) {
        return (newDocInfo != null && newDocInfo.getDocIds() != null &&
                newDocInfo.getDocIds().contains(contentPage.getDocid()));
    }

    public AppSetup getAppSetup() {
        return appSetup;
    }

    public void setAppSetup(AppSetup appSetup) {
        this.appSetup = appSetup;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    @JsonIgnore
    public NewDocInfo getNewDocInfo() {
        return newDocInfo;
    }

    public void setNewDocInfo(NewDocInfo newDocInfo) {
        this.newDocInfo = newDocInfo;
    }


}
