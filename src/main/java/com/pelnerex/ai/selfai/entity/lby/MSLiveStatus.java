/*
 * Lists the result codes of the liveness SDK, each pairing a numeric code with a Chinese message.
 * findByCode maps a raw code back to its constant and falls back to UNKNOWN for anything it does
 * not recognise.
 */
package com.pelnerex.ai.selfai.entity.lby;

/**
 * SDK初始化响应码
 */
public enum MSLiveStatus {

    /**
     * 成功
     */
    SUCCESS(1000, "成功"),

    /**
     * 系统初始化异常
     */
    INIT_FAIL(1001, "系统初始化异常"),

    /**
     * 活体识别失败
     */
    LIVE_FAIL(1002, "活体识别失败"),

    /**
     * 人脸比对失败
     */
    FACE_COMPARE_FAIL(1010, "人脸比对失败"),

    /**
     * 人像检测失败
     */
    FACE_REMAKE(1011, "人像检测失败"),

    /**
     * 人脸识别能力异常
     */
    SERVER_FACE_FAIL(1012, "人脸识别能力异常"),

    /**
     * 外部识别能力连接异常
     */
    POLICE_CONNECT_ERROR(1020, "外部识别能力异常"),

    /**
     * 外部识别比对失败
     */
    POLICE_CHECK_ERROR(1021, "外部识别比对失败"),

    /**
     * 内部网络异常
     */
    NET_ERROR(1098, "内部网络异常"),

    /**
     * 摄像头权限异常
     */
    PERMISSION_ERROR(1099, "摄像头权限异常"),

    /**
     * 用户取消业务
     */
    USER_CANCEL(1100, "用户取消业务"),

    /**
     * 未知异常
     */
    UNKNOWN(-1, "未知"),

    /**
     * 获取活体底图失败
     */
    GETLIVEIMGPATH_FAIL(1200,"获取活体底图失败");

    /**
     * Every constant has a different code, so at most one branch in findByCode can match a given
     * value.
     */
    public int code;
    public String message;

    MSLiveStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }


    /**
     * 根据code 查询 MSLiveStatus
     */
    public static MSLiveStatus findByCode(int code) {
        // Compares the input against the known codes one at a time. For example, 1020 matches
        // POLICE_CONNECT_ERROR, while 1005 matches nothing and returns UNKNOWN, as does -1. A
        // constant added to the enum needs its own branch here; otherwise its code also comes back
        // as UNKNOWN.
        if (code == SUCCESS.code)
            return SUCCESS;
        else if (code == INIT_FAIL.code)
            return INIT_FAIL;
        else if (code == LIVE_FAIL.code)
            return LIVE_FAIL;
        else if (code == FACE_COMPARE_FAIL.code)
            return FACE_COMPARE_FAIL;
        else if (code == NET_ERROR.code)
            return NET_ERROR;
        else if (code == FACE_REMAKE.code)
            return FACE_REMAKE;
        else if (code == SERVER_FACE_FAIL.code)
            return SERVER_FACE_FAIL;
        else if (code == POLICE_CHECK_ERROR.code)
            return POLICE_CHECK_ERROR;
        else if (code == POLICE_CONNECT_ERROR.code)
            return POLICE_CONNECT_ERROR;
        else if (code == PERMISSION_ERROR.code)
            return PERMISSION_ERROR;
        else if (code == USER_CANCEL.code)
            return USER_CANCEL;
        else if(code == GETLIVEIMGPATH_FAIL.code)
            return GETLIVEIMGPATH_FAIL;
        else
            return UNKNOWN;
    }

}
