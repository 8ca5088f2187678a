/*
 * Wraps the ActionLive action-liveness engine. A caller initializes it with a licence file and
 * config, starts a session, then feeds each camera frame with its face box and the wanted action,
 * mapping each returned code to FaceDetectionResult, and finally releases the engine with unInit.
 * init, start, frame input and unInit are synchronized on the helper instance, so on one instance
 * a frame is never fed while the engine is being set up or torn down. getLogs builds a report
 * string from device and package details plus the caller's order number and result.
 */
package com.pelnerex.ai.finance.livingbody

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.pelnerex.ai.live.action.ActionLive
import com.pelnerex.ai.live.action.LiveConfig
import com.pelnerex.ai.live.action.LiveResult
import com.pelnerex.ai.sdk.logger.MyLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 *@Description: 人脸动作活体检测帮助类
 */
class FaceLivenessHelper {

    /**
     * Maps engine result codes to named states. Positive codes are session outcomes or frame
     * feedback, negative codes are input or setup errors, and UNKNOWN is the fallback for any code
     * not listed.
     */
    enum class FaceDetectionResult constructor(val code: Int) {

        SUCCESS(1),  // 检测成功
        PROCESSING(100),  // 检测中
        TIME_OUT(101),  // 检测超时
        SCREEN_REMAKE(102),  // 翻拍
        UNQUALIFIED(103),  // 不合格
        FACE_OUT_BOX(104),  // 人脸出框
        FACE_TOO_FAR(105),  // 检测脸距离设备太远
        FACE_TOO_NEAR(106),  // 检测脸距离设备太近
        FACE_DISAPPEAR(107),  // 人脸消失
        Face_OCCLUDE(110),  // 人脸遮挡
        PROCESSING_SLOW(119),  //  检测处理慢
        ERROR_NO_INIT(-101),  // 没有初始化
        ERROR_IMG_DATA_LENGTH(-102),  // 参数错误
        ERROR_IMG_DATA_NONE(-103),  // 数据为空
        ERROR_IMG_DATA_SMALL(-104),  // 数据太小
        ERROR_FACE_BOX_OUT_IMG_DATA(-105),  // 人脸区域出框
        UNKNOWN(-1);  // 未知

    }

    /**
     * 初始化检测引擎
     * @param context            上下文
     * @param iLevel             活体强度阈值 0 低，1中，2高 推荐使用1
     * @param fScreenDetThres    翻拍阈值，低于该阈值表示翻拍。 默认是0.85
     * @param iMinFaceSize       人脸识别的最小人脸阈值
     * @param bScreenDet         是否检测翻拍
     * @return 是否初始化成功
     */
    @Synchronized
    fun init(context: Context,
             iLevel: Int = 1,
             fScreenDetThres: Float = 0.85f,
             iMinFaceSize: Int = 60,
             bScreenDet: Boolean = true): Boolean {

        // The config builder always enables face-occlusion checking; the other four options come
        // from the arguments.
        val iInitResult = ActionLive.init(context, "facex_live_android.lic", LiveConfig.Builder()
                .liveLevel(iLevel)
                .screenDetThr(fScreenDetThres)
                .minFaceSize(iMinFaceSize)
                .faceShelterSwitch(true)
                .isScreenDet(bScreenDet)
                .build())

        MyLog.dTag(TAG, "init-> iLivenessThresLevel:" + iLevel
                + " fScreenDetThres:" + fScreenDetThres
                + " iMinFaceSize:" + iMinFaceSize
                + " bScreenDet:" + bScreenDet
                + " result:" + iInitResult
        )
        // Any non-zero engine code means failure, and the raw code appears only in the log above.
        return iInitResult == 0
    }

    /**
     * 开启人脸检测
     */
    @Synchronized
    fun startFaceMotionDetection(): Int {
        MyLog.dTag(TAG, "startFaceMotionDetection")
        // Returns the engine's raw start code unchanged, without mapping it to
        // FaceDetectionResult.
        return ActionLive.start()
    }

    /**
     * 人脸动作识别
     *
     * @param imgData    图片数据
     * @param iWidth     图片宽度
     * @param iHeight    图片高度
     * @param iRgbRotate 旋转角度
     * @param iLeft      人脸左上角坐标x
     * @param iTop       人脸左上角坐标y
     * @param iRight     人脸右下角坐标x
     * @param iBottom    人脸右下角坐标y
     * @param iMotionCode 模式，参考枚举值的序号
     * @return 检测结果
     */
    @Synchronized
    fun faceMotionDetection(imgData: ByteArray,
                            iWidth: Int, iHeight: Int, iRgbRotate: Int,
                            iLeft: Int, iTop: Int, iRight: Int, iBottom: Int,
                            iMotionCode: Int): LiveResult {

        // The engine takes the rotation after the four box coordinates, unlike this method's
        // parameter order.
        val result = ActionLive.inputYuv(imgData, iWidth, iHeight, iLeft, iTop, iRight, iBottom, iRgbRotate, iMotionCode)
        MyLog.dTag(TAG,
                "faceMotionDetection-> degree:" + iRgbRotate + "  iMotionCode:" + iMotionCode + "  result:" + result.code
        )
        return result
    }

    /**
     * 解析检测结果
     * @param result 结果
     * @return #FaceDetectionResult
     */
    fun parseFaceDetResult(result: LiveResult): FaceDetectionResult {
        // This is a linear scan over the enum: a code of 104 returns FACE_OUT_BOX, while 999
        // matches nothing and falls through to UNKNOWN.
        FaceDetectionResult.values().forEach {
            if (it.code == result.code) {
                return it
            }
        }
        return FaceDetectionResult.UNKNOWN
    }

    /**
     * 获取检测日志
     * @param context   上下文 用于获取包名、版本名
     * @param sOrderNum 任务号
     * @param iResult   结果码
     * @param resultCode 分数
     * @return 检测日志，获取包信息失败时为null
     */
    fun getLogs(context: Context, sOrderNum: String?, iResult: Int, resultCode: String): String? {
        val packageManager = context.packageManager
        val packageInfo: PackageInfo
        try {
            packageInfo = packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            // A missing package entry yields null instead of a log.
            return null
        }

        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val sdt = sdf.format(Date())// 当前时间日期

        val sPkgName = packageInfo.packageName
        val sModel = android.os.Build.MODEL
        val sVerRelease = android.os.Build.VERSION.RELEASE
        val sVerSdk = packageInfo.versionName
        // This fixed version string is sent regardless of the host app's version.
        val sVerJar = "1.0.0"

        // Each string field passes through ifEmptyToNull, so blank values such as an empty order
        // number reach the engine as null.
        return ActionLive.GetLogs(
                ifEmptyToNull(sdt),
                ifEmptyToNull(sOrderNum),
                iResult,
                ifEmptyToNull(resultCode),
                ifEmptyToNull(sPkgName),
                ifEmptyToNull(sModel),
                ifEmptyToNull(sVerRelease),
                ifEmptyToNull(sVerSdk),
                ifEmptyToNull(sVerJar)
        )
    }

    private fun ifEmptyToNull(s: String?): String? {
        // isBlank treats whitespace-only text as empty, so " " becomes null.
        return if (s == null || s.isBlank()) null else s
    }

    /**
     * Synchronized like init, so teardown cannot interleave with a frame being processed on this
     * instance.
     */
    @Synchronized
    fun unInit() {
        MyLog.dTag(TAG, "unInit")
        ActionLive.unInit()
    }
}
