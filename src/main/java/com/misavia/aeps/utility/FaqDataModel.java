package com.misavia.aeps.utility;

/**
 * A named document with an id and a path (an FAQ document, or a bank entry of a spinner).
 */
public class FaqDataModel {
    private String documentName, documentId, documentPath;

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getDocumentPath() {
        return documentPath;
    }

    public void setDocumentPath(String documentPath) {
        this.documentPath = documentPath;
    }
}
