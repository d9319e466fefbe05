/*
 * Passes a single boolean outcome of a task back to its caller.
 */
package com.ixtalor.healthmarkets.api;

public interface TaskCallback {
	void callback(boolean result);
}
