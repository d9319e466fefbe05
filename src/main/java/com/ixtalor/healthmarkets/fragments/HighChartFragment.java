/*
 * Shows a Highcharts chart in a WebView, built as an HTML page from bundled asset scripts. The
 * progress.js asset is read as text and used as a format string that receives a fixed two-series
 * sample array. The result is inlined between the library scripts and the theme script, and
 * relative script paths resolve against the app's www asset folder.
 */
package com.ixtalor.healthmarkets.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixtalor.healthmarkets.R;
import com.ixtalor.healthmarkets.activity.KCSAActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HighChartFragment extends Fragment {

    private KCSAActivity kcsaActivity;

    public HighChartFragment() {
        //Empty constructor.
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Requires a KCSAActivity host because the asset read goes through it.
        if(!(activity instanceof KCSAActivity)){
            throw new IllegalArgumentException("HeaderViewFragment must be attached to an instance of KCSAActivity");
        }

        kcsaActivity = (KCSAActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.high_chart_layout, null);

        final WebView webView = (WebView) root.findViewById(R.id.webView);
        // JavaScript must be on, or none of the chart scripts would run.
        webView.getSettings().setJavaScriptEnabled(true);

        //Build the chart html from the progress script and the sample series data:
        String baseHtml = "<!DOCTYPE html>  " +
                "<html>    " +
                "<head>      " +
                "<script type=\"text/javascript\" src=\"scripts/jquery-1.11.0.min.js\"></script>      " +
                "<script type=\"text/javascript\" src=\"scripts/highcharts.js\"></script>      " +
                "<script type=\"text/javascript\">%s</script>       " +
                "<script type=\"text/javascript\" src=\"scripts/theme.js\"></script>    " +
                "</head>    " +
                "<body>      " +
                "<div id=\"container\" style=\"width:100%%;height:100%%;position:absolute;left:0;top:0;\">      " +
                "</div>    " +
                "</body>" +
                "</html>";
        String jsData = "[" +
                        "{" +
                        "  name: 'NAV'," +
                        "  data: [25, 24.5, 23, 20, 10, 15, 18, 13.9, 14.6, 15.8, 17.4, 19.7, 22.3, 30]" +
                        "}, {" +
                        "  name: 'Share Price'," +
                        "  data: [20.1, 34.5, 33, 10, 18, 19.5, 13.3, 15.8, 24.6, 25.8, 27.4, 29.7, 12.3, 20]" +
                        "}" +
                        "]";
        // Two format passes: the data array is first put into the progress script's own
        // placeholder, then that script is put into the page.
        baseHtml = String.format(baseHtml,
                String.format(loadProgressJsString(), jsData ));
        // The base URL points at the www asset folder, so src="scripts/..." loads the bundled
        // jQuery, Highcharts and theme files.
        webView.loadDataWithBaseURL("file:///android_asset/www/", baseHtml, "text/html", "UTF-8", "");

        return root;
    }

    /**
     * Reads the progress script from assets as one string; lines are appended with no separator
     * between them.
     */
    private String loadProgressJsString(){
        StringBuilder buf=new StringBuilder();
        try {
            InputStream progressJs = kcsaActivity.getAssets().open("www/scripts/progress.js");
            BufferedReader in=
                    new BufferedReader(new InputStreamReader(progressJs));
            String str;

            while ((str=in.readLine()) != null) {
                buf.append(str);
            }

            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On a read error the result is empty, so the page gets an empty inline script and
            // only the library and theme scripts load.
            return "";
        }
        return buf.toString();
    }
}
