/*
 * Static device helpers that build a brand/model label and an OS string from Build and throttle
 * clicks with a 3000 ms window. They also decide whether the phone needs special adaptation,
 * either from two hard-coded models or from a flag set through setSpecialPhone.
 */
package com.pelnerex.ai.commonlib.utils;

import android.os.Build;
import android.text.TextUtils;

import com.pelnerex.ai.commonlib.utils.log.MsLog;

public class SystemUtils {

  private static final String TAG = "SystemUtils";

  /** 是否使用特殊手机适配 */
  private static boolean mIsSpecialPhone = false;

  private static final int MIN_CLICK_DELAY_TIME = 3000;
  private static long lastClickTime;

  /** 获得手机型号 */
  public static String getPhoneModel() {
    return android.os.Build.BRAND + "_" + android.os.Build.MODEL;
  }

  /** 防止快速点击 */
  public static boolean isFastClick() {
    // Returns true only if at least 3000 ms have passed since the previous call. Every call,
    // allowed or not, restarts the window: after an allowed call at 0 ms, calls at 2000 and 4000
    // ms both return false, and one at 7000 ms returns true.
    long currentTime = System.currentTimeMillis();
    boolean isAllowClick = (currentTime - lastClickTime) >= MIN_CLICK_DELAY_TIME;
    lastClickTime = currentTime;
    return isAllowClick;
  }

  /**
   * 是否是特殊的适配手机
   */
  public static boolean isSpecialAdaptationModel() {
    String brand = Build.BRAND;
    String model = Build.MODEL;
    MsLog.d(
        TAG,
        "isRectificationModel brand:"
            + brand
            + ",model:"
            + model
            + ",isSpecialPhone:"
            + mIsSpecialPhone
            + ","
            + MsLog.findMethod(null, 2));
    // An empty model returns false even when the flag is set. Otherwise the two listed models win
    // over the flag; the brand match is case-sensitive while the first model match is not.
    if (TextUtils.isEmpty(model)) {
      return false;
    }
    if (model.toUpperCase().equals("EAMEY-A01")
        || (brand.equals("HUAWEI") && model.equals("NOH-AN0"))) {
      return true;
    }
    return mIsSpecialPhone;
  }

  public static void setSpecialPhone(boolean isSpecialPhone) {
    MsLog.i(TAG, "setSpecialPhone()," + isSpecialPhone + "," + MsLog.findMethod(null, 2));
    mIsSpecialPhone = isSpecialPhone;
  }

  /** 获得操作系统 */
  public static String getOS() {
    return "Android" + Build.VERSION.RELEASE;
  }
}
