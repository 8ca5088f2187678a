/*
 * Converts SDK OCR output into strings: a quality label from a status code, and comma-joined
 * result lines for an ID card front, an ID card back and a bank card. It also reads a birthday and
 * a gender from an 18-character ID number. All functions are static and keep no state.
 */
package com.pelnerex.ai.ocr.standard.detect;

import com.pelnerex.ai.sdk.ocr.mnn.BankResult;
import com.pelnerex.ai.sdk.ocr.mnn.IdCardResult;

public final class OCRDetectionKt {

    public static final String TAG = "OCRDetection";

    public static final String getQuality(String code) {
        // Switches on hashCode, and equals then confirms the match so colliding strings are
        // rejected. "1001" to "1005" map to FAILED, FLASH, BLUR, ROTATE and DARK, while "0" and
        // any other code give NORMAL. A null code throws.
        switch (code.hashCode()) {
            case 48:
                code.equals("0");
                break;
            case 1507424:
                if (!code.equals("1001")) {
                    break;
                } else {
                    return "FAILED";
                }
            case 1507425:
                if (!code.equals("1002")) {
                    break;
                } else {
                    return "FLASH";
                }
            case 1507426:
                if (!code.equals("1003")) {
                    break;
                } else {
                    return "BLUR";
                }
            case 1507427:
                if (!code.equals("1004")) {
                    break;
                } else {
                    return "ROTATE";
                }
            case 1507428:
                if (!code.equals("1005")) {
                    break;
                } else {
                    return "DARK";
                }
        }
        return "NORMAL";
    }

    public static final String toFrontResultString(IdCardResult $this$toFrontResultString) {
        // Six fields, with the last two always "0".
        return $this$toFrontResultString.name + "," + $this$toFrontResultString.number + "," + $this$toFrontResultString.nation + "," + $this$toFrontResultString.address + ",0,0";
    }

    public static final String toBackResultString(IdCardResult $this$toBackResultString) {
        // Four fields, with the third always empty and the fourth "0".
        return $this$toBackResultString.authority + "," + $this$toBackResultString.validate + ",,0";
    }

    public static final String toBankResultString(BankResult $this$toBankResultString) {
        return $this$toBankResultString.cardNumber + "," + $this$toBankResultString.bankName + "," + $this$toBankResultString.cardName + "," + $this$toBankResultString.cardType;
    }

    public static final String getBirthday(String $this$birthday) {
        if ($this$birthday != null && $this$birthday.length() == 18) {
            // Takes the characters at indexes 6 to 13, the eight after the six-character prefix. A
            // null or any other length gives "".
            String it = $this$birthday.substring(6, 14);
            return it;
        }
        return "";
    }

    public static final String getGender(String $this$gender) {
        if ($this$gender != null && $this$gender.length() == 18) {
            // Index 16, the 17th character, decides: an odd digit gives "男" and an even one gives
            // "女". A non-digit there makes parseInt throw NumberFormatException.
            String gederString = $this$gender.substring(16, 17);
            return Integer.parseInt(gederString) % 2 != 0 ? "男" : "女";
        }
        return "";
    }
}
