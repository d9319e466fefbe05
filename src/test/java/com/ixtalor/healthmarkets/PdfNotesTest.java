/*
 * Drives the app end to end under Robolectric with native graphics: splash screen, the
 * Presentations list, the PDF viewer that shows pages as PNG files, the notes editor, and the
 * saved-notes list that reopens, shares and removes notes. The editor's WebView bridge is called
 * directly, the way its page's script would call it. The test checks what the activity sends back
 * through the last javascript: URL the WebView loaded. Every test starts with openPdf, which
 * stores the main activity in the field main; showSavedNotes and mainList read that field, so
 * openPdf must run first. Shared PDFs are read back with PDFBox, either rendered and probed with
 * ink or text-stripped by area.
 */
package com.ixtalor.healthmarkets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.ixtalor.healthmarkets.activity.KCSAActivity;
import com.ixtalor.healthmarkets.activity.NotesActivity;
import com.ixtalor.healthmarkets.activity.SplashActivity;
import com.ixtalor.healthmarkets.fragments.NotesFragment;
import com.ixtalor.healthmarkets.fragments.NotesListFragment;
import com.ixtalor.healthmarkets.models.ContentPage;
import com.ixtalor.healthmarkets.models.NotesData;
import com.ixtalor.stubs.Backend;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripperByArea;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The PDF viewer, notes on its pages, saved notes and their shared PDF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfNotesTest {
    /**
     * Must match the PDF row in the Presentations list, the notes header, the saved record's title
     * and the shared file's name under Download.
     */
    private static final String TITLE = "Q3 2026 Investor Presentation";
    // A red line from (300, 400) to (400, 400), as index.html saves a stroke drawn there.
    private static final String RED_LINE = "{'type':'path','left':350,'top':400,'width':100,'height':0,"
            + "'pathOffset':{'x':300,'y':400},'path':[['M',300,400],['L',400,400]],'stroke':'#ff0000'}";

    /**
     * Set only by openPdf; showSavedNotes, mainList and the disk reads use it, so those need
     * openPdf to have run in the same test.
     */
    private KCSAActivity main;

    @Before
    public void setUp() throws Exception {
        AppTests.host(true);
    }

    @AfterClass
    public static void stopBackend() {
        // Runs once after the whole class; the stub's stop does nothing when no server is running.
        Backend.stop();
    }

    @Test
    public void pdfRowDownloadsAndShowsPagesRenderedAsPngs() throws Exception {
        // openPdf returns only once page_0.png is on screen, so this first check needs no wait.
        MuPDFActivity viewer = openPdf();
        String dir = imageDir(viewer);
        assertTrue(shown(viewer, dir + "/page_0.png"));
        showSecondPage(viewer);
        // The image view now holds page_1, so the page_0 bitmap no longer matches.
        assertFalse(shown(viewer, dir + "/page_0.png"));
        for (int i = 0; i < 2; i++) {
            // Both files exist here because showSecondPage waited until page_1.png was displayed.
            byte[] png = Files.readAllBytes(new File(dir, "page_" + i + ".png").toPath());
            assertEquals("\u0089PNG", new String(png, 0, 4, "ISO-8859-1"));
            Bitmap page = BitmapFactory.decodeByteArray(png, 0, png.length);
            // The same width as the editor canvas checked in the notes test.
            assertEquals(612, page.getWidth());
            assertEquals(0xFF144F6E, page.getPixel(10, 10)); // the page's header band
        }
        // Both PNGs already exist, so after the idle in click the view shows the other page with
        // no further wait.
        click(viewer, "Next");
        assertTrue(shown(viewer, dir + "/page_1.png"));
        click(viewer, "Previous");
        assertTrue(shown(viewer, dir + "/page_0.png"));
    }

    @Test
    public void notesOpenAtViewerPageAndSaveWithTheirPdfCopy() throws Exception {
        MuPDFActivity viewer = openPdf();
        // The editor is opened from page 2, so it must start there: "Page 2 of 2" in the header
        // and the zero-based pageIdx 1 in the HTML.
        showSecondPage(viewer);
        click(viewer, "Notes");
        NotesActivity notes = (NotesActivity) AppTests.followStartedActivity();
        View root = notes.findViewById(android.R.id.content);
        assertTrue(AppTests.text(root).startsWith(TITLE + "\nPage 2 of 2\n"));
        ShadowWebView web = shadowOf(first(root, WebView.class));
        // The HTML is loaded as data with the htdocs asset folder as its base URL, so relative
        // references in it resolve to app assets.
        assertEquals("file:///android_asset/htdocs/", web.getLastLoadDataWithBaseURL().baseUrl);
        String html = web.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<canvas id=\"page\" width=\"612\" height=\"792\">") && html.contains("var pageIdx = 1;"));
        // The bridge is registered under the name "Android"; the test calls it in place of the
        // page's script.
        NotesFragment.WebAppInterface page = (NotesFragment.WebAppInterface) web.getJavascriptInterface("Android");
        // Nothing is saved yet, so loadNotes gives null; loadPage(1) returns the second page as
        // Base64, byte for byte the viewer's PNG.
        assertNull(page.loadNotes());
        assertArrayEquals(Files.readAllBytes(new File(imageDir(viewer), "page_1.png").toPath()),
                Base64.decode(page.loadPage(1), Base64.DEFAULT));

        notes.findViewById(R.id.drawingNotesButton).performClick();
        assertEquals("javascript:window.PDFNotes.setNotesMode('NOTES_MODE_DRAWING')", web.getLastLoadedUrl());
        notes.findViewById(R.id.redButton).performClick();
        assertEquals("javascript:window.PDFNotes.notesColor('#FF0000');", web.getLastLoadedUrl());
        notes.findViewById(R.id.textNotesButton).performClick();
        assertEquals("javascript:window.PDFNotes.setNotesMode('NOTES_MODE_TEXT')", web.getLastLoadedUrl());
        // Text mode opens a dialog; the entered text is split at the line break and its quotes
        // escaped, so Q3 "beat" / up reaches the page as ["Q3 \"beat\"","up"].
        AlertDialog text = ShadowAlertDialog.getLatestAlertDialog();
        first(text.getWindow().getDecorView(), EditText.class).setText("Q3 \"beat\"\nup");
        text.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("javascript:window.PDFNotes.addTextNotes([\"Q3 \\\"beat\\\"\",\"up\"])", web.getLastLoadedUrl());
        // On the last page Next leaves the header at "Page 2 of 2"; Previous sends prevPage and
        // moves the header to page 1.
        notes.findViewById(R.id.nextPageButton).performClick();
        assertTrue(AppTests.text(root).contains("Page 2 of 2"));
        notes.findViewById(R.id.prevPageButton).performClick();
        assertEquals("javascript:window.PDFNotes.prevPage()", web.getLastLoadedUrl());
        assertTrue(AppTests.text(root).contains("Page 1 of 2"));

        // Back opens a dialog whose neutral button skips saving; the positive one asks the page to
        // save with saveNotes(false, true).
        notes.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Continue without Saving", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("javascript:window.PDFNotes.saveNotes(false, true)", web.getLastLoadedUrl());
        // The test plays the page's reply by calling saveNotes with the same flags; after that the
        // activity is finishing and the record is on disk.
        String json = notesJson(RED_LINE, "");
        page.saveNotes(json, false, true);
        assertTrue(notes.isFinishing());
        // Exactly one record, holding the title, the JSON exactly as passed, and a PDF path whose
        // bytes equal the backend's files/sample.pdf.
        List<NotesData> saved = NotesData.loadAllNotesFromDisk(notes);
        assertEquals(1, saved.size());
        assertEquals(TITLE, saved.get(0).getDocTitle());
        assertEquals(json, saved.get(0).getNotesJsonData());
        assertArrayEquals(Files.readAllBytes(new File(Backend.dataDir(), "files/sample.pdf").toPath()),
                Files.readAllBytes(new File(saved.get(0).getPdfFilePath()).toPath()));
    }

    @Test
    public void savedNotesAreListedReopenedSharedAsPdfAndRemoved() throws Exception {
        String json = notesJson(RED_LINE, "");
        // saveNotes saves from page 2, yet this JSON puts the line under key "0", the first page.
        saveNotes(openPdf(), json);
        ListView list = showSavedNotes();
        NotesData notesData = NotesData.loadAllNotesFromDisk(main).get(0);
        // The row shows title, save time as MM/dd/yy HH:mm:ss in the default time zone, then the
        // Share and Remove buttons.
        assertEquals(TITLE + "\n" + new SimpleDateFormat("MM/dd/yy HH:mm:ss").format(new Date(notesData.getTimeStamp()))
                + "\nShare\nRemove\n", AppTests.text(list));

        // Tapping the row reopens the editor, and loadNotes hands back the saved JSON.
        list.performItemClick(list.getChildAt(0), 0, 0);
        NotesActivity notes = (NotesActivity) AppTests.followStartedActivity();
        ShadowWebView web = shadowOf(first(notes.findViewById(android.R.id.content), WebView.class));
        NotesFragment.WebAppInterface editor = (NotesFragment.WebAppInterface) web.getJavascriptInterface("Android");
        assertEquals(json, editor.loadNotes());
        notes.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Saving again with a line on both pages replaces the record: still one entry, the new
        // JSON, the first save's timestamp.
        editor.saveNotes(json = notesJson(RED_LINE, RED_LINE), false, true);
        assertTrue(notes.isFinishing());
        List<NotesData> saved = NotesData.loadAllNotesFromDisk(main);
        assertEquals(1, saved.size());
        assertEquals(json, saved.get(0).getNotesJsonData());
        assertEquals(notesData.getTimeStamp(), saved.get(0).getTimeStamp());

        PDDocument pdf = share(list);
        assertEquals(2, pdf.getNumberOfPages());
        // Scale 4 gives 4 pixels a point, so pixel (40, 40) is point (10, 10) of page one.
        BufferedImage page = new PDFRenderer(pdf).renderImage(0, 4);
        assertEquals(0xFF144F6E, page.getRGB(40, 40)); // the page image
        // The line runs along y 400 from x 300 to 400, so red is found near (350, 400) and not 10
        // points below.
        assertTrue(ink(page, 350, 400, 0xFF0000));
        assertFalse(ink(page, 350, 410, 0xFF0000));
        pdf.close();

        // The list is waited on rather than read at once; the record must also be gone from disk.
        list.getChildAt(0).findViewById(R.id.remove_button).performClick();
        AppTests.waitUntil(() -> list.getChildCount() == 0);
        assertTrue(NotesData.loadAllNotesFromDisk(main).isEmpty());
    }

    @Test
    public void sharedPdfDrawsMovedPathsCurvesColoursAndTextWhereTheyWere() throws Exception {
        // The line moved 100 right and 50 down after drawing; a blue curve peaking near y 462; text on page 2.
        String moved = RED_LINE.replace("'left':350,'top':400", "'left':450,'top':450");
        // A quadratic from (100, 500) with control (150, 450) to (200, 500); at t = 0.5 it is at y
        // = 0.25·500 + 0.5·450 + 0.25·500 = 475 in path coordinates, and the test expects the
        // drawn curve near (150, 462).
        String curve = "{'type':'path','left':150,'top':500,'width':100,'height':25,'pathOffset':{'x':100,'y':487.5},"
                + "'path':[['M',100,500],['Q',150,450,200,500]],'stroke':'#0000FF'}";
        // As the second notesJson argument this lands under key "1", page two; the Java \\n
        // becomes a JSON \n, which decodes to a line break between Buy and Hold.
        String text = "{'type':'text','left':300,'top':300,'width':120,'height':40,'text':'Buy\\nHold',"
                + "'fontSize':16,'fill':'#000000'}";
        saveNotes(openPdf(), notesJson(moved + "," + curve, text));
        PDDocument pdf = share(showSavedNotes());
        BufferedImage page = new PDFRenderer(pdf).renderImage(0, 4);
        assertTrue(ink(page, 450, 450, 0xFF0000));
        assertFalse(ink(page, 350, 400, 0xFF0000));
        assertTrue(ink(page, 150, 462, 0x0000FF));
        // The text object's own box is read from page two, where the text must be, and from page
        // one, where it must not.
        PDFTextStripperByArea stripper = new PDFTextStripperByArea();
        stripper.addRegion("box", new Rectangle2D.Double(300, 300, 120, 40));
        stripper.extractRegions(pdf.getPage(1));
        assertEquals("Buy\nHold", stripper.getTextForRegion("box").trim());
        stripper.extractRegions(pdf.getPage(0));
        assertEquals("", stripper.getTextForRegion("box").trim());
        pdf.close();
    }

    @Test
    public void notesScreenKeepsOneEditorAcrossResumeAndRotationAndTakesBridgeCallsOnUiThread() throws Throwable {
        // The click only records the start intent; the activity is built by hand from it so the
        // controller can pause, resume and recreate it.
        click(openPdf(), "Notes");
        ActivityController<NotesActivity> controller = Robolectric.buildActivity(NotesActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ShadowWebView web = shadowOf(first(controller.get().findViewById(android.R.id.content), WebView.class));
        Object page = web.getJavascriptInterface("Android");
        // Pause and resume keep the same bridge object, so the editor was not set up again.
        controller.pause().resume();
        assertSame(page, web.getJavascriptInterface("Android")); // not loaded again

        // After recreate the content holds one child, so the editor was not added a second time.
        controller.recreate();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        web = shadowOf(first(content, WebView.class));
        NotesFragment.WebAppInterface bridge = (NotesFragment.WebAppInterface) web.getJavascriptInterface("Android");
        // WebView calls bridge methods off the UI thread, and onBridgeThread does the same; the
        // idle before the check lets work posted to the UI thread run.
        onBridgeThread(bridge::disableTextNotes);
        idle();
        assertEquals("javascript:window.PDFNotes.setNotesMode('NOTES_MODE_TEXT')", web.getLastLoadedUrl());
        // Saving from the plain thread still finishes the activity and writes exactly one record.
        onBridgeThread(() -> bridge.saveNotes(notesJson(RED_LINE), false, false));
        idle();
        assertTrue(controller.get().isFinishing());
        assertEquals(1, NotesData.loadAllNotesFromDisk(controller.get()).size());
    }

    @Test
    public void sharingSkipsPagesWithoutNotesFailsWithoutChooserAndMissingPdfClosesNotes() throws Exception {
        MuPDFActivity viewer = openPdf();
        // Only page one has objects, yet the shared PDF still has both pages.
        saveNotes(viewer, notesJson(RED_LINE)); // notes on the first page only
        ListView list = showSavedNotes();
        PDDocument pdf = share(list);
        assertEquals(2, pdf.getNumberOfPages());
        pdf.close();

        // Without page_1.png sharing fails, and no chooser is started.
        assertTrue(new File(imageDir(viewer), "page_1.png").delete());
        list.getChildAt(0).findViewById(R.id.share_button).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // With its PDF gone, reopening the saved notes ends with the notes activity finishing at
        // once.
        assertTrue(new File(NotesData.loadAllNotesFromDisk(main).get(0).getPdfFilePath()).delete());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(AppTests.followStartedActivity().isFinishing());
    }

    /** From the start: the Presentations module, its PDF row, the viewer once the first page shows. */
    private MuPDFActivity openPdf() throws Exception {
        // Each call starts over from the splash screen and resets main.
        Robolectric.buildActivity(SplashActivity.class).setup();
        main = (KCSAActivity) AppTests.followStartedActivity();
        tapRow(mainList(), "Presentations");
        // Tapping the module refills the list; wait until the PDF row is among the rows before
        // tapping it.
        AppTests.waitUntil(() -> AppTests.text(mainList()).contains(TITLE));
        tapRow(mainList(), TITLE);
        MuPDFActivity viewer = (MuPDFActivity) AppTests.followStartedActivity();
        // A matching bitmap on screen also proves page_0.png was written.
        AppTests.waitUntil(() -> shown(viewer, imageDir(viewer) + "/page_0.png"));
        return viewer;
    }

    /** Next, once both pages are rendered. */
    private void showSecondPage(MuPDFActivity viewer) throws Exception {
        click(viewer, "Next");
        // Seeing page_1 on screen also proves page_1.png exists.
        AppTests.waitUntil(() -> shown(viewer, imageDir(viewer) + "/page_1.png"));
    }

    /** Notes on the viewer's second page, saved as the editor page saves them. */
    private void saveNotes(MuPDFActivity viewer, String json) throws Exception {
        // Always opens the editor from page two and calls the bridge with both flags false.
        showSecondPage(viewer);
        click(viewer, "Notes");
        Activity notes = AppTests.followStartedActivity();
        WebView web = first(notes.findViewById(android.R.id.content), WebView.class);
        ((NotesFragment.WebAppInterface) shadowOf(web).getJavascriptInterface("Android")).saveNotes(json, false, false);
    }

    private ListView showSavedNotes() throws Exception {
        // The notes button swaps the main content to NotesListFragment; wait for it and for
        // exactly one row, the single record these tests save.
        main.findViewById(R.id.notes_button).performClick();
        AppTests.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content)
                instanceof NotesListFragment && mainList().getChildCount() == 1);
        return mainList();
    }

    /** Taps share on the first row: the chooser for the written PDF, opened with PDFBox. */
    private PDDocument share(ListView list) throws Exception {
        // The chooser wraps the send intent in EXTRA_INTENT; its stream must be the file in a
        // package-named folder under the public Download folder, named after the title.
        list.getChildAt(0).findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        File file = new File(Environment.getExternalStoragePublicDirectory("Download"),
                "com.ixtalor.healthmarkets/" + TITLE + ".pdf");
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The caller must close the returned document.
        return PDDocument.load(file);
    }

    /** Runs a call of the editor page as its bridge does, on a thread of its own, and rethrows what it threw. */
    private static void onBridgeThread(ThrowingRunnable call) throws Throwable {
        // The one-slot array carries a Throwable out of the lambda; join makes the thread's write
        // to it visible here.
        Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        bridge.start();
        bridge.join();
        if (thrown[0] != null) {
            throw thrown[0];
        }
    }

    /** Whether the colour is drawn within a point of (x, y) of a page rendered at 4 pixels a point. */
    private static boolean ink(BufferedImage page, int x, int y, int rgb) {
        // Scans a 9 by 9 pixel square around (4x, 4y), one point each way at 4 pixels a point.
        for (int px = 4 * x - 4; px <= 4 * x + 4; px++) {
            for (int py = 4 * y - 4; py <= 4 * y + 4; py++) {
                int p = page.getRGB(px, py);
                int d = 0;
                for (int shift = 0; shift < 24; shift += 8) {
                    // Shifts 0, 8 and 16 compare blue, green and red and skip alpha; anti-aliased
                    // red 0xE01010 against 0xFF0000 gives 0 + 16 + 16... more exactly 16 + 16 + 31
                    // = 63, under 100, so it counts.
                    d += Math.abs((p >> shift & 0xFF) - (rgb >> shift & 0xFF));
                }
                if (d < 100) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The JSON the editor page saves, one page's objects (single-quoted) per argument. */
    private static String notesJson(String... pages) throws Exception {
        // Keys are page indexes as strings; notesJson(RED_LINE, "") gives "0" with the line and
        // "1" with {"objects":[]}.
        JSONObject json = new JSONObject();
        for (int i = 0; i < pages.length; i++) {
            // notesDataJson holds the objects as a JSON string, not a nested object, with single
            // quotes swapped for double ones.
            json.put(String.valueOf(i), new JSONObject().put("notesDataJson",
                    "{\"objects\":[" + pages[i].replace('\'', '"') + "]}"));
        }
        return json.toString();
    }

    private static String imageDir(MuPDFActivity viewer) {
        // The viewer's intent carries the ContentPage under this key, and it names the folder of
        // page PNGs.
        return ((ContentPage) viewer.getIntent().getSerializableExtra("com.ixtalor.base_key.KEY_CONTENT_PAGE"))
                .getPdfPageImageDir(viewer);
    }

    private static boolean shown(MuPDFActivity viewer, String png) {
        // Compares pixels of the first ImageView with the decoded file; false while nothing is
        // drawn or the file is missing, as sameAs(null) is false.
        BitmapDrawable image = (BitmapDrawable) first(viewer.findViewById(android.R.id.content), ImageView.class).getDrawable();
        return image != null && image.getBitmap().sameAs(BitmapFactory.decodeFile(png));
    }

    private ListView mainList() {
        // Throws ClassCastException if the main content holds a fragment that is not a
        // ListFragment.
        return ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).getListView();
    }

    private static void tapRow(ListView list, String text) {
        // Rows are built fresh through getView with no recycled view, so rows off screen are found
        // too; the first row containing the text wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppTests.text(row).contains(text)) {
                // Position and id are both i.
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void click(Activity activity, String text) throws Exception {
        // Buttons are TextViews, so this finds them by their exact text; it fails with a
        // NullPointerException when nothing matches.
        first(activity.findViewById(android.R.id.content), TextView.class, text).performClick();
        idle();
    }

    private static void idle() throws Exception {
        AppTests.waitUntil(() -> true);
    }

    private static <T extends View> T first(View view, Class<T> type) {
        return first(view, type, null);
    }

    /**
     * Depth-first, parent before children, returning the first match or null.
     */
    private static <T extends View> T first(View view, Class<T> type, String text) {
        // Text is compared only after the type matches, and the view is then cast to TextView, so
        // pass text only with TextView types.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
