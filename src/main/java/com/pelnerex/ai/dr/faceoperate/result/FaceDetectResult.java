/*
 * Carries a detection outcome: a status code, every detected face and the largest one, each set
 * separately by the caller. isSuccess is true only when retCode equals SUCCESS, and a fresh
 * instance has retCode 0 and null face fields.
 */
package com.pelnerex.ai.dr.faceoperate.result;

import com.pelnerex.ai.face.recognition.FaceInfo;

import java.util.List;

public class FaceDetectResult {
    public static final int SUCCESS = 100;
    public static final int FAIL_ARGUMENT_ILLEGAL = 101;
    public static final int FAIL_NONE_FACE = 102;


    /**
     * Defaults to 0, which none of the three constants uses.
     */
    private int retCode;
    /*最大的人脸信息*/
    private FaceInfo mMaxFaceInfo;
    /*人脸信息集合*/
    private List<FaceInfo> mFaceInfos;


    public List<FaceInfo> getFaceInfos() {
        return mFaceInfos;
    }

    public FaceInfo getMaxFaceInfo() {
        return mMaxFaceInfo;
    }

    public int getRetCode() {
        return retCode;
    }

    public boolean isSuccess(){
        return retCode == SUCCESS;
    }

    public void setFaceInfos(List<FaceInfo> faceInfos) {
        mFaceInfos = faceInfos;
    }

    public void setMaxFaceInfo(FaceInfo maxFaceInfo) {
        mMaxFaceInfo = maxFaceInfo;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }
}
