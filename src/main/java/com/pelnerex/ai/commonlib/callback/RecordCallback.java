/*
 * Defines a callback with two methods that each take an integer flag and a message string, plus
 * numeric result codes and user-facing Chinese texts to pass through them. Interface fields are
 * implicitly public static final, so code reads them as compile-time constants without an
 * instance. Nothing here binds a message to a code, so whoever calls the methods chooses the
 * pairing.
 */
package com.pelnerex.ai.commonlib.callback;

public interface RecordCallback {
    /**
     * Failure codes run from 1001 to 1008 as one consecutive block, so a check such as 1001 <=
     * flag && flag <= 1008 separates them from success.
     */
    int RECORD_INIT_FAIL = 1001;
    int RECORD_CALL_FAIL = 1002;
    int RECORD_SDK_FAIL = 1003;
    int RECORD_CUSTOMER_SERIAL = 1004;
    int RECORD_FAILURE = 1005;
    int RECORD_PARAM_ERROR = 1006;
    int RECORD_UPLOAD_FAILURE = 1007;
    int RECORD_CANCEL = 1008;
    /**
     * Success is 1000, one below the first failure code, so a test like flag > RECORD_SUCCESS
     * would also accept 1001 through 1008 and 10001.
     */
    int RECORD_SUCCESS = 1000;
    /**
     * This five-digit value lies outside the 1000 to 1008 block, so a range test over that block
     * does not match it and it needs its own comparison.
     */
    int RECORD_DEVICE_NOT_SUPPORT = 10001;

    /**
     * Texts from here to the blank line report missing or invalid input, such as phone number, ID
     * card fields, name, product name, file path and file id.
     */
    String MESSAGE_FILE_NOT_EXIT = "文件不存在";
    String MESSAGE_DEVICE_NOT_SUPPORT = "终端检测解析失败";
    String MESSAGE_PHONE_ERROR = "手机号参数错误";
    String MESSAGE_CARD_NUM_ERROR = "身份证号码参数错误";
    String MESSAGE_CARD_PIC_ERROR = "身份证图像参数错误";
    String MESSAGE_CARD_SEX_ERROR = "身份证性别参数错误";
    String MESSAGE_ID_CARD_ERROR = "身份证信息参数错误";
    String MESSAGE_NAME_ERROR = "用户姓名参数错误";
    String MESSAGE_CARD_TYPE_ERROR = "证件类型参数错误";
    String MESSAGE_FACE_COMPARE = "多次人脸比对失败，业务办理人员信息不符";
    String MESSAGE_COMPOSE_FAIL = "合同打开失败";
    String MESSAGE_REMARK_NOT_TRUE = "多次检测到非真人操作";
    String MESSAGE_REMARK_FAIL = "疑似非真人办理";
    String MESSAGE_FACE_NOT_EXIT = "多次检测到您的人脸不在屏幕内";
    String MESSAGE_FACE_NOT_MYSELF = "多次检测到不是本人操作";
    String MESSAGE_MISSING_DATA = "补录数据参数错误";
    String MESSAGE_PRODUCT_NAME_ERROR = "产品名称参数错误";
    String MESSAGE_FILEPATH_OR_FORMAT_ERROR = "文件不存在或格式不正确";
    String MESSAGE_FILE_ID_NOTNULL = "文件fileId不能为空";
    String MESSAGE_UPDATE_PATH_NOTNULL = "上传路径不能为空";

    /**
     * This group holds prompts and failures raised during a session: cancellation, queueing, room
     * joining, face presence and comparison, and document loading.
     */
    String MESSAGE_CANCEL = "您已取消办理，如需继续办理，请重试！";
    String MESSAGE_ENV_FAIL = "环境检测失败";
    String MESSAGE_QUEUE_FAIL = "坐席繁忙，请稍后再试";
    String MESSAGE_JOIN_ROOM_FAIL = "加入房间失败";
    String MESSAGE_FACE_NUM_FAIL = "在框人数与业务信息不符";
    String MESSAGE_REMARK_NO_SELF_PROMPT = "人像检测失败";
    String MESSAGE_OVERFLOW_FACE_PROMPT = "超出同框人数，注意周边环境";
    String MESSAGE_FACE_COMPARE_FAIL = "人脸对比失败，办理人员和身份证信息不匹配";
    String MESSAGE_NO_FACE_VOICE = "未检测到人脸，请正对屏幕";
    String MESSAGE_COMPARE_FACE_FAIL_PROMPT = "人脸比对失败，请确保本人操作";
    String MESSAGE_CONFIRM_SELF_PROMPT = "请确保本人操作";
    String MESSAGE_OCR_DIFFERENT = "检测到与实名认证信息不符";
    String MESSAGE_EXCEPT_PROCESS = "流程异常";
    String MESSAGE_FILE_LOADING = "文档加载中…";
    String MESSAGE_FILE_COMPOSE_LOADING = "合同生成中，请耐心等待";
    String MESSAGE_NO_FACE_PROMPT = "请保持人脸在框内";
    String MESSAGE_NO_FACE_HIDE = "在框检测失败，请检查脸部是否有遮挡";

    /**
     * These texts cover failed initialisation and failed service steps such as seat switching,
     * hang-up, contract download and order creation.
     */
    String MESSAGE_INIT_FAIL = "音视频能力初始化失败";
    String MESSAGE_INIT_OCR_FAIL = "OCR能力初始化失败";
    String MESSAGE_INIT_AI_FAIL = "AI能力初始化失败";
    String MESSAGE_VOICE_FAIL = "试音调试失败";
    String MESSAGE_SEAT_CHANGE_FAIL = "切换坐席失败";
    String MESSAGE_SEAT_REJECT = "坐席接听失败";
    String MESSAGE_END_CALL_FAIL = "取消呼叫失败";
    String MESSAGE_SEAT_BUSY = "坐席繁忙";
    String MESSAGE_HANGUP_FAIL = "挂断失败";
    String MESSAGE_USER_LEAVE = "用户已离开";
    String MESSAGE_PROCESS_FAIL = "获取流程节点失败";
    String MESSAGE_DOWN_PDF_FAIL = "合同下载失败";
    String MESSAGE_CONTRACT_LOAD_FAIL = "合同加载失败";
    String MESSAGE_FILE_LOAD_FAIL = "文档加载失败";
    String MESSAGE_SUBMIT_FAIL = "提交驳回失败";
    String MESSAGE_CUSTOMER_SERIAL_FAIL = "获取业务流水号失败";
    String MESSAGE_ADD_ORDER_FAIL = "添加订单失败";

    /**
     * Errors from parsing rules and checking channel, product, seat and identity parameters;
     * MESSAGE_PARAM_ERROR is the generic form.
     */
    String MESSAGE_BASE_RULE_FAIL = "基础规则解析失败";
    String MESSAGE_CHANNEL_TYPE_ERROR = "渠道类型参数错误";
    String MESSAGE_CHANNEL_CODE_ERROR = "渠道编码参数错误";
    String MESSAGE_PRODUCT_CODE_ERROR = "产品编码参数错误";
    String MESSAGE_SEAT_NAME_ERROR = "坐席名称参数错误";
    String MESSAGE_PARAGRAPH_ERROR = "产品分段参数错误";
    String MESSAGE_VARIABLE_ERROR = "角色变量参数错误";
    String MESSAGE_DZ_FAIL = "对账解析失败";
    String MESSAGE_CHECK_LIST_FAIL = "检测列表解析失败";
    String MESSAGE_CANCEL_AUTHENTICATION_FAIL = "鉴权失败";
    String MESSAGE_RESOURCES_FAILURE = "加载话术失败，请重试！";
    String MESSAGE_CANCEL_CALL = "取消视频通话";
    String MESSAGE_PARAM_ERROR = "参数错误";
    String MESSAGE_CARD_VALIDITY_ERROR = "身份证有限期参数错误";
    String MESSAGE_ID_ERROR = "身份证参数错误";
    String MESSAGE_CONCURRENCY_FAIL = "并发量获取异常";
    String MESSAGE_QUESTION_FAIL = "获取题库信息失败";

    /**
     * Texts for recording, concurrency and recognition-timeout failures.
     */
    String MESSAGE_GETLIVEIMG_FAL = "获取活体底图失败";
    String MESSAGE_MIX_RECORD_FAIL = "云端录制启动异常";
    String MESSAGE_RECORD_FAIL = "业务办理失败";
    String MESSAGE_END_RECORD_FAIL = "结束录制服务异常";
    String MESSAGE_40040 = "录制异常";
    String MESSAGE_STOP_RECORD = "用户已停止屏幕录制";
    String MESSAGE_CONCURRENCY_OVERFLOW = "并发量已超出最大值";
    String MESSAGE_OVERTIME_OCR = "识别超时，未检测到证件";

    String MESSAGE_RISK_ASSESSMENT_FAIL = "风险测评失败";
    String MESSAGE_IDAUTH_FAIL = "校验用户信息有误";
    String MESSAGE_PUSHBUSINESSDATA_FAIL = "推送业务数据失败";

    String MESSAGE_FILE_DOWNLOAD_FAIL = "文件下载失败";

    String MESSAGE_FILE_UPLOAD_FAIL = "文件上传失败";
    String MESSAGE_FILE_COMPOSE_SIGN_LOADING = "签字合同加载中，请耐心等待";
    String MESSAGE_FILE_UPLOAD_EXCEPTION = "文件上传异常";
    String MESSAGE_UPLOAD_FAIL = "视频上传失败";
    String MESSAGE_RECORD_SUCCESS = "业务办理成功";
    String MESSAGE_CANCEL_SIGN = "取消签名";
    String MESSAGE_QUIT = "退出办理";
    /**
     * This holds the same text as MESSAGE_CONTRACT_LOAD_FAIL, so comparing a received message by
     * content cannot tell the two apart.
     */
    String MESSAGE_SIGN_CONTRACT_FAIL = "合同加载失败";
    String MESSAGE_CAMERA_UNUSUAL = "摄像头异常";
    String MESSAGE_NOT_SUPPORT_PDF = "格式不支持,请打开pdf文件";
    String MESSAGE_NOT_SUPPORT_PDF_DEVICE = "不支持此设备办理业务";
    String MESSAGE_NO_NETWORK = "网络连接异常";
    String MESSAGE_SELECT_VIDEO_FAIL = "获取音视频渠道失败";
    String MESSAGE_INTERRUPT_BACKGROUND = "视频录制中断";

    /**
     * Receives a status flag with its text; no constant is bound to it, so the caller chooses
     * which code and message to pass.
     */
    void onCallBackStatus(int flag, String message);

    /**
     * Receives the result in the same flag-and-message form as onCallBackStatus.
     */
    void onRecordResult(int flag, String message);
}
