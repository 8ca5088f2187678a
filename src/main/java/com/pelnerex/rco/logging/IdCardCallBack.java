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
import com.pelnerex.ai.ocr.standard.model.IdCardResponse;
import com.pelnerex.ai.ocr.standard.util.BackgroundLogService;
import com.pelnerex.ai.sdk.ocr.mnn.MsLogUtils;

import com.pelnerex.rco.ocr.StringUtils;
import com.pelnerex.rco.util.FileLogger;
import com.pelnerex.rco.util.PackageWhitelist;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Wraps an ID-card-front callback. It logs name, address, ID number and nationality, queues the
 * upload for whitelisted apps, then forwards the response.
 */
public final class IdCardCallBack implements MsOCR.CallBack<IdCardResponse> {
  public final MsOCR.CallBack<? super IdCardResponse> callback;
  public final Context context;
  public final String orderNum;
  public final String eventType;
  public final boolean isLocal;
  public final long createTime;

  @Override
  public void onResponse(IdCardResponse response) {
    FileLogger.logWithTag("WrapCallBack", "IdCardCallBack->上传日志");
    final MsOCR.Type type = MsOCR.Type.ID_CARD_FRONT;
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
      // Any exception here, not only NameNotFoundException, leaves packageInfo null and skips
      // building the log.
      packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
    } catch (Exception e) {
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
      // Without data in the response, all four card fields are logged as null.
      IdCardResponse.Data data = response.getData();
      String name = data == null ? null : data.getName();
      String nameValue = name == null ? null : stringUtils.nullIfBlank(name);
      IdCardResponse.Data data2 = response.getData();
      String address = data2 == null ? null : data2.getAddress();
      String addressValue = address == null ? null : stringUtils.nullIfBlank(address);
      IdCardResponse.Data data3 = response.getData();
      String idNumber = data3 == null ? null : data3.getIdNumber();
      String idNumberValue = idNumber == null ? null : stringUtils.nullIfBlank(idNumber);
      IdCardResponse.Data data4 = response.getData();
      String nationality = data4 == null ? null : data4.getNationality();
      String nationalityValue = nationality == null ? null : stringUtils.nullIfBlank(nationality);
      logContent = MsLogUtils.getIdCardFrontLogs(timeValue, eventTypeValue, orderNumValue, codeValue, packageNameValue, modelValue, phoneVersionValue, versionNameValue, sdkVersionValue, elapsed, nameValue, addressValue, idNumberValue, nationalityValue);
    }
    boolean isLocal = this.isLocal;
    // Queue the log for background upload, then hand the response on.
    if (PackageWhitelist.isWhitelistedApp(context)) {
      String url;
      int ms_ocr_save_log_job_id = R.id.ms_ocr_save_log_job_id;
      Intent intent = new Intent();
      // If no log was built above, this extra is null, yet the job is still queued.
      intent.putExtra("content", logContent);
      intent.putExtra("isLocal", isLocal);
      // type is fixed to ID_CARD_FRONT, so this always resolves to the idcard endpoint.
      url = type == MsOCR.Type.BANK_CARD ? "https://api.ocr-sdk.example/aicloud/sdk/bankcard/point" : "https://api.ocr-sdk.example/aicloud/sdk/idcard/point";
      intent.putExtra("url", url);
      // The job id must match the other wrappers, since JobIntentService requires one id per
      // service class.
      JobIntentService.enqueueWork(context, BackgroundLogService.class, ms_ocr_save_log_job_id, intent);
    }
    // The response is forwarded whether or not the log was queued. A null callback ends the call
    // here.
    MsOCR.CallBack<? super IdCardResponse> callback = this.callback;
    if (callback != null) {
      callback.onResponse(response);
    }
  }

  public IdCardCallBack(Context context, String orderNum, String eventType, boolean isLocal, MsOCR.CallBack<? super IdCardResponse> callback) {
    this.context = context;
    this.orderNum = orderNum;
    this.eventType = eventType;
    this.isLocal = isLocal;
    this.callback = callback;
    // Elapsed time in the log counts from this moment.
    this.createTime = SystemClock.elapsedRealtime();
  }
}
