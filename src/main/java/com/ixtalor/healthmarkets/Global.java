/*
 * Shared constants: shared preference keys, intent extra names, bundle keys and flags used across
 * the app.
 */
package com.ixtalor.healthmarkets;

public class Global {
    // bugsense config
    public static final String BUGSENSE_TEST_KEY = "YOUR_BUGSENSE_KEY";
    // shared preferences
    public static final String PREFERENCES_APP_DATA_KEY = "pref_app_data_key";
    public static final String PREFERENCE_PRIVACY_POLICY_ACCEPTED = "privacy_policy.accepted";
    public static final String PREFERENCES_PRIVACY_POLICY = "privacy_policy";
    public static final String PREFERENCES_NEW_DOC_INFO = "pref_new_doc_info";
    public static final String PREFERENCES_NEW_DOC_INFO_TS = "pref_new_doc_info_ts";

    // intents extras
    public static final String EXTRA_WEBVIEW_URL = "webview_url";

    public static final int QUICK_ACTION_BUTTON_SIZE = 20;

    /**
     * As a compile-time constant, its value is fixed into each class that tests it when that class
     * is compiled, so changing it requires those classes to be rebuilt.
     */
    public static final boolean DEBUG_MODE = false;

    /**
     * The KEY_ values repeat the BASE_KEY text as literals rather than being built from it, so
     * changing BASE_KEY leaves them unchanged. Each key must stay distinct so that extras in one
     * bundle do not overwrite each other.
     */
    public final static String BASE_KEY = "com.ixtalor.base_key";
    public final static String KEY_HEADER_IMG = "com.ixtalor.base_key.KEY_HEADER_IMG";
    public final static String KEY_COMPANY_LOGO = "com.ixtalor.base_key.KEY_COMPANY_LOGO";
    public final static String KEY_COMPANY_BRAND_COLOR = "com.ixtalor.base_key.KEY_COMPANY_BRAND_COLOR";
    public final static String KEY_COMPANY_TICKER = "com.ixtalor.base_key.KEY_COMPANY_TICKER";
    public final static String KEY_CONTENT_PAGE = "com.ixtalor.base_key.KEY_CONTENT_PAGE";
    public final static String KEY_CONTENT_LINK = "com.ixtalor.base_key.KEY_CONTENT_LINK";
    public final static String KEY_CONTENT_IS_PDF = "com.ixtalor.base_key.KEY_CONTENT_IS_PDF";
    public final static String KEY_LOGIN_TEXT = "com.ixtalor.base_key.KEY_LOGIN_TEXT";
    public final static String KEY_INDUSTRY_ID = "com.ixtalor.base_key.KEY_INDUSTRY_ID";
    public final static String KEY_ALL_COMPANY_SEARCH = "com.ixtalor.base_key.ALL_COMPANY_SEARCH";
    public final static String KEY_PAGE_IDX = "com.ixtalor.base_key.KEY_PAGE_IDX";
    public final static String KEY_NOTES_DATA = "com.ixtalor.base_key.KEY_NOTES_DATA";
}
