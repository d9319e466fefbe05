/*
 * A persistent job-queue job that opens the file at the given path read-only, asks for its channel
 * and closes it again, returning and posting nothing. A missing or unreadable file makes onRun
 * throw.
 */
package com.ixtalor.healthmarkets.async.jobs;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.io.File;
import java.io.RandomAccessFile;

public class LoadPdfJob extends Job {

  private static final int PRIORITY = 1;

  private final String pdfFilePath;

  public LoadPdfJob(String pdfFilePath) {
    super(new Params(PRIORITY).persist());
    this.pdfFilePath = pdfFilePath;
  }

  @Override public void onAdded() {
  }

  @Override public void onRun() throws Throwable {
    File file = new File(pdfFilePath);
    RandomAccessFile raf = new RandomAccessFile(file, "r");
    raf.getChannel();
    raf.close();
  }

  @Override protected void onCancel() {
  }

  /**
   * Returning false makes any throw from onRun, such as a missing file, end the job without a
   * retry.
   */
  @Override protected boolean shouldReRunOnThrowable(Throwable throwable) {
    return false;
  }
}
