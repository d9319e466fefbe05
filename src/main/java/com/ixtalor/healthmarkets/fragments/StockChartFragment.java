/*
 * Shows a chart image that Picasso downloads from a URL kept in the app setup. The fragment must
 * be attached to a KCSAActivity, which onAttach checks and stores for use as Picasso's context.
 * The stored URL is URL-encoded and decoded as UTF-8 first, e.g. "%2F" becomes "/" and "+" becomes
 * a space. When the data, setup or URL is missing or empty, nothing is loaded and the layout's
 * image stays as it is.
 */
package com.ixtalor.healthmarkets.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ixtalor.healthmarkets.KCSAApp;
import com.ixtalor.healthmarkets.R;
import com.ixtalor.healthmarkets.activity.KCSAActivity;
import com.ixtalor.healthmarkets.models.AppData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The fragment that has the symbol chart
 */
public class StockChartFragment extends Fragment {

    /**
     * KCSAActivity to which this fragment must be attached
     */
    private KCSAActivity kcsaActivity;

    /**
     * Any other activity type throws IllegalArgumentException, so kcsaActivity is never null once
     * attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof KCSAActivity) {
            kcsaActivity = (KCSAActivity) activity;
        } else {
            throw new IllegalArgumentException("StockChartFragment must be attached to an instance" +
                    " of KCSAActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.stock_chart_layout, container, false);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
        try {
            final AppData data = KCSAApp.getInstance().getData();
            if (data != null &&
                    data.getAppSetup() != null &&
                    data.getAppSetup().getChartUrl() != null) {
                // URLDecoder.decode throws UnsupportedEncodingException only for an unknown
                // charset name, which is why that is the only exception caught here.
                String chartUrl = URLDecoder.decode(data.getAppSetup().getChartUrl(), "UTF-8");
                if (imageView != null && chartUrl != null && chartUrl.length() > 0) {
                    Picasso.with(kcsaActivity)
                            .load(chartUrl)
                            .into(imageView);
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Decoding failures are only printed, and the view is still returned without a chart.
            e.printStackTrace();
        }
        return rootView;
    }
}
