package com.pelnerex.ai.finance.livingbody.net

/**
 * How the server steps (customer serial, face compare with anti-remake, police check) ended.
 * LivingBodyActivity compares the codes by value: up to COMBINATION_PROCESS_SERVER_ERROR the
 * face step could not be done (1009), above it the face compare failed (1007).
 */
enum class ResponseStatus(val code: Int, val message: String) {
    SUCCESS(0, "成功"),
    CUSTOMER_SERIAL_SERVER_ERROR(1, "获取流水号服务异常"),
    CUSTOMER_SERIAL_NET_ERROR(2, "获取流水号网络异常"),
    COMBINATION_PROCESS_NET_ERROR(3, "人脸比对网络异常"),
    COMBINATION_PROCESS_SERVER_ERROR(4, "人脸比对服务异常"),
    COMBINATION_PROCESS_FACECOMPARE_FAIL(5, "人脸比对失败"),
    COMBINATION_PROCESS_ANTIREMAKE_FAIL(6, "反翻拍检测失败"),
    POLICE_CHECK_SERVER_ERROR(7, "公安网纹服务异常"),
    POLICE_CHECK_NET_ERROR(8, "公安网纹网络异常"),
    POLICE_CHECK_FAIL(9, "公安网纹比对失败")
}
