/*
 * Carries one ID-card detection outcome: a status code, an image, the card's rectangle, quality
 * verdicts and the text fields of the front and back sides. Helpers flatten either side into a
 * comma-separated line.
 */
package com.pelnerex.ai.sdk.ocr.mnn;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class IdCardResult {

    public int code;

    public Bitmap bitmap;

    //证件坐标
    public Rect cardPos;

    //人脸区域质量评价结果.
    public String faceQuality;

    //识别文字区域质量评价结果
    public String textQuality;

    //身份证正面参数
    public String name;

    public String nation;

    public String address;

    public String number;

    //身份证反面参数
    public String authority;

    public String validate;



    public IdCardResult() {
    }

    /**
     * Used on the Java side to report only a status such as ERROR_NO_INIT, leaving every other
     * field null.
     */
    public IdCardResult(int code) {
        this.code = code;
    }

    public String toFrontString() {
        // Null fields print as "null", so a result with only name "A" set gives
        // "A,null,null,null,0,0".
        return name + "," + number + "," + nation + "," + address + "," +"0" + "," +"0";
    }

    public String toBackString() {
        return authority + "," + validate +   "," + "" + "," + "0";
    }
    @Override
    public String toString() {
        return "IdCardResult{" +
                "code=" + code +
                ", bitmap=" + bitmap +
                ", name='" + name + '\'' +
                ", nation='" + nation + '\'' +
                ", address='" + address + '\'' +
                ", number='" + number + '\'' +
                ", authority='" + authority + '\'' +
                ", validate='" + validate + '\'' +
                ", faceQuality='" + faceQuality + '\'' +
                ", textQuality='" + textQuality + '\'' +
                '}';
    }
}
