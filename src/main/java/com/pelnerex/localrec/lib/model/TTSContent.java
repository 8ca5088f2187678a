/*
 * Pairs a file id with a text string. Its only constructor takes both, so every instance starts
 * with the values the caller passes, and the setters can replace either value later.
 */
package com.pelnerex.localrec.lib.model;

public class TTSContent {
    private String fileId;

    private String textContent;

    public TTSContent(String fileId, String textContent) {
        this.fileId = fileId;
        this.textContent = textContent;
    }

    public String getFileId() {
        return fileId;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }
}
