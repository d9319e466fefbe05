/*
 * Lists every set of notes saved on disk and opens one in NotesActivity when it is tapped. The
 * adapter is rebuilt from disk on each resume, so notes saved in NotesActivity appear on return.
 * onAppDataLoaded rebuilds it again only after the list has been built once. A tap finds the
 * note's ContentPage by doc id and passes both objects as intent extras.
 */
package com.ixtalor.healthmarkets.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixtalor.healthmarkets.Global;
import com.ixtalor.healthmarkets.R;
import com.ixtalor.healthmarkets.activity.NotesActivity;
import com.ixtalor.healthmarkets.adapters.NotesListAdapter;
import com.ixtalor.healthmarkets.database.helpers.ContentPageRepository;
import com.ixtalor.healthmarkets.listeners.AppDataLoadListener;
import com.ixtalor.healthmarkets.models.ContentPage;
import com.ixtalor.healthmarkets.models.NotesData;

public class NotesListFragment extends ListFragment implements AppDataLoadListener {

    private NotesListAdapter notesListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_layout, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter holds NotesData items in list order, so the tapped position maps straight to
        // its note.
        NotesData notesData = notesListAdapter.getItem(position);
        ContentPage contentPage = ContentPageRepository.getInstance()
                                                       .getContentPageByDocId(notesData.getDocId());
        Intent intent = new Intent(getActivity(), NotesActivity.class);
        intent.putExtra(Global.KEY_CONTENT_PAGE, contentPage);
        intent.putExtra(Global.KEY_NOTES_DATA, notesData);
        getActivity().startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        setNotesData();
    }

    /**
     * Builds a new adapter from a fresh disk read each time instead of updating the old one.
     */
    private void setNotesData() {
        notesListAdapter = new NotesListAdapter(getActivity(),
                NotesData.loadAllNotesFromDisk(getActivity().getApplicationContext()));
        setListAdapter(notesListAdapter);
    }

    @Override
    public void onAppDataLoaded() {
        // Before the first onResume there is no adapter yet, and onResume will load the list
        // anyway.
        if (notesListAdapter != null) {
            setNotesData();
        }
    }
}
