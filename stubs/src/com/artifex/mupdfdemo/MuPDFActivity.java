// Stand-in for the MuPDF library's viewer activity: shows the pages as images the app's own job renders.
package com.artifex.mupdfdemo;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtalor.analytics.TrackableFragmentActivity;
import com.ixtalor.healthmarkets.Global;
import com.ixtalor.healthmarkets.KCSAApp;
import com.ixtalor.healthmarkets.activity.NotesActivity;
import com.ixtalor.healthmarkets.async.events.PdfPageImageLoadedEvent;
import com.ixtalor.healthmarkets.async.jobs.LoadPdfPageImageJob;
import com.ixtalor.healthmarkets.models.ContentPage;

import de.greenrobot.event.EventBus;

/**
 * Opens the PDF file in the intent's data for the ContentPage extra, renders every page with
 * LoadPdfPageImageJob into the page's image directory and shows the current page once its image
 * is written. Previous/Next move between pages; Notes opens NotesActivity on the current page.
 */
public class MuPDFActivity extends TrackableFragmentActivity {
    private static final String TAG = "MuPDFActivity";

    private ContentPage contentPage;
    private String imageDir;
    private ImageView imageView;

    // Zero-based, as NotesActivity takes it.
    private int currentPage;
    private int totalPages;
    private boolean[] pageLoaded;

    @Override
    public void onServiceBound() {
        // do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentPage = (ContentPage) getIntent().getSerializableExtra(Global.KEY_CONTENT_PAGE);
        Uri uri = getIntent().getData();
        try {
            totalPages = new MuPDFCore(this, Uri.decode(uri.getEncodedPath())).countPages();
        } catch (Exception e) {
            Log.e(TAG, "Cannot open " + uri, e);
            // Only a log line and finish follow, where MuPDF's viewer shows an alert saying the
            // document cannot be opened.
            finish();
            return;
        }
        pageLoaded = new boolean[totalPages];
        imageDir = contentPage.getPdfPageImageDir(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Pages change only through these buttons, where MuPDF's viewer also turns them by
        // swiping.
        buttons.addView(newButton("Previous", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPage > 0) {
                    currentPage--;
                    showCurrentPage();
                }
            }
        }));
        buttons.addView(newButton("Notes", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MuPDFActivity.this, NotesActivity.class);
                intent.putExtra(Global.KEY_CONTENT_PAGE, contentPage);
                intent.putExtra(Global.KEY_PAGE_IDX, currentPage);
                startActivity(intent);
            }
        }));
        buttons.addView(newButton("Next", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPage + 1 < totalPages) {
                    currentPage++;
                    showCurrentPage();
                }
            }
        }));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        EventBus.getDefault().register(this);
        for (int i = 0; i < totalPages; i++) {
            // Every page is queued for rendering at once, where MuPDF's viewer draws only the page
            // on screen and its neighbours.
            KCSAApp.getInstance().getJobManager().addJobInBackground(new LoadPdfPageImageJob(imageDir, uri, i));
        }
    }

    private Button newButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    /**
     * Marks the page as written when the image is this document's, and shows it if it is the
     * current page.
     */
    public void onEventMainThread(PdfPageImageLoadedEvent event) {
        int pageIdx = event.getPageIdx();
        if (pageIdx < totalPages && pageImagePath(pageIdx).equals(event.getPdfPageImageFilePath())) {
            pageLoaded[pageIdx] = true;
            if (pageIdx == currentPage) {
                showCurrentPage();
            }
        }
    }

    /**
     * A page whose image is not written yet shows blank until its event arrives.
     */
    private void showCurrentPage() {
        if (pageLoaded[currentPage]) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(pageImagePath(currentPage)));
        } else {
            imageView.setImageDrawable(null);
        }
    }

    private String pageImagePath(int pageIdx) {
        return imageDir + "/page_" + pageIdx + ".png";
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
