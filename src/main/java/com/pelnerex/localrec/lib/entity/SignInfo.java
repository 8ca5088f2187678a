/*
 * Groups a Bitmap, its file id string, a Node and a Node.Component into one value that is written
 * and read through plain getters and setters. All four start null, and nothing here checks that
 * they match each other or are set.
 */
package com.pelnerex.localrec.lib.entity;

import android.graphics.Bitmap;

import com.pelnerex.localrec.lib.model.Node;

public class SignInfo {

    private Bitmap bitmap;

    private Node.Component component;

    private String fileId;

    private Node node;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Node.Component getComponent() {
        return component;
    }

    public String getFileId() {
        return fileId;
    }

    public Node getNode() {
        return node;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setComponent(Node.Component component) {
        this.component = component;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setNode(Node node) {
        this.node = node;
    }
}
