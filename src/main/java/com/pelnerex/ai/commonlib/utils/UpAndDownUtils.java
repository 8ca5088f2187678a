/*
 * Downloads files by id into a local folder and uploads local files, each on its own new thread,
 * reporting back through Callback; the list methods fan out one single-file call per entry and
 * gather results in a shared map. Batch counters, maps and the retry counters are instance state,
 * so cleanDown or cleanUpload resets them before each batch. A failed single request is re-issued
 * until the matching error counter reaches ERROR_SIZE. After that it is reported through onFail
 * with code 1005.
 */
package com.pelnerex.ai.commonlib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件下载上传工具类
 */
public class UpAndDownUtils {

    private static final String TAG = "测试下载上传";
    /**
     * Failure limit for the retry counters. The first two failures re-issue the request and the
     * third reports onFail.
     */
    private static final int ERROR_SIZE = 3;
    private Context mContext;

    public UpAndDownUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Download batch state: expected count, successes, and the retry counter shared by every
     * download on this instance.
     */
    private int mDownSum = 0;
    private int mDownSuccess = 0;
    private int mDownErrorCount = 0;

    private int mUploadSum = 0;
    private int mUploadSuccess = 0;
    private int mUploadErrorCount = 0;

    /**
     * Download results keyed by fileId with the local path as value. Upload results are keyed the
     * other way round, by the returned fileId with the source path as value.
     */
    private HashMap<String, String> mDownFileMap = new HashMap<>();
    private HashMap<String, String> mUpLoadFileMap = new HashMap<>();


    /**
     * For downloads onSuccess receives a local file path, and for uploads it receives the server's
     * fileId.
     */
    public interface Callback {
        void onSuccess(String fileId);

        void onFail(int code, String msg);

        void onProgress(int progress);
    }

    public interface CallbackList {
        void onSuccess(HashMap<String, String> fileId);

        void onFail(int code, String msg);
    }

    /**
     * The name is saveFileName or, when that is empty, fileId, and type 14 adds ".pdf". For
     * example "abc" with no saveFileName and type 14 gives "abc.pdf", while any other type gives
     * "abc".
     */
    private String getFileName(String fileId, String saveFileName, int type) {
        String suf = "";
        if (type == 14) {
            suf = ".pdf";
        }
        return (TextUtils.isEmpty(saveFileName) ? fileId : saveFileName) + suf;
    }

    public void cleanDown() {
        mDownSum = 0;
        mDownSuccess = 0;
        mDownFileMap.clear();
        mDownErrorCount = 0;
    }

    public void cleanUpload() {
        mUploadSum = 0;
        mUploadSuccess = 0;
        mUploadErrorCount = 0;
        mUpLoadFileMap.clear();
    }

    /**
     * 下载文件
     *     文件都默认为  pdf 类型
     *     并且返回的文件名 直接拼接了 .pdf 后缀
     * @param fileIdList  文件id 列表
     * @param callbackList    下载结束器
     */
    public void downLoadFileList(List<String> fileIdList, CallbackList callbackList) {
        // An empty list fails at once and leaves earlier batch state untouched.
        if (fileIdList == null || fileIdList.size() < 1) {
            callbackList.onFail(1005, "文件fileId不能为空");
            return;
        }
        // Reset first so successes from a previous batch cannot count toward this one's total.
        cleanDown();
        mDownSum = fileIdList.size();

        for (String fileId : fileIdList) {
            downloadFile(fileId, new Callback() {
                @Override
                public void onSuccess(String filePath) {
                    // Completions arrive on worker threads, so counting, storing and the
                    // completion check share one lock on this instance.
                    synchronized (UpAndDownUtils.this) {
                        mDownSuccess++;
                        // A success clears the shared error counter, so later retries of other
                        // files start again from zero.
                        mDownErrorCount = 0;
                        mDownFileMap.put(fileId, filePath);
                        // With three ids, onSuccess fires on the third success and carries all
                        // three entries. Duplicate ids still reach the count but leave one map
                        // entry.
                        if (mDownSuccess >= mDownSum) {
                            //全部下载成功 或者 回调文件
                            callbackList.onSuccess(mDownFileMap);
                        }
                    }
                }


                @Override
                public void onFail(int code, String msg) {
                    // Each failed file reports on its own. The batch onSuccess then never fires,
                    // because the success count cannot reach the total.
                    callbackList.onFail(1005, "文件下载失败:" + msg);
                }

                @Override
                public void onProgress(int progress) {

                }
            });

        }


    }

    /**
     * 下载的统一的方法 文件名默认是 fileId  类型默认是 pdf
     *
     * @param fileId
     * @param callback
     */
    public void downloadFile(String fileId, Callback callback) {
        // Uses type 14, the fileId as name, and the existing-file check.
        downloadFile(fileId, null, 14, true, callback);
    }

    /**
     * 上传文件的方法
     *
     * @param filePath
     */
    public void uploadFile(final String filePath, final Callback callback) {
        // The existence check runs on the caller's thread, so a missing file fails synchronously.
        File file = new File(filePath);
        if (!file.exists()) {
            callback.onFail(1005, "文件不存在");
            return;
        }

        new Thread(() -> {
            HashMap<String, File> hashMap = new HashMap<>();
            hashMap.put("file", file);
            ApiManager.upload(mContext, hashMap, new OkHttpUtils.BaseCallback<String>() {
                @Override
                public void onFailure(Exception e) {
                    // This counter is shared by every upload on this instance. Below ERROR_SIZE
                    // the whole upload is restarted on a fresh thread with the same callback.
                    mUploadErrorCount++;
                    if (mUploadErrorCount >= ERROR_SIZE) {
                        if (callback != null) {
                            callback.onFail(1005, "文件上传失败");
                        }
                    } else {
                        uploadFile(filePath, callback);
                    }

                }

                @Override
                public void onSuccess(String response) {
                    MsLog.v(TAG, "文件上传成功:" + response);
                    // The body is parsed as JSON, and success needs code 200 and a data object
                    // whose fileId is passed on.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            //code是200返回，否则返回1005
                            if (jsonObject.optInt("code") == 200) {
                                //上传成功
                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                String fileId = dataObj.optString("fileId");
                                if (callback != null) {
                                    //返回上传成功的id
                                    callback.onSuccess(fileId);
                                }
                            } else {
                                callback.onFail(1005, "文件上传失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MsLog.e(TAG, "文件上传异常:" + e.getMessage());
                            callback.onFail(1005, "文件上传异常");
                        }
                    } else {
                        callback.onFail(1005, "文件上传失败");
                    }
                }
            });
        }).start();
    }


    /**
     * @param filePathList  上传文件的路径
     * @param callbackList     上传的回调
     */
    public void uploadFileList(List<String> filePathList, CallbackList callbackList) {
        // An empty list fails at once without clearing previous upload state.
        if (filePathList == null || filePathList.size() < 1) {
            callbackList.onFail(1005, "文件上传失败");
            return;
        }

        // Clears the counters so this batch's total is compared only with its own successes.
        cleanUpload();

        mUploadSum = filePathList.size();
        for (String path : filePathList) {
            Log.e(TAG, "文件上传--->" + path);
            uploadFile(path, new Callback() {
                @Override
                public void onSuccess(String fileId) {
                    // The same lock as the download path guards the counter, the map and the
                    // completion check.
                    synchronized (UpAndDownUtils.this) {
                        mUploadSuccess++;
                        mUploadErrorCount = 0;
                        // The returned fileId is the key here, so two uploads that return the same
                        // id keep a single entry.
                        mUpLoadFileMap.put(fileId, path);
                        if (mUploadSuccess >= mUploadSum) {
                            //全部上传成功 回调文件
                            callbackList.onSuccess(mUpLoadFileMap);
                        }
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    // Each failing upload forwards its own code and message. The batch success is
                    // then never reached.
                    callbackList.onFail(code, msg);
                }

                @Override
                public void onProgress(int progress) {

                }
            });
        }
    }


    /**
     * 下载的统一的方法
     *
     * @param fileId
     * @param saveFileName 保存的文件的名称
     * @param callback
     */
    public void downloadFile(String fileId, String saveFileName, Callback callback) {

        // Fixes the type to 14 and turns on the existing-file check.
        downloadFile(fileId, saveFileName, 14, true, callback);

    }


    /**
     * 下载的统一的方法
     *
     * @param fileId
     * @param saveFileName 保存的文件的名称
     * @param hasCheckDown 检测存在 不存在下载新的
     * @param callback
     */
    public void downloadFile(String fileId, String saveFileName, int type, boolean hasCheckDown, Callback callback) {
        // With no callback nothing is done, since every outcome is reported only through it.
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(fileId)) {
            callback.onFail(1005, "文件fileId不能为空");
            return;
        }
        // Folder and name both come from type. For any type other than 14 the folder is an empty
        // string.
        final String fileName = getFileName(fileId, saveFileName, type);
        final String lastfolder = getPath(type);
        // When checking is on and the file is already present, onSuccess gets the path from
        // MsFileUtils.getPdfFolderName without any network call.
        if (hasCheckDown && MsFileUtils.isExistFile(lastfolder, fileName)) {
            MsLog.v(TAG, "文件存在，无需下载");
            callback.onSuccess(MsFileUtils.getPdfFolderName(fileName));
            return;
        }
        // The download runs on a new thread with a null context and an empty parameter map, and
        // writes to lastfolder/fileName.
        new Thread(() -> ApiManager.downTTSFile(null, fileId, new HashMap<>(), lastfolder, fileName, new OkHttpUtils.OnDownloadListener() {
            @Override
            public void onDownloadFailed(Exception e) {
                //下载失败
                mDownErrorCount++;
                MsLog.e(TAG, "文件下载失败:" + e.getMessage());
                // A retry calls this method again with the same arguments, so it repeats the
                // existing-file check and starts another thread.
                if (mDownErrorCount >= ERROR_SIZE) {
                    callback.onFail(1005, "文件下载失败:" + e.getMessage());
                } else {
                    downloadFile(fileId, saveFileName, type, hasCheckDown, callback);
                }
            }

            @Override
            public void onDownloadSuccess(File file) {
                //下载成功
                MsLog.v(TAG, "文件下载成功: 下载大小:" + file.length() + " 文件名称：" + file.getName() + "  " + file.getAbsolutePath());
                // The absolute path of the written file is what callers, including
                // downLoadFileList, store as the result.
                callback.onSuccess(file.getAbsolutePath());
            }

            @Override
            public void onDownloading(int progress) {
                // Progress is forwarded as is, and the list methods ignore it.
                callback.onProgress(progress);
            }
        })).start();

    }

    /**
     * 保存本地文件的路径
     *
     * @param type
     * @return
     */
    private String getPath(int type) {
        // Type 14 maps to the PDF folder, and every other type gets an empty string.
        String folder = "";
        if (type == 14) {
            folder = MsFileUtils.getPdfFolder();
        }
        return folder;
    }


}
