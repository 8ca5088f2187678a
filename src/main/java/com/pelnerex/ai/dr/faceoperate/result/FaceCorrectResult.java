/*
 * Holds a face correction outcome: a status code and the output bitmap. isSuccess is true only
 * when retCode equals SUCCESS (100), and retCode starts at 0, so a new instance reports failure.
 */
package com.pelnerex.ai.dr.faceoperate.result;

import android.graphics.Bitmap;

public class FaceCorrectResult {

    public static final int SUCCESS = 100;
    public static final int FAIL_ARGUMENT_ILLEGAL = 101;
    public static final int FAIL_CORRECT_EXCEPTION = 102;

    private int retCode;

    private Bitmap retBitmap;

    public Bitmap getRetBitmap() {
        return retBitmap;
    }

    public int getRetCode() {
        return retCode;
    }

    public boolean isSuccess() {
        return retCode == SUCCESS;
    }

    public void setRetBitmap(Bitmap retBitmap) {
        this.retBitmap = retBitmap;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }
}
