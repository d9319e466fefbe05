/*
 * Kinds of ticker items; the constants carry no ids or other data.
 */
package com.ixtalor.healthmarkets;

public enum TickerItemType {
    PRESS_RELEASE, SEC_FILING, FACT_SHEET, PRESENTATION, ANNUAL_REPORT, VIDEO, CONFERENCE_CALLS, ALL_DOCUMENTS, ALL_MEDIA, ALL
}
