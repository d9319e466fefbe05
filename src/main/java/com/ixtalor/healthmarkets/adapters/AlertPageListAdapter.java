/*
 * Adds no behavior of its own: rows, the new-content marker and the title filter all come from
 * ContentArrayAdapter, which receives the alerts as its pages.
 */
package com.ixtalor.healthmarkets.adapters;

import android.content.Context;

import com.ixtalor.healthmarkets.models.ContentPage;

import java.util.List;

/**
 * One row per site alert showing its title, with a marker while the alert is new: the rows of the
 * search list.
 */
public class AlertPageListAdapter extends ContentArrayAdapter {

	public AlertPageListAdapter(Context context, List<ContentPage> alerts) {
		super(context, alerts);
	}
}
