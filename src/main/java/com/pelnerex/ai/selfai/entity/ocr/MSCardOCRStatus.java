package com.pelnerex.ai.selfai.entity.ocr;

/**
 * How an automatic card scan of MSOCRManager ended; the codes are those of MsOCR's responses.
 */
public enum MSCardOCRStatus {
    SUCCESS(1000, "成功"),
    INIT_FAIL(1001, "系统初始化异常"),
    OCR_FAIL(1098, "识别失败"),
    PERMISSION_ERROR(1099, "摄像头权限异常"),
    USER_CANCEL(1100, "用户取消业务");

    public final int code;
    public final String message;

    MSCardOCRStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The status of a MsOCR response code; an unknown code counts as a failed scan. */
    public static MSCardOCRStatus of(int code) {
        for (MSCardOCRStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return OCR_FAIL;
    }
}
