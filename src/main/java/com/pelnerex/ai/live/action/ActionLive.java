/*
 * Java entry point to a native action-liveness detector. init copies the bundled model files to
 * app storage through Utils.copyModelFile, then passes their path, the licence text and a
 * LiveConfig to nativeInit. Per its own doc, init must come first; the public calls after it are
 * start, inputYuv for each camera frame with the guide box and requested action, and unInit to
 * release. The private native methods are static synchronized, so they share the ActionLive class
 * lock and calls from different threads run one at a time.
 */
package com.pelnerex.ai.live.action;

import android.content.Context;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 活体检测（基本动作）
 */
public class ActionLive {
    static {
        // Both libraries load during class initialization, before any native method here can be
        // called. A missing library fails that initialization with an UnsatisfiedLinkError.
        System.loadLibrary("MNN");
        System.loadLibrary("msxf-action-live");
    }

    /**
     * 活体检测类型：眨眼
     */
    public static final int ACTION_BLINK = 1;
    /**
     * 活体检测类型：摇头
     */
    public static final int ACTION_SHAKE_HEAD = 2;
    /**
     * 活体检测类型：点头
     */
    public static final int ACTION_NOD = 3;
    /**
     * 活体检测类型：张嘴
     */
    public static final int OPEN_MOUTH = 4;
    /**
     * 活体检测类型：前置摄像头
     */
    public static final int FRONT_LENS = 5;

    private static final String TAG = "ActionLive";

    /**
     * 加密算法
     */
    private final static String AES = "AES";
    private static final String HEX = "0123456789ABCDEF";
    private static final String IV_STRING = "dMitHORyqbeYVE0o";

    private static String encrypt(String seed, String cleartext) {
        byte[] result = new byte[0];
        try {
            byte[] rawKey = seed.getBytes();
            byte[] enContent = cleartext.getBytes("UTF-8");

            byte[] enCodeFormat = rawKey;
            SecretKeySpec key = new SecretKeySpec(enCodeFormat, AES);

            byte[] encByte = IV_STRING.getBytes();
            IvParameterSpec iv = new IvParameterSpec(encByte);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            result = cipher.doFinal(enContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toHex(result);
    }

    /**
     * 初始化函数，加载模型等，必须首先调用，否则其余方法不可用
     *
     * @param context 上下文
     * @param licence 授权文件内容
     * @param config  SDK配置项
     * @return 初始化结果，-1 表示模型文件复制失败
     */
    public static int init(Context context, String licence, LiveConfig config) {
        String modelPath;
        try {
            // copyModelFile can throw IOException, or RuntimeException when the folder cannot be
            // created. Both land in this catch and yield -1 without calling nativeInit.
            modelPath = Utils.copyModelFile(context, "action_live");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "模型文件copy error  " + e.getMessage());
            return -1;
        }
        return nativeInit(context, modelPath, licence, config);
    }

    /**
     * 使用默认配置初始化
     *
     * @param context 上下文
     * @param licence 授权文件内容
     * @return 初始化结果
     */
    public static int init(Context context, String licence) {
        // Uses the LiveConfig.Builder defaults: level 1, time limit 20, screen, occlusion and
        // light checks off.
        return init(context, licence, new LiveConfig.Builder().build());
    }

    private synchronized static native int nativeInit(Context context, String modelPath,
                                                      String licence, LiveConfig config);

    /**
     * 获取 log日志
     */
    public static native String GetLogs(String appId, String userId, int count, String startTime, String endTime, String productId, String frameId, String memo1, String memo2);

    /**
     * 开始动作活体检测
     */
    public static int start() {
        return nativeStart();
    }

    private synchronized static native int nativeStart();

    /**
     * 传入数据开始检测
     *
     * @param data     图像数据
     * @param w        图像宽度
     * @param h        图像高度
     * @param leftX    人脸引导框的左 点x
     * @param leftY    点y
     * @param rightX   引导框的右 点x
     * @param rightY   点y
     * @param rotation 图像的旋转
     * @param action   动作类型
     * @return 结果
     */
    public static LiveResult inputYuv(byte[] data, int w, int h,
                                      int leftX, int leftY, int rightX, int rightY,
                                      int rotation, @MotionCode int action) {
        // All arguments, including the guide-box corners and rotation, go unchanged to the
        // synchronized native call, so frames submitted from several threads are processed one at
        // a time.
        return nativeInputYuv(data, w, h, leftX, leftY, rightX, rightY, rotation, action);
    }

    private synchronized static native LiveResult nativeInputYuv(byte[] data, int w, int h,
                                                                 int leftX, int leftY, int rightX, int rightY,
                                                                 int rotation, int action);

    /**
     * 释放资源
     */
    public static void unInit() {
        nativeUnInit();
    }

    private synchronized static native void nativeUnInit();

    private static void appendHex(StringBuffer sb, byte value) {
        char temp[] = new char[2];
        // The shift sign-extends a negative byte, but masking with 0x0F keeps only the high
        // nibble. For example, 0xA7 (-89) gives 'A' then '7', and -1 gives "FF".
        temp[0] = HEX.charAt((value >> 4) & 0x0F);
        temp[1] = HEX.charAt(value & 0x0F);
        sb.append(new String(temp));
    }

    private static String toHex(byte[] raw) {
        if (raw == null) {
            return "";
        }
        // Each byte becomes exactly two uppercase hex characters, so this capacity is exact. A
        // null array and an empty array both yield an empty string.
        StringBuffer hex = new StringBuffer(2 * raw.length);
        for (byte aRaw : raw) {
            appendHex(hex, aRaw);
        }
        return hex.toString();
    }
}
