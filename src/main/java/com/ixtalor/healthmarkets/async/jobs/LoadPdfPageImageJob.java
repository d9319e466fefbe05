/*
 * Renders one page of a PDF through MuPDF at the page's own size into an ARGB bitmap and saves it
 * as a PNG in the output directory, creating that directory when it is absent. It then posts a
 * PdfPageImageLoadedEvent with the file path and page index on the default EventBus. The job is
 * not marked persistent, and a failure at any step ends it without a retry.
 */
package com.ixtalor.healthmarkets.async.jobs;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;

import com.artifex.mupdfdemo.MuPDFCore;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ixtalor.healthmarkets.KCSAApp;
import com.ixtalor.healthmarkets.async.events.PdfPageImageLoadedEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;

public class LoadPdfPageImageJob extends Job {

  private static final int PRIORITY = 1;

  private final String outPutDirectory;
  private final Uri uri;
  private final int pageIdx;

  public LoadPdfPageImageJob(String outPutDirectory, Uri uri, int pageIdx) {
    super(new Params(PRIORITY));
    this.outPutDirectory = outPutDirectory;
    this.uri = uri;
    this.pageIdx = pageIdx;
  }

  @Override public void onAdded() {
  }

  private MuPDFCore openFile(String path) throws Exception {
    System.out.println("Trying to open " + path);
    MuPDFCore core;
    try {
      // The application instance serves as the context for every core this job opens.
      core = new MuPDFCore(KCSAApp.getInstance(), path);
    } catch (Exception e) {
      e.printStackTrace();
      // The job fails with the real error, not a null core.
      throw e;
    }
    return core;
  }

  @Override public void onRun() throws Throwable {
    // The URI's encoded path is decoded into a file system path first, so "/sdcard/My%20Doc.pdf"
    // opens "/sdcard/My Doc.pdf".
    MuPDFCore core = openFile(Uri.decode(uri.getEncodedPath()));
    core.countPages();
    PointF size = core.getPageSize(pageIdx);
    // Page sizes are truncated to whole pixels, so a 612.5 by 792.0 page gives a 612 by 792 bitmap
    // at four bytes per pixel.
    int h = (int) size.y;
    int w = (int) size.x;
    Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    MuPDFCore.Cookie cookie = core.new Cookie();
    // The patch starts at 0,0 and has the full page size, so the whole page is drawn unscaled into
    // the bitmap.
    core.drawPage(bmp, pageIdx, w, h, 0, 0, w, h, cookie);
    // The core is released once the pixels are in the bitmap, before any file work starts.
    core.onDestroy();
    File outputDir = new File(outPutDirectory);
    if (!outputDir.exists()) {
      outputDir.mkdirs();
    }
    // For pageIdx 3 this gives outPutDirectory + "/page_3.png", so rendering the same index again
    // overwrites the earlier file.
    String outputFile = outPutDirectory + '/' + "page_" + pageIdx + ".png";
    FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
    // PNG is lossless, so the quality value of 100 has no effect on the output.
    bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
    fileOutputStream.close();
    // The event is posted only after the stream is closed, so subscribers find a complete file at
    // the given path.
    EventBus.getDefault().post(new PdfPageImageLoadedEvent(outputFile, pageIdx));
  }

  @Override protected void onCancel() {
  }

  @Override protected boolean shouldReRunOnThrowable(Throwable throwable) {
    return false;
  }
}
