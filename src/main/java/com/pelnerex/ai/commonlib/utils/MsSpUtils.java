/*
 * Wraps one private SharedPreferences file for the SDK, with typed save and read calls keyed by
 * the constants declared here. Every method opens the same file by name, so any Context of the app
 * reaches the same data. String lists are spread over several entries: a count stored under
 * key+"size" and one string under key+index, written and read through the private int helpers.
 * Writes go through apply, except that getBoolean commits a default it stores for a missing key.
 */
package com.pelnerex.ai.commonlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class MsSpUtils {
    /**
     * Every entry handled by this class lives in this one preferences file.
     */
    private static final String FILE_NAME = "msxf_sdk_share_data";//文件名
    public static final String LOGIN_USER_ACCOUNT = "login_user_account";//登录用户账号
    public static final String MS_SDK_ACCOUNT_MANAGER = "ms_sdk_account_manager";//登录账号唯一管理和安全访问
    public static final String LOGIN_JAVA_IP = "login_java_ip";
    public static final String LOGIN_JAVA_PORT = "login_java_port";
    public static final String LOGIN_ANYCHAT_IP = "login_anychat_ip";
    public static final String LOGIN_ANYCHAT_PORT = "login_anychat_port";
    public static final String LOGIN_APPID = "login_appid";
    public static final String USER_LEVEL = "user_level";
    public static final String LOGIN_TOKEN = "login_token";
    public static final String LOGIN_MERCHANT_ID = "merchant_id";
    public static final String FACE_ONLINE = "face_online";//在线活体请求参数
    public static final String BASE_URL_SERVICE = "app_base_url"; // 获取后台服务基地址自定义标识
    public static final String MS_SDK_ISPOC = "ms_sdk_isPOC";//是否为Poc场景,true为poc场景, false为生产场景
    public static final String MS_SDK_IS_SERVER_RECORD = "ms_sdk_is_server_record";//后台服务录像是否开启
    public static final String MS_SDK_TEMP_IS_SERVER_RECORD = "ms_sdk_temp_is_server_record";//后台服务录像是否开启中间量
    public static final String MS_SDK_IS_DEL_FILE = "ms_sdk_is_del_file";//SDK退出是否删除录像文件
    public static final String VIDEO_INFO = "video_info";
    public static final String LOGIN_CUSTOMER_RESERVATE_INFO = "customer_reservate_info";
    public static final String BASE_URL = "base_url";
    public static final String BASE_SOCKET_URL = "base_socket_url";//socket地址
    public static final String BASE_SOCKET_CLOSE_URL = "base_socket_close_url";//socket地址
    public static final String BASE_API_URL = "base_api_url";//api地址
    public static final String LOGIN_CUSTOMER_INFO = "customer_info"; //登录后获取客户信息IDCardInfo
    public static final String IDCARD_INFO = "idcard_info";
    public static final String LOGIN_BUSINESS_INFO = "business_trust_info";
    public static final String NOTE_AUDIO_SPEED_NEW = "note_audio_speed_new";
    public static final String BUSINESS_TYPE = "business_share_key";//Share标识Id
    public static final String BANK_INFO = "bank_info";
    public static final String IS_VERSION_TWO = "is_Version_Two"; // 是否双路视频

    /**
     * 服务器调认证接口所需要参数
     */
    public static final String HEADER_PARAMETER = "header_parameter";

    // 测试语音 播放
    public static final String IS_TEST_AUDIO = "is_audio";
    public static final String IDCARD_GUEST = "idcard_guest"; // 扫描无客户数据

    public final static String IS_SELF_ENTER = "is_self_enter";//访客是否可以主动请求连接主持人，true有此属性，false没这个属性

    public final static String REQUEST_LOCALTION_PERMISSION = "reuqust_location_permission";//请求location权限  tts 选择引擎  0 科大，1 讯飞 2 捷通华声

    /**
     * Holds the same string as REQUEST_LOCALTION_PERMISSION, so both names read and write one
     * stored entry.
     */
    public final static String TEST_TTS_FACTORT = "reuqust_location_permission";//请求location权限 选择引擎  0 科大，1 讯飞 2 捷通华声

    /**
     * 存储一个字符串
     *
     * @param ctx
     * @param key
     * @param value
     */
    public static void save(Context ctx, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // made right after already sees the new value.
        SharedPreferences.Editor editor = ctx.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * 存储一个boolean
     *
     * @param ctx
     * @param key
     * @param value
     */
    public static void saveBoolean(Context ctx, String key, boolean value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * 保存float
     *
     * @param ctx
     * @param key
     * @param value
     */
    public static void saveFloat(Context ctx, String key, float value) {
        SharedPreferences sp = ctx.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        sp.edit().putFloat(key, value).apply();
    }

    /**
     * 保存int
     *
     * @param ctx
     * @param key
     * @param value
     */
    private static void saveInt(Context ctx, String key, int value) {
        // The int helpers are private and serve only the list methods, which keep the list count
        // in an int.
        SharedPreferences sp = ctx.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).apply();
    }

    /**
     * 存储一个String集合
     *
     * @param ctx
     * @param key
     * @param value
     */
    public static void saveStrListValue(Context ctx, String key, List<String> value) {
        // A null list leaves the stored data untouched. Old items are removed first, so a shorter
        // list leaves no stale entries behind. For key "hist" and [a, b] the method stores
        // "histsize" = 2, "hist0" = "a" and "hist1" = "b". An empty list stores a count of 0 and
        // no items.
        if (value != null) {
            removeStrList(ctx, key);
            int size = value.size();
            saveInt(ctx, key + "size", size);
            for (int i = 0; i < size; i++) {
                save(ctx, key + i, value.get(i));
            }
        }
    }

    /**
     * 获取一个String类型的值
     *
     * @param ctx
     * @param key 关键字
     * @return
     */
    public static String get(Context ctx, String key) {
        SharedPreferences sp = ctx.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // A missing key returns an empty string, not null; the overload below lets callers choose
        // the default.
        return sp.getString(key, "");
    }

    /**
     * 获取一个String类型的值
     *
     * @param ctx
     * @param key      关键字
     * @param defValue 默认值
     * @return
     */
    public static String get(Context ctx, String key, String defValue) {
        SharedPreferences sp = ctx.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    /**
     * 检测键值对中是否存在
     *
     * @param ctx
     * @param key
     * @return
     */
    public static boolean checkKey(Context ctx, String key) {
        SharedPreferences sp = ctx.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 获取一个Boolean类型的值
     *
     * @param ctx
     * @param key
     * @return
     */
    public static boolean getBoolean(Context ctx, String key, boolean defValue) {
        SharedPreferences sp = ctx.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // Reading a missing key also stores the default with a synchronous commit. After that,
        // checkKey reports the key as present, and later reads return the stored value even when a
        // different default is passed.
        if (!sp.contains(key)) {
            sp.edit().putBoolean(key, defValue).commit();
        }
        return sp.getBoolean(key, defValue);
    }

    /**
     * 获取一个Float类型的值
     *
     * @param ctx
     * @param key
     * @param defValue
     * @return
     */
    public static float getFloat(Context ctx, String key, float defValue) {
        SharedPreferences sp = ctx.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.getFloat(key, defValue);
    }

    /**
     * 获取一个int类型的值
     *
     * @param ctx
     * @param key
     * @param defValue
     * @return
     */
    private static int getInt(Context ctx, String key, int defValue) {
        SharedPreferences sp = ctx.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }

    /**
     * 移除键值对
     *
     * @param ctx
     * @param key
     */
    public static void remove(Context ctx, String key) {
        SharedPreferences sp = ctx.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        sp.edit().remove(key).apply();
    }

    /**
     * 移除一个String集合
     *
     * @param ctx
     * @param key
     */
    private static void removeStrList(Context ctx, String key) {
        // A count of 0, or no count at all, means there is nothing to remove, so no entries are
        // touched.
        int size = getInt(ctx, key + "size", 0);
        if (size == 0) {
            return;
        }
        remove(ctx, key + "size");
        for (int i = 0; i < size; i++) {
            remove(ctx, key + i);
        }
    }

    /**
     * 获取一个String集合
     *
     * @param ctx
     * @param key
     * @return
     */
    public static List<String> getStrListValue(Context ctx, String key) {
        // Items are read with a null default, so a missing index shows up as null in the list.
        // With no stored count the list is empty, never null.
        List<String> value = new ArrayList<>();
        int size = getInt(ctx, key + "size", 0);
        for (int i = 0; i < size; i++) {
            value.add(get(ctx, key + i, null));
        }
        return value;
    }



}
