/*
 * Shows the company's latest stock quote: price, change and percent change with a colored arrow,
 * volume, market cap, open, high, low and the time of the last update. onCreateView inflates the
 * layout and calls update, which fills each field from the ticker data held by the app. update is
 * public, so the same view can be refreshed later. initChangeViews picks a green-up or red-down
 * style for the change values. formatDateString turns the service's timestamp into a date and a
 * 12-hour time and inserts them into a string resource.
 */
package com.ixtalor.healthmarkets.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixtalor.healthmarkets.KCSAApp;
import com.ixtalor.healthmarkets.R;
import com.ixtalor.healthmarkets.models.Home;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CompanyTickerFragment extends Fragment {


    private RelativeLayout mRoot;

    public CompanyTickerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRoot = (RelativeLayout) inflater.inflate(R.layout.company_ticker_layout, container, false);

        update();

        return mRoot;
    }

    public void update() {
        // When the ticker data is null, every field keeps the value it already had.
        Home tickerData = KCSAApp.getInstance().getTickerData();

        try {
            if (tickerData != null) {
                ((TextView)mRoot.findViewById(R.id.lastValue)).setText(String.valueOf(tickerData.getCurrent()));

                float change = tickerData.getChange();
                float pctChange = tickerData.getPerctchg();

                initChangeViews(change, pctChange);

                long volume = tickerData.getVolume();
                // The raw number is set first. For example, 875000 stays as "875000", while
                // 1234567 is then replaced by "1.23M".
                String volumeString = String.valueOf(volume);
                ((TextView)mRoot.findViewById(R.id.volumeValue)).setText(volumeString);
                // volumes of a million or more are shown in millions with two decimals, rounded
                if (volume >= 1000000) {
                    ((TextView) mRoot.findViewById(R.id.volumeValue)).setText(String.format("%.2fM", volume / 1000000.0));
                }

                ((TextView)mRoot.findViewById(R.id.capValue)).setText(tickerData.getMktCap());

                ((TextView)mRoot.findViewById(R.id.openValue)).setText(String.format("%.2f", tickerData.getOpen()));
                ((TextView)mRoot.findViewById(R.id.highValue)).setText(String.format("%.2f", tickerData.getHigh()));
                ((TextView)mRoot.findViewById(R.id.lowValue)).setText(String.format("%.2f", tickerData.getLow()));
                ((TextView)mRoot.findViewById(R.id.lastUpdatedValue)).setText(formatDateString(tickerData.getDelayMin()));
            }
        } catch (Exception e) {
            // Any exception lands here, not only a null pointer. Fields set before the failure
            // keep their new values, and only the last-updated text becomes the error message.
            Log.e("NPE", "error: null pointer exception trying to parse ticker data");
            ((TextView)mRoot.findViewById(R.id.lastUpdatedValue)).setText("Error retrieving data. Please refresh.");
        }
    }

    /**
     * Formats the date sent through the WebService to display just the date and time. The seconds are stripped off.
     * @param dateString A date string containing a time marker (T) and a time zone at the end (-00:00).
     * @return the formatted text, or the given string if it could not be formatted
     */
    private CharSequence formatDateString(String dateString) {
        // If anything below throws, such as on a null string or with no attached activity, the raw
        // service string is returned unchanged.
        CharSequence result = dateString;
        try {
            // The time marker is removed so the date and time run together, which matches the
            // pattern's ddHH with no separator.
            String temp = dateString.replace("T", "");
            DateFormat df = new SimpleDateFormat("yyyy-MM-ddHH:mm:sszzzzz");
            DateFormat nf = new SimpleDateFormat("MM/dd/yyyy");
            DateFormat tf = new SimpleDateFormat("hh:mm aa");
            String calDate = "";
            String timeDate = "";
            // When parsing fails, the date and time stay empty and the message is still built with
            // blanks in their places.
            try {
                Date date = df.parse(temp);
                calDate = nf.format(date);
                timeDate = tf.format(date);
                Log.d(CompanyTickerFragment.class.getName(), "DATE " + DateFormat.getDateTimeInstance().format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }


            // The string resource takes a date, a time and a third value, which is passed here as
            // empty; fromHtml then renders any markup the resource contains.
            String text = String.format(getActivity().getResources().getString(R.string.ticker_updated_string), calDate, timeDate, "");

            result = Html.fromHtml(text);
        } catch (Exception e) {
            // so if there is an exception we will just not change the main text
        }


        return result;
    }

    private void initChangeViews(float change, float pctChange) {
        ImageView changeIconImageView = (ImageView) mRoot.findViewById(R.id.changeIcon);
        TextView changeValueTextView = (TextView)mRoot.findViewById(R.id.changeValue);
        TextView pctChangeValueTextView = (TextView)mRoot.findViewById(R.id.pctChangeValue);

        int changeColor;
        int arrowResourceId;
        // Only a strictly positive change shows green with an up arrow; a change of zero shows red
        // with a down arrow, the same as a fall.
        if (change > 0) {
            changeColor = R.color.green_change;
            arrowResourceId = R.drawable.arrow_up;
        } else {
            changeColor = R.color.red_change;
            arrowResourceId = R.drawable.arrow_down;
        }

        changeValueTextView.setTextColor(getActivity().getResources().getColor(changeColor));
        changeValueTextView.setText(String.format("%.2f", change));

        pctChangeValueTextView.setTextColor(getActivity().getResources().getColor(changeColor));
        // A pctChange of 1.5 is shown as "(1.50%)".
        pctChangeValueTextView.setText("(" + String.format("%.2f", pctChange) + "%)");

        // Picasso loads the arrow drawable by its resource id into the icon view.
        Picasso.with(getActivity()).load(arrowResourceId).into(changeIconImageView);
    }
}
