/*
 * Wraps two risk-control API calls and reduces each server reply to an integer code plus an
 * optional message, delivered through a callback: 0 for success, 1 for a server-side rejection or
 * an unparsable reply, and -1 for a transport or local failure. Both methods add their fields to
 * one shared params map, which comes from the constructor or is created on first use. Entries
 * written by one call stay in place for later calls on the same instance. requestRiskCommit posts
 * params merged with device fields, while requestRiskTranscription saves a bitmap as a PNG on a
 * new thread and uploads it.
 */
package com.pelnerex.ai.commonlib.mvp;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.api.RiskFacsimileExcepetion;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.MsBitmapUtils;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RiskFacsimileModel {

    private static final String TAG = "RiskFacsimileModel";
    /**
     * Request fields sent with every call; null until the first request when the one-argument
     * constructor is used, and changed in place by both request methods.
     */
    private Map<String, String> params;
    private Context mContext;

    public RiskFacsimileModel(Context context) {
        this.mContext = context;
    }

    public RiskFacsimileModel(Context context, Map<String, String> params) {
        this.mContext = context;
        this.params = params;

    }

    /**
     * Device entries overwrite same-named keys in params. A reply with code 200 yields (0, null),
     * any other code yields (1, message) or (1, "服务异常") when message is missing or empty, and a
     * transport failure yields (-1, null).
     */
    public void requestRiskCommit(Map<String, String> deviceMap, final RiskCommitResultCallback callback) {
        if (params == null) {
            params = new HashMap<>();
        }

        if (deviceMap != null) {
            params.putAll(deviceMap);
        }

        ApiManager.riskCommit(mContext, params, new OkHttpUtils.BaseCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("message");
                    if (code == 200) { //成功
                        riskCommitResult(callback, 0, null);
                        return;
                    }

                    if (TextUtils.isEmpty(msg)) {
                        riskCommitResult(callback, 1, "服务异常");
                    } else {
                        riskCommitResult(callback, 1, msg);
                    }
                } catch (Exception e) { //后台异常
                    // A body that is not valid JSON is reported as a server-side error (1), not as
                    // a network error.
                    riskCommitResult(callback, 1, "服务异常");
                }
            }

            @Override
            public void onFailure(Exception exception) {
                riskCommitResult(callback, -1, null);
            }
        });

    }

    /**
     * 风控转录
     */
    public void requestRiskTranscription(int count, final Bitmap bitmap, final RiskTranscriptionResultCallback resultCallback) {
        if (params == null) {
            params = new HashMap<>();
        }

        // Saving the PNG and starting the upload happen on a fresh thread, so this method returns
        // at once and params is written from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // fontSize is fixed at 200 and fontCount carries the caller's count, overwriting
                // values left by any earlier call.
                params.put("data[fontSize]", "200");
                params.put("data[fontCount]", String.valueOf(count));

                String tempFileName = MsFileUtils.getCurrImagePath(MsFileUtils.IMG_RISK_FACSIMILE_SINGLE);
                // When savePNG returns null the upload is skipped and the callback gets (-1,
                // null).
                if (MsBitmapUtils.savePNG(bitmap, tempFileName) == null) {
                    riskTranscriptionResult(resultCallback, -1, null);
                    return;
                }

                Map<String, File> fileMap = new HashMap<>();
                File file = new File(tempFileName);
                fileMap.put("data[file]", file);

                ApiManager.riskTranscription(mContext, params, fileMap, new OkHttpUtils.BaseCallback<String>() {

                    @Override
                    public void onFailure(Exception exception) {
                        // A RiskFacsimileExcepetion counts as a server-reported failure (1)
                        // carrying its message, or "服务异常" when that is empty; any other exception
                        // counts as a transport failure (-1).
                        if (exception instanceof RiskFacsimileExcepetion) {
                            if (TextUtils.isEmpty(exception.getMessage())) {
                                riskTranscriptionResult(resultCallback, 1, "服务异常");
                            } else {
                                riskTranscriptionResult(resultCallback, 1, exception.getMessage());
                            }
                        } else {
                            riskTranscriptionResult(resultCallback, -1, null);
                        }
                    }

                    @Override
                    public void onSuccess(String o) {
                        String result = (String) o;
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            int code = resultJson.optInt("code");
                            // On success the filePath is passed as the message, e.g.
                            // {"code":200,"filePath":"a.png"} gives (0, "a.png"); an absent
                            // filePath gives an empty string.
                            String url = resultJson.optString("filePath");
                            if (code == 200) { //成功
                                riskTranscriptionResult(resultCallback, 0, url);
                            } else {
                                String msg = resultJson.optString("message");
                                riskTranscriptionResult(resultCallback, 1, TextUtils.isEmpty(msg) ? "服务异常" : msg);
                            }
                        } catch (Exception e) { //后台异常
                            riskTranscriptionResult(resultCallback, 1, "服务异常");
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Both result helpers drop the result when no callback was supplied, so callers may pass null.
     */
    private void riskCommitResult(RiskCommitResultCallback resultCallback, int code, String msg) {
        if (resultCallback != null) {
            resultCallback.onResultCallback(code, msg);
        }
    }

    private void riskTranscriptionResult(RiskTranscriptionResultCallback resultCallback, int code, String msg) {
        if (resultCallback != null) {
            resultCallback.onResultCallback(code, msg);
        }
    }

    public interface RiskCommitResultCallback {
        void onResultCallback(int code, String msg);
    }

    public interface RiskTranscriptionResultCallback {
        void onResultCallback(int code, String msg);
    }

}
