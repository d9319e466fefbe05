package com.ixtalor.healthmarkets.models;

/**
 * SEC filing items of a company ticker, read from repeated "item" elements like PDFTickerContent.
 */
public class SECFilings extends PDFTickerContent {
}
