/*
 * Target of the email gate XML answer; only the comp child is kept.
 */
package com.ixtalor.healthmarkets.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * Root element "site" of the email gate answer: site/comp/contadd holds YES when the email was
 * recorded.
 */
@JacksonXmlRootElement(localName = "site")
public class EmailGateSite {

    @JacksonXmlProperty(localName = "comp")
    private Comp comp;

    /**
     * The contadd text of the comp element.
     */
    @JsonIgnore
    public String getContAdd() {
        // Needs an answer that had a comp element, because comp is dereferenced without a check;
        // the JsonIgnore above stops Jackson from treating this getter as a property.
        return comp.getContadd();
    }
}
