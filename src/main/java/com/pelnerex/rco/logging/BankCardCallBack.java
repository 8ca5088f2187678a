package com.pelnerex.rco.logging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.JobIntentService;

import com.pelnerex.ai.ocr.standard.MsOCR;
import com.pelnerex.ai.ocr.standard.R;
import com.pelnerex.ai.ocr.standard.model.BankCardResponse;
import com.pelnerex.ai.ocr.standard.util.BackgroundLogService;
import com.pelnerex.ai.sdk.ocr.mnn.MsLogUtils;

import com.pelnerex.rco.ocr.StringUtils;
import com.pelnerex.rco.util.FileLogger;
import com.pelnerex.rco.util.PackageWhitelist;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Wraps a bank-card callback. It builds a usage log from the response, queues it for upload when
 * the host app is whitelisted, then forwards the response.
 */
public final class BankCardCallBack implements MsOCR.CallBack<BankCardResponse> {
  public final MsOCR.CallBack<? super BankCardResponse> callback;
  public final Context context;
  public final String orderNum;
  public final String eventType;
  public final boolean isLocal;
  public final long createTime;

  @Override
  public void onResponse(BankCardResponse response) {
    FileLogger.logWithTag("WrapCallBack", "BankCardCallBack->上传日志" + this.isLocal);
    final MsOCR.Type type = MsOCR.Type.BANK_CARD;
    Context context = this.context;
    StringUtils stringUtils = StringUtils.INSTANCE;
    String orderNum = this.orderNum;
    String eventType = this.eventType;
    // Time from construction to response, on the boot-relative clock, so wall-clock changes do not
    // skew it.
    long t = SystemClock.elapsedRealtime() - this.createTime;
    PackageManager packageManager = context.getPackageManager();
    String logContent = null;
    PackageInfo packageInfo = null;
    try {
      packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // Without package info no log content is built.
    if (packageInfo != null) {
      String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
      String packageName = packageInfo.packageName;
      String model = Build.MODEL;
      String phoneVersion = Build.VERSION.RELEASE;
      String versionName = packageInfo.versionName;
      String timeValue = stringUtils.nullIfBlank(format);
      String eventTypeValue = stringUtils.nullIfBlank(eventType);
      String orderNumValue = stringUtils.nullIfBlank(orderNum);
      String codeValue = stringUtils.nullIfBlank(String.valueOf(response.getCode()));
      String packageNameValue = stringUtils.nullIfBlank(packageName);
      String modelValue = stringUtils.nullIfBlank(model);
      String phoneVersionValue = stringUtils.nullIfBlank(phoneVersion);
      String versionNameValue = stringUtils.nullIfBlank(versionName);
      String sdkVersionValue = stringUtils.nullIfBlank("2.2.9");
      // The int cast stays exact only below Integer.MAX_VALUE ms, about 24.8 days.
      int elapsed = (int) t;
      // A response without data logs all three card fields as null.
      BankCardResponse.Data data = response.getData();
      String cardNumber = data == null ? null : data.getCardNumber();
      String cardNumberValue = cardNumber == null ? null : stringUtils.nullIfBlank(cardNumber);
      BankCardResponse.Data data2 = response.getData();
      String bankName = data2 == null ? null : data2.getBankName();
      String bankNameValue = bankName == null ? null : stringUtils.nullIfBlank(bankName);
      BankCardResponse.Data data3 = response.getData();
      String cardType = data3 == null ? null : data3.getCardType();
      String cardTypeValue = cardType == null ? null : stringUtils.nullIfBlank(cardType);
      logContent = MsLogUtils.getBankCardLogs(timeValue, eventTypeValue, orderNumValue, codeValue, packageNameValue, modelValue, phoneVersionValue, versionNameValue, sdkVersionValue, elapsed, cardNumberValue, bankNameValue, cardTypeValue);
    }
    boolean isLocal = this.isLocal;
    // Queue the log for background upload, then hand the response on.
    if (PackageWhitelist.isWhitelistedApp(context)) {
      String url;
      int ms_ocr_save_log_job_id = R.id.ms_ocr_save_log_job_id;
      Intent intent = new Intent();
      // If the package lookup failed, content is null here, yet the job is still queued.
      intent.putExtra("content", logContent);
      intent.putExtra("isLocal", isLocal);
      // type is fixed to BANK_CARD, so this always picks the bankcard endpoint.
      url = type == MsOCR.Type.BANK_CARD ? "https://api.ocr-sdk.example/aicloud/sdk/bankcard/point" : "https://api.ocr-sdk.example/aicloud/sdk/idcard/point";
      intent.putExtra("url", url);
      // JobIntentService needs one job id per service class. All three wrappers use this id for
      // BackgroundLogService.
      JobIntentService.enqueueWork(context, BackgroundLogService.class, ms_ocr_save_log_job_id, intent);
    }
    // The response is forwarded whether or not the log was queued. A null callback ends the call
    // here.
    MsOCR.CallBack<? super BankCardResponse> callback = this.callback;
    if (callback != null) {
      callback.onResponse(response);
    }
  }

  public BankCardCallBack(Context context, String orderNum, String eventType, boolean isLocal, MsOCR.CallBack<? super BankCardResponse> callback) {
    this.context = context;
    this.orderNum = orderNum;
    this.eventType = eventType;
    this.isLocal = isLocal;
    this.callback = callback;
    // Timing starts here, so elapsed covers everything from wrapper creation to the response.
    this.createTime = SystemClock.elapsedRealtime();
  }
}
