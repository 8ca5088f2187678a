/*
 * Mutable per-face record holding position, score, occlusion flags, a token and landmark arrays,
 * with every field public.
 */
package com.pelnerex.ai.face.recognition;

import android.graphics.Rect;

public class FaceInfo {
    public Rect facePos = null;
    public float score;
    /*是否有遮挡：true表示有遮挡*/
    public boolean isFaceShelter = false;
    /** 人脸遮挡比例 */
    public float faceShelterScore;
    public boolean isFaceUpShelter = false;
    public boolean isFaceDownshelter = false;
    public boolean isFaceOutlineShelter = false;
    public String faceToke;
    /**
     * Each instance allocates 10 floats here and 196 (98*2) in faceLmd98, whether or not they get
     * filled.
     */
    public float keypoints[] = new float[5*2] ;
    public float faceLmd98[] =  new float[98*2];
    /**
     * Leaves out faceToke and both point arrays, printing only position, score and occlusion
     * fields.
     */
    @Override
    public String toString() {
        return "FaceInfo{" +
                "facePos=" + facePos +
                ", score=" + score +
                ", isFaceShelter=" + isFaceShelter +
                ", faceShelterScore=" + faceShelterScore +
                ", isFaceUpShelter=" + isFaceUpShelter +
                ", isFaceDownshelter=" + isFaceDownshelter +
                ", isFaceOutlineShelter=" + isFaceOutlineShelter +
                '}';
    }
}
