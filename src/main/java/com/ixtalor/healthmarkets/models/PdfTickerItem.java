/*
 * Extends TickerItem with a module title read from "modtitle" and its own companyTicker field read
 * from "coticker".
 */
package com.ixtalor.healthmarkets.models;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

public class PdfTickerItem extends TickerItem {

    @JacksonXmlProperty(localName = "coticker")
    private String companyTicker;

    @JacksonXmlProperty(localName = "modtitle")
    private String moduleTitle;

    /**
     * These overrides send companyTicker reads and writes to this class's field.
     */
    @Override
    public String getCompanyTicker() {
        return companyTicker;
    }

    @Override
    public void setCompanyTicker(String companyTicker) {
        this.companyTicker = companyTicker;
    }

    public String getModuleTitle() {
        return moduleTitle;
    }

    public void setModuleTitle(String moduleTitle) {
        this.moduleTitle = moduleTitle;
    }


}
