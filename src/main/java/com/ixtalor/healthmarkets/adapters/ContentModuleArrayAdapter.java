/*
 * Shows each Module as one row holding its title, with a new-content dot next to titles whose
 * module reports new content. A row is inflated from content_modules_row only when no recycled
 * view is passed in, and the dot is cleared otherwise so a reused row does not keep a stale one.
 */
package com.ixtalor.healthmarkets.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtalor.healthmarkets.R;
import com.ixtalor.healthmarkets.models.Module;

import java.util.List;

public class ContentModuleArrayAdapter extends ArrayAdapter<Module> {

	private final LayoutInflater layoutInflater;

	/**
	 * The context must be an Activity because of the cast below; the modules are added to the
	 * adapter's own list when it is built.
	 */
	public ContentModuleArrayAdapter(Context context, List<Module> contentModules) {
		super(context, android.R.id.list);
		addAll(contentModules);
		layoutInflater = ((Activity) context).getLayoutInflater();
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent) {

		// Caching
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.content_modules_row, parent, false);
		}

		Module item = getItem(position);
		if (item != null) {
			TextView title = (TextView) convertView.findViewById(R.id.title);
			if (title != null) {
				title.setText(item.getTitle());
				if (item.containsNewContent()) {
					title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_new_content, 0, 0, 0);
					title.setCompoundDrawablePadding(20);
				} else {
					title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}

			}
		}


		return convertView;
	}

}
