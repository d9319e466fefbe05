/*
 * Builds the rows of a list that mixes SubFolder items, which are added first, with ContentPage
 * items after them. getView reuses or inflates a row. A page row gets its date and time, its
 * title, a type icon and a row of action buttons, while a folder row hides those parts and shows a
 * larger centred title next to a folder icon. The buttons share the page, download it for offline
 * use (asking for an email first when the page is marked secure), or delete the saved file.
 * Download and delete both refresh the page's file flag and call notifyDataSetChanged, so every
 * row is bound again with the right buttons. The mainText and buttonsRow fields point at the row
 * that getView is binding, and initActionButtons reads them, so it only gives correct results when
 * called from getView for that same row.
 */
package com.ixtalor.healthmarkets.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.squareup.picasso.Picasso;
import com.ixtalor.healthmarkets.DocumentType;
import com.ixtalor.healthmarkets.Global;
import com.ixtalor.healthmarkets.KCSAApp;
import com.ixtalor.healthmarkets.R;
import com.ixtalor.healthmarkets.api.EmailGateCallback;
import com.ixtalor.healthmarkets.api.UserApi;
import com.ixtalor.healthmarkets.models.ContentPage;
import com.ixtalor.healthmarkets.models.EmailGateSite;
import com.ixtalor.healthmarkets.models.SubFolder;
import com.ixtalor.healthmarkets.utils.ShareHelper;
import com.ixtalor.healthmarkets.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ContentListAdapter extends ArrayAdapter<Object> {

    private final Context context;
    private final LayoutInflater layoutInflater;
    /**
     * Parses the date of a page that is not an event, such as "03/07/21"; standardDateFormat then
     * shows that date as "03.07.21".
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
    private final SimpleDateFormat standardDateFormat = new SimpleDateFormat("MM.dd.yy");
    /**
     * Parses event dates, which carry a time and a numeric zone offset such as "12/31/21
     * 14:30:00-0500"; timeFormatter then shows the time part with a 12-hour clock, an AM/PM marker
     * and a zone.
     */
    private final SimpleDateFormat eventDateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ssZ");
    private final SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm:ssa (ZZZZZ)");
    /**
     * These two are reassigned in each getView call to the views of the row being bound, and
     * initActionButtons uses them after that.
     */
    private TextView mainText;
    private View buttonsRow;
    private final AQuery aq;

    public ContentListAdapter(Context context, List<ContentPage> pageList, List<SubFolder> folderList) {
        // The resource id given here is never used to inflate anything, because getView is
        // overridden and inflates list_item itself.
        super(context, android.R.id.list);
        layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // Used only by downloadContentPage to fetch file bytes.
        aq = new AQuery(getContext());

        // Folders go in before pages, so they take the lowest positions. Null folders are skipped,
        // but the page list is added without that check.
        if (folderList != null) {
            // add folders to list, these are always displayed first
            for(SubFolder f : folderList) {
                if (f != null) {
                    add(f);
                }
            }
        }
        if (pageList != null) {
            // add pages to list
            for(ContentPage p : pageList) {
                add(p);
            }
        }
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item, parent, false);
        }
        View dateText = convertView.findViewById(R.id.dateText);
        View timeText = convertView.findViewById(R.id.timeText);
        mainText = (TextView) convertView.findViewById(R.id.buttonMainText);
        buttonsRow = convertView.findViewById(R.id.buttonsRow);

        // Only ContentPage and SubFolder items are bound; an item of any other type returns the
        // row as it was inflated or recycled.
        Object object = getItem(position);
        if (object instanceof ContentPage) {
            // A recycled view may have been a folder row, which hid these; setDateText below can
            // hide the date and time again for this page.
            dateText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            buttonsRow.setVisibility(View.VISIBLE);

            ContentPage page = (ContentPage) object;
            setDateText(convertView, page);
            setMainText(convertView, page);
            setTypeIcon(convertView, page);

            mainText.setTextSize(12); // meaning assume the text view is at the top

            // position title textview at top of button area
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)mainText.getLayoutParams();
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            // Passing 0 to addRule removes that rule. The centring rule has to be cleared because
            // a recycled folder row may still carry it.
            rlp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            mainText.setLayoutParams(rlp);

            // Must run after mainText and buttonsRow have been assigned above, because it reads
            // both fields.
            initActionButtons(convertView, page);

        } else if (object instanceof SubFolder) {
            dateText.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            buttonsRow.setVisibility(View.GONE);
            SubFolder folder = (SubFolder) object;
            if (mainText != null) {
                // The dot is cleared in the else branch so that a recycled row doesn't keep a dot
                // from its earlier item.
                if (folder.containsNewContent()) {
                    mainText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_new_content, 0, 0, 0);
                    mainText.setCompoundDrawablePadding(20);
                } else {
                    mainText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                mainText.setText(folder.getSubtitle());
                mainText.setTextSize(22);

                // center title textview in place of former button area
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)mainText.getLayoutParams();
                rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                mainText.setLayoutParams(rlp);
            }
            ImageView typeIcon = (ImageView) convertView.findViewById(R.id.typeIcon);
            if (typeIcon != null) {
                typeIcon.setBackgroundColor(context.getResources().getColor(R.color.folder_background));
                // Clearing the tag means that if this view is later reused for a page,
                // setTypeIcon's cached-type check fails and the page icon gets loaded.
                typeIcon.setTag("");
                Picasso.with(context).load(R.drawable.folder).into(typeIcon);
            }
        }

        return convertView;
    }

    /**
     * The tag holds the type whose icon was last drawn into this view, so the image load is
     * skipped when the same type comes back. VIDEO, AUDIO, ANALYST_COVERAGE and EVENT each get
     * their own icon and colour; every other type gets the document icon on the document
     * background.
     */
    private void setTypeIcon(View v, ContentPage contentPage) {
        ImageView typeIcon = (ImageView) v.findViewById(R.id.typeIcon);
        if (typeIcon != null) {
            // Integer.valueOf throws NumberFormatException if the dtype string is not a whole
            // number.
            DocumentType type = DocumentType.valueOf(Integer.valueOf(contentPage.getDtype()));

            if (typeIcon.getTag() == type) {
                //icon is good, leave this method
                return;
            }

            int icon = R.drawable.document;
            int color = 0;

            Resources resources = context.getResources();
            if (DocumentType.VIDEO.equals(type)) {
                icon = R.drawable.play;
                color = resources.getColor(R.color.video_background);
            } else if (DocumentType.AUDIO.equals(type)) {
                icon = R.drawable.volume_medium;
                color = resources.getColor(R.color.audio_background);
            } else if (DocumentType.ANALYST_COVERAGE.equals(type)) {
                icon = R.drawable.person;
                color = resources.getColor(R.color.contact_background);
            } else if (DocumentType.EVENT.equals(type)) {
                icon = R.drawable.calendar;
                color = resources.getColor(R.color.event_background);
            } else {
                //default case
                color = resources.getColor(R.color.doc_background);
            }

            typeIcon.setBackgroundColor(color);
            Picasso.with(context).load(icon).into(typeIcon);
            typeIcon.setTag(type);
        }
    }

    private void setMainText(View v, ContentPage contentPage) {
        TextView mainText = (TextView) v.findViewById(R.id.buttonMainText);
        if (mainText != null) {
            mainText.setText(contentPage.getTitle());
            // Whether content counts as new comes from the app-wide data holder; the padding of 20
            // is in pixels and separates the dot from the title.
            if (KCSAApp.getInstance().getData().isNewContent(contentPage)) {
                mainText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_new_content, 0, 0, 0);
                mainText.setCompoundDrawablePadding(20);
            } else {
                mainText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    private void setDateText(View v, ContentPage content) {
        // An empty or null date hides both date and time, and so does a date that fails to parse.
        if (content.getDate() != null && content.getDate().length() > 0) {
            try {
                // Events parse with a time and a zone; the page's own zone, when it has one, is
                // applied to both parsing and time formatting, so the shown time is in that zone.
                DocumentType type = DocumentType.valueOf(Integer.valueOf(content.getDtype()));
                if (DocumentType.EVENT.equals(type)) {
                    // Set timezone
                    TimeZone timeZone = content.getDateTimeZone();
                    if (timeZone != null) {
                        eventDateFormat.setTimeZone(timeZone);
                    }
                    Date date = eventDateFormat.parse(content.getDate());
                    String dateString = standardDateFormat.format(date);
                    TextView dateText = (TextView) v.findViewById(R.id.dateText);
                    dateText.setText(dateString);
                    v.findViewById(R.id.dateText).setVisibility(View.VISIBLE);

                    // Set timezone.
                    if (timeZone != null) {
                        timeFormatter.setTimeZone(timeZone);
                    }
                    TextView timeText = (TextView) v.findViewById(R.id.timeText);
                    timeText.setText(timeFormatter.format(date));
                    v.findViewById(R.id.timeText).setVisibility(View.VISIBLE);
                } else {
                    // For example "03/07/21" is parsed with dateFormat and shown as "03.07.21"; a
                    // string in any other layout raises ParseException and both fields are hidden.
                    String dateString = standardDateFormat.format(dateFormat.parse(content.getDate()));
                    TextView dateText = (TextView) v.findViewById(R.id.dateText);
                    dateText.setText(dateString);
                    v.findViewById(R.id.dateText).setVisibility(View.VISIBLE);
                    // Only events have a time; a recycled event row's time is hidden.
                    v.findViewById(R.id.timeText).setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                v.findViewById(R.id.dateText).setVisibility(View.GONE);
                v.findViewById(R.id.timeText).setVisibility(View.GONE);
            }
        } else {
            v.findViewById(R.id.dateText).setVisibility(View.GONE);
            v.findViewById(R.id.timeText).setVisibility(View.GONE);
        }
    }

    /**
     * Analyst coverage, events and links never offer saving. Any other type can be saved only
     * while its file flag is false.
     */
    private boolean canSaveOffline(ContentPage contentPage) {
        DocumentType type = DocumentType.valueOf(Integer.valueOf(contentPage.getDtype()));

        if (DocumentType.ANALYST_COVERAGE.equals(type)
            || DocumentType.EVENT.equals(type)
            || DocumentType.LINK.equals(type)
            || contentPage.getObjectFileExists()) {
            return false;
        }

        return true;
    }

    /**
     * The mirror of canSaveOffline on the file flag: for any type that is not excluded, exactly
     * one of the two returns true, so a row shows either save or delete, never both.
     */
    private boolean canUnsaveOffline(ContentPage contentPage) {
        DocumentType type = DocumentType.valueOf(Integer.valueOf(contentPage.getDtype()));

        if (DocumentType.ANALYST_COVERAGE.equals(type)
                || DocumentType.EVENT.equals(type)
                || DocumentType.LINK.equals(type)
                || !contentPage.getObjectFileExists()) {
            return false;
        }

        return true;
    }

    private void initActionButtons(View v, ContentPage contentPage) {

        // Each init method sets its own button's visibility first; the visible buttons are
        // collected here so they can split the row evenly.
        List<View> visibleButtons = new ArrayList<>();

        TextView shareButton = (TextView) v.findViewById(R.id.share_button);
        if (shareButton != null) {
            initShareButton(shareButton, contentPage);
            if (shareButton.getVisibility() == View.VISIBLE) {
                visibleButtons.add(shareButton);
            }
        }

        TextView saveOfflineButton = (TextView) v.findViewById(R.id.save_offline_button);
        if (saveOfflineButton != null) {
            initSaveOfflineButton(saveOfflineButton, contentPage);
            if (saveOfflineButton.getVisibility() == View.VISIBLE) {
                visibleButtons.add(saveOfflineButton);
            }
        }

        TextView unsaveOfflineButton = (TextView) v.findViewById(R.id.unsave_offline_button);
        if (unsaveOfflineButton != null) {
            initUnsaveOfflineButton(unsaveOfflineButton, contentPage);
            if (unsaveOfflineButton.getVisibility() == View.VISIBLE) {
                visibleButtons.add(unsaveOfflineButton);
            }
        }

        if(visibleButtons.size() > 0) {
            buttonsRow.setVisibility(View.VISIBLE);
            // For example, two visible buttons get a weight of 0.5 each and three get about 0.333
            // each, so each takes an equal share of the row.
            float weight = (float) 1 / visibleButtons.size();
            for (View button : visibleButtons) {
                button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, weight));
            }
        } else {
            // INVISIBLE keeps the row's space in the layout, unlike GONE.
            buttonsRow.setVisibility(View.INVISIBLE);

            // center the title if there is no date
            if (contentPage.getDate() == null || contentPage.getDate().isEmpty()) {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mainText.getLayoutParams();
                rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                mainText.setLayoutParams(rlp);
            }
        }
    }

    private void initShareButton(TextView shareButton, final ContentPage contentPage) {
        if (contentPage.canShare()) {
            shareButton.setVisibility(View.VISIBLE);
            // sizing of compound drawable cannot be done in static xml, only programmatically
            // i want icon to be 20dp smallest dimension rescaled to same aspect ratio
            if (shareButton.getCompoundDrawables()[0] == null) {
                Drawable drawable = getContext().getResources().getDrawable(
                        R.drawable.action_share);
                float dp = Global.QUICK_ACTION_BUTTON_SIZE;
                // Converts the dp size into pixels for this screen; for example, 20 dp at a
                // density of 2.0 gives 40 px.
                int ht_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
                Drawable scaled = scaleDrawable(drawable, ht_px, ht_px);
                // setCompoundDrawables uses the bounds that scaleDrawable set, whereas the
                // WithIntrinsicBounds variant would reset them to the drawable's natural size.
                shareButton.setCompoundDrawables(scaled, null, null, null);
            }
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires the adapter to have been built with an Activity context;
                    // any other context throws ClassCastException on click.
                    ShareHelper.startShare((Activity) context,
                            context.getString(R.string.sharing_message_text), contentPage.getShrlink(), contentPage.getTitle());
                }
            });
        } else {
            shareButton.setVisibility(View.GONE);
        }
    }

    /*
        takes a drawable and scales it to fit a box w x h
        tries to keep drawable's aspect ratio same
    */
    private Drawable scaleDrawable (Drawable drawable, int w, int h) {
        // Scales on whichever side differs more from its target. For example, with an intrinsic
        // size of 64x32 and a 40x40 box, min = 24 - 8 = 16 > 0, so ratio = 40/64 = 0.625 and the
        // bounds become 40x20. The drawable passed in is changed and returned, and the scaled
        // sizes are truncated to whole pixels.
        int wi = drawable.getIntrinsicWidth(), hi = drawable.getIntrinsicHeight();
        int min = Math.abs(wi - w)-Math.abs(hi-h);
        float ratio;
        if (min > 0) {
            ratio = (float) w / wi;
        }
        else {
            ratio = (float) h / hi;
        }
        Rect r = new Rect(0,0, (int) (ratio * wi), (int) (ratio*hi));
        drawable.setBounds(r);
        return drawable;
    }

    private void onDownloadClick (final ContentPage contentPage) {

        // Only the exact string "YES" counts as secure; any other value, including null, downloads
        // straight away.
        if ("YES".equals(contentPage.getSecure())) {
            final EditText input = new EditText(getContext());
            new AlertDialog.Builder(getContext())
                    .setMessage("Enter email to download content")
                    .setView(input)
                    .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String email = input.getText().toString();
                            if (StringUtils.isValidEmail(email)) {
                                // The company ticker from the app setup is sent as the slug that
                                // identifies the site to the email-gate request.
                                String slug = KCSAApp.getInstance().getData().getAppSetup().getCompanyTicker();
                                // The download starts only inside this callback, so it waits for
                                // the unlock request to answer; the dialog is dismissed as soon as
                                // the request has been sent.
                                UserApi.unlockEmailGate(email, slug, contentPage.getDocid(), new EmailGateCallback() {
                                    @Override
                                    public void callback(EmailGateSite emailGateResponse, String docId) {
                                         // The callback's arguments are not read; any call to it
                                         // starts the download.
                                         downloadContentPage(contentPage);
                                    }
                                });
                                dialog.dismiss();
                            } else {
                                Toast.makeText(getContext(), "Please enter a valid email", Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            downloadContentPage(contentPage);
        }

    }

    private void downloadContentPage(final ContentPage contentPage) {
        // mkdirs creates the page's directory and any missing parents; if the directory already
        // exists, it does nothing.
        final String dirname = contentPage.getObjectFileDir(context);
        new File(dirname).mkdirs();

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.downloading));
        // Not cancelable, so the user can't use the list until the download callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // AQuery runs the fetch in the background and delivers the whole body as one byte array to
        // the callback.
        aq.ajax(contentPage.getDecodedLink(), byte[].class, new AjaxCallback<byte[]>() {
            @Override
            public void callback(String url, byte[] object, AjaxStatus status) {
                // The whole response arrives as one byte array and is written in a single call; a
                // failed download (no bytes) or write leaves no file behind.
                final File file = contentPage.getObjectFile(context);
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                    bos.write(object);
                    bos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                }

                // Called whether or not the write succeeded. notifyDataSetChanged then binds the
                // rows again, so canSaveOffline and canUnsaveOffline read the updated flag and the
                // save or delete button follows.
                contentPage.setObjectFileExists(context);
                notifyDataSetChanged();
                // Dismissed last, after the list refresh, and on both success and failure.
                progressDialog.dismiss();
            }
        });
    }

    private void initSaveOfflineButton(TextView saveOfflineButton, final ContentPage contentPage) {
        // Clicking this button goes through onDownloadClick so that secure pages ask for an email
        // first.
        if (canSaveOffline(contentPage)) {
            saveOfflineButton.setVisibility(View.VISIBLE);
            if (saveOfflineButton.getCompoundDrawables()[0] == null) {
                Drawable drawable = getContext().getResources().getDrawable(
                        R.drawable.download);
                float dp = Global.QUICK_ACTION_BUTTON_SIZE;
                int ht_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
                Drawable scaled = scaleDrawable(drawable, ht_px, ht_px);
                saveOfflineButton.setCompoundDrawables(scaled, null, null, null);
            }
            saveOfflineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDownloadClick(contentPage);
                }
            });
        } else {
            saveOfflineButton.setVisibility(View.GONE);
        }
    }

    /**
     * The delete happens at once, with no confirmation. The file flag is then refreshed and the
     * list rebound, so this row switches back to showing the save button.
     */
    private void initUnsaveOfflineButton(TextView unsaveOfflineButton, final ContentPage contentPage) {
        if (canUnsaveOffline(contentPage)) {
            unsaveOfflineButton.setVisibility(View.VISIBLE);
            if (unsaveOfflineButton.getCompoundDrawables()[0] == null) {
                Drawable drawable = getContext().getResources().getDrawable(
                        R.drawable.trash);
                float dp = Global.QUICK_ACTION_BUTTON_SIZE;
                int ht_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
                Drawable scaled = scaleDrawable(drawable, ht_px, ht_px);
                unsaveOfflineButton.setCompoundDrawables(scaled, null, null, null);
            }
            unsaveOfflineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File file = contentPage.getObjectFile(context);
                    file.delete();
                    contentPage.setObjectFileExists(context);
                    notifyDataSetChanged();
                }
            });
        } else {
            unsaveOfflineButton.setVisibility(View.GONE);
        }
    }

}
