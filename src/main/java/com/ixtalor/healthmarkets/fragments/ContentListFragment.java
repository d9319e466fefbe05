/*
 * Shows a list of content pages and subfolders, taken either from a module looked up by title or
 * from one subfolder, and opens whichever row is tapped. Tapping a subfolder asks the activity for
 * a nested list. Tapping a page dispatches on its document type: add an event to the calendar,
 * contact an analyst, open a link, play audio or video, or show a PDF or other file, downloading
 * it first when no local copy exists. Pages marked secure first ask for an email, and the
 * email-gate callback reloads the page by doc id before opening it. The module, subfolder and
 * title are set from the arguments in onCreate and replaced in onAppDataLoaded, and showData
 * rebuilds the adapter from them on every resume.
 */
package com.ixtalor.healthmarkets.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.ixtalor.analytics.TrackerConstants;
import com.ixtalor.healthmarkets.DocumentType;
import com.ixtalor.healthmarkets.Global;
import com.ixtalor.healthmarkets.KCSAApp;
import com.ixtalor.healthmarkets.R;
import com.ixtalor.healthmarkets.activity.ContentActivity;
import com.ixtalor.healthmarkets.activity.KCSAActivity;
import com.ixtalor.healthmarkets.adapters.ContentListAdapter;
import com.ixtalor.healthmarkets.api.EmailGateCallback;
import com.ixtalor.healthmarkets.api.UserApi;
import com.ixtalor.healthmarkets.database.helpers.ContentPageRepository;
import com.ixtalor.healthmarkets.listeners.AppDataLoadListener;
import com.ixtalor.healthmarkets.models.AppData;
import com.ixtalor.healthmarkets.models.ContentPage;
import com.ixtalor.healthmarkets.models.EmailGateSite;
import com.ixtalor.healthmarkets.models.Module;
import com.ixtalor.healthmarkets.models.SubFolder;
import com.ixtalor.healthmarkets.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ContentListFragment extends ListFragment implements EmailGateCallback, AppDataLoadListener {
    /**
     * Prefix for the argument keys, which makes them unique to this class inside the shared
     * Bundle.
     */
    private static final String BASE_KEY = ContentListFragment.class.getName();

    private static final String KEY_SUB_FOLDER = BASE_KEY + ".sub_folder";
    private static final String KEY_MODULE_TITLE = BASE_KEY + ".module_title";

    private AQuery aq;
    private KCSAActivity kcsaActivity;
    private ContentListAdapter contentListAdapter;
    private String moduleTitle;
    private Module module;
    private SubFolder subFolder;

    /**
     * Builds a module-backed list that shows both the module's pages and its subfolders; the
     * module itself is resolved from the title later, in onCreate.
     */
    public static ContentListFragment getInstance(String moduleTitle) {
        ContentListFragment contentListFragment = new ContentListFragment();

        Bundle arguments = new Bundle();
        arguments.putString(KEY_MODULE_TITLE, moduleTitle);
        contentListFragment.setArguments(arguments);

        return contentListFragment;
    }

    /**
     * Builds a subfolder-backed list; the subfolder travels as a Parcelable, and its subtitle
     * later stands in for the module title.
     */
    public static ContentListFragment getInstance(SubFolder subFolder) {
        ContentListFragment contentListFragment = new ContentListFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_SUB_FOLDER, subFolder);
        contentListFragment.setArguments(arguments);

        return contentListFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast on the wrong host, because later code calls showListFragment, trackPageView
        // and trackEvent on the cast activity.
        if (!(activity instanceof KCSAActivity))
            throw new IllegalStateException("The activity of this fragment must be a KCSAActivity");

        kcsaActivity = (KCSAActivity) activity;
        // aq is created here and used later for the download in viewContent, so it exists only
        // once the fragment is attached.
        aq = new AQuery(kcsaActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.list_layout, container, false);
        TextView emptyTextView = (TextView) root.findViewById(R.id.empty_label);
        if (emptyTextView != null) {
            // moduleTitle is already set here because onCreate runs before onCreateView, so the
            // empty message names the module or subfolder subtitle.
            String emptyTextString = String.format(getActivity().getString(R.string.empty_label), moduleTitle);
            emptyTextView.setText(emptyTextString);
        }

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            moduleTitle = arguments.getString(KEY_MODULE_TITLE);
            // When a subfolder argument is present it wins: its subtitle replaces moduleTitle and
            // module stays null, so this list shows no nested subfolders.
            subFolder = arguments.getParcelable(KEY_SUB_FOLDER);
            if (subFolder != null) {
                moduleTitle = subFolder.getSubtitle();
            } else {
                module = KCSAApp.getInstance().getDataSet(moduleTitle);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Portrait is requested again on every resume, so it holds when the user returns from
        // another screen.
        kcsaActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The adapter is rebuilt on each resume, so rows reflect state changed while away, such as
        // a file downloaded in another list.
        showData();
        // The tracked name is the title with a prefix, for example "PAGE_" followed by the
        // subfolder subtitle for a subfolder list.
        kcsaActivity.trackPageView("PAGE_" + moduleTitle);
    }

    public SubFolder getSubFolder() {
        return subFolder;
    }

    public Module getModule() {
        return module;
    }

    private void showData() {
        List<ContentPage> pages = getPages();
        List<SubFolder> subfolders = getSubFolders();

        contentListAdapter = new ContentListAdapter(kcsaActivity, pages, subfolders);
        setListAdapter(contentListAdapter);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The adapter mixes two row types, so the item is dispatched by its runtime class; any
        // other type is ignored.
        Object item = contentListAdapter.getItem(position);
        if (item instanceof ContentPage) {
            ContentPage contentPage = (ContentPage) item;
            onClick(contentPage);
        } else if (item instanceof SubFolder) {
            SubFolder subFolder = (SubFolder) item;
            onClickSubFolder(subFolder);
        }
    }

    private List<SubFolder> getSubFolders() {
        List<SubFolder> subfolders;
        // Only module-backed lists get subfolders; a subfolder-backed list gets an empty list, so
        // it shows pages only.
        if (module != null) {
            subfolders = module.getSubfolder();
        } else {
            subfolders = new ArrayList<>();
        }
        return subfolders;
    }

    private List<ContentPage> getPages() {
        List<ContentPage> pages;
        // A subfolder's own pages are used when one was given; otherwise the module's pages are
        // used.
        if (subFolder != null) {
            pages = subFolder.getSubpage();
        } else {
            pages = module.getPage();
        }
        return pages;
    }

    private void onClickSubFolder(SubFolder subFolder) {
        kcsaActivity.showListFragment(subFolder);
    }

    private void onClick(final ContentPage contentPage) {
        // The comparison is exact and case-sensitive, and a null secure flag counts as not secure
        // because "YES".equals(null) is false.
        if ("YES".equals(contentPage.getSecure())) {
            final EditText input = new EditText(getActivity());
            new AlertDialog.Builder(getActivity())
                    .setMessage("Enter email to view content")
                    .setView(input)
                    .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String email = input.getText().toString();

                            // An invalid email only shows a toast; the request is sent only for a
                            // valid address.
                            if (StringUtils.isValidEmail(email)) {
                                KCSAApp app = (KCSAApp) getActivity().getApplication();
                                String companyTicker = app.getData().getAppSetup().getCompanyTicker();
                                // The fragment itself is passed as the EmailGateCallback, so the
                                // answer comes back in callback(EmailGateSite, String) together
                                // with this doc id.
                                UserApi.unlockEmailGate(email, companyTicker, contentPage.getDocid(), ContentListFragment.this);

                                dialog.dismiss();
                            } else {
                                Toast.makeText(getActivity(), "Please enter a valid email",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    })

                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            viewContent(contentPage);
        }
    }

    private void viewContent(final ContentPage contentPage) {
        AppData appData = KCSAApp.getInstance().getData();
        if (appData != null) {
            // Runs before any dispatch, so every page opened through here, of any type, has its
            // doc id removed from the app data's new-document info.
            appData.removeNewDocInfoDocId(getActivity(), contentPage.getDocid());
        }

        // dtype is held as a string and parsed to an int first; a non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        DocumentType documentType = DocumentType.valueOf(Integer.valueOf(contentPage.getDtype()));
        if (DocumentType.EVENT.equals(documentType)) {
            onEventClick(contentPage);
        } else if (DocumentType.ANALYST_COVERAGE.equals(documentType)) {
            doContact(contentPage);
        } else if (DocumentType.LINK.equals(documentType)) {
            Intent intent = new Intent(getActivity().getApplicationContext(), ContentActivity.class);
            intent.putExtra(Global.KEY_CONTENT_PAGE, contentPage);
            getActivity().startActivity(intent);
        } else if (contentPage.isVideoFile() || contentPage.isAudioFile()) {
            launchExternal(contentPage);
        } else if (contentPage.getObjectFileExists()) {
            if (contentPage.isPdfFile()) {
                viewPdf(contentPage);
            } else {
                Intent intent = new Intent(getActivity().getApplicationContext(), ContentActivity.class);
                intent.putExtra(Global.KEY_CONTENT_PAGE, contentPage);
                getActivity().startActivity(intent);
            }
        } else {
            String objectFileDir = contentPage.getObjectFileDir(getActivity());
            File f = new File(objectFileDir);
            // Creates the target folder so the FileOutputStream in the callback has a parent; if
            // the folder already exists mkdirs just returns false, which is ignored.
            f.mkdirs();

            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.downloading));
            // Not cancelable, so the user cannot leave the dialog while the download runs; both
            // the failure path and the success path dismiss it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            aq.ajax(contentPage.getDecodedLink(), byte[].class, new AjaxCallback<byte[]>() {
                @Override
                public void callback(String url, byte[] object, AjaxStatus status) {
                    // A failed download (no bytes) or write leaves no file and opens nothing.
                    File file = contentPage.getObjectFile(getActivity());
                    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                        bos.write(object);
                        bos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed write removes the partial file, so getObjectFileExists stays
                        // false and the next tap tries the download again.
                        file.delete();
                        progressDialog.dismiss();
                        return;
                    }

                    // The page is marked as present only after a full write, and the adapter is
                    // notified so the row redraws with the new state.
                    contentPage.setObjectFileExists(kcsaActivity);
                    contentListAdapter.notifyDataSetChanged();

                    progressDialog.dismiss();

                    // The same PDF or other-viewer choice as the branch for files that already
                    // exist, now applied to the file just written.
                    if (contentPage.isPdfFile()) {
                        viewPdf(contentPage);
                    } else {
                        Intent intent = new Intent(getActivity().getApplicationContext(), ContentActivity.class);
                        intent.putExtra(Global.KEY_CONTENT_PAGE, contentPage);
                        getActivity().startActivity(intent);
                    }

                }
            });
        }
    }

    private void viewPdf(ContentPage contentPage) {
        // The URI is built from the local file path, so this must only run once the file exists on
        // disk.
        Uri uri = Uri.parse(contentPage.getObjectFilePath(getActivity()));
        Intent intent = new Intent(getActivity(), MuPDFActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // MuPDFActivity gets both the file URI as its data and the ContentPage as an extra.
        intent.putExtra(Global.KEY_CONTENT_PAGE, contentPage);
        intent.setData(uri);
        getActivity().startActivity(intent);
    }

    private void launchExternal(final ContentPage contentPage) {
        Intent i = new Intent(Intent.ACTION_VIEW);

        Uri uri;
        // Anything not audio is sent as video, since this method is reached only for pages that
        // are audio or video files.
        String type =  (contentPage.isAudioFile()) ? "audio/*" : "video/*";

        if (contentPage.getObjectFileExists())  {
            uri = Uri.fromFile(contentPage.getObjectFile(getActivity()));
        } else {
            // With no local copy the player gets the page's link as given, not the decoded link
            // used for downloads.
            uri = Uri.parse(contentPage.getLink());
        }

        i.setDataAndType(uri, type);
        // Checking resolveActivity first avoids an ActivityNotFoundException when no installed
        // player handles the type; in that case the user is offered a store search instead.
        if (i.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(i);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(true);

            if (contentPage.isAudioFile()) {
                builder.setTitle("You don't have an audio player");
                builder.setPositiveButton("Install Audio Player", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            // The market: scheme opens a store app if one is installed; otherwise
                            // ActivityNotFoundException falls through to the same search on the
                            // web store.
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://search?q=media%20player")));
                        } catch (ActivityNotFoundException e)
                        {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/search?q=media%20player")));
                        }
                    }
                });

            } else {
                // The video branch differs only in its texts; both branches run the same
                // media-player store search.
                builder.setTitle("You don't have a video player");
                builder.setPositiveButton("Install Video Player", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://search?q=media%20player")));
                        } catch (ActivityNotFoundException e)
                        {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/search?q=media%20player")));
                        }
                    }
                });
            }

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void onEventClick(final ContentPage contentPage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final CharSequence[] items = {"Add To Calendar"};
        // The dialog has a single item, so every tap, whatever its index, adds the event to the
        // calendar.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAddEventAddToCalendar(contentPage);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void startAddEventAddToCalendar(ContentPage contentPage) {
        Intent addCalendarEventIntent = new Intent(Intent.ACTION_EDIT);
        addCalendarEventIntent.setType("vnd.android.cursor.item/event");

        addCalendarEventIntent.putExtra(CalendarContract.Events.TITLE, contentPage.getTitle());
        addCalendarEventIntent.putExtra(CalendarContract.Events.DESCRIPTION, contentPage.getNotes());

        // The expected date format is two-digit month, day and year, then 24-hour time and an RFC
        // 822 zone offset such as -0500.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy HH:mm:ssZ");
        try {
            // Begin and end are parsed in one try block: a bad begin date skips both times, while
            // a bad end date leaves only the begin time set; either way the calendar still opens
            // with title and notes.
            addCalendarEventIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, formatter.parse(contentPage.getDate()).getTime());
            addCalendarEventIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, formatter.parse(contentPage.getEnddate()).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // NEW_TASK starts the calendar editor in its own task.
        addCalendarEventIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        startActivity(addCalendarEventIntent);
    }


    @Override
    public void onAppDataLoaded() {
        // The stored objects belong to the old data set, so they are looked up again in the newly
        // loaded data, by subtitle for a subfolder or by title for a module, before the list is
        // rebuilt.
        if (subFolder != null) {
            String subtitle = subFolder.getSubtitle();
            subFolder = KCSAApp.getInstance().findSubFolder(subtitle);
        } else {
            module = KCSAApp.getInstance().getDataSet(moduleTitle);
        }
        showData();
    }

    public void doContact(final ContentPage contentPage) {
        final String phone = contentPage.getPhone();
        // A null or empty phone leaves only the e-mail option, so the index of the tapped item
        // matches its label in either array.
        final CharSequence[] items = (phone == null || phone.length() == 0) ?
                new CharSequence[]{"E-mail"} : new CharSequence[]{"E-mail", "Call"};

        AlertDialog.Builder builder = new AlertDialog.Builder(kcsaActivity);
        builder.setTitle("Contact Analyst");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The choice is made by comparing the label, not the index, so anything other than
                // "E-mail" is treated as a call.
                if (items[item].equals("E-mail")) {
                    kcsaActivity.trackEvent(TrackerConstants.CAT_ANALYST, TrackerConstants.ACT_ANALYST_EMAIL, contentPage.getLink());

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("plain/text");
                    // The analyst's address is taken from the decoded link and passed as the
                    // single recipient.
                    String[] emailList = {contentPage.getDecodedLink()};
                    intent.putExtra(Intent.EXTRA_EMAIL, emailList);
                    startActivity(intent);
                } else {
                    kcsaActivity.trackEvent(TrackerConstants.CAT_ANALYST, TrackerConstants.ACT_ANALYST_CALL, phone);

                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void callback(EmailGateSite emailGateResponse,  String docId) {

        // A null response means the email-gate request failed, so only a connection toast is
        // shown.
        if (emailGateResponse == null) {
            Toast.makeText(getActivity(), "Unable to submit email please check your internet connection.",
                    Toast.LENGTH_LONG).show();
        } else if (emailGateResponse.getContAdd().equals("YES")) {
            ContentPageRepository contentPageRepository = ContentPageRepository.getInstance();
            ContentPage contentPage = contentPageRepository.getContentPageByDocId(docId);
            viewContent(contentPage);
        }
    }
}
