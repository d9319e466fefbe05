/*
 * Receives the response of a check started through UserApi.userCheck.
 */
package com.ixtalor.healthmarkets.api;

import com.ixtalor.healthmarkets.models.UserCheckResponse;

public interface UserCheckCallback {
	void callback(UserCheckResponse response);
}
