/*
 * Shared base for ticker content items; it gives each item the company ticker text read from its
 * cticker element.
 */
package com.ixtalor.healthmarkets.models;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * Base of the items listed in a company ticker's content; holds the company ticker from
 * "cticker".
 */
public class TickerItem {

    /**
     * Stays null when cticker is absent.
     */
    @JacksonXmlProperty(localName = "cticker")
    private String companyTicker;

    public String getCompanyTicker() {
        return companyTicker;
    }

    public void setCompanyTicker(String companyTicker) {
        this.companyTicker = companyTicker;
    }
}
