/*
 * Assembles one flat JSON object for each OCR call. common() fills in the facts every call shares,
 * and each public builder adds the fields of the side it read, then serialises the object through
 * put(). All values, elapsed included, go in as strings, and a null value leaves its key out
 * rather than storing a JSON null.
 */
package com.pelnerex.ai.sdk.ocr.mnn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the usage-log text of one OCR call (the point_info file that BackgroundLogService uploads):
 * the common call facts, then the fields of the card read.
 */
public class MsLogUtils {

    /**
     * Front-side log: the common facts plus name, address, ID number and nationality. For example,
     * a read whose nationality is null gives an object with every common key and no nationality
     * key.
     */
    public static String getIdCardFrontLogs(String time, String eventType, String orderNum, String code, String packageName, String model, String phoneVersion, String versionName, String sdkVersion, int elapsed, String name, String address, String idNumber, String nationality) {
        JSONObject log = common(time, eventType, orderNum, code, packageName, model, phoneVersion, versionName, sdkVersion, elapsed);
        return put(log, "name", name, "address", address, "idNumber", idNumber, "nationality", nationality);
    }

    public static String getIdCardBackLogs(String time, String eventType, String orderNum, String code, String packageName, String model, String phoneVersion, String versionName, String sdkVersion, int elapsed, String issuedBy, String validity) {
        JSONObject log = common(time, eventType, orderNum, code, packageName, model, phoneVersion, versionName, sdkVersion, elapsed);
        return put(log, "issuedBy", issuedBy, "validity", validity);
    }

    public static String getBankCardLogs(String time, String eventType, String orderNum, String code, String packageName, String model, String phoneVersion, String versionName, String sdkVersion, int elapsed, String cardNumber, String bankName, String cardType) {
        JSONObject log = common(time, eventType, orderNum, code, packageName, model, phoneVersion, versionName, sdkVersion, elapsed);
        return put(log, "cardNumber", cardNumber, "bankName", bankName, "cardType", cardType);
    }

    /**
     * Builds only the shared part. The text that put returns is discarded here, because the object
     * is filled in place and handed back for the card fields.
     */
    private static JSONObject common(String time, String eventType, String orderNum, String code, String packageName, String model, String phoneVersion, String versionName, String sdkVersion, int elapsed) {
        JSONObject log = new JSONObject();
        // elapsed is turned into a string first, so the log carries it as "1200" rather than the
        // number 1200.
        put(log, "time", time, "eventType", eventType, "orderNum", orderNum, "code", code, "packageName", packageName,
                "model", model, "phoneVersion", phoneVersion, "versionName", versionName, "sdkVersion", sdkVersion,
                "elapsed", String.valueOf(elapsed));
        return log;
    }

    /** Puts each key/value pair; a null value leaves its key out. */
    private static String put(JSONObject log, String... keyValues) {
        try {
            // Steps through the array two entries at a time. The i + 1 bound means a trailing key
            // with no value is skipped instead of read past the end.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                log.putOpt(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException ignored) {
            // keys are never null
        }
        return log.toString();
    }
}
