/*
 * Exercises each kind of content the app lists: links, documents, PDFs, media, events and analyst
 * entries, plus the email gate, offline save and remove, sharing, search and the rules for local
 * file paths. Most tests call open, which starts at SplashActivity, follows on to KCSAActivity,
 * taps a module button and waits for ContentListFragment, keeping the main activity in the field
 * main. Rows are found by rendering adapter views and matching their visible text. What the app
 * launches is read with next or followed with AppTests.followStartedActivity. Before each test
 * setUp clears the fbacct override and brings the backend up, which also restarts it after tests
 * that stop it.
 */
package com.ixtalor.healthmarkets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.ixtalor.healthmarkets.activity.ContentActivity;
import com.ixtalor.healthmarkets.activity.ContentSearchActivity;
import com.ixtalor.healthmarkets.activity.KCSAActivity;
import com.ixtalor.healthmarkets.activity.SplashActivity;
import com.ixtalor.healthmarkets.adapters.ContentListAdapter;
import com.ixtalor.healthmarkets.database.helpers.ContentPageRepository;
import com.ixtalor.healthmarkets.fragments.ContentListFragment;
import com.ixtalor.healthmarkets.models.ContentPage;
import com.ixtalor.stubs.Backend;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Opening content by type, the email gate, saving offline, sharing and search. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /**
     * Prefix of every link in the backend's site data; expected URLs are built from it.
     */
    private static final String FILES = "https://api.example/files/";

    /**
     * Set by open; tests that never call open leave it null.
     */
    private KCSAActivity main;

    @Before
    public void setUp() throws Exception {
        // Clearing the override gives share tests the setup's own Facebook account. Only
        // shareWithoutFacebookAccountOpensChooserAtOnce sets it empty.
        Backend.setSetupOverride("fbacct", null);
        AppTests.host(true);
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void linkOpensInContentScreen() throws Exception {
        tap(open("Press Releases"), "Ixtalor Reports Third Quarter 2026 Results");
        ContentActivity content = (ContentActivity) AppTests.followStartedActivity();
        // A link page is loaded straight from its URL, with nothing downloaded first.
        assertEquals(FILES + "press-q3-2026.html", shadowOf(webView(content)).getLastLoadedUrl());
    }

    @Test
    public void documentIsDownloadedThenShownFromLocalFile() throws Exception {
        tap(open("Financials"), "Company Fact Sheet");
        Intent intent = next();
        File file = page(intent).getObjectFile(main);
        // A downloaded document lives under the app's files folder, in a folder named by the
        // page's MD5Link, under its own file name.
        assertEquals(new File(main.getFilesDir(), page(intent).getMD5Link() + "/fact-sheet.html"), file);
        String served = read(new File(Backend.dataDir(), "files/fact-sheet.html"));
        assertEquals(served, read(file));
        ContentActivity content = (ContentActivity) AppTests.start(intent);
        // The content screen shows the local copy through loadDataWithBaseURL, so the shown data
        // must equal the served file.
        assertEquals(served, shadowOf(webView(content)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void pdfIsDownloadedThenOpenedInViewer() throws Exception {
        tap(open("Presentations"), "Q3 2026 Investor Presentation");
        Intent intent = next();
        assertEquals(MuPDFActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Q3 2026 Investor Presentation", page(intent).getTitle());
        // The viewer intent carries the local file's path as its data, and the file's bytes must
        // match the served PDF.
        assertEquals(page(intent).getObjectFilePath(main), intent.getData().getPath());
        assertArrayEquals(bytes(new File(Backend.dataDir(), "files/sample.pdf")),
                bytes(new File(intent.getData().getPath())));
    }

    @Test
    public void mediaGoesToPlayerOrTellsThereIsNone() throws Exception {
        // A player is registered only for https audio, so the audio row resolves to it and the
        // video row finds no handler.
        ComponentName player = new ComponentName("org.example.player", "org.example.player.Play");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataType("audio/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(player, filter);

        ListView list = open("Media");
        tap(list, "Q3 2026 Earnings Call Replay");
        Intent play = next();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(FILES + "earnings-call-q3-2026.mp3", play.getDataString());
        assertEquals("audio/*", play.getType());

        // No activity handles the video, so the app shows an alert instead of starting anything.
        tap(list, "CEO Interview: 2027 Outlook");
        AppTests.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("You don't have a video player", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void eventIsAddedToCalendar() throws Exception {
        tap(open("Events"), "Q4 2026 Earnings Conference Call");
        // The event row opens a list dialog whose first item adds the event to the calendar.
        choose("Add To Calendar", 0);
        Intent intent = next();
        assertEquals("vnd.android.cursor.item/event", intent.getType());
        assertEquals("Q4 2026 Earnings Conference Call", intent.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Dial-in 1-800-555-0100, passcode 4471.", intent.getStringExtra(CalendarContract.Events.DESCRIPTION));
        // The expected times are parsed with their UTC offsets, so the values in milliseconds do
        // not depend on the test machine's time zone.
        assertEquals(millis("2027-02-10T16:30-05:00"), intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(millis("2027-02-10T17:30-05:00"), intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void analystCanBeMailedOrCalled() throws Exception {
        ListView list = open("Analyst Coverage");
        tap(list, "Northbridge Securities");
        choose("E-mail", 0);
        Intent mail = next();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"dana.whitfield@northbridge.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Each tap opens the list dialog again; the call action is its second item.
        tap(list, "Northbridge Securities");
        choose("Call", 1);
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:212-555-0142", dial.getDataString());
    }

    @Test
    public void emailGateRecordsValidEmailThenOpensPage() throws Exception {
        ListView list = open("Presentations");
        submitEmail(list, "not an email");
        // An invalid address only raises a toast; the dialog is submitted again with a valid one
        // below.
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());

        submitEmail(list, "reader@example.com");
        Intent intent = next();
        // The backend records gate emails per document id; only the valid address was sent for
        // 1102.
        assertEquals(Arrays.asList("reader@example.com"), Backend.gateEmails().get("1102"));
        assertEquals("2025 Annual Report", page(intent).getTitle());
        assertTrue(new File(intent.getData().getPath()).isFile());
    }

    @Test
    public void emailGateWithBackendDownTellsUser() throws Exception {
        ListView list = open("Presentations");
        // The list is already loaded, so only the email submission meets the stopped backend.
        Backend.stop();
        submitEmail(list, "reader@example.com");
        AppTests.waitUntil(() -> "Unable to submit email please check your internet connection."
                .equals(ShadowToast.getTextOfLatestToast()));
        // The failed submission must not open the page.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void rowSavesThenRemovesFile() throws Exception {
        ListView list = open("Financials");
        ContentPage page = ContentPageRepository.getInstance().getContentPageByDocId("1203");
        assertEquals("Save", buttons(list, "Company Fact Sheet"));
        row(list, "Company Fact Sheet").findViewById(R.id.save_offline_button).performClick();
        // Saving downloads in the background, so the test waits until the row shows Remove in
        // place of Save.
        AppTests.waitUntil(() -> "Remove".equals(buttons(list, "Company Fact Sheet")));
        assertEquals(read(new File(Backend.dataDir(), "files/fact-sheet.html")), read(page.getObjectFile(main)));

        row(list, "Company Fact Sheet").findViewById(R.id.unsave_offline_button).performClick();
        // Removing is immediate: the file is already gone and the row offers Save again without
        // any wait.
        assertFalse(page.getObjectFile(main).exists());
        assertEquals("Save", buttons(list, "Company Fact Sheet"));
    }

    @Test
    public void shareFromRowContentMenuAndFooterOpensChooser() throws Exception {
        ListView list = open("Press Releases");
        row(list, "Ixtalor Declares Quarterly Dividend").findViewById(R.id.share_button).performClick();
        assertShared("I want to share with you the information below.",
                FILES + "press-dividend-2026-12.html", "Ixtalor Declares Quarterly Dividend");

        main.findViewById(R.id.shareAppFooterButton).performClick();
        // The footer shares the app itself, with a different message and the app's own link and
        // title.
        assertShared("I want to share with you the information below from AcmeStaff.", FILES + "app.html", "AcmeApp");

        tap(list, "Ixtalor Reports Third Quarter 2026 Results");
        // The content screen's menu button shares the page that is open.
        AppTests.followStartedActivity().findViewById(R.id.action_menu).performClick();
        assertShared("I want to share with you the information below.",
                FILES + "press-q3-2026.html", "Ixtalor Reports Third Quarter 2026 Results");
    }

    @Test
    public void shareToFacebookReportsThePost() throws Exception {
        open("Press Releases");
        main.findViewById(R.id.shareAppFooterButton).performClick();
        // With the setup's account, the second item posts and the app reports it in a toast.
        choose("Facebook", 1);
        assertEquals("Posted to Facebook", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareWithoutFacebookAccountOpensChooserAtOnce() throws Exception {
        // An empty account skips the Share or Facebook list, so the first thing started is the
        // chooser.
        Backend.setSetupOverride("fbacct", "");
        open("Press Releases");
        main.findViewById(R.id.shareAppFooterButton).performClick();
        assertEquals(Intent.ACTION_CHOOSER, next().getAction());
    }

    @Test
    public void searchListsIndexedPagesNarrowsOpensAndCloses() throws Exception {
        open("Presentations");
        main.findViewById(R.id.search_button).performClick();
        Activity search = AppTests.followStartedActivity();
        assertEquals(ContentSearchActivity.class, search.getClass());
        ListView list = (ListView) search.findViewById(android.R.id.list);
        // Search lists all indexed content; events and analyst coverage are missing because
        // getAllContent leaves those types out.
        assertEquals(Arrays.asList("Q3 2026 Investor Presentation", "2025 Annual Report", "Company Fact Sheet",
                "Form 10-Q for the Third Quarter 2026", "Form 8-K Current Report", "Q3 2026 Earnings Call Replay",
                "CEO Interview: 2027 Outlook", "Ixtalor Declares Quarterly Dividend",
                "Ixtalor Reports Third Quarter 2026 Results"), titles(list));

        ((EditText) search.findViewById(R.id.search_input)).setText("FORM");
        // Filtering ignores case, so "FORM" keeps two titles and "form 10" narrows them to one.
        // The waits allow the filter to apply asynchronously.
        AppTests.waitUntil(() -> list.getCount() == 2);
        ((EditText) search.findViewById(R.id.search_input)).setText("form 10");
        AppTests.waitUntil(() -> list.getCount() == 1);
        tap(list, "Form 10-Q for the Third Quarter 2026");
        ContentActivity content = (ContentActivity) AppTests.followStartedActivity();
        assertEquals(read(new File(Backend.dataDir(), "files/form-10q-q3-2026.html")),
                shadowOf(webView(content)).getLastLoadDataWithBaseURL().data);

        search.findViewById(R.id.doneButton).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void contentScreenKeepsOnePageAndItsTextSizeAcrossResumeAndRotation() throws Exception {
        tap(open("Press Releases"), "Ixtalor Reports Third Quarter 2026 Results");
        ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class, next()).setup();
        // A pause and resume must keep the text zoom at 50.
        controller.pause().resume();
        assertEquals(50, webView(controller.get()).getSettings().getTextZoom());
        controller.recreate();
        // After recreate, the content root holds exactly one child, so the page view is not added
        // a second time.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void failedDownloadLeavesNoFileAndOpensNothing() throws Exception {
        ListView list = open("Financials");
        // The path is taken while the backend is up; it does not depend on the download.
        File file = ContentPageRepository.getInstance().getContentPageByDocId("1203").getObjectFile(main);
        Backend.stop();
        tap(list, "Company Fact Sheet");
        // Each path (tap, save button, search tap) shows a progress dialog and must close it when
        // the download fails.
        downloaded();
        row(list, "Company Fact Sheet").findViewById(R.id.save_offline_button).performClick();
        downloaded();
        assertEquals("Save", buttons(list, "Company Fact Sheet"));

        main.findViewById(R.id.search_button).performClick();
        Activity search = AppTests.followStartedActivity();
        tap((ListView) search.findViewById(android.R.id.list), "Company Fact Sheet");
        downloaded();
        assertFalse(file.exists());
        // None of the three failed downloads started an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void objectFilePathFollowsDocumentType() {
        Context context = RuntimeEnvironment.getApplication();
        String files = context.getFilesDir().getAbsolutePath();
        String downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + "/com.ixtalor.healthmarkets";
        // Type 1 goes under pdfs with the query dropped. Type 7 turns "page.xml?id=4&x=y" into
        // "page.html_id_4_x_y": the xml extension becomes html, and the ?, = and & each become an
        // underscore.
        assertEquals(files + "/pdfs/1c472d9b9b0a08e0e4316016d2b078e9/a.pdf",
                page("1", FILES + "a.pdf?v=2").getObjectFilePath(context));
        assertEquals(files + "/fad04f65ca2f7b3bcaa1eaad7acc3718/page.html_id_4_x_y",
                page("7", FILES + "page.xml?id=4&x=y").getObjectFilePath(context));
        // Types 2 and 4 with the same link give the same path in public Downloads, so the folder
        // name depends on the link, not the type.
        assertEquals(downloads + "/2fa37bc97aed25023c03d298e775582a/call.mp3",
                page("2", FILES + "call.mp3").getObjectFilePath(context));
        assertEquals(downloads + "/2fa37bc97aed25023c03d298e775582a/call.mp3",
                page("4", FILES + "call.mp3").getObjectFilePath(context));
        // Types 3, 5 and 6 have no object file path at all.
        for (String dtype : new String[]{"3", "5", "6"}) {
            assertNull(page(dtype, FILES + "a.pdf").getObjectFilePath(context));
        }
    }

    @Test
    public void allContentLeavesOutEventsAndAnalystCoverage() {
        ContentPageRepository repository = ContentPageRepository.getInstance();
        repository.clear();
        for (int dtype = 1; dtype <= 7; dtype++) {
            // One page per type 1 to 7; the expected list shows getAllContent keeps insertion
            // order and drops 3 and 6.
            repository.add(page(String.valueOf(dtype), FILES + dtype));
        }
        List<String> dtypes = new ArrayList<>();
        for (ContentPage page : repository.getAllContent()) {
            dtypes.add(page.getDtype());
        }
        assertEquals(Arrays.asList("1", "2", "4", "5", "7"), dtypes);
    }

    @Test
    public void saveOrRemoveOfferedOnlyForDownloadableFiles() throws Exception {
        open("Presentations");
        ContentPageRepository repository = ContentPageRepository.getInstance();
        ContentPage pdf = repository.getContentPageByDocId("1101");
        // An empty file at the object path is enough for setObjectFileExists to mark 1101 as
        // saved.
        pdf.getObjectFile(main).getParentFile().mkdirs();
        pdf.getObjectFile(main).createNewFile();
        pdf.setObjectFileExists(main);
        List<ContentPage> pages = new ArrayList<>();
        // The expected list below follows this order: the first three pages offer neither button,
        // the next three offer Save, and 1101 offers Remove.
        for (String id : new String[]{"1601", "1401", "1501", "1301", "1302", "1201", "1101"}) {
            pages.add(repository.getContentPageByDocId(id));
        }
        ListView list = new ListView(main);
        list.setAdapter(new ContentListAdapter(main, pages, null));
        List<String> offered = new ArrayList<>();
        for (ContentPage page : pages) {
            offered.add(buttons(list, page.getTitle()));
        }
        assertEquals(Arrays.asList("", "", "", "Save", "Save", "Save", "Remove"), offered);
    }

    /** Starts the app, follows it to its main screen and opens the module with its menu button. */
    private ListView open(String module) throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        main = (KCSAActivity) AppTests.followStartedActivity();
        // click searches the top bar for a Button whose text equals the module name and fails the
        // test if there is none.
        assertTrue(click(main.findViewById(R.id.top_content), module));
        AppTests.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content)
                instanceof ContentListFragment);
        return (ListView) main.findViewById(R.id.main_content).findViewById(android.R.id.list);
    }

    private static boolean click(View view, String text) {
        // The search is depth first, and the first matching button is the one clicked.
        if (view instanceof android.widget.Button && text.equals(((android.widget.Button) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (click(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int position(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is freshly rendered; matching the title plus a newline requires the first
            // visible text to equal the title, not merely begin with it.
            if (AppTests.text(list.getAdapter().getView(i, null, list)).startsWith(title + "\n")) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static View row(ListView list, String title) {
        return list.getAdapter().getView(position(list, title), null, list);
    }

    private static void tap(ListView list, String title) {
        int position = position(list, title);
        // The clicked view is a fresh rendering, not the list's attached child; the adapter's
        // listener still gets the right position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The visible save/remove button of a row, or "". */
    private static String buttons(ListView list, String title) {
        View row = row(list, title);
        // A row showing both buttons would give "SaveRemove"; one showing neither gives "".
        return (row.findViewById(R.id.save_offline_button).getVisibility() == View.VISIBLE ? "Save" : "")
                + (row.findViewById(R.id.unsave_offline_button).getVisibility() == View.VISIBLE ? "Remove" : "");
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // trim drops the trailing newline, so a row with one visible text gives just its
            // title.
            titles.add(AppTests.text(list.getAdapter().getView(i, null, list)).trim());
        }
        return titles;
    }

    /** Taps the gated "2025 Annual Report" row and submits the email in its dialog. */
    private static void submitEmail(ListView list, String email) throws Exception {
        tap(list, "2025 Annual Report");
        // The email dialog is expected right after the tap, with no wait.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enter email to view content", shadowOf(dialog).getMessage().toString());
        ((EditText) shadowOf(dialog).getView()).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's result on the main thread, such as the invalid-address toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the download's progress dialog is gone. */
    private static void downloaded() throws Exception {
        // The latest dialog must be the download's progress dialog; the cast fails otherwise.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Downloading…", shadowOf((ProgressDialog) progress).getMessage().toString());
        AppTests.waitUntil(() -> !progress.isShowing());
    }

    /** Picks the item of the latest list dialog. */
    private static void choose(String item, int index) throws Exception {
        AppTests.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(item, dialog.getItems()[index].toString());
        dialog.clickOnItem(index);
    }

    /** With the setup's Facebook account the user first picks "Share", then gets the chooser. */
    private static void assertShared(String message, String link, String title) throws Exception {
        choose("Share", 0);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose text is the message and the link joined by a
        // newline.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(message + "\n" + link, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static Intent next() throws Exception {
        // Like AppTests.followStartedActivity, but returns the intent without starting it, so
        // intents for other apps or system screens can be inspected.
        final Intent[] next = new Intent[1];
        AppTests.waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static ContentPage page(Intent intent) {
        // Pages travel to the next screen as a serializable extra under this key.
        return (ContentPage) intent.getSerializableExtra("com.ixtalor.base_key.KEY_CONTENT_PAGE");
    }

    private static ContentPage page(String dtype, String link) {
        // Only type and link are set, which is all that the path and listing tests read.
        ContentPage page = new ContentPage();
        page.setDtype(dtype);
        page.setLink(link);
        return page;
    }

    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.webview);
    }

    private static long millis(String dateTime) {
        return OffsetDateTime.parse(dateTime).toInstant().toEpochMilli();
    }

    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    private static String read(File file) throws Exception {
        return new String(bytes(file), "UTF-8");
    }
}
