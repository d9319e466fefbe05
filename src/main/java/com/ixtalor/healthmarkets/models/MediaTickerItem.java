/*
 * Extends TickerItem with a single extra field, the module title Jackson reads from the "modtitle"
 * element.
 */
package com.ixtalor.healthmarkets.models;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

public class MediaTickerItem extends TickerItem {

    @JacksonXmlProperty(localName = "modtitle")
    private String moduleTitle;

    public String getModuleTitle() {
        return moduleTitle;
    }

    public void setModuleTitle(String moduleTitle) {
        this.moduleTitle = moduleTitle;
    }

}
