/*
 * Static helpers for audio level, brand checks, digit validation, toasts and small string values.
 * Every toast overload ends in the String/length overload, which sets up ToastUtils on first use.
 */
package com.pelnerex.ai.commonlib.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelnerex.ai.commonlib.config.DoubleRecordConfig;
import com.pelnerex.ai.commonlib.toast.ToastUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {
  private static final String TAG = "Tools";

  public static double calculateVolume(byte[] buffer) {
    double sumVolume = 0.0;
    double avgVolume = 0.0;
    double volume = 0.0;
    // Reads little-endian 16-bit samples, so the buffer needs an even length. Negative samples are
    // folded by 0xffff minus the value, so 0xFFFF becomes 0 and 0x8000 becomes 32767. The mean
    // magnitude maps to 10*log10(1 + mean), so a mean of 99 gives 20; an empty buffer divides 0 by
    // 0 and yields NaN.
    for (int i = 0; i < buffer.length; i += 2) {
      int v1 = buffer[i] & 0xFF;
      int v2 = buffer[i + 1] & 0xFF;
      int temp = v1 + (v2 << 8);

      if (temp >= 0x8000) {
        temp = 0xffff - temp;
      }

      sumVolume += Math.abs(temp);
    }

    avgVolume = sumVolume / (buffer.length / 2);
    volume = Math.log10(1 + avgVolume) * 10;

    return volume;
  }

  public static boolean isAdaptation(){
    String brand = Build.BRAND;
    boolean isAdaptatation = false;
    brand = brand.toLowerCase();
    if (TextUtils.equals("xiaomi", brand) || TextUtils.equals("meizu", brand)){
      isAdaptatation = true;
    }
    return isAdaptatation;
  }

  public static boolean isNumber(String number, int len) {
    boolean result = false;
    try {
      // Matches exactly len ASCII digits; a null number throws inside the try and yields false.
      Pattern pattern = Pattern.compile("^[0-9]{" + len + "}$");
      Matcher matcher = pattern.matcher(number);
      result = matcher.matches();
    } catch (Exception e) {
      // 非法输入视为非数字
    }
    return result;
  }

  public static void showToast(final Context context, final String text) {
    showToast(context, text, Toast.LENGTH_SHORT);
  }

  public static void showToast(final Context context, final int id) {
    showToast(context, id, Toast.LENGTH_SHORT);
  }

  public static void showToast(final Context context, final int id, final int length) {
    showToast(context, context.getString(id), length);
  }

  public static void showToast(final Context context, final String text, final int length) {
    String showText = text;
    // ToastUtils is initialised lazily with the application context on the first toast that has a
    // non-null context. With a null context nothing is shown, but the text is still logged.
    if (context != null) {

      if (!ToastUtils.isInit()){
        ToastUtils.init((Application) context.getApplicationContext());
      }
      if ("request == null".equalsIgnoreCase(showText)){
        showText = "网络异常,请检查网络";
      }
      ToastUtils.show(showText);
    }
    MsLog.i(TAG, "toast:" + showText);
  }

  public static int getAdaptationPhoneVolume(){
    // Brands that isAdaptation lists get 21; all others get 25.
    int adaptationPhoneVolume = 25;
    if (Tools.isAdaptation()){
      adaptationPhoneVolume = 21;
    }
    return adaptationPhoneVolume;
  }

  public static String getDateTime(){
    // Current epoch time in milliseconds, as a decimal string.
    String time = System.currentTimeMillis()+"";
    return time;
  }
  public static String getSetSpeedString(Context context){
    String speedString = DoubleRecordConfig.getSoundRate(context)+"";
    return speedString;
  }


}
