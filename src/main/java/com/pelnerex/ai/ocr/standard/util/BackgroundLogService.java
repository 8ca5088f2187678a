/*
 * Uploads one log text in the background. JobIntentService runs onHandleWork off the main thread,
 * which writes the "content" extra to a timestamped file in the app's private "sdk-log" directory.
 * It then posts that file as multipart form data to the "url" extra and deletes it.
 */
package com.pelnerex.ai.ocr.standard.util;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.pelnerex.rco.http.HttpClient;
import com.pelnerex.rco.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BackgroundLogService extends JobIntentService {

    @Override // androidx.core.app.JobIntentService
    public void onHandleWork(Intent intent) {
        try {
            File logDirs = getApplicationContext().getDir("sdk-log", 0);
            String log = intent.getStringExtra("content");
            Context applicationContext = getApplicationContext();
            String packageName = applicationContext.getPackageName();
            // The form field "key" is the MD5 of the package name. "ocrType" is isLocal written as
            // "true" or "false", and it defaults to true.
            String key = Md5Util.md5(packageName);
            boolean isLocal = intent.getBooleanExtra("isLocal", true);
            File file = new File(logDirs, "point" + System.currentTimeMillis() + ".txt");
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // Write the log text to the file as UTF-8
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(log.getBytes(StandardCharsets.UTF_8));
            }
            HttpClient httpClient = HttpClient.INSTANCE;
            String url = intent.getStringExtra("url");
            Map<String, File> fileMap = new LinkedHashMap<>();
            fileMap.put("point_info", file);
            Map<String, String> formdataMap = new LinkedHashMap<>();
            formdataMap.put("key", key);
            formdataMap.put("ocrType", String.valueOf(isLocal));
            httpClient.postMultipart(url, fileMap, formdataMap, null, null, false);
            // If postMultipart throws, this delete is skipped and the file stays in the directory.
            // Every exception is only printed.
            file.delete();
        } catch (Exception e5) {
            e5.printStackTrace();
        }
    }
}
