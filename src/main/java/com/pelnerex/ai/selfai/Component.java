/*
 * Declares three nested interfaces that callers program against: face feature extraction and
 * comparison, a frame-fed ID-card OCR session, and the asynchronous result of an init.
 */
package com.pelnerex.ai.selfai;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.pelnerex.ai.selfai.model.DeteFaceInsideResult;

import java.util.ArrayList;

import util.FacePair;

/**
 * The parts that AIFactory hands out: the local face helper (impls.DetectFaceHelper2), the
 * frame-fed ID-card OCR (impls.OCRDetection), and the callback of their init.
 */
public interface Component {

    interface IDetectFaceHelper {
        /**
         * Blocking init that reports success through its return value; the overload below reports
         * through IFactory instead.
         */
        boolean init(Context context, int switchFaceLevel, int license);

        void init(Context context, int switchFaceLevel, int license, IFactory callback);

        /**
         * Returns the raw score, while the overloads that take a threshold return only the pass or
         * fail decision.
         */
        double compareFace(Bitmap img1, Bitmap img2);

        boolean compareFace(Bitmap img1, Bitmap img2, int switchFaceLevel, double scareThreshold);

        boolean compareFace(float[] sample1, float[] sample2, double threshold);

        boolean compareFace(ArrayList<float[]> impTargets, ArrayList<float[]> extractTargets, double threshold);

        boolean compareFace(float[] extractTarget, ArrayList<float[]> impTargets, double threshold);

        double compareFace(float[] extractTarget, ArrayList<float[]> impTargets);

        /**
         * Both return an int rather than a boolean, unlike the list comparison above that takes
         * the same parameters.
         */
        int compareFaceAndIgnoreRepeat(ArrayList<float[]> impTargets, ArrayList<float[]> extractTargets, double threshold);

        int compareFaceAndReturnID(ArrayList<float[]> impTargets, ArrayList<float[]> extractTargets, double threshold);

        DeteFaceInsideResult checkDeteFaceInside(Rect idcardRect, ArrayList<FacePair<float[], Rect>> faceFeaturesAndPos);

        float[] getDeteFaceFeatures(Rect idcardRect, ArrayList<FacePair<float[], Rect>> faceFeaturesAndPos);

        float[] getDeteFaceFeatures(Rect idcardRect, Bitmap img, int switchFaceLevel);

        boolean deteFaceInside(Rect idcardRect, Rect facePos);

        boolean exitFaceInside(ArrayList<String> facePaths);

        float[] getAllFaceFeatures(Bitmap img, int switchFaceLevel);

        /**
         * Pairs each face's feature vector with its rectangle, which is the shape that
         * checkDeteFaceInside and getDeteFaceFeatures take.
         */
        ArrayList<FacePair<float[], Rect>> getAllFaceFeaturesAndPos(Bitmap img, int switchFaceLevel);

        FacePair<float[], Rect> getMaxFaceFeaturesAndPos(Bitmap img, boolean filterOcclusion);

        boolean compareFaceIdacrdAndLivingBody(Bitmap img1, Bitmap img2, int switchFaceLevel, double threshold);

        double getSimilarity(float[] f1, float[] f2);

        String imgForward(String imgFile, String outFile);

        void release();
    }

    interface IOCRDetection {
        /**
         * Takes a raw frame as width, height and byte buffer; the overload below takes a Bitmap
         * with the same other parameters.
         */
        void begin(boolean isFrameReady, boolean isFront, long intervalMS, int width, int height, byte[] buff, int detectTime);

        void begin(boolean isFrameReady, boolean isFront, long intervalMS, Bitmap bitmap, int detectTime);

        /**
         * The result callback is the standard OCR engine's OCRDetection.CallBack type, so results
         * arrive through that engine's contract.
         */
        boolean init(Context context, boolean frontCamera, float scaleFactor, com.pelnerex.ai.ocr.standard.detect.OCRDetection.CallBack ocrCallBack);

        void stop();

        void release();
    }

    interface IFactory {
        void onSuccess();

        void onError(int code, String message);
    }
}
