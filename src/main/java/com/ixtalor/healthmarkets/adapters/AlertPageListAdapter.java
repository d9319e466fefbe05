package com.ixtalor.healthmarkets.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtalor.healthmarkets.KCSAApp;
import com.ixtalor.healthmarkets.R;
import com.ixtalor.healthmarkets.models.ContentPage;

import java.util.List;

/**
 * One row per site alert showing its title, with a marker while the alert is new.
 */
public class AlertPageListAdapter extends ArrayAdapter<ContentPage> {

	private final LayoutInflater layoutInflater;

	public AlertPageListAdapter(Context context, List<ContentPage> alerts) {
		super(context, android.R.id.list);
		addAll(alerts);
		// The context must be an Activity because of this cast.
		layoutInflater = ((Activity) context).getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.content_modules_row, parent, false);
		}

		ContentPage alert = getItem(position);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(alert.getTitle());
		// Set on every bind, so a recycled row does not keep another alert's marker.
		if (KCSAApp.getInstance().getData().isNewContent(alert)) {
			title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_new_content, 0, 0, 0);
			title.setCompoundDrawablePadding(20);
		} else {
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		return convertView;
	}
}
