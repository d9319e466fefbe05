/*
 * Lists the app's content modules as the home screen and opens a module's list when a row is
 * tapped. The adapter is built from the app data in onActivityCreated and rebuilt in
 * onAppDataLoaded, but only once that first build has happened. Empty modules are left out, and
 * missing app data or site gives an empty list rather than an error.
 */
package com.ixtalor.healthmarkets.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixtalor.healthmarkets.KCSAApp;
import com.ixtalor.healthmarkets.R;
import com.ixtalor.healthmarkets.activity.KCSAActivity;
import com.ixtalor.healthmarkets.adapters.ContentModuleArrayAdapter;
import com.ixtalor.healthmarkets.listeners.AppDataLoadListener;
import com.ixtalor.healthmarkets.models.AppData;
import com.ixtalor.healthmarkets.models.Module;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends ListFragment implements AppDataLoadListener {

    private ContentModuleArrayAdapter contentModuleArrayAdapter;
    private KCSAActivity kcsaActivity;

    public HomeFragment() {
        //Empty Constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a KCSAActivity can open module lists, so any other host is rejected at attach time.
        if(!(activity instanceof KCSAActivity)){
            throw new IllegalStateException("The activity of this fragment must be a KCSAActivity");
        }

        kcsaActivity = ((KCSAActivity) activity);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row position maps directly into the adapter, which holds only the non-empty modules.
        Module selectedModule = contentModuleArrayAdapter.getItem(position);
        kcsaActivity.showListFragment(selectedModule.getTitle());
        v.setSelected(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the activity exists, so getActivity() is available for the adapter.
        setModuleData();
    }

    /**
     * Builds a new adapter each call and replaces the old one, so a reload shows the current
     * modules rather than adding to the previous ones.
     */
    private void setModuleData(){
        AppData data = KCSAApp.getInstance().getData();
        List<Module> allModules = new ArrayList<Module>();
        if(data != null && data.getSite() != null) {
            for (Module module : data.getSite().getAllModules()) {
                if (!module.isEmpty()) {
                    allModules.add(module);
                }
            }
        }
        contentModuleArrayAdapter = new ContentModuleArrayAdapter(getActivity(), allModules);
        setListAdapter(contentModuleArrayAdapter);
    }

    @Override
    public void onAppDataLoaded() {
        // A load that arrives before the first build is ignored; onActivityCreated will read the
        // data then.
        if(contentModuleArrayAdapter != null) {
            setModuleData();
        }
    }
}
