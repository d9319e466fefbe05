/*
 * Lets the user annotate the pages of a PDF with text and drawings inside an embedded Crosswalk
 * web view, then save those notes. The fragment reads a required ContentPage and an optional
 * NotesData from its arguments. It opens the PDF with MuPDF only to count its pages and read the
 * first page's size, then fills the asset template htdocs/index.html with those numbers and loads
 * it. Toolbar buttons drive the page by loading javascript: URLs that call window.PDFNotes
 * functions. The page calls back through WebAppInterface to fetch page images and stored notes,
 * and to save. The notesMode field and the toggle button colors mirror the mode last sent to the
 * page.
 */
package com.ixtalor.healthmarkets.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFCore;
import com.ixtalor.healthmarkets.KCSAApp;
import com.ixtalor.healthmarkets.R;
import com.ixtalor.healthmarkets.models.ContentPage;
import com.ixtalor.healthmarkets.models.NotesData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkSettings;

public class NotesFragment extends Fragment {

    private static final String TAG = NotesFragment.class.getName();
    /**
     * Keys are prefixed with the class name so they cannot clash with other entries placed in the
     * same argument bundle.
     */
    private static final String KEY_CONTENT_PAGE = TAG + ".KEY_CONTENT_PAGE";
    private static final String KEY_NOTES_DATA = TAG + ".KEY_NOTES_DATA";
    private static final String KEY_PAGE_IDX = TAG + ".KEY_PAGE_IDX";

    private XWalkView xWalkView;

    private TextView pageLabel;

    private Button blackButton;

    /**
     * Java-side copy of the mode last sent to the page; both toggles fall back to SELECT. The
     * field starts null, so the first tap on either toggle takes its "turn on" branch.
     */
    enum NotesMode {
        SELECT, TEXT, DRAWING
    };

    private View textNotesButton;
    private View drawingNotesButton;

    private ContentPage contentPage;
    private NotesData notesData;

    private int startingPageIdx;

    /**
     * One-based page number for the label, kept between 1 and totalPages; it only changes through
     * the prev and next buttons here.
     */
    private int currentPage;
    private int totalPages;

    private NotesMode notesMode;

    /**
     * The eight palette buttons; the one that is disabled is the currently selected color.
     */
    private Set<Button> colorButtons;

    /**
     * One shared listener, so every palette button goes through colorButtonTapped.
     */
    private final View.OnClickListener colorButtonClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            colorButtonTapped((Button) v);
        }
    };

    /**
     * startingPageIdx is zero-based (showNotes shows it as startingPageIdx + 1), and notesData may
     * be null for a new set of notes. The int is stored boxed as a Serializable, and getInt in
     * onCreate reads it back as an int.
     */
    public static NotesFragment getInstance(ContentPage contentPage,
                                            NotesData notesData,
                                            int startingPageIdx) {
        NotesFragment fragment = new NotesFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_CONTENT_PAGE, contentPage);
        arguments.putSerializable(KEY_NOTES_DATA, notesData);
        arguments.putSerializable(KEY_PAGE_IDX, startingPageIdx);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * A missing or wrong-typed ContentPage is fatal and throws IllegalArgumentException. A missing
     * NotesData just leaves the field null, which later selects the original PDF, a fresh
     * timestamp and a new PDF copy on save.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        Serializable contentPageSerialized = arguments.getSerializable(KEY_CONTENT_PAGE);
        if (contentPageSerialized instanceof ContentPage) {
            contentPage = (ContentPage) contentPageSerialized;
        } else {
            throw new IllegalArgumentException(
                    "ContentFragment must contain a ContentPage in the bundle");
        }
        Serializable notesDataSerialized = arguments.getSerializable(KEY_NOTES_DATA);
        if (notesDataSerialized instanceof NotesData){
            notesData = (NotesData) notesDataSerialized;
        }
        startingPageIdx = arguments.getInt(KEY_PAGE_IDX);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Once for each view, not on every resume, so unsaved notes stay on the page.
        showNotes();
    }

    /**
     * Needs xWalkView and pageLabel from onCreateView, and a live activity, so it must not run
     * before the view exists.
     */
    public void showNotes() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        XWalkSettings settings = xWalkView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Exposes the bridge to page script under the name "Android"; every @JavascriptInterface
        // method of WebAppInterface becomes callable from the page.
        xWalkView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
        XWalkPreferences.setValue("remote-debugging", true);

        Uri uri;
        // Reopened notes use their own saved copy of the PDF, while new notes use the content
        // page's file.
        if (notesData != null) {
            uri = Uri.parse(notesData.getPdfFilePath());
        } else {
            uri = Uri.parse(contentPage.getObjectFilePath(getActivity()));
        }

        // Uri.decode turns percent escapes in the path back into plain file path characters, e.g.
        // "%20" becomes a space, before MuPDF opens it.
        MuPDFCore muPDFCore = openFile(Uri.decode(uri.getEncodedPath()));
        if (muPDFCore == null) {
            // Without a readable PDF there is nothing to take notes on.
            getActivity().finish();
            return;
        }
        // MuPDF is used only for the page count and the size of page 0. It is released with
        // onDestroy right afterwards, and the page images come from loadPage instead.
        totalPages = muPDFCore.countPages();
        // Converts the zero-based start index to the one-based label, e.g. index 0 of 12 pages
        // shows "Page 1 of 12".
        currentPage = startingPageIdx + 1;
        updatePageLabel();
        PointF size = muPDFCore.getPageSize(0);
        muPDFCore.onDestroy();
        int height = (int)size.y;
        int width = (int) size.x;

        // Get formatted HTML string
        String unformattedHtmlString = loadIndexHtmlString();
        // The template's format specifiers are filled in this order: width, then four width/height
        // pairs, then the zero-based start page. A template asking for more than these ten values
        // would throw MissingFormatArgumentException.
        String htmlString = String.format(unformattedHtmlString,
                width, width, height, width, height, width, height, width, height, startingPageIdx);
        // The htdocs asset folder is the base URL, so relative script and style references in the
        // HTML resolve against it.
        xWalkView.load("file:///android_asset/htdocs/",htmlString);
    }

    /**
     * Reads the whole asset and re-adds "\n" after each line because readLine strips line endings.
     * It returns "" on any I/O error.
     */
    private String loadIndexHtmlString() {
        StringBuilder buf = new StringBuilder();
        try {
            InputStream html = getActivity().getAssets().open("htdocs/index.html");
            BufferedReader in = new BufferedReader(new InputStreamReader(html));
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str).append("\n");
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return buf.toString();
    }

    /**
     * Returns null instead of throwing when MuPDF cannot open the path; showNotes treats null as
     * fatal and finishes the activity.
     */
    private MuPDFCore openFile(String path)
    {
        System.out.println("Trying to open "+path);

        MuPDFCore core = null;
        try {
            core = new MuPDFCore(KCSAApp.getInstance(), path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return core;
    }

    private void updatePageLabel() {
        pageLabel.setText("Page " + currentPage + " of " + totalPages);
    }

    /**
     * Binds the views, sets the title and title bar color, and wires every toolbar and palette
     * button. The XWalkView itself is filled later in showNotes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notes_layout, container, false);

        // The TextView title bar
        TextView contentTitleView = (TextView) rootView.findViewById(R.id.content_title);
        if (contentTitleView != null) {
            contentTitleView.setText(contentPage.getTitle());
        }
        pageLabel = (TextView) rootView.findViewById(R.id.pageLabel);

        // The color of the title bar
        View mainMenuRow = rootView.findViewById(R.id.main_menu_row);
        if (mainMenuRow != null) {
            // color1 is a hex color without '#', so "1A2B3C" becomes "#1A2B3C"; a null or empty
            // value keeps the layout's background.
            String color1 = KCSAApp.getInstance().getData().getAppSetup().getColor1();
            if (color1 != null && !color1.isEmpty()) {
                mainMenuRow.setBackgroundColor(Color.parseColor("#" + color1));
            }
        }

        // The WebView
        xWalkView = (XWalkView) rootView.findViewById(R.id.xwalkview);

        // The text notes mode button
        textNotesButton = rootView.findViewById(R.id.textNotesButton);

        // The drawing notes mode button
        drawingNotesButton = rootView.findViewById(R.id.drawingNotesButton);

        // Hook up listeners
        textNotesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTextNotesMode();
            }
        });
        drawingNotesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text and drawing modes exclude each other, so entering or leaving drawing mode
                // always greys the text button.
                textNotesButton.setBackgroundColor(Color.parseColor("#C3C3C3"));
                String notesMode;
                if (NotesMode.DRAWING.equals(NotesFragment.this.notesMode)) {
                    // Toggling off drawing mode
                    drawingNotesButton.setBackgroundColor(Color.parseColor("#C3C3C3"));
                    NotesFragment.this.notesMode = NotesMode.SELECT;
                    notesMode = "NOTES_MODE_SELECTION";
                } else {
                    // Toggling on drawing mode
                    drawingNotesButton.setBackgroundColor(Color.parseColor("#4D94DA"));
                    NotesFragment.this.notesMode = NotesMode.DRAWING;
                    // Each entry into drawing mode resets the pen color to black and marks the
                    // black button selected.
                    colorButtonTapped(blackButton);
                    notesMode = "NOTES_MODE_DRAWING";
                }
                // Make the JS call
                xWalkView.load("javascript:window.PDFNotes.setNotesMode('" + notesMode + "')", null);
            }
        });
        View trashNotesButton = rootView.findViewById(R.id.trashNotesButton);
        trashNotesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is done entirely by the page script; only the selection there decides
                // what goes.
                xWalkView.load("javascript:window.PDFNotes.removeSelectedObjects()", null);
            }
        });
        View prevPageButton = rootView.findViewById(R.id.prevPageButton);
        prevPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At page 1 this does nothing, e.g. currentPage 1 gives 0, which fails the check.
                // Otherwise the page is told to go back and the label follows.
                if (currentPage - 1 > 0) {
                    xWalkView.load("javascript:window.PDFNotes.prevPage()", null);
                    currentPage = currentPage - 1;
                    updatePageLabel();
                }
            }
        });
        View nextPageButton = rootView.findViewById(R.id.nextPageButton);
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the last page, e.g. with 5 pages a tap at page 5 is ignored.
                if (currentPage + 1 <= totalPages) {
                    xWalkView.load("javascript:window.PDFNotes.nextPage()", null);
                    currentPage = currentPage + 1;
                    updatePageLabel();
                }
            }
        });
        View saveNotesButton = rootView.findViewById(R.id.saveNotesButton);
        saveNotesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A toolbar save neither shares nor asks to go back. Reopened notes stay on screen
                // after saving, while new notes still close, because WebAppInterface.saveNotes
                // always finishes for those.
                saveNotes(false, false);
            }
        });

        blackButton = (Button) rootView.findViewById(R.id.blackButton);
        // Each palette button's tag holds the hex color string that colorButtonTapped sends to the
        // page.
        blackButton.setTag("#000000");
        Button greyButton = (Button) rootView.findViewById(R.id.grayButton);
        greyButton.setTag("#9C9C9C");
        Button brownButton = (Button) rootView.findViewById(R.id.brownButton);
        brownButton.setTag("#996633");
        Button blueButton = (Button) rootView.findViewById(R.id.blueButton);
        blueButton.setTag("#0000FF");
        Button greenButton = (Button) rootView.findViewById(R.id.greenButton);
        greenButton.setTag("#008040");
        Button orangeButton = (Button) rootView.findViewById(R.id.orangeButton);
        orangeButton.setTag("#FF7F00");
        Button redButton = (Button) rootView.findViewById(R.id.redButton);
        redButton.setTag("#FF0000");
        Button purpleButton = (Button) rootView.findViewById(R.id.purpleButton);
        purpleButton.setTag("#7F007F");

        // A set is enough because only membership matters: all members are re-enabled before the
        // chosen one is disabled.
        colorButtons = new HashSet<Button>();
        colorButtons.add(blackButton);
        colorButtons.add(greyButton);
        colorButtons.add(brownButton);
        colorButtons.add(blueButton);
        colorButtons.add(greenButton);
        colorButtons.add(orangeButton);
        colorButtons.add(redButton);
        colorButtons.add(purpleButton);

        for (Button button : colorButtons) {
            button.setOnClickListener(colorButtonClickListener);
        }

        return rootView;
    }

    /**
     * Public so the hosting activity can request a save with its own flags. The saving is done by
     * the page's script, and WebAppInterface.saveNotes is the bridge method that takes the notes
     * JSON with share and go-back flags.
     */
    public void saveNotes(boolean forSharing, boolean forGoingBack) {
        // Load a javascript function that does the work
        xWalkView.load("javascript:window.PDFNotes.saveNotes(" + forSharing + ", " + forGoingBack + ")", null);
    }

    /**
     * Re-enabling every button first and then disabling the tapped one leaves exactly one disabled
     * button as the visible selection.
     */
    private void colorButtonTapped(Button button) {
        for (Button colorButton : colorButtons) {
            colorButton.setEnabled(true);
        }
        button.setEnabled(false);
        xWalkView.load("javascript:window.PDFNotes.notesColor('" + button.getTag() + "');", null);
    }

    /**
     * Turning text mode on also opens a dialog for the text. Choosing OK calls this method again
     * to switch text mode back off before sending the text, so each entry is one-shot; Cancel
     * leaves text mode on. The page's disableTextNotes also lands here, and when the mode is not
     * TEXT that call switches text mode on and opens the dialog.
     */
    private void toggleTextNotesMode() {
        drawingNotesButton.setBackgroundColor(Color.parseColor("#C3C3C3"));
        String notesMode;
        if (NotesMode.TEXT.equals(NotesFragment.this.notesMode)) {
            // Toggling off text mode
            textNotesButton.setBackgroundColor(Color.parseColor("#C3C3C3"));
            NotesFragment.this.notesMode = NotesMode.SELECT;
            notesMode = "NOTES_MODE_SELECTION";
        } else {
            // Toggling on text mode
            textNotesButton.setBackgroundColor(Color.parseColor("#4D94DA"));
            NotesFragment.this.notesMode = NotesMode.TEXT;
            notesMode = "NOTES_MODE_TEXT";

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

            alert.setTitle("Add Text Notes");

            // Set an EditText view to get user input
            final EditText input = new EditText(getActivity());
            alert.setView(input);

            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String value = input.getText().toString();
                    toggleTextNotesMode();
                    // Each typed line becomes one JS string literal, e.g. the lines Hi and say "x"
                    // give ["Hi","say \"x\""].
                    String[] split = value.split("\n");
                    int idx = 0;
                    StringBuilder sb = new StringBuilder("[");
                    for (String s : split) {
                        // Escape for a JS string literal
                        String escaped = s.replace("\\", "\\\\").replace("\"", "\\\"");
                        sb.append("\"").append(escaped).append("\"");
                        ++idx;
                        // A comma goes only between elements, never after the last one.
                        if (idx < split.length) sb.append(",");
                    }
                    sb.append("]");
                    xWalkView.load("javascript:window.PDFNotes.addTextNotes(" + sb.toString() +")", null);
                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled
                }
            });
            alert.show();
        }
        // AlertDialog.show does not block, so when text mode turns on this mode change reaches the
        // page before the user answers the dialog.
        xWalkView.load("javascript:window.PDFNotes.setNotesMode('" + notesMode +"')", null);
    }

    public class WebAppInterface {
        private final Context context;

        WebAppInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void disableTextNotes() {
            // The page calls in on its bridge thread; the views are changed on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toggleTextNotesMode();
                }
            });
        }

        @JavascriptInterface
        public String loadNotes() {
            // Returns the stored notes JSON, or null when the fragment was opened without
            // NotesData.
            return notesData != null ? notesData.getNotesJsonData() : null;
        }

        @JavascriptInterface
        public void notesDirty() {}

        /**
         * Returns a pre-rendered page image as Base64 text, e.g. pageIdx 2 reads page_2.png from
         * the content page's image folder. A read failure is only printed and yields "".
         */
        @JavascriptInterface
        public String loadPage(int pageIdx) {
            String imagesPath = contentPage.getPdfPageImageDir(context);
            String imageString = "";
            try {
                imageString = encodeFileToBase64Binary(imagesPath + "/page_" + pageIdx + ".png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return imageString;
        }

        /**
         * Builds a fresh NotesData on every save. Reopened notes keep their original timestamp and
         * PDF copy, while new notes get the current time and a PDF copied by saveNotesPdf.
         */
        @JavascriptInterface
        public void saveNotes(String notesJson, boolean shouldShare, boolean shouldGoBack) {
            NotesData notesData = new NotesData();
            notesData.setNotesJsonData(notesJson);
            notesData.setDocTitle(contentPage.getTitle());
            long timeStamp = new Date().getTime();
            if (NotesFragment.this.notesData != null) {
                timeStamp = NotesFragment.this.notesData.getTimeStamp();
            }
            notesData.setTimeStamp(timeStamp);
            notesData.setDocId(contentPage.getDocid());
            notesData.setPageLink(contentPage.getLink());
            notesData.setPageTimeStamp(Long.valueOf(contentPage.getTimestamp()));
            if (NotesFragment.this.notesData != null) {
                notesData.setPdfFilePath(NotesFragment.this.notesData.getPdfFilePath());
            } else {
                notesData.setPdfFilePath(saveNotesPdf());
            }
            // Runs on the bridge thread, so the disk write and any PDF copy happen before the UI
            // work is posted.
            notesData.saveToDisk(context, getString(R.string.ticker));
            // The page calls in on its bridge thread; the toast and the screen go on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(NotesFragment.this.getActivity(), "Notes Saved", Toast.LENGTH_LONG).show();

                    // Reopened notes adopt the just-saved object so later saves carry its values,
                    // and they close only when asked to go back. New notes always close after
                    // their first save.
                    if (NotesFragment.this.notesData != null) {
                        NotesFragment.this.notesData = notesData;
                        // Saved from the back dialog: leave reopened notes too.
                        if (shouldGoBack) {
                            NotesFragment.this.getActivity().finish();
                        }
                    } else {
                        // Finish after saving if a new Notes
                        NotesFragment.this.getActivity().finish();
                    }
                }
            });
        }

        /**
         * Reads the whole file into memory; Base64.DEFAULT wraps the output with line breaks.
         */
        private String encodeFileToBase64Binary(String fileName)
                throws IOException {
            File file = new File(fileName);
            byte[] bytes = loadFile(file);
            String encodedString = Base64.encodeToString(bytes, Base64.DEFAULT);
            return encodedString;
        }

        /**
         * read may return fewer bytes than asked, so the loop keeps reading until the array is
         * full or read returns -1 at end of file. A short file then ends in an IOException, and
         * the array size comes from file.length cast to int.
         */
        private byte[] loadFile(File file) throws IOException {
            InputStream is = new FileInputStream(file);
            long length = file.length();
            byte[] bytes = new byte[(int)length];
            int offset = 0;
            int numRead = 0;
            while (offset < bytes.length
                    && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
                offset += numRead;
            }
            if (offset < bytes.length) {
                throw new IOException("Could not completely read file "
                        +file.getName());
            }
            is.close();
            return bytes;
        }
    }

    private String saveNotesPdf()
    {
        String path = getActivity().getFilesDir().getAbsolutePath();
        path += "/notesdata/pdfs";
        path += "/" + contentPage.getMD5Link() + "_" + contentPage.getTimestamp();
        String sourceFilePath = contentPage.getObjectFilePath(getActivity());
        int idx = sourceFilePath.lastIndexOf("/");
        // Takes the text after the last '/', e.g. ".../docs/guide.pdf" gives "guide.pdf". With no
        // '/', idx is -1 and the whole path is used.
        String pdfName = sourceFilePath.substring(idx + 1, sourceFilePath.length());
        String targetPath = path + "/" + pdfName;

        File targetFilePath = new File(targetPath);
        if (!targetFilePath.exists()) {
            new File(path).mkdirs();
            File sourceFilePathFile = new File(sourceFilePath);
            try {
                FileUtils.copyFile(sourceFilePathFile, targetFilePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return targetPath;
    }
}
