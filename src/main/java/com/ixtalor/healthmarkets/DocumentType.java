/*
 * Document kinds with fixed numeric ids, plus a lookup from an id back to its constant.
 */
package com.ixtalor.healthmarkets;

public enum DocumentType {
    PDF(1),
    AUDIO(2),
    EVENT(3),
    VIDEO(4),
    LINK(5),
    ANALYST_COVERAGE(6),
    SEC_FILINGS(7);

    private int id;

    DocumentType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Scans the values in order and returns the first id match, so 4 gives VIDEO. Any id outside 1
     * to 7 throws IllegalArgumentException rather than returning null.
     */
    public static DocumentType valueOf(int id) {
        DocumentType retVal = null;

        for (DocumentType documentType: DocumentType.values()) {
            if (documentType.getId() == id) {
                retVal = documentType;
                break;
            }
        }

        if (retVal == null) {
            throw new IllegalArgumentException("tried to create a Document Type with an invalid id:" + id);
        }

        return retVal;
    }
}
