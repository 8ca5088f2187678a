/*
 * Reads device facts: screen dimensions from the default display, build strings, a carrier name
 * from the network operator code, and HarmonyOS markers obtained by reflection. Each method is a
 * standalone lookup with no shared state, and the reflective ones turn any failure into false or a
 * fallback string instead of throwing.
 */
package com.prirelix.trust.utlis

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.WindowManager
import java.lang.reflect.Method
import java.util.Locale

object DeviceUtil {
   fun getScreenHeight(c: Context): Int {
      val windowManager = c.getSystemService(Context.WINDOW_SERVICE) as WindowManager
      return windowManager.defaultDisplay.height
   }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
   fun getScreenSize(c: Context): Point {
    // getSize fills the Point with the width in x and the height in y, in pixels.
    val windowManager = c.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val defaultDisplay = windowManager.defaultDisplay
    val point = Point()
        defaultDisplay.getSize(point);
    return point
}
    fun getScreenWidth(c: Context): Int {
        val windowManager = c.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return windowManager.defaultDisplay.width
    }
    //是否是harmonyOS系统
    val isHarmonyOs: Boolean
        get() {
            try {
                // Any Throwable, including the class being absent on builds that lack it, yields
                // false; the brand is compared ignoring case.
                val buildExClass = Class.forName("com.huawei.system.BuildEx")
                val osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass)
                return "Harmony".equals(osBrand.toString(), true)
            }catch (e:Throwable ){
                return false
            }

        }
     private  fun getProp(key:String, fallback:String):String {
           try {
               val spClazz:Class<*> = Class.forName("android.os.SystemProperties")
               // Invokes the static SystemProperties.get(key); an empty result or any reflective
               // failure returns fallback.
               val method:Method = spClazz.getDeclaredMethod("get", String::class.java)
               val result:String = method.invoke(spClazz, key) as String
               return if (TextUtils.isEmpty(result)) fallback else result
           } catch ( e:Throwable) {
               e.printStackTrace()
           }
           return fallback
      }

    fun  getSystemVersion() :String {
       return "${Build.VERSION.RELEASE}"
    }
    fun getSystemModel(): String {
          return  "${Build.BRAND} ${Build.MODEL}"
    }
    fun getDeviceBrand(): String {
        return Build.MANUFACTURER.uppercase(Locale.getDefault())
    }
    //运营商
    fun getNetWorkOperatorName(c: Context):String  {
            var telephonyManager = c.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // networkOperator holds the MCC plus MNC digits matched below; it can be empty when no
            // network is registered, which falls through to OTHER.
            var operator = telephonyManager.networkOperator
            var phoneType = telephonyManager.phoneType.toString()

            // Phone type 2 is the CDMA type, which is reported as OTHER whatever the operator
            // code.
            if (phoneType == "2") {
                return "OTHER"
        }
        
       return  when (operator) {
              "46000","46004","46002","46007"->"中国移动"
              "46003","46005","46011"->"中国电信"
              "46001","46006","46009"->"中国联通"
              else-> "OTHER"
          }
     }
    /**
     * Returns an empty string when the property is missing or unreadable, since empty is the
     * fallback passed in.
     */
    fun  getHarmonyVersion():String{
    //  通过反射读取系统属性获取HarmonyOS版本
        return getProp("hw_sc.build.platform.version","")
    }
}
