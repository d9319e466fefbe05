/*
 * Jackson target for the user check JSON answer; LoginResponse extends it, so both answers share
 * these fields.
 */
package com.ixtalor.healthmarkets.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * JSON answer to a user check: success is 1 for a known uid, which comes back with its grpsec.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCheckResponse {

    /**
     * An Integer rather than an int, so an answer without success leaves null, and a caller
     * comparing it to 1 must allow for that.
     */
    private Integer success;
    private String uid;
    private String grpsec;

    public Integer getSuccess() {
        return success;
    }

    public void setSuccess(Integer success) {
        this.success = success;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGrpsec() {
        return grpsec;
    }

    public void setGrpsec(String grpsec) {
        this.grpsec = grpsec;
    }
}
