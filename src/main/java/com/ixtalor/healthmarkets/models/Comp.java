/*
 * Package-private Jackson holder that keeps the contadd element's text as a plain, unparsed
 * string.
 */
package com.ixtalor.healthmarkets.models;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

class Comp {
    @JacksonXmlProperty(localName = "contadd")
    private String contadd;

    public String getContadd() {
        return contadd;
    }

    public void setContadd(String contadd) {
        this.contadd = contadd;
    }
}
