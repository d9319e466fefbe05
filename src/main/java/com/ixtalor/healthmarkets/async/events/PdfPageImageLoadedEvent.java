/*
 * An immutable event pairing the path of a saved page image with its zero-based page index, as
 * posted by LoadPdfPageImageJob once the PNG file is closed.
 */
package com.ixtalor.healthmarkets.async.events;

public class PdfPageImageLoadedEvent {

  private final String pdfPageImageFilePath;
  private final int pageIdx;

  public PdfPageImageLoadedEvent(String pdfPageImageFilePath, int pageIdx) {
    this.pdfPageImageFilePath = pdfPageImageFilePath;
    this.pageIdx = pageIdx;
  }

  public String getPdfPageImageFilePath() {
    return pdfPageImageFilePath;
  }

  public int getPageIdx() {
    return pageIdx;
  }
}
