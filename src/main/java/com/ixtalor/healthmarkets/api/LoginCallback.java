/*
 * Receives the response of a login started through UserApi.loginUser.
 */
package com.ixtalor.healthmarkets.api;

import com.ixtalor.healthmarkets.models.LoginResponse;

public interface LoginCallback {
	void callback(LoginResponse response);
}
