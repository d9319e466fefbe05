// Stand-in for the Crosswalk browser engine's view: a plain FrameLayout over android.webkit.WebView.
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.xwalk.core.internal.XWalkSettings;

/**
 * Holds one WebView filling the frame; inflated from layouts through the (Context, AttributeSet)
 * constructor.
 */
public class XWalkView extends FrameLayout {

    private final WebView webView;
    private final XWalkSettings settings;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The WebView gets no WebViewClient, so a link the page follows is handed to the system
        // rather than loaded in this view, unlike Crosswalk.
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        settings = new XWalkSettings(webView.getSettings());
    }

    public XWalkSettings getSettings() {
        return settings;
    }

    /**
     * Exposes the object to the page's scripts as window.<name>.
     */
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    /**
     * A null content loads the url itself (javascript: urls run in the current page); otherwise
     * the content is shown as HTML with the url as its base.
     */
    public void load(String url, String content) {
        if (content == null) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }
}
