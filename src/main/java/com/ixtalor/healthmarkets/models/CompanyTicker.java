/*
 * Binds one ticker entry from tickers XML through Jackson: the ticker code plus one object per
 * content kind. Factsheets, presentations and annual reports share PDFTickerContent, while video
 * and audio share MediaTickerContent. Fields of the same type differ only by the XML element that
 * feeds them. An absent element leaves its field null, so callers must null-check each content
 * kind.
 */
package com.ixtalor.healthmarkets.models;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * XML class used for serialization from tickers XML.
 */
public class CompanyTicker {
    /**
     * Bound from cticker, unlike the coticker element used for company records.
     */
    @JacksonXmlProperty(localName = "cticker")
    private String companyTicker;

    @JacksonXmlProperty(localName = "press")
    private PressReleases pressReleases;

    @JacksonXmlProperty(localName = "sec")
    private SECFilings secFilings;

    /**
     * The three PDF sections bind the factsheet, presentation and annual elements into the same
     * type.
     */
    @JacksonXmlProperty(localName = "factsheet")
    private PDFTickerContent factsheets;

    @JacksonXmlProperty(localName = "presentation")
    private PDFTickerContent presentations;

    @JacksonXmlProperty(localName = "annual")
    private PDFTickerContent annualReports;

    /**
     * video and audio both bind into MediaTickerContent.
     */
    @JacksonXmlProperty(localName = "video")
    private MediaTickerContent videos;

    @JacksonXmlProperty(localName = "audio")
    private MediaTickerContent audio;

    public String getCompanyTicker() {
        return companyTicker;
    }

    public void setCompanyTicker(String companyTicker) {
        this.companyTicker = companyTicker;
    }

    /**
     * Returns null when the tickers XML had no press element.
     */
    public PressReleases getPressReleases() {
        return pressReleases;
    }

    public void setPressReleases(PressReleases pressReleases) {
        this.pressReleases = pressReleases;
    }

    public SECFilings getSecFilings() {
        return secFilings;
    }

    public void setSecFilings(SECFilings secFilings) {
        this.secFilings = secFilings;
    }

    public PDFTickerContent getFactsheets() {
        return factsheets;
    }

    public void setFactsheets(PDFTickerContent factsheets) {
        this.factsheets = factsheets;
    }

    public PDFTickerContent getPresentations() {
        return presentations;
    }

    public void setPresentations(PDFTickerContent presentations) {
        this.presentations = presentations;
    }

    public PDFTickerContent getAnnualReports() {
        return annualReports;
    }

    public void setAnnualReports(PDFTickerContent annualReports) {
        this.annualReports = annualReports;
    }

    public MediaTickerContent getVideos() {
        return videos;
    }

    public void setVideos(MediaTickerContent videos) {
        this.videos = videos;
    }

    public MediaTickerContent getAudio() {
        return audio;
    }

    public void setAudio(MediaTickerContent audio) {
        this.audio = audio;
    }

}
