/*
 * Packages a face search outcome: a status code, the list of recognition results and one chosen
 * best match. Both result fields are public and also have getters and setters, so either path
 * reads and writes the same data.
 */
package com.pelnerex.ai.dr.faceoperate.result;

import com.pelnerex.ai.face.recognition.FaceRecognizeResult;

import java.util.List;

public class FaceSearchResult {

    public static final int SUCCESS = 100;
    public static final int FAIL_ARGUMENT_ILLEGAL = 101;
    public static final int FAIL_TARGET_NO_FACE = 102;

    private int retCode;
    public List<FaceRecognizeResult> mFaceRecognizeResults;
    public FaceRecognizeResult mPerfectResult;

    public List<FaceRecognizeResult> getFaceRecognizeResults() {
        return mFaceRecognizeResults;
    }

    public FaceRecognizeResult getPerfectResult() {
        return mPerfectResult;
    }

    public int getRetCode() {
        return retCode;
    }

    /**
     * True only for 100; the initial 0 and both failure codes give false.
     */
    public boolean isSuccess(){
        return retCode == SUCCESS;
    }

    public void setFaceRecognizeResults(List<FaceRecognizeResult> faceRecognizeResults) {
        mFaceRecognizeResults = faceRecognizeResults;
    }

    public void setPerfectResult(FaceRecognizeResult perfectResult) {
        mPerfectResult = perfectResult;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }
}
