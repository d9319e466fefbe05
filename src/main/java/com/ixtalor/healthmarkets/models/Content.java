/*
 * Holds the modules read from a resources element; it only carries the list and does no parsing
 * itself.
 */
package com.ixtalor.healthmarkets.models;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

/**
 * XML class used for serialization from the site's resources element.
 */
public class Content {

    /**
     * Each repeated module element becomes one Module. The list stays null when none are present.
     */
    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "module")
    private List<Module> module;

    /**
     * Callers must check for null before iterating, because the list is returned exactly as read.
     */
    public List<Module> getModule() {
        return module;
    }

    public void setModule(List<Module> module) {
        this.module = module;
    }
}
