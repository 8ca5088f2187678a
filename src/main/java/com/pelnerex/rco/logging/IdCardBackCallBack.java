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
import com.pelnerex.ai.ocr.standard.model.IdCardBackResponse;
import com.pelnerex.ai.ocr.standard.util.BackgroundLogService;
import com.pelnerex.ai.sdk.ocr.mnn.MsLogUtils;

import com.pelnerex.rco.ocr.StringUtils;
import com.pelnerex.rco.util.FileLogger;
import com.pelnerex.rco.util.PackageWhitelist;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Wraps an ID-card-back callback. It logs issuer and validity, queues the upload for whitelisted
 * apps, then forwards the response.
 */
public final class IdCardBackCallBack implements MsOCR.CallBack<IdCardBackResponse> {
  public final MsOCR.CallBack<? super IdCardBackResponse> callback;
  public final Context context;
  public final String orderNum;
  public final String eventType;
  public final boolean isLocal;
  public final long createTime;

  @Override
  public void onResponse(IdCardBackResponse response) {
    FileLogger.logWithTag("WrapCallBack", "IdCardBackCallBack->上传日志");
    final MsOCR.Type type = MsOCR.Type.ID_CARD_BACK;
    Context context = this.context;
    StringUtils stringUtils = StringUtils.INSTANCE;
    String orderNum = this.orderNum;
    String eventType = this.eventType;
    // Boot-relative clock, so wall-clock changes between construction and response do not affect
    // the duration.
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
      // When the response has no data, issuer and validity are both logged as null.
      IdCardBackResponse.Data data = response.getData();
      String issuedBy = data == null ? null : data.getIssuedBy();
      String issuedByValue = issuedBy == null ? null : stringUtils.nullIfBlank(issuedBy);
      IdCardBackResponse.Data data2 = response.getData();
      String validity = data2 == null ? null : data2.getValidity();
      String validityValue = validity == null ? null : stringUtils.nullIfBlank(validity);
      logContent = MsLogUtils.getIdCardBackLogs(timeValue, eventTypeValue, orderNumValue, codeValue, packageNameValue, modelValue, phoneVersionValue, versionNameValue, sdkVersionValue, elapsed, issuedByValue, validityValue);
    }
    boolean isLocal = this.isLocal;
    // Queue the log for background upload, then hand the response on.
    if (PackageWhitelist.isWhitelistedApp(context)) {
      String url;
      int ms_ocr_save_log_job_id = R.id.ms_ocr_save_log_job_id;
      Intent intent = new Intent();
      // A failed package lookup leaves content null, but the job is still queued.
      intent.putExtra("content", logContent);
      intent.putExtra("isLocal", isLocal);
      // type is fixed to ID_CARD_BACK, so this always resolves to the idcard endpoint.
      url = type == MsOCR.Type.BANK_CARD ? "https://api.ocr-sdk.example/aicloud/sdk/bankcard/point" : "https://api.ocr-sdk.example/aicloud/sdk/idcard/point";
      intent.putExtra("url", url);
      // This shares the job id used by the other wrappers. JobIntentService requires one id per
      // service class.
      JobIntentService.enqueueWork(context, BackgroundLogService.class, ms_ocr_save_log_job_id, intent);
    }
    // Forwarding happens even when the app is not whitelisted. A null callback ends the call here.
    MsOCR.CallBack<? super IdCardBackResponse> callback = this.callback;
    if (callback != null) {
      callback.onResponse(response);
    }
  }

  public IdCardBackCallBack(Context context, String orderNum, String eventType, boolean isLocal, MsOCR.CallBack<? super IdCardBackResponse> callback) {
    this.context = context;
    this.orderNum = orderNum;
    this.eventType = eventType;
    this.isLocal = isLocal;
    this.callback = callback;
    // Elapsed time in the log counts from this moment.
    this.createTime = SystemClock.elapsedRealtime();
  }
}
