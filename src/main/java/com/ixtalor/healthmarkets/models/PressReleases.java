package com.ixtalor.healthmarkets.models;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

/**
 * Press release items read from repeated "item" elements. The list stays null when none are present.
 */
public class PressReleases {

    @JacksonXmlProperty(localName = "item")
    private List<PdfTickerItem> tickerItems;

    public List<PdfTickerItem> getTickerItems() {
        return tickerItems;
    }

    public void setTickerItems(List<PdfTickerItem> tickerItems) {
        this.tickerItems = tickerItems;
    }
}
