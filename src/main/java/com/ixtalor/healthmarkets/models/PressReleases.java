package com.ixtalor.healthmarkets.models;

/**
 * Press release items of a company ticker, read from repeated "item" elements like PDFTickerContent.
 */
public class PressReleases extends PDFTickerContent {
}
