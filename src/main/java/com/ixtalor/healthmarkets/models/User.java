/*
 * Jackson target for the user object inside a login answer; unknown keys are skipped.
 */
package com.ixtalor.healthmarkets.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * The user object inside a login answer. created is read with the mapper's date format.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

    private String name;
    private String email;
    /**
     * A java.util.Date carries no zone or format, so the same instant prints differently under
     * different default time zones.
     */
    private Date created;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
