/*
 * Reports the OS version string and finds the device's IPv4 address. HarmonyOS is detected by
 * whether its SystemVersion class can be loaded. On HarmonyOS the version is read from that
 * class's getVersion by reflection; if that fails, from a system property; and if that fails too,
 * a fixed default is used. On other systems the version is Build.VERSION.RELEASE. The class lookup
 * and a non-empty version are cached in static fields.
 */
package com.pelnerex.ai.commonlib.utils;

import android.os.Build;
import android.text.TextUtils;

import com.pelnerex.ai.commonlib.utils.log.MsLog;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class DeviceUtils {

    private static final String TAG = "DeviceUtils";
    /**
     * Null both before the first lookup and after a failed one, so a failed lookup is tried again
     * on every call.
     */
    private static Class<?> sClassOs;
    private static String sSysVersion;

    /**
     * 获取当前手机系统版本号
     *
     * @return 系统版本号
     */
    public static String getSystemVersion() {
        // The version is cached after the first call on any OS. If RELEASE were empty, the check
        // would run again on the next call.
        if (!TextUtils.isEmpty(sSysVersion)) return sSysVersion;
        if (isHarmonyOS()) {
            String version = readSysApi();
            if (TextUtils.isEmpty(version)) {
                version = readSysprop();
                if (TextUtils.isEmpty(version)) {
                    // Fallback when neither source returns a value. The caller cannot tell this
                    // default from a real reading.
                    version = "2.0.0";
                }
            }
            MsLog.d(TAG, "HarmonyOS:" + version);
            sSysVersion = version;
            return version;
        } else {
            sSysVersion = Build.VERSION.RELEASE;
            return sSysVersion;
        }
    }

    private static Class<?> getOhosSysVerClass() {
        if (sClassOs != null) {
            return sClassOs;
        } else {
            Class<?> clazz = null;
            try {
                clazz = Class.forName("ohos.system.version.SystemVersion");
            } catch (Throwable e) {
                try {
                    final ClassLoader loader = ClassLoader.getSystemClassLoader();
                    clazz = loader.loadClass("ohos.system.version.SystemVersion");
                } catch (Throwable ignored) {
                }
            }
            sClassOs = clazz;
            return clazz;
        }
    }

    private static String readSysApi() {
        try {
            Class<?> cls = getOhosSysVerClass();
            // When the class is absent, cls is null and this line throws. The catch turns that
            // into a null result.
            final Method method = cls.getMethod("getVersion");
            final String version = (String) method.invoke(null);
            if (!TextUtils.isEmpty(version)) {
                return version;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static String readSysprop() {
        String version = null;
        try {
            SystemProperties systemProperties = SystemProperties.getInstance();
            // An empty property value counts as missing.
            version = systemProperties.get("hw_sc.build.platform.version");
            if (!TextUtils.isEmpty(version)) {
                return version;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 系统是否为鸿蒙系统
     *
     * @return true为鸿蒙系统
     */
    public static boolean isHarmonyOS() {
        return getOhosSysVerClass() != null;
    }

    /**
     * 获取设备的IP地址
     *
     * @return 第一个非回环的IPv4地址，没有时为127.0.0.1
     */
    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> enNetI = NetworkInterface
                    .getNetworkInterfaces();
            while (enNetI.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) enNetI
                        .nextElement();
                // Interfaces that are down or loopback are skipped, and the first non-loopback
                // IPv4 address found is returned. With several active interfaces, the result
                // depends on the enumeration order.
                if (ni.isUp() && !ni.isLoopback()) {
                    Enumeration<InetAddress> me = ni.getInetAddresses();
                    while (me.hasMoreElements()) {
                        InetAddress ip = (InetAddress) me.nextElement();
                        if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                            return ip.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Returned when no address qualifies, or when any exception is thrown, including for a
        // null enumeration.
        return "127.0.0.1";
    }
}
