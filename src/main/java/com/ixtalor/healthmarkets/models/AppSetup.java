/*
 * Binds the appsetup XML element through Jackson into plain string fields: the company ticker,
 * header image URL, colors, account and key values, chart URL, privacy policy and login flags and
 * texts, and format values. Every bound value is kept as the raw text from the XML, so flags and
 * colors need parsing by the caller, and an absent element leaves its field null. The header
 * bitmap is the one field not bound from XML; it is filled through its setter.
 */
package com.ixtalor.healthmarkets.models;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * XML class used for serialization from appSetup XML.
 */
@JacksonXmlRootElement(localName = "appsetup")
public class AppSetup {

    @JacksonXmlProperty(localName = "coticker")
    private String companyTicker;

    /**
     * Only the URL of the header image is read from XML; the image itself goes in headerImage.
     */
    @JacksonXmlProperty(localName = "headerimg")
    private String headerImageUrl;

    /**
     * Excluded from Jackson binding; stays null until setHeaderImage is called.
     */
    @JsonIgnore
    private Bitmap headerImage;

    //Color for top part of navigation screen
    @JacksonXmlProperty(localName = "topcolor")
    private String topColor;
    //Color for bottom part of navigation screen
    @JacksonXmlProperty(localName = "bottomcolor")
    private String bottomColor;
    //Account for Google Analytics tracking
    @JacksonXmlProperty(localName = "gacct")
    private String googleAnalyticsAccount;
    //Account for Facebook link
    @JacksonXmlProperty(localName = "fbacct")
    private String facebookAccount;
    //Urban Airship application key
    @JacksonXmlProperty(localName = "uakey")
    private String urbanAirshipKey;
    /**
     * Read from the uamast element alongside the key above and stored untouched.
     */
    @JacksonXmlProperty(localName = "uamast")
    private String urbanAirshipMaster;
    // URL for stock chart, used in WebView
    @JacksonXmlProperty(localName = "charturl")
    private String chartUrl;
    // enables privacy policy
    @JacksonXmlProperty(localName = "privacypol")
    private String privacyPolicyEnabled;
    // privacy policy text
    @JacksonXmlProperty(localName = "privacytxt")
    private String privacyPolicyText;
    // enables login
    @JacksonXmlProperty(localName = "login")
    private String loginEnabled;
    // login text
    @JacksonXmlProperty(localName = "logintxt")
    private String loginText;
    // header color
    @JacksonXmlProperty(localName = "hdrcolor")
    private String hdrcolor;
    //Color for section title on navigation screen
    @JacksonXmlProperty(localName = "color1")
    private String color1;
    //Color for type of section title on navigation screen
    @JacksonXmlProperty(localName = "color2")
    private String color2;
    //Color for section with report list on navigation screen
    @JacksonXmlProperty(localName = "color3")
    private String color3;
    /**
     * Kept as the raw datefmt text; no date formatting happens in this class.
     */
    @JacksonXmlProperty(localName = "datefmt")
    private String datefmt;
    /**
     * Raw apptype text, not interpreted here.
     */
    @JacksonXmlProperty(localName = "apptype")
    private String apptype;

    /**
     * The ticker text from the coticker element, unchanged.
     */
    public String getCompanyTicker() {
        return companyTicker;
    }

    public void setCompanyTicker(String companyTicker) {
        this.companyTicker = companyTicker;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    /**
     * Null unless a bitmap was set; XML binding never fills it.
     */
    public Bitmap getHeaderImage() {
        return headerImage;
    }

    /**
     * Stores the caller's bitmap by reference; nothing here copies or recycles it.
     */
    public void setHeaderImage(Bitmap headerImage) {
        this.headerImage = headerImage;
    }

    /**
     * Colors are unparsed strings, so a caller must convert them to color values itself; null here
     * means the topcolor element was absent.
     */
    public String getTopColor() {
        return topColor;
    }

    public void setTopColor(String topColor) {
        this.topColor = topColor;
    }

    public String getBottomColor() {
        return bottomColor;
    }

    public void setBottomColor(String bottomColor) {
        this.bottomColor = bottomColor;
    }

    public String getGoogleAnalyticsAccount() {
        return googleAnalyticsAccount;
    }

    public void setGoogleAnalyticsAccount(String googleAnalyticsAccount) {
        this.googleAnalyticsAccount = googleAnalyticsAccount;
    }

    public String getFacebookAccount() {
        return facebookAccount;
    }

    public void setFacebookAccount(String facebookAccount) {
        this.facebookAccount = facebookAccount;
    }

    public String getUrbanAirshipKey() {
        return urbanAirshipKey;
    }

    public void setUrbanAirshipKey(String urbanAirshipKey) {
        this.urbanAirshipKey = urbanAirshipKey;
    }

    public String getUrbanAirshipMaster() {
        return urbanAirshipMaster;
    }

    public void setUrbanAirshipMaster(String urbanAirshipMaster) {
        this.urbanAirshipMaster = urbanAirshipMaster;
    }

    /**
     * Returned as read from charturl; no validation or URL building happens here.
     */
    public String getChartUrl() {
        return chartUrl;
    }

    public void setChartUrl(String chartUrl) {
        this.chartUrl = chartUrl;
    }

    /**
     * Returns the privacypol text as-is; any check that it enables the policy has to compare this
     * string, since no boolean conversion happens here.
     */
    public String getPrivacyPolicyEnabled() {
        return privacyPolicyEnabled;
    }

    public void setPrivacyPolicyEnabled(String privacyPolicyEnabled) {
        this.privacyPolicyEnabled = privacyPolicyEnabled;
    }

    /**
     * Raw privacytxt content; null when the element is missing.
     */
    public String getPrivacyPolicyText() {
        return privacyPolicyText;
    }

    public void setPrivacyPolicyText(String privacyPolicyText) {
        this.privacyPolicyText = privacyPolicyText;
    }

    /**
     * Like the privacy flag, the login flag is the unconverted login string.
     */
    public String getLoginEnabled() {
        return loginEnabled;
    }

    public void setLoginEnabled(String loginEnabled) {
        this.loginEnabled = loginEnabled;
    }

    public String getLoginText() {
        return loginText;
    }

    public void setLoginText(String loginText) {
        this.loginText = loginText;
    }

    /**
     * Returns the hdrcolor text untouched, like the other color getters.
     */
    public String getHdrcolor() {
        return hdrcolor;
    }

    public void setHdrcolor(String hdrcolor) {
        this.hdrcolor = hdrcolor;
    }

    /**
     * color1 through color3 follow the same rule: raw text from XML, null when missing.
     */
    public String getColor1() {
        return color1;
    }

    public void setColor1(String color1) {
        this.color1 = color1;
    }

    public String getColor2() {
        return color2;
    }

    public void setColor2(String color2) {
        this.color2 = color2;
    }

    public String getColor3() {
        return color3;
    }

    public void setColor3(String color3) {
        this.color3 = color3;
    }

    public String getDatefmt() {
        return datefmt;
    }

    public void setDatefmt(String datefmt) {
        this.datefmt = datefmt;
    }

    public String getApptype() {
        return apptype;
    }

    public void setApptype(String apptype) {
        this.apptype = apptype;
    }
}
