/*
 * Result and error codes for liveness detection, each with a Chinese description. Positive values
 * report success, progress, or a face, image or light problem. Negative values report SDK or input
 * errors. ALL_CODE maps each listed code to its message.
 */
package com.pelnerex.ai.live.action;

import java.util.HashMap;
import java.util.Map;

/**
 * 活体检测反馈码
 */
public interface LiveCode {

    /**
     * 检测成功
     */
    int SUCCESS = 1;
    /**
     * 检测未完成
     */
    int PROCESSING = 100;
    /**
     * 检测超时
     */
    int TIME_OUT = 101;
    /**
     * 疑似屏幕翻拍
     */
    int SCREEN_REMAKE = 102;
    /**
     * 图片质量不合格
     */
    int UNQUALIFIED = 103;
    /**
     * 面部不在引导框内，请放入引导框
     */
    int FACE_OUT_BOX = 104;
    /**
     * 面部太远，请靠近
     */
    int FACE_TOO_FAR = 105;
    /**
     * 面部太近，请远离
     */
    int FACE_TOO_NEAR = 106;
    /**
     * 没有找到人脸，或面部消失
     */
    int FACE_DISAPPEAR = 107;
    /**
     * 图像模糊
     */
    int FACE_BLUR = 108;
    /**
     * 面部姿势不正确，请正视
     */
    int FACE_POSE = 109;
    /**
     * 人脸区域有遮挡
     */
    int FACE_OCCLUDE = 110;
    /**
     * 处理速度慢，需降低输入帧率
     */
    int PROCESSING_SLOW = 119;
    /**
     * 环境光过亮
     */
    int LIGHT_TOO_BRIGHT = 201;
    /**
     * 环境光过暗
     */
    int LIGHT_TOO_DARK = 202;
    // 参数错误或SDK错误为负数
    int ERROR_NO_INIT = -101;
    /**
     * As their messages state, these codes cover a wrong data length, empty input, width or height
     * below 20, and a guide box outside the image.
     */
    int ERROR_IMG_DATA_LENGTH = -102;
    int ERROR_IMG_DATA_NONE = -103;
    int ERROR_IMG_DATA_SMALL = -104;
    int ERROR_FACE_BOX_OUT_IMG_DATA = -105;

    /**
     * The double-brace initializer builds an anonymous HashMap subclass, filled once when the
     * interface is initialized. get returns null for a code that is not listed, such as 2 or -100.
     */
    Map<Integer, String> ALL_CODE = new HashMap<Integer, String>() {
        {
            put(SUCCESS, "检测成功");
            put(PROCESSING, "处理中");
            put(TIME_OUT, "识别超时");
            put(SCREEN_REMAKE, "疑似屏幕翻拍");
            put(UNQUALIFIED, "人脸质量不合格");
            put(FACE_OUT_BOX, "人脸超出引导框");
            put(FACE_TOO_FAR, "人脸太远，请靠近");
            put(FACE_TOO_NEAR, "人脸太近，请远离");
            put(FACE_DISAPPEAR, "人脸消失  只有动作检测时才有");
            put(FACE_BLUR, "人脸图像模糊 （正面 || 张嘴 || 眨眼)");
            put(FACE_POSE, "人脸姿态不正常 （正面） ");
            put(FACE_OCCLUDE, "人脸区域有遮挡");
            put(PROCESSING_SLOW, "处理速度慢，需降低输入帧率");
            put(LIGHT_TOO_BRIGHT, "灯光过亮");
            put(LIGHT_TOO_DARK, "灯光过暗");
            put(ERROR_NO_INIT, "SDK未初始化");
            put(ERROR_IMG_DATA_LENGTH, "输入图像数据长度异常");
            put(ERROR_IMG_DATA_NONE, "输入数据为空");
            put(ERROR_IMG_DATA_SMALL, "图像宽或高小于20，无法处理");
            put(ERROR_FACE_BOX_OUT_IMG_DATA, "人脸引导框超出输入图像");
        }
    };

}
