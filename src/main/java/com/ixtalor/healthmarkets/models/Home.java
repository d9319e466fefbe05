/*
 * Quote data that Jackson reads from the home element, one field per child element named in its
 * annotation. The number fields are primitives, so an absent element leaves 0 instead of null, and
 * that 0 cannot be told apart from a real zero. Market cap and quote time stay as text, exactly as
 * sent.
 */
package com.ixtalor.healthmarkets.models;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * XML class used for serialization from the site's home element: the latest stock quote.
 */
public class Home {

    /**
     * A float holds about seven significant digits, which is enough for a two-decimal price such
     * as 1234.56.
     */
    @JacksonXmlProperty(localName = "current")
    private float current;

    @JacksonXmlProperty(localName = "change")
    private float change;

    @JacksonXmlProperty(localName = "perctchg")
    private float perctchg;

    /**
     * Declared as long, so a volume above 2,147,483,647 still fits.
     */
    @JacksonXmlProperty(localName = "volume")
    private long volume;

    /**
     * Market cap as display text, e.g. "1.2B".
     */
    @JacksonXmlProperty(localName = "mktcap")
    private String mktCap;

    /**
     * Open, high and low are numbers; the ticker shows them with two decimals.
     */
    @JacksonXmlProperty(localName = "open")
    private float open;

    @JacksonXmlProperty(localName = "high")
    private float high;

    @JacksonXmlProperty(localName = "low")
    private float low;

    /**
     * Time of the quote: date, "T", time and zone, e.g. "2026-01-05T15:59:00-05:00".
     */
    @JacksonXmlProperty(localName = "delaymin")
    private String delayMin;

    /**
     * Accessors return values exactly as read; nothing is rounded in this class.
     */
    public float getCurrent() {
        return current;
    }

    public void setCurrent(float current) {
        this.current = current;
    }

    public float getChange() {
        return change;
    }

    public void setChange(float change) {
        this.change = change;
    }

    public float getPerctchg() {
        return perctchg;
    }

    public void setPerctchg(float perctchg) {
        this.perctchg = perctchg;
    }

    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public String getMktCap() {
        return mktCap;
    }

    public void setMktCap(String mktCap) {
        this.mktCap = mktCap;
    }

    public float getOpen() {
        return open;
    }

    public void setOpen(float open) {
        this.open = open;
    }

    public float getHigh() {
        return high;
    }

    public void setHigh(float high) {
        this.high = high;
    }

    public float getLow() {
        return low;
    }

    public void setLow(float low) {
        this.low = low;
    }

    public String getDelayMin() {
        return delayMin;
    }

    public void setDelayMin(String delayMin) {
        this.delayMin = delayMin;
    }
}
