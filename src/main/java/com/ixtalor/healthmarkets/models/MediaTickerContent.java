/*
 * Holds the MediaTickerItem list that Jackson fills from the repeated "item" elements of its XML
 * source.
 */
package com.ixtalor.healthmarkets.models;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

public class MediaTickerContent {

    @JacksonXmlProperty(localName = "item")
    private List<MediaTickerItem> tickerItems;

    public List<MediaTickerItem> getTickerItems() {
        return tickerItems;
    }

    public void setTickerItems(List<MediaTickerItem> tickerItems) {
        this.tickerItems = tickerItems;
    }
}
