/*
 * Shows one content page: its title, a share button when the page has a share link, and its body
 * in a WebView. getInstance packs the page into the fragment's arguments and onCreate reads it
 * back, so the fragment must be created through getInstance or with the same argument key. On each
 * resume it records a view event with the hosting ContentActivity, keeps that activity for
 * sharing, and reloads the body. The body comes from the downloaded file when one exists, or from
 * the decoded link otherwise. Mail links inside the page are passed to an email app instead of
 * being loaded.
 */
package com.ixtalor.healthmarkets.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixtalor.analytics.TrackerConstants;
import com.ixtalor.healthmarkets.KCSAApp;
import com.ixtalor.healthmarkets.R;
import com.ixtalor.healthmarkets.activity.ContentActivity;
import com.ixtalor.healthmarkets.models.ContentPage;
import com.ixtalor.healthmarkets.utils.ShareHelper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;

public class ContentFragment extends Fragment {

    private static final String TAG = ContentFragment.class.getName();

    private static final String KEY_CONTENT_PAGE = TAG + ".KEY_CONTENT_PAGE";

    private ContentPage contentPage;
    private ContentActivity contentActivity;

    private WebView wv;

    public static ContentFragment getInstance(ContentPage contentPage){
        ContentFragment contentFragment = new ContentFragment();
        Bundle arguments = new Bundle();
        // The page travels as a Serializable in the arguments, so the fragment still has it after
        // the system recreates it.
        arguments.putSerializable(KEY_CONTENT_PAGE, contentPage);
        contentFragment.setArguments(arguments);

        return contentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        Serializable serializable = arguments.getSerializable(KEY_CONTENT_PAGE);

        // A missing argument, or one of the wrong type, fails here at creation instead of at the
        // first use of contentPage.
        if(serializable instanceof ContentPage){
            contentPage = (ContentPage)serializable;
        } else {
            throw new IllegalArgumentException("ContentFragment must contain a KCSAObject in the bundle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.web_content_layout, container, false);

        TextView textView = (TextView) view.findViewById(R.id.content_title);
        if(textView != null) {
            textView.setText(contentPage.getTitle());
        }

        View titleRow =  view.findViewById(R.id.main_menu_row);
        if(titleRow != null) {
            // color1 is a hex value without the leading '#'; for example, "1A2B3C" becomes
            // "#1A2B3C". An empty or null value leaves the layout's background as it is.
            String color1 = KCSAApp.getInstance().getData().getAppSetup().getColor1();
            if(color1 != null && !color1.isEmpty()) {
                titleRow.setBackgroundColor(Color.parseColor("#" + color1));
            }
        }

        View menu = view.findViewById(R.id.action_menu);
        // With no share link, the menu keeps the visibility set in the layout and gets no click
        // listener.
        if (contentPage.getShrlink() != null && contentPage.getShrlink().length() > 0) {
            menu.setVisibility(View.VISIBLE);

            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startShare();
                }
            });
        }

        wv = (WebView)view.findViewById(R.id.webview);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // startShare relies on this field, so it can only work after onResume has run.
        contentActivity = (ContentActivity) getActivity();
        contentActivity.trackEvent(TrackerConstants.CAT_VIEW, contentPage.getDtype(), contentPage.getTitle());
        showWeb();
    }

    public void showWeb() {
        // The page may rotate with the sensor into all four orientations.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);

        // Half the default text zoom of 100, the same on every resume.
        settings.setTextZoom(50);


        wv.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                boolean consumed = false;
                // A mailto link is split into its parts and sent as an ACTION_SENDTO intent with a
                // bare mailto: URI, which limits the handlers to email apps. Returning true keeps
                // the WebView from loading the link itself.
                if (url.startsWith("mailto:")) {
                    MailTo mt = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SENDTO);
                    i.setData(Uri.parse("mailto:"));
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                    i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                    i.putExtra(Intent.EXTRA_CC, new String[]{mt.getCc()});
                    i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                    startActivity(i);
                    consumed = true;
                }
                else {
                    // Other links are loaded in this same WebView rather than in an outside
                    // browser.
                    view.loadUrl(url);
                }
                return consumed;
            }
        });

        // The downloaded file is used when present. Otherwise the decoded link is loaded. The
        // file's HTML goes in as it is, so '%', '#' and other text are not read as a URL.
        if (contentPage.getObjectFileExists()) {
            wv.loadDataWithBaseURL(null, loadHtmlString(), "text/html", "UTF-8", null);
        }
        else {
            wv.loadUrl(contentPage.getDecodedLink());
        }
    }

    /**
     * Reads the downloaded file line by line and adds '\n' after each line, so a file that ends
     * without a newline gains one. An IOException returns an empty string, which shows a blank
     * page.
     */
    private String loadHtmlString()
    {
        StringBuilder buf = new StringBuilder();
        try {
            FileInputStream fis = new FileInputStream(contentPage.getObjectFile(getActivity()));
            BufferedReader in = new BufferedReader(new InputStreamReader(fis));

            String line;
            while ((line = in.readLine()) != null) {
                buf.append(line).append("\n");
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();

            return "";
        }

        return buf.toString();
    }

    public void startShare()
    {
        // The tracked event records the page link, while the share itself uses the separate share
        // link.
        contentActivity.trackEvent(TrackerConstants.CAT_SHARE, contentPage.getDtype(), contentPage.getLink());

        ShareHelper.startShare(contentActivity, getString(R.string.sharing_message_text), contentPage.getShrlink(), contentPage.getTitle());
    }

    /**
     * Reports every content page as a document, whatever its type.
     */
    public boolean isDocument() {
        return true;
    }

    public boolean canShare() {
       return contentPage.canShare();
    }
}
