/*
 * Holds the PdfTickerItem list that Jackson fills from the repeated "item" elements of its XML
 * source.
 */
package com.ixtalor.healthmarkets.models;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

public class PDFTickerContent {

    @JacksonXmlProperty (localName = "item")
    private List<PdfTickerItem> tickerItems;

    public List<PdfTickerItem> getTickerItems() {
        return tickerItems;
    }

    public void setTickerItems(List<PdfTickerItem> tickerItems) {
        this.tickerItems = tickerItems;
    }
}
