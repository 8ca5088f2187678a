/*
 * Plain data holder pairing a boolean flag with one float feature array and a list of float
 * arrays; setters store and getters return the very same references, with no checks or copies.
 */
package com.pelnerex.ai.selfai.model;

import java.util.ArrayList;

public class DeteFaceInsideResult {
    public float[] getFaceFeatures() {
        return faceFeatures;
    }

    public ArrayList<float[]> getFaceFeaturesList() {
        return faceFeaturesList;
    }

    public boolean isInside() {
        return isInside;
    }

    public void setFaceFeatures(float[] faceFeatures) {
        this.faceFeatures = faceFeatures;
    }

    public void setFaceFeaturesList(ArrayList<float[]> faceFeaturesList) {
        this.faceFeaturesList = faceFeaturesList;
    }

    public void setInside(boolean inside) {
        isInside = inside;
    }

    private float[] faceFeatures;
    private ArrayList<float[]> faceFeaturesList;
    /**
     * Starts false until setInside is called.
     */
    private  boolean isInside;

}
