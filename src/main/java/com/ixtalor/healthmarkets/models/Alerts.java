/*
 * Holds the list of content pages bound by Jackson from alerts XML.
 */
package com.ixtalor.healthmarkets.models;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;

import java.util.List;

/**
 * XML class used for serialization from Alerts XML.
 */
public class Alerts {
    /**
     * Repeated page elements sit directly under the root, with no wrapping element.
     */
    @JacksonXmlElementWrapper(useWrapping = false)
    private List<ContentPage> page;

    public List<ContentPage> getPage() {
        return page;
    }

    public void setPage(List<ContentPage> page) {
        this.page = page;
    }
}
