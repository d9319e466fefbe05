/*
 * An event type with no fields whose only constructor takes no arguments.
 */
package com.ixtalor.healthmarkets.async.events;

public class PdfLoadedEvent {

  public PdfLoadedEvent() {
  }
}
