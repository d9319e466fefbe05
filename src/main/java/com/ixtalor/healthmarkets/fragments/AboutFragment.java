/*
 * Shows the company's about and contact entries in a list. The list is built once the activity is
 * created and again whenever app data finishes loading. The company info comes first and is given
 * the app's contact description, and the relations contacts follow it.
 */
package com.ixtalor.healthmarkets.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtalor.healthmarkets.KCSAApp;
import com.ixtalor.healthmarkets.R;
import com.ixtalor.healthmarkets.adapters.ContactPageListAdapter;
import com.ixtalor.healthmarkets.listeners.AppDataLoadListener;
import com.ixtalor.healthmarkets.models.ContactPage;

import java.util.ArrayList;
import java.util.List;

public class AboutFragment extends ListFragment implements AppDataLoadListener {

    private ContactPageListAdapter contactPageListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setAboutData();
    }

    private void setAboutData() {
        List<ContactPage> contacts = new ArrayList<>();

        // When there is no company info it is skipped, and the list holds only the relations
        // contacts.
        ContactPage companyInfo = KCSAApp.getInstance().getCompanyInfo();
        if(companyInfo != null)
        {
            companyInfo.setCompdesc(KCSAApp.getInstance().getContactDescription());
            contacts.add(companyInfo);
        }

        contacts.addAll(KCSAApp.getInstance().getRelationsContacts());
        contactPageListAdapter = new ContactPageListAdapter(getActivity(), contacts);
        setListAdapter(contactPageListAdapter);
    }

    @Override
    public void onAppDataLoaded() {
        // The adapter exists only after onActivityCreated has run setAboutData, so a data-load
        // notice that arrives before the list is built is ignored. The later onActivityCreated
        // call reads the current data anyway.
        if (contactPageListAdapter != null) {
            setAboutData();
        }
    }
}
