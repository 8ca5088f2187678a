/*
 * Plain pair of a match score and a face token, both public.
 */
package com.pelnerex.ai.face.recognition;

public class FaceRecognizeResult {
    public double score;
    public String faceToken;
}
