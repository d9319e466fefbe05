// Stand-in for the Crosswalk browser engine's settings: passes them on to the WebView's settings.
package org.xwalk.core.internal;

import android.webkit.WebSettings;

public class XWalkSettings {

    private final WebSettings webSettings;

    public XWalkSettings(WebSettings webSettings) {
        this.webSettings = webSettings;
    }

    public void setJavaScriptEnabled(boolean enabled) {
        webSettings.setJavaScriptEnabled(enabled);
    }
}
