/*
 * Gathers comma-separated id lists from five elements of a "newdocs" XML document into one set,
 * docIds, and can write itself back out as XML. buildDocIdsList must be called after parsing to
 * move the ids into the set and null the five source fields. appendNewDocInfo merges another
 * instance's raw fields, so that instance must not have had buildDocIdsList called, or its fields
 * are already null. removeDocId and appendNewDocInfo both need docIds to exist first, through
 * buildDocIdsList or setDocIds.
 */
package com.ixtalor.healthmarkets.models;

import com.fasterxml.aalto.stax.InputFactoryImpl;
import com.fasterxml.aalto.stax.OutputFactoryImpl;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlFactory;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.HashSet;
import java.util.Set;

@JacksonXmlRootElement(localName = "newdocs")
public class NewDocInfo {

    @JacksonXmlProperty(localName = "pressid")
    private String pressid;

    @JacksonXmlProperty(localName = "secid")
    private String secid;

    @JacksonXmlProperty(localName = "docid")
    private String docid;

    @JacksonXmlProperty(localName = "eventid")
    private String eventid;

    @JacksonXmlProperty(localName = "alertid")
    private String alertid;

    @JsonProperty
    private Set<String> docIds;

    public void buildDocIdsList() {
        if (docIds == null) {
            docIds = new HashSet<>();
        }

        addIdsToList(pressid);
        // Nulling each field after copying means a second call does not re-read ids already moved
        // into the set.
        pressid = null;
        addIdsToList(secid);
        secid = null;
        addIdsToList(docid);
        docid = null;
        addIdsToList(eventid);
        eventid = null;
        addIdsToList(alertid);
        alertid = null;
    }

    private void addIdsToList(String idsString) {
        if (idsString != null && idsString.length() > 0){
            // Ids are split on commas without trimming, so "a, b" yields "a" and " b" as distinct
            // ids, and "a,,b" adds an empty id.
            String[] ids = idsString.split(",");
            for (String id : ids) {
                if (!docIds.contains(id)) {
                    docIds.add(id);
                }
            }
        }
    }

    @JsonIgnore
    public String getXmlString() {
        // A new mapper is built on every call, using Aalto StAX factories; with wrapping off, each
        // docIds entry is written as its own repeated element.
        XmlFactory f = new XmlFactory(new InputFactoryImpl(), new OutputFactoryImpl());
        JacksonXmlModule module = new JacksonXmlModule();
        module.setDefaultUseWrapper(false);

        XmlMapper xmlMapper = new XmlMapper(f, module);
        // This feature only affects reading, not the writeValueAsString call below.
        xmlMapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);

        String result;
        try {
            result = xmlMapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            // Serialization errors are printed, and an empty string is returned instead of
            // throwing.
            result = "";
        }

        return result;
    }

    public void removeDocId(String docId) {
        // Removing an id that is not present does nothing; a null docIds throws
        // NullPointerException.
        docIds.remove(docId);
    }

    public void appendNewDocInfo(NewDocInfo newDocInfo) {
        // Ids already in the set are skipped, so merging the same instance twice adds nothing new.
        addIdsToList(newDocInfo.getDocid());
        addIdsToList(newDocInfo.getPressid());
        addIdsToList(newDocInfo.getSecid());
        addIdsToList(newDocInfo.getEventid());
        addIdsToList(newDocInfo.getAlertid());
    }


    public String getPressid() {
        return pressid;
    }

    public void setPressid(String pressid) {
        this.pressid = pressid;
    }

    public String getSecid() {
        return secid;
    }

    public void setSecid(String secid) {
        this.secid = secid;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getEventid() {
        return eventid;
    }

    public void setEventid(String eventid) {
        this.eventid = eventid;
    }

    public String getAlertid() {
        return alertid;
    }

    public void setAlertid(String alertid) {
        this.alertid = alertid;
    }

    public Set<String> getDocIds() {
        return docIds;
    }

    public void setDocIds(Set<String> docIds) {
        this.docIds = docIds;
    }
}
