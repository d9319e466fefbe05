package com.ixtalor.healthmarkets.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * JSON answer to a login request. success is 1 for a known email and password; uid, grpsec and
 * user are sent only then.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponse {

    private Integer success;
    private String uid;
    private String grpsec;
    private User user;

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

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
