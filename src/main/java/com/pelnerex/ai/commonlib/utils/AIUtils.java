/*
 * Sorts workflow code strings into groups by exact, case-sensitive comparison with fixed literals,
 * where each predicate matches one or two codes. Each check calls equals on the literal, so a null
 * code returns false and does not throw. isAI and isIdCard combine the single-code checks by
 * calling them. Changing a code in a single check therefore also changes those two combined
 * checks.
 */
package com.pelnerex.ai.commonlib.utils;

public class AIUtils {
    /**
     * Combines seven single checks. Codes matched only by the touch light, signature, BL card, CA
     * or download checks return false here.
     */
    public static boolean isAI(String workflowCode) {
        return isFaceDetect(workflowCode)
                || isFaceCompare(workflowCode)
                || isIdCardFront(workflowCode)
                || isIdCardBack(workflowCode)
                || isAntiCheat(workflowCode)
                || isTTS(workflowCode)
                || isASR(workflowCode)
                ;
    }

    public static boolean isFaceDetect(String workflowCode) {
        if ("YZ000007".equals(workflowCode) || "YZ000021".equals(workflowCode)) {
            return true;
        }
        return false;
    }

    public static boolean isFaceCompare(String workflowCode) {
        if ("YZ000005".equals(workflowCode) || "YZ000014".equals(workflowCode)) {
            return true;
        }
        return false;
    }

    /**
     * Gives the same result as the front and back checks together, which is four codes in total.
     */
    public static boolean isIdCard(String workflowCode) {
        return isIdCardBack(workflowCode)
                || isIdCardFront(workflowCode);
    }

    public static boolean isIdCardFront(String workflowCode) {
        if ("YZ000009".equals(workflowCode) || "YZ000012".equals(workflowCode)) {
            return true;
        }
        return false;
    }

    public static boolean isIdCardBack(String workflowCode) {
        if ("YZ000008".equals(workflowCode) || "YZ000003".equals(workflowCode)) {
            return true;
        }
        return false;
    }

    public static boolean isAntiCheat(String workflowCode) {
        if ("YZ000006".equals(workflowCode)) {
            return true;
        }
        return false;
    }

    public static boolean isTTS(String workflowCode) {
        if ("YZ000001".equals(workflowCode)) {
            return true;
        }
        return false;
    }

    public static boolean isASR(String workflowCode) {
        if ("YZ000002".equals(workflowCode)) {
            return true;
        }
        return false;
    }

    public static boolean isTouchLight(String workflowCode) {
        if ("YZ000010".equals(workflowCode)) {
            return true;
        }
        return false;
    }

    public static boolean isSignatureTouch(String workflowCode) {
        if ("YZ000011".equals(workflowCode)) {
            return true;
        }
        return false;
    }

    public static boolean isBLCard(String workflowCode) {
        if ("YZ000004".equals(workflowCode)) {
            return true;
        }
        return false;
    }

    /**
     * Matches the same single code as isCA, so the two methods return the same result for any
     * input.
     */
    public static boolean isCAUserSignatureCode(String workflowCode) {
        if ("YZ000017".equals(workflowCode)) {
            return true;
        }
        return false;
    }

    public static boolean isSendSignature(String workflowCode) {
        if ("YZ000015".equals(workflowCode)) {
            return true;
        }
        return false;
    }

    public static boolean isCA(String workflowCode) {
        if ("YZ000017".equals(workflowCode)) {
            return true;
        }
        return false;
    }

    /**
     * Takes a property value rather than a workflow code, and compares it with one fixed property
     * name.
     */
    public static boolean isQA(String property) {
        if ("scfp_msxf".equals(property)) {
            return true;
        }
        return false;
    }

    public static boolean isDownloadFile(String workflowCode) {
        if ("YZ000013".equals(workflowCode)) {
            return true;
        }
        return false;
    }


    public static boolean isDownloadCAFile(String workflowCode) {
        if ("YZ000016".equals(workflowCode)) {
            return true;
        }
        return false;
    }

    /**
     * Repeats the literals of isDownloadFile and isDownloadCAFile instead of calling those
     * methods. A code changed in either method must also be changed here or the results will
     * differ.
     */
    public static boolean isDownloadAllFile(String workflowCode) {
        return "YZ000013".equals(workflowCode) || "YZ000016".equals(workflowCode);
    }

    public static boolean isDownloadClientFile(String workflowCode) {
        if ("YZ000022".equals(workflowCode)) {
            return true;
        }
        return false;
    }

}
