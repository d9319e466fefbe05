/*
 * Receives the email-gate outcome as a site and an error message.
 */
package com.ixtalor.healthmarkets.api;

import com.ixtalor.healthmarkets.models.EmailGateSite;

public interface EmailGateCallback {
	void callback(EmailGateSite site, String err);
}
