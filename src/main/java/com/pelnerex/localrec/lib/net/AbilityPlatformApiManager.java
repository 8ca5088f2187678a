package com.pelnerex.localrec.lib.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelnerex.ai.commonlib.utils.PcmToWavUtil;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.localrec.lib.model.ChunkBean;
import com.pelnerex.localrec.lib.model.CreateChunkBean;
import com.pelnerex.localrec.lib.model.SynthesisReq;
import com.pelnerex.localrec.lib.model.SynthesisResult;
import com.pelnerex.localrec.lib.model.TokenResult;
import com.pelnerex.localrec.lib.model.UploadFileResult;
import com.pelnerex.localrec.lib.util.BreakpointUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Client of the upload platform: a token for the user and serial number, then resumable chunked
 * uploads (create a task, send the pieces it still lacks, merge) and the media synthesis of the
 * uploaded files. Replies come on a network thread. The first argument of each call is the
 * platform's business code, sent when not empty.
 */
public class AbilityPlatformApiManager {
    private static final String TAG = AbilityPlatformApiManager.class.getSimpleName();

    /** The platform's address; empty until setContext reads it from the settings. */
    public static String BASE_URl = "";
    /** Size of the pieces a file is cut into. */
    public static final long CHUNK_SIZE = 4194304L;

    private static Context sContext;

    private final String baseUrl;
    private final OKHttpWrapper http = new OKHttpWrapper();
    private final Gson gson = new Gson();
    private String userId;
    private String serialNumber;
    private String token;
    private volatile boolean cancelled;

    public AbilityPlatformApiManager(Context context, String baseUrl) {
        setContext(context);
        String url = TextUtils.isEmpty(baseUrl) ? BASE_URl : baseUrl;
        this.baseUrl = url.endsWith("/") ? url : url + "/";
    }

    /** Keeps the application context; an empty BASE_URl is taken from the settings. */
    public static void setContext(Context context) {
        if (context == null) return;
        sContext = context.getApplicationContext();
        if (TextUtils.isEmpty(BASE_URl)) {
            BASE_URl = sContext.getString(com.pelnerex.dr.bundle_module.R.string.ability_base_url);
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    private Map<String, String> form(String bizCode) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(bizCode)) params.put("bizCode", bizCode);
        return params;
    }

    private Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        if (token != null) headers.put("token", token);
        return headers;
    }

    public void obtainToken(String bizCode, ResponseCallback<TokenResult> callback) {
        Map<String, String> params = form(bizCode);
        params.put("userId", userId == null ? "" : userId);
        params.put("serialNumber", serialNumber == null ? "" : serialNumber);
        http.postFrom(baseUrl + "token", null, params, callback, true, false);
    }

    /** Opens (or finds again) the upload task of a file; the reply lists the pieces still wanted. */
    public void uploadFileInfo(String bizCode, File file, UploadFileCallback<CreateChunkBean> callback) {
        createTask(bizCode, file, callback, true);
    }

    private void createTask(String bizCode, File file, ResponseCallback<CreateChunkBean> callback, boolean async) {
        Map<String, String> params = form(bizCode);
        try {
            params.put("fileMd5", md5(file));
        } catch (IOException e) {
            callback.onError(e);
            return;
        }
        params.put("fileName", file.getName());
        params.put("fileSize", String.valueOf(file.length()));
        params.put("chunkSize", String.valueOf(CHUNK_SIZE));
        http.postFrom(baseUrl + "file/create", headers(), params, callback, async, false);
    }

    /** Sends piece chunkId (from 1) of the task fileId. */
    public void uploadFilePiece(String bizCode, File piece, String fileId, String chunkId, UploadFileCallback<ChunkBean> callback) {
        sendPiece(bizCode, piece, fileId, chunkId, callback, true);
    }

    private void sendPiece(String bizCode, File piece, String fileId, String chunkId, UploadFileCallback<ChunkBean> callback, boolean async) {
        Map<String, String> params = form(bizCode);
        params.put("taskId", fileId);
        params.put("chunk", chunkId);
        Map<String, File> files = new HashMap<>();
        files.put("file", piece);
        http.multipartUploadFile(baseUrl + "file/chunk", headers(), params, files, callback, async, false);
    }

    /** Joins the pieces of the task fileId into the stored file. */
    public void uploadFileSuccess(String bizCode, String fileId, UploadFileCallback<UploadFileResult> callback) {
        merge(bizCode, fileId, callback, true);
    }

    private void merge(String bizCode, String fileId, ResponseCallback<UploadFileResult> callback, boolean async) {
        Map<String, String> params = form(bizCode);
        params.put("taskId", fileId);
        http.postFrom(baseUrl + "file/merge", headers(), params, callback, async, false);
    }

    /** Asks for the recording's media to be put together in a style (SynthesisReq). */
    public void mediaSynthesis(String serialNumber, int style, UploadFileResult video, UploadFileResult screen,
                               UploadFileResult audio, UploadFileResult ttsAudio, ResponseCallback<SynthesisResult> callback) {
        SynthesisReq.AvvmergeBean merge = new SynthesisReq.AvvmergeBean();
        merge.setStyle(style);
        merge.setRaw_material_merge_flg(1);
        SynthesisReq.AvvmergeBean.Video1Bean video1 = new SynthesisReq.AvvmergeBean.Video1Bean();
        video1.setFile(fileId(video));
        merge.setVideo_1(video1);
        SynthesisReq.AvvmergeBean.Video2Bean video2 = new SynthesisReq.AvvmergeBean.Video2Bean();
        video2.setFile(fileId(screen));
        merge.setVideo_2(video2);
        SynthesisReq.AvvmergeBean.AudioBean audio0 = new SynthesisReq.AvvmergeBean.AudioBean();
        audio0.setFile(fileId(audio));
        merge.setAudio(audio0);
        SynthesisReq.AvvmergeBean.AudioBean audio1 = new SynthesisReq.AvvmergeBean.AudioBean();
        audio1.setFile(fileId(ttsAudio));
        merge.setAudio_1(audio1);
        SynthesisReq.AvvmergeBean.OutputBean output = new SynthesisReq.AvvmergeBean.OutputBean();
        output.setFile_merge_all(serialNumber + "_all.mp4");
        output.setFile_raw_camera(serialNumber + "_camera.mp4");
        output.setFile_raw_screen(serialNumber + "_screen.mp4");
        merge.setOutput(output);
        SynthesisReq req = new SynthesisReq();
        req.setAttach(serialNumber);
        req.setAvvmerge(merge);
        http.postJson(baseUrl + "media/synthesis", headers(), gson.toJson(req), callback, true, false);
    }

    private static String fileId(UploadFileResult result) {
        return result == null || result.getData() == null ? null : result.getData().getFileId();
    }

    /** Writes 16-bit mono PCM at sampleRate as a WAV file. */
    public void copyWaveFile(String inFilename, String outFilename, int sampleRate) {
        new PcmToWavUtil(sampleRate, 1, 2).copyWaveFile(inFilename, outFilename);
    }

    /** Stops a batch and the calls in flight. */
    public void cancel() {
        cancelled = true;
        http.cancel();
    }

    /** The stored files of a batch; a file that was not there has no result. */
    public static class BatchUploadResult {
        private UploadFileResult video1UploadFileResult;
        private UploadFileResult video2UploadFileResult;
        private UploadFileResult audioUploadFileResult;
        private UploadFileResult ttsAudioUploadFileResult;

        public UploadFileResult getVideo1UploadFileResult() {
            return video1UploadFileResult;
        }

        public UploadFileResult getVideo2UploadFileResult() {
            return video2UploadFileResult;
        }

        public UploadFileResult getAudioUploadFileResult() {
            return audioUploadFileResult;
        }

        public UploadFileResult getTtsAudioUploadFileResult() {
            return ttsAudioUploadFileResult;
        }
    }

    public interface OnBatchUploadProgressListener {
        void onFailure(int errorCode, String errorMsg);

        void onSuccess(BatchUploadResult result);

        /** The share of all bytes sent, 0 to 1. */
        void onProgress(double progress);
    }

    /**
     * Uploads the camera video (needed), the screen video, the audio and the TTS audio one after
     * the other on a thread of its own, each in pieces.
     */
    public void batchUploadFile(final String bizCode, final File video1, final File video2, final File audio,
                                final File ttsAudio, final OnBatchUploadProgressListener listener) {
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (video1 == null || !video1.isFile()) {
                    listener.onFailure(-1, "video missing: " + video1);
                    return;
                }
                File[] files = {video1, video2, audio, ttsAudio};
                long total = 0;
                for (File f : files) {
                    if (f != null && f.isFile()) total += f.length();
                }
                long[] sent = {0, Math.max(total, 1)};
                UploadFileResult[] results = new UploadFileResult[4];
                try {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i] != null && files[i].isFile()) {
                            results[i] = uploadWhole(bizCode, files[i], sent, listener);
                        }
                    }
                } catch (IOException e) {
                    MsLog.e(TAG, "batchUploadFile: " + e.getMessage());
                    listener.onFailure(-1, e.getMessage());
                    return;
                }
                BatchUploadResult result = new BatchUploadResult();
                result.video1UploadFileResult = results[0];
                result.video2UploadFileResult = results[1];
                result.audioUploadFileResult = results[2];
                result.ttsAudioUploadFileResult = results[3];
                listener.onSuccess(result);
            }
        }).start();
    }

    /** One file: task, the pieces it lacks, merge. Runs on the calling thread. */
    private UploadFileResult uploadWhole(String bizCode, File file, long[] sent, OnBatchUploadProgressListener listener) throws IOException {
        Reply<CreateChunkBean> task = new Reply<>(CreateChunkBean.class);
        createTask(bizCode, file, task, false);
        CreateChunkBean created = task.get();
        if (created.getCode() != 0 || created.getData() == null || TextUtils.isEmpty(created.getData().getTaskId())) {
            throw new IOException("create " + file.getName() + ": " + created);
        }
        String taskId = created.getData().getTaskId();
        int[] chunks = created.getData().getChunks();
        String base = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf("."));
        try {
            if (chunks != null && chunks.length > 0 && !BreakpointUtils.getSplitFile(file, CHUNK_SIZE)) {
                throw new IOException("split " + file.getName());
            }
            for (int chunk : chunks == null ? new int[0] : chunks) {
                File piece = new File(base + "_" + chunk + ".tmp");
                Reply<ChunkBean> reply = new Reply<>(ChunkBean.class);
                sendPiece(bizCode, piece, taskId, String.valueOf(chunk), reply, false);
                ChunkBean answer = reply.get();
                long size = piece.length();
                piece.delete();
                if (answer.getCode() != 0) throw new IOException("piece " + chunk + " of " + file.getName() + ": " + answer);
                sent[0] += size;
                listener.onProgress(Math.min(1d, (double) sent[0] / sent[1]));
            }
        } finally {
            long count = (file.length() + CHUNK_SIZE - 1) / CHUNK_SIZE;
            for (long i = 1; i <= count; i++) {
                new File(base + "_" + i + ".tmp").delete();
            }
        }
        Reply<UploadFileResult> merged = new Reply<>(UploadFileResult.class);
        merge(bizCode, taskId, merged, false);
        UploadFileResult result = merged.get();
        if (result.getCode() != 0 || result.getData() == null) throw new IOException("merge " + file.getName() + ": " + result);
        return result;
    }

    /** Catches the reply of a call made on this thread. */
    private class Reply<T> implements UploadFileCallback<T> {
        private final Class<T> type;
        private T value;
        private Throwable error;

        Reply(Class<T> type) {
            this.type = type;
        }

        T get() throws IOException {
            if (cancelled) throw new IOException("cancelled");
            if (value == null) throw new IOException(error == null ? "no reply" : error.getMessage(), error);
            return value;
        }

        @Override
        public void onResponse(T object) {
            value = object;
        }

        @Override
        public void onError(Throwable throwable) {
            error = throwable;
        }

        @Override
        public Class<T> getReturnType() {
            return type;
        }

        @Override
        public void onProgress(long progress, long total) {
        }
    }

    private static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) digest.update(buffer, 0, read);
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
