/*
 * Receives the response of a registration started through UserApi.registerUser.
 */
package com.ixtalor.healthmarkets.api;

import com.ixtalor.healthmarkets.models.RegisterResponse;

public interface RegisterCallback {
	void callback(RegisterResponse response);
}
