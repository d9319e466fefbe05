/*
 * Lists the alert pages from the app's loaded data and marks them as seen. When the fragment is
 * created, and on each later data reload, the list shows the site's alert pages. If any link in
 * the data chain is missing, it shows an empty list instead. On pause, every alert shown is
 * removed from the new-item records, and then the hosting activity redraws its header to match.
 */
package com.ixtalor.healthmarkets.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtalor.healthmarkets.KCSAApp;
import com.ixtalor.healthmarkets.R;
import com.ixtalor.healthmarkets.activity.KCSAActivity;
import com.ixtalor.healthmarkets.adapters.AlertPageListAdapter;
import com.ixtalor.healthmarkets.listeners.AppDataLoadListener;
import com.ixtalor.healthmarkets.models.AppData;
import com.ixtalor.healthmarkets.models.ContentPage;

import java.util.ArrayList;
import java.util.List;

public class AlertFragment extends ListFragment implements AppDataLoadListener {

    private AlertPageListAdapter alertPageListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_layout, container, false);
    }

    @Override
    public void onPause() {
        //before we leave this page,
        //all alerts currently being on display have been seen.
        AppData data = KCSAApp.getInstance().getData();

        // Each step from the data down to its page list is checked, because any of them may be
        // null before or between loads.
        if (data != null && data.getSite() != null && data.getSite().getAlerts() != null && data.getSite().getAlerts().getPage() != null) {
            List<ContentPage> alerts = data.getSite().getAlerts().getPage();
            for (ContentPage contentPage : alerts) {
                //for each, we remove its document from the new items.
                data.removeNewDocInfoDocId(getActivity(), contentPage.getDocid());
            }
        }

        // The cast needs the hosting activity to be a KCSAActivity. The header is refreshed after
        // the removals so that it sees them.
        KCSAActivity activity = (KCSAActivity) getActivity();
        activity.updateHeaderView();
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setAlertData();
    }

    private void setAlertData() {
        AppData data = KCSAApp.getInstance().getData();
        List<ContentPage> alerts;

        if (data != null && data.getSite() != null && data.getSite().getAlerts() != null && data.getSite().getAlerts().getPage() != null) {
            alerts = KCSAApp.getInstance().getData().getSite().getAlerts().getPage();
        } else {
            alerts = new ArrayList<>();
        }

        alertPageListAdapter = new AlertPageListAdapter(getActivity(), alerts);
        setListAdapter(alertPageListAdapter);
    }

    @Override
    public void onAppDataLoaded() {
        // A null adapter means the list was never built, so the reload is left to
        // onActivityCreated.
        if (alertPageListAdapter != null) {
            setAlertData();
        }
    }
}
