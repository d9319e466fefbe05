/*
 * Feeds a list with ContentPage rows: getView inflates content_modules_row, sets the title and
 * adds a dot drawable while the app's data reports the page as new. Two lists are kept: allPages,
 * fixed when the adapter is built, and the adapter's displayed items, which each filter run
 * replaces with the matches found in allPages. Filtering runs on a worker thread and the results
 * are published on the main thread.
 */
package com.ixtalor.healthmarkets.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.ixtalor.healthmarkets.KCSAApp;
import com.ixtalor.healthmarkets.R;
import com.ixtalor.healthmarkets.models.ContentPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Search list of content pages showing their titles. The filter keeps the pages whose title
 * contains the typed text, ignoring case.
 */
public class ContentArrayAdapter extends ArrayAdapter<ContentPage> {

	private final LayoutInflater layoutInflater;
	/**
	 * Every page given to the constructor; each filter run picks from this list.
	 */
	private final List<ContentPage> allPages;
	/**
	 * Built on the first getFilter call and reused afterwards, so every keystroke goes through the
	 * same Filter.
	 */
	private Filter titleFilter;

	public ContentArrayAdapter(Context context, List<ContentPage> contentPages) {
		super(context, android.R.id.list);
		// A separate copy, so every page is still there for later filters after clear() has
		// emptied the displayed items.
		allPages = new ArrayList<ContentPage>(contentPages);
		addAll(contentPages);
		// The context must be an Activity because of this cast.
		layoutInflater = ((Activity) context).getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.content_modules_row, parent, false);
		}

		ContentPage page = getItem(position);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(page.getTitle());
		// Set on every bind, so a recycled row does not keep another page's marker.
		if (KCSAApp.getInstance().getData().isNewContent(page)) {
			title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_new_content, 0, 0, 0);
			// The gap, in pixels, between the new-content dot and the title text.
			title.setCompoundDrawablePadding(20);
		} else {
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (titleFilter == null) {
			titleFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// Runs on a worker thread; it only reads allPages. Empty text keeps every page.
					String text = constraint.toString().toLowerCase();
					List<ContentPage> matches = new ArrayList<ContentPage>();
					for (ContentPage page : allPages) {
						// For example, typed "PLAN" becomes "plan" and matches the title "Health
						// Plans"; a page with a null title never matches, not even for empty text.
						if (page.getTitle() != null && page.getTitle().toLowerCase().contains(text)) {
							matches.add(page);
						}
					}
					FilterResults results = new FilterResults();
					results.values = matches;
					results.count = matches.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Clearing first means the list shows exactly the matches, in the same order
					// as allPages.
					clear();
					addAll((List<ContentPage>) results.values);
				}
			};
		}
		return titleFilter;
	}
}
