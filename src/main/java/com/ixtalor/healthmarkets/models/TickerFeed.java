/*
 * Maps a ticker feed for Jackson XML. Its root site element holds repeated, unwrapped page
 * elements, which are read into a public list of company tickers.
 */
package com.ixtalor.healthmarkets.models;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

public class TickerFeed
{

    @JacksonXmlRootElement(localName = "site")
    public static class Site
    {
        @JacksonXmlElementWrapper( useWrapping = false )
        public List<CompanyTicker> page; // company tickers listed in the feed
    }
}
