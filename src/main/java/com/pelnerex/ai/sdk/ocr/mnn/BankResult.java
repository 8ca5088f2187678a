package com.pelnerex.ai.sdk.ocr.mnn;

import android.graphics.Bitmap;

/**
 * Filled by native bank-card detection. When built with only a code, as for ERROR_NO_INIT, every
 * other field stays null.
 */
public class BankResult {

    public int code;

    public Bitmap bitmap;

    public String cardNumber;

    public String bankName;

    public String cardName;

    public String cardType;

    public BankResult() {
    }

    public BankResult(int code) {
        this.code = code;
    }
}
