/*
 * Jackson target for the registration JSON answer; any key other than success is ignored.
 */
package com.ixtalor.healthmarkets.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * JSON answer to a registration request: success is 1 when the email was recorded.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterResponse {

    /**
     * An Integer, so a missing success stays null instead of 0.
     */
    private Integer success;

    public Integer getSuccess() {
        return success;
    }

    public void setSuccess(Integer success) {
        this.success = success;
    }
}
