/*
 * Plain holder that Jackson's XML reader fills from a contact element: each field's annotation
 * names the child element it comes from, and the accessors expose the values. An element missing
 * from the XML leaves its field null, which ContactPageListAdapter shows as a hidden view for
 * name, title, description, phone and email.
 */
package com.ixtalor.healthmarkets.models;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * One page element of the contact info: the company entry first, then the relations contacts,
 * and last the one holding the company description.
 */
public class ContactPage {

    /**
     * localName has to match the XML element name exactly, including case, because fields are
     * matched to elements by that name.
     */
    @JacksonXmlProperty(localName = "name")
    private String name;

    @JacksonXmlProperty(localName = "title")
    private String title;

    @JacksonXmlProperty(localName = "phone")
    private String phone;

    @JacksonXmlProperty(localName = "email")
    private String email;

    /**
     * The social links keep the element names fblink, twtlink and linkedinlk; a field can be
     * renamed safely as long as its annotation stays the same.
     */
    @JacksonXmlProperty(localName = "fblink")
    private String fbLink;

    @JacksonXmlProperty(localName = "twtlink")
    private String twtLink;

    @JacksonXmlProperty(localName = "linkedinlk")
    private String linkedinLk;

    /**
     * Link shared by the footer's Share App button.
     */
    @JacksonXmlProperty(localName = "appshare")
    private String appShare;

    /**
     * ContactPageListAdapter shows this as the row's contact_desc text.
     */
    @JacksonXmlProperty(localName = "compdesc")
    private String compdesc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFbLink() {
        return fbLink;
    }

    public void setFbLink(String fbLink) {
        this.fbLink = fbLink;
    }

    public String getTwtLink() {
        return twtLink;
    }

    public void setTwtLink(String twtLink) {
        this.twtLink = twtLink;
    }

    public String getLinkedinLk() {
        return linkedinLk;
    }

    public void setLinkedinLk(String linkedinLk) {
        this.linkedinLk = linkedinLk;
    }

    public String getAppShare() {
        return appShare;
    }

    public void setAppShare(String appShare) {
        this.appShare = appShare;
    }

    public String getCompdesc() {
        return compdesc;
    }

    public void setCompdesc(String compdesc) {
        this.compdesc = compdesc;
    }
}
