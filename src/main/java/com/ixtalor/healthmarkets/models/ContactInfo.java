/*
 * Holds the contact pages bound by Jackson from contact info XML.
 */
package com.ixtalor.healthmarkets.models;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;

import java.util.List;

/**
 * XML class used for serialization from Contact Info XML.
 */
public class ContactInfo {
    /**
     * With useWrapping false, each repeated page element is added straight to this list.
     */
    @JacksonXmlElementWrapper(useWrapping = false, localName = "page")
    private List<ContactPage> page;

    public List<ContactPage> getPage() {
        return page;
    }

    public void setPage(List<ContactPage> page) {
        this.page = page;
    }

}
