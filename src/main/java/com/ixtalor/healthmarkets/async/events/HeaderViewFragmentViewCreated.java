/*
 * An empty event type that carries no fields, so its class alone is the signal.
 */
package com.ixtalor.healthmarkets.async.events;

public class HeaderViewFragmentViewCreated {
}
