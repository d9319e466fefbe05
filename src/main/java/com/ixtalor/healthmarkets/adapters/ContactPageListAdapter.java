/*
 * Binds each ContactPage to a contact_row view and hides any field that has no text. Position 0
 * counts as the company entry and every other row as a relations contact, which decides the
 * tracked action. A tap is tracked before its intent starts, so the event is recorded even when no
 * app opens.
 */
package com.ixtalor.healthmarkets.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtalor.analytics.TrackableFragmentActivity;
import com.ixtalor.analytics.TrackerConstants;
import com.ixtalor.healthmarkets.R;
import com.ixtalor.healthmarkets.models.ContactPage;

import java.util.List;

/**
 * About list: the company info entry first (with its description), then the relations contacts.
 * A row's phone opens the dialer and its email an email app; both are tracked as contact events.
 */
public class ContactPageListAdapter extends ArrayAdapter<ContactPage> {

	private final LayoutInflater layoutInflater;

	public ContactPageListAdapter(Context context, List<ContactPage> contacts) {
		super(context, android.R.id.list);
		addAll(contacts);
		// The context must be an Activity because of this cast.
		layoutInflater = ((Activity) context).getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, because every field and both listeners are set again
		// below, so nothing from the row's previous contact survives.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.contact_row, parent, false);
		}

		final ContactPage contact = getItem(position);
		// AboutFragment puts the company info entry first; the rest are relations contacts.
		final boolean isCompany = position == 0;

		// Each goes through setText, so a contact with no description, for example, has its
		// contact_desc view hidden instead of left blank.
		setText(convertView, R.id.contact_name, contact.getName());
		setText(convertView, R.id.contact_title, contact.getTitle());
		setText(convertView, R.id.contact_desc, contact.getCompdesc());

		TextView phoneText = setText(convertView, R.id.contact_phone, contact.getPhone());
		// The listener is replaced on every bind and captures this row's contact and isCompany, so
		// a recycled row still dials its own number.
		phoneText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent(isCompany ? TrackerConstants.ACT_CONTACT_PHONE : TrackerConstants.ACT_IR_CONTACT_PHONE, contact.getPhone());

				Intent intent = new Intent(Intent.ACTION_DIAL);
				// A phone of "555-0100" gives the data tel:555-0100; ACTION_DIAL only fills in the
				// dialer, so it needs no call permission.
				intent.setData(Uri.parse("tel:" + contact.getPhone()));
				getContext().startActivity(intent);
			}
		});

		TextView emailText = setText(convertView, R.id.contact_email, contact.getEmail());
		emailText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent(isCompany ? TrackerConstants.ACT_CONTACT_EMAIL : TrackerConstants.ACT_IR_CONTACT_EMAIL, contact.getEmail());

				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("mailto:")); // only email apps should handle this
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{contact.getEmail()});
				// If no app handles mailto:, the tap is tracked but nothing opens; the check
				// avoids the ActivityNotFoundException that startActivity would throw.
				if (intent.resolveActivity(getContext().getPackageManager()) != null) {
					getContext().startActivity(intent);
				}
			}
		});

		return convertView;
	}

	/**
	 * Shows the text, or hides the view when the text is null or empty.
	 */
	private TextView setText(View row, int id, String text) {
		TextView textView = (TextView) row.findViewById(id);
		textView.setText(text);
		// Null or "" gives GONE, so the row collapses instead of leaving a gap; the text is set
		// first, so a hidden recycled view holds no old text.
		textView.setVisibility(text != null && text.length() > 0 ? View.VISIBLE : View.GONE);
		return textView;
	}

	private void trackEvent(String action, String label) {
		// The cast requires a TrackableFragmentActivity host, as KCSAActivity is.
		((TrackableFragmentActivity) getContext()).trackEvent(TrackerConstants.CAT_CONTACT, action, label);
	}
}
