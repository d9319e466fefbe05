/*
 * Jackson target for the login JSON answer; it adds a user object to the user-check fields and
 * skips unknown keys.
 */
package com.ixtalor.healthmarkets.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * JSON answer to a login request: success, uid and grpsec as in a user check, plus the user. uid,
 * grpsec and user are sent only for a known email and password.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponse extends UserCheckResponse {

    /**
     * Stays null when the answer has no user.
     */
    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
