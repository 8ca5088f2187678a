/*
 * Log report entry whose merchant code, report time and device description are filled in as each
 * instance is created. phoneModel joins brand, model and Android release with colons, so brand X,
 * model Y and release 13 give "X:Y:13".
 */
package com.pelnerex.ai.commonlib.bean;

import android.os.Build;

import com.pelnerex.ai.commonlib.config.ChatConfig;
import com.pelnerex.ai.commonlib.utils.StringUtil;

public class LogBean {
    public String serialNumber;
    public String logInfo;
    public String merchantCode = ChatConfig.getMerchantCode();
    public String reportTime = StringUtil.getCurrentTime();
    public String phoneModel = Build.BRAND + ":" + Build.MODEL + ":" + Build.VERSION.RELEASE;
    public String current;
    public String startTime;
    public String endTime;
    public String size;

    public LogBean() {}

    public LogBean(String serialNumber, String logInfo) {
        this.serialNumber = serialNumber;
        this.logInfo = logInfo;
    }
}
