/*
 * String and number constants for analytics: event categories, event actions and page names,
 * grouped by prefix, plus the settings TrackerService uses when it starts a session.
 */
package com.ixtalor.analytics;

public class TrackerConstants {
    public static final String CAT_ANALYST = "ANALYST";
    public static final String CAT_CONTACT = "CONTACT";
    public static final String CAT_VIEW = "VIEW";
    public static final String CAT_REFRESH = "REFRESH";
    public static final String CAT_SHARE = "SHARE";

    public static final String ACT_IR_CONTACT_PHONE = "IR_CONTACT_PHONE";
    public static final String ACT_IR_CONTACT_EMAIL = "IR_CONTACT_EMAIL";
    public static final String ACT_IR_CONTACT_SIGNUP = "IR_CONTACT_SIGNUP";
    public static final String ACT_ANALYST_CALL = "CALL_ANALYST";
    public static final String ACT_ANALYST_EMAIL = "EMAIL_ANALYST";

    public static final String ACT_CONTACT_PHONE = "CONTACT_PHONE";
    public static final String ACT_CONTACT_EMAIL = "CONTACT_EMAIL";
    public static final String ACT_CONTACT_WEB = "CONTACT_WEBSITE";


    public static final String ACT_REFRESH_TICKER = "REFRESH_TICKER";

    public static final String ACT_SHARE_APP = "SHARE_APP";
    
    public static final String P_HOME = "PAGE_HOME";
    public static final String P_DOCS = "PAGE_DOCUMENTS";
    public static final String P_MEDIA = "PAGE_MEDIA";
    public static final String P_CONTACT = "PAGE_CONTACT";
    public static final String P_PDF = "PAGE_PDF_DOCUMENTS";


    /**
     * Passed as the dispatch interval argument of startNewSession.
     */
    public static final int DISPATCH_INTERVAL = 20;
    /**
     * OS_VERSION and APP_VERSION name the two custom variables set at session start, and ANDROID
     * is put in front of both values, so an OS release of 4.4 is sent as android_4.4.
     */
    public static final String OS_VERSION = "OS_VERSION";
    public static final String APP_VERSION = "APP_VERSION";
    public static final String ANDROID = "android_";
}
