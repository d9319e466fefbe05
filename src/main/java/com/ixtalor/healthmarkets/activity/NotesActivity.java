/*
 * Hosts a full-window NotesFragment, built from the content page, notes data and page index in the
 * intent, and asks before leaving through Back.
 */
package com.ixtalor.healthmarkets.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixtalor.healthmarkets.Global;
import com.ixtalor.healthmarkets.fragments.NotesFragment;
import com.ixtalor.healthmarkets.models.ContentPage;
import com.ixtalor.healthmarkets.models.NotesData;

public class NotesActivity extends FragmentActivity {

    private NotesFragment notesFragment;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		ContentPage contentPage = (ContentPage) intent.getSerializableExtra(Global.KEY_CONTENT_PAGE);
		NotesData notesData = (NotesData) intent.getSerializableExtra(Global.KEY_NOTES_DATA);
		// The page index is 0 when the intent has no such extra.
		int pageIdx = intent.getIntExtra(Global.KEY_PAGE_IDX, 0);

        // After a configuration change the restored fragment is kept, not joined by a second one.
        notesFragment = (NotesFragment) getSupportFragmentManager().findFragmentByTag("Content");
        if (notesFragment == null) {
            notesFragment = NotesFragment.getInstance(contentPage, notesData, pageIdx);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, notesFragment, "Content").commit();
        }
	}

	/**
	 * Back never closes the screen directly; the dialog decides. "Save Notes" only calls
	 * saveNotes(false, true), so whether the screen closes is up to the fragment. "Continue
	 * without Saving" finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setPositiveButton("Save Notes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				notesFragment.saveNotes(false, true);
				dialog.dismiss();
			}
		});
		
		dialogBuilder.setNeutralButton("Continue without Saving", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NotesActivity.this.finish();
				dialog.dismiss();
			}
		});
		dialogBuilder.setTitle("Exit");
		dialogBuilder.setMessage("If you exit now all unsaved notes will be lost");
		dialogBuilder.show();
	}	
}
