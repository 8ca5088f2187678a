package com.pelnerex.localrec.lib.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.MsSpUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.localrec.lib.entity.UpFileEntity;
import com.pelnerex.localrec.lib.model.ChunkBean;
import com.pelnerex.localrec.lib.model.CreateChunkBean;
import com.pelnerex.localrec.lib.model.SynthesisResult;
import com.pelnerex.localrec.lib.model.TokenResult;
import com.pelnerex.localrec.lib.model.UploadFileResult;
import com.pelnerex.localrec.lib.net.AbilityPlatformApiManager;
import com.pelnerex.localrec.lib.net.ResponseCallback;
import com.pelnerex.localrec.lib.net.UploadFileCallback;
import com.pelnerex.localrec.lib.util.AudioRecorderUtils;
import com.pelnerex.localrec.lib.util.BreakpointUtils;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAVS {
    // 分片大小 4M
    private static final long CUT_SIZE = 4194304L;
    /**
     * Stream type codes stored in mCurType; changeState, getFileID, saveFileId and
     * saveUploadFileResult switch on them to pick the state flag, task id slot or result slot of
     * the stream being uploaded.
     */
    private static final int TOKEN_AUDIO = 1;
    private static final int TOKEN_VIDEO = 2;
    private static final int TOKEN_SCREEN = 3;
    private static final int TOKEN_TTS_AUDIO = 4;
    private final String TAG = UploadAVS.class.getSimpleName();
    /**
     * 容错机制重传分片的次数
     */
    public static final int RE_FAIL_NUM = 3;
    /**
     * Upload queue; index 0 is always the entry being processed, because toStart reads get(0) and
     * saveUploadProgress writes back to index 0. Gson yields null here when nothing was stored,
     * which handleActionUpData and toStart both allow for.
     */
    private List<UpFileEntity> mCurUpFileEntityList;
    /**
     * Created on first use in initAbilityPlatform and reused afterwards; all platform calls below
     * go through it and rely on the token it was given.
     */
    private AbilityPlatformApiManager mAbilityPlatformApiManager;
    /**
     * Entry currently being uploaded; toStart sets it to the queue head and checkIsFinishProcess
     * sets it to null after full success.
     */
    private UpFileEntity mCurUpFileEntity;
    // 当前的分片文件数组
    private int[] mCurChunks;
    // 当前上传的文件类型
    private int mCurType = -1;
    /**
     * Maps a chunk number, as a string, to the path of its local .tmp piece; createUploadFile
     * fills it, and startUploadChunk and StatisticsFinish read it to find the file for each chunk.
     */
    private HashMap<String, String> mCurChunksMap = new HashMap<>();
    // 当前索引
    private int mCurPosition = 0;
    // 当前完成谁线程的个数
    private int mCurFinishNum = 0;
    // 当前完成线程中包含失败的数量
    private int mCurFinishErrorNum = 0;
    /**
     * Number of chunk uploads running at once; starts at 3 and startUploadChunk lowers it when a
     * stream has fewer chunks, and cleanData restores it.
     */
    private int mCurThreadNum = RE_FAIL_NUM;
    /**
     * Chunk retry rounds for the current stream; StatisticsFinish skips the stream when this
     * reaches RE_FAIL_NUM.
     */
    private int mCurRetry = 0;
    // 流程进行到第几步
    private int mCurProcess = 0;
    // 是否完成合成
    private boolean mCurFinishMerge = false;
    // 是否完成更新质检
    private boolean mCurFinishQuality = false;
    //当前需要上传的总数
    private int mCurCountUpload = 0;
    private Context mContext;
    private static UploadAVS mUploadAVS;

    /**
     * Lazily builds the single instance with the application context, while
     * AbilityPlatformApiManager.setContext receives the caller's context on every call, not only
     * the first.
     */
    public static synchronized UploadAVS getUploadAVS(Context context) {
        if (mUploadAVS == null) {
            mUploadAVS = new UploadAVS(context.getApplicationContext());
        }
        AbilityPlatformApiManager.setContext(context);
        return mUploadAVS;
    }

    private Gson mGson;
    /**
     * Number of consecutive checks that find an empty stored queue before handleActionCheck stops
     * the timer.
     */
    private static final int RE_TRY_TIMER = 5;
    /**
     * Timer and task that re-run handleActionCheck; mCountTimer counts consecutive empty checks
     * and is reset whenever pending data is found.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    private int mCountTimer;
    /**
     * Entries that ended in failure during this run and were moved to the tail; nextTask ends the
     * run once this exceeds the queue size.
     */
    private int mFinishErrorCount = 0;

    /**
     * Consecutive token request failures; reset on any successful token response.
     */
    private int mCurTokenError = 0;

    /**
     * Volatile because the timer thread and network callback threads read it; while true,
     * handleActionCheck returns early and handleActionUpData does not start a second run.
     */
    private volatile boolean mIsUploading = false;

    /**
     * Restores the queue persisted by earlier runs so work left unfinished continues after the
     * process restarts.
     */
    private UploadAVS(Context context) {
        this.mContext = context;
        mGson = new Gson();
        // 从SharedPreferences中获取数据
        String sp_json = MsSpUtils.get(mContext, "upload_data_key");
        MsLog.v(TAG, "初始化获取的数据:" + sp_json);
        mCurUpFileEntityList = mGson.fromJson(sp_json, new TypeToken<List<UpFileEntity>>() {
        }.getType());
    }

    /**
     * Step machine for the current entry: 0 main audio, 1 TTS audio, 2 video, 3 screen, 4 quality
     * commit and synthesis. A step whose persisted flag is already set advances by recursion at
     * once, otherwise it starts an async upload whose merge callback advances mCurProcess and
     * calls back in. isOverTen only appears in the log.
     */
    private void checkIsChunkUpload(boolean isOverTen) {
        if (mCurUpFileEntity == null || mCurUpFileEntity.getUploadState() == null) {
            return;
        }
        MsLog.v(TAG, "检测第" + mCurProcess + "是否需要重传--->是否达到重试上限次数" + isOverTen);
        switch (mCurProcess) {
            case 0:
                if (!mCurUpFileEntity.getUploadState().uploadAudio) {
                    mCurType = TOKEN_AUDIO;
                    // Recorded PCM is first written to a WAV file beside the original, and that
                    // WAV is what gets uploaded; transformAudio(true) uses the recorder's sample
                    // rate.
                    File transformAudio = transformAudio(true);
                    createUploadFile(transformAudio.getPath());
                } else {
                    mCurProcess++;
                    checkIsChunkUpload(false);
                }
                break;
            case 1:
                if (!TextUtils.isEmpty(mCurUpFileEntity.getTtsAudioPath()) && !mCurUpFileEntity.getUploadState().uploadTtsAudio) {
                    mCurType = TOKEN_TTS_AUDIO;
                    File ttsAudioTransformFile = transformAudio(false);
                    createUploadFile(ttsAudioTransformFile.getPath());
                } else {
                    mCurProcess += 1;
                    // An entry without a TTS path is marked as TTS-uploaded here so the all-flags
                    // check in step 4 can pass.
                    mCurUpFileEntity.getUploadState().uploadTtsAudio = true;
                    checkIsChunkUpload(false);
                }
                break;
            case 2:
                if (!mCurUpFileEntity.getUploadState().uploadVideo) {
                    mCurType = TOKEN_VIDEO;
                    createUploadFile(mCurUpFileEntity.getVideoPath());
                } else {
                    mCurProcess += 1;
                    checkIsChunkUpload(false);
                }
                break;
            case 3:
                if (!mCurUpFileEntity.getUploadState().uploadScreen) {
                    mCurType = TOKEN_SCREEN;
                    // The screen file is optional; when it is absent the step is completed without
                    // any network call.
                    File file = new File(mCurUpFileEntity.getScreenPath());
                    if (file.exists()) {
                        MsLog.v(TAG, "Screen文件存在，上传");
                        createUploadFile(mCurUpFileEntity.getScreenPath());
                    } else {
                        MsLog.v(TAG, "Screen文件不存在，无需上传");
                        // An empty result object is stored for the missing screen file so step 4
                        // and synthesis receive a non-null screen result.
                        UploadFileResult uploadFileResult = new UploadFileResult();
                        UploadFileResult.DataBean dataBean = new UploadFileResult.DataBean();
                        uploadFileResult.setData(dataBean);
                        mCurUpFileEntity.setScreenUploadFileResult(uploadFileResult);
                        mCurUpFileEntity.getUploadState().uploadScreen = true;
                        saveUploadProgress();
                        mCurProcess += 1;
                        checkIsChunkUpload(false);
                    }
                } else {
                    mCurProcess += 1;
                    checkIsChunkUpload(false);
                }
                break;
            case 4:
                // Every stream flag must be true; a stream skipped through nextProcess or
                // exhausted retries leaves its flag false and sends the entry to the else branch.
                if (mCurUpFileEntity.getUploadState().uploadAudio && mCurUpFileEntity.getUploadState().uploadScreen &&
                        mCurUpFileEntity.getUploadState().uploadVideo && mCurUpFileEntity.getUploadState().uploadTtsAudio) {
                    //所有音视频已经上传成功
                    MsLog.v(TAG, "所有音视频上传成功----------->");
                    mCurUpFileEntity.getUploadState().uploadComplete = true;
                    saveUploadProgress();
                    // Quality commit comes before synthesis, and each is skipped when its
                    // persisted flag is already set, so a resumed entry continues at the first
                    // unfinished sub-step.
                    if (!mCurUpFileEntity.getUploadState().qualityCommit) {
                        MsLog.v(TAG, "质检上传未成功，准备上传");
                        mCurFinishQuality = false;
                        UpdateQuality();
                    } else {
                        mCurFinishQuality = true;
                        if (!mCurUpFileEntity.getUploadState().synthesis) {
                            MsLog.v(TAG, "合成未成功，准备合成");
                            mCurFinishMerge = false;
                            startSynthesis(mCurUpFileEntity.getVideoUploadFileResult(), mCurUpFileEntity.getScreenUploadFileResult(), mCurUpFileEntity.getAudioUploadFileResult(), mCurUpFileEntity.getTtsAudioUploadFileResult());
                        } else {
                            mCurFinishMerge = true;
                            checkIsFinishProcess();
                        }
                    }
                } else {
                    //任务失败,无论那个节点失败,都需要直接调到下一个任务
                    MsLog.e(TAG, "所有音视频未全部上传成功----------->");
                    // The failed entry is moved to the tail and the list saved directly, because
                    // saveUploadProgress would overwrite index 0; for example [A, B, C] with A
                    // failing becomes [B, C, A] and toStart then takes B.
                    mCurUpFileEntityList.remove(mCurUpFileEntity);
                    mCurUpFileEntityList.add(mCurUpFileEntity);
                    String s = mGson.toJson(mCurUpFileEntityList);
                    MsSpUtils.save(mContext, "upload_data_key", s);
                    mFinishErrorCount += 1;
                    nextTask();
                }
                break;
        }
    }

    /**
     * 创建文件
     *
     * @param filePath
     */
    private void createUploadFile(final String filePath) {
        MsLog.v(TAG, "开始上传,上传文件路径------------------->" + filePath);
        File file = new File(filePath);
        if (!file.exists()) {
            MsLog.e(TAG, "文件不存在,尝试下一个节点");
            nextProcess();
            return;
        }
        // 创建线程
        final File finalFile = file;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 创建文件 执行网络请求
                mAbilityPlatformApiManager.uploadFileInfo("", finalFile, new UploadFileCallback<CreateChunkBean>() {
                    @Override
                    public void onResponse(CreateChunkBean response) {
                        MsLog.v(TAG, "文件上传分片返回值:" + response.toString());
                        if (response.getData() != null && response.getCode() == 0) {
                            if (TextUtils.isEmpty(response.getData().getTaskId())) {
                                MsLog.e(TAG, "未获取到对应的FileId，尝试下一个节点");
                                nextProcess();
                                return;
                            }
                            // Chunk numbers the server reports as still needed for this task.
                            mCurChunks = response.getData().getChunks();

                            // No chunks needed means the server already holds every piece, so the
                            // stream goes straight to merging.
                            if (mCurChunks == null || mCurChunks.length <= 0) {
                                if (!(getFileID().equals(response.getData().getTaskId()))) {
                                    // fileID不一致，并且没有检测到可以上传的片段，则直接进行合并，同时保存相关ID
                                    MsLog.v(TAG, "fileID 不一致并且没有检测到可以上传的片段,则直接进行合并，同时保存相关ID");
                                    // The new task id is saved so a later resume compares against
                                    // it instead of the stale one.
                                    saveFileId(response.getData().getTaskId());
                                } else {
                                    //如果有上次保存的fileID ，相同的话，可能是重复循环，直接合并
                                    MsLog.v(TAG, ("fileID 一致并且没有检测到可以上传的片段,则直接进行合并"));
                                }
                                mergeChunk(response.getData().getTaskId());
                            } else {
                                if (TextUtils.isEmpty(response.getData().getTaskId())) {
                                    MsLog.e(TAG, "未获取到对应的FileId，尝试下一个节点");
                                    nextProcess();
                                    return;
                                }
                                // A task id different from the saved one means the local pieces
                                // may belong to an earlier task, so the source file is split again
                                // into 4 MB pieces before upload.
                                if (!getFileID().equals(response.getData().getTaskId())) {
                                    saveFileId(response.getData().getTaskId());
                                    MsLog.v(TAG, "fileId与获取的不一致，需要重新进行分片");
                                    boolean splitFile = BreakpointUtils.getSplitFile(finalFile, CUT_SIZE);
                                    if (!splitFile) {
                                        MsLog.e(TAG, "文件分片失败，尝试下一个节点");
                                        nextProcess();
                                        return;
                                    }
                                }
                                // Piece paths are the source path without its extension plus "_" +
                                // chunk number + ".tmp"; for example /d/rec.mp4 with chunk 2 gives
                                // /d/rec_2.tmp.
                                String fileName = finalFile.getAbsolutePath()
                                        .substring(0, finalFile.getAbsolutePath().lastIndexOf("."));
                                mCurChunksMap.clear();
                                if (mCurChunks != null && mCurChunks.length > 0) {
                                    for (int chunk : mCurChunks) {
                                        String filePath = fileName + "_" + chunk + ".tmp";
                                        File chunkFile = new File(filePath);
                                        // One missing piece abandons this stream for now: the
                                        // source is re-split, the map cleared and the walk moves
                                        // on to the next step.
                                        if (!chunkFile.exists()) {
                                            MsLog.v(TAG, "分片的文件不存在,尝试下一个节点");
                                            BreakpointUtils.getSplitFile(finalFile, CUT_SIZE);
                                            mCurChunksMap.clear();
                                            nextProcess();
                                            return;
                                        }
                                        mCurChunksMap.put(chunk + "", filePath);
                                    }
                                    // Total number of chunks to send; StatisticsFinish compares
                                    // mCurPosition against it to tell whether pieces remain to be
                                    // handed out.
                                    mCurCountUpload = mCurChunks.length;
                                    if (mCurCountUpload > 0) {
                                        startUploadChunk(response.getData().getTaskId());
                                    }
                                } else {
                                    MsLog.e(TAG, "mCurChunks 分片处理失败");
                                }
                            }
                        } else {
                            MsLog.e(TAG, "<--------创建文件fileID请求接口错误,尝试下一个节点");
                            nextProcess();
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        MsLog.e(TAG, "<--------创建文件fileID请求失败,尝试下一个节点" + e.getMessage());
                        nextProcess();
                    }


                    @Override
                    public void onProgress(long total, long progress) {
                    }

                    @Override
                    public Class getReturnType() {
                        return CreateChunkBean.class;
                    }
                });
            }
        }).start();
    }

    /**
     * 初始化ability平台
     */
    private void initAbilityPlatform() {
        // The manager is built once and then reused; user id and serial number are refreshed from
        // the current entry before every token request.
        if (mAbilityPlatformApiManager == null) {
            mAbilityPlatformApiManager = new AbilityPlatformApiManager(mContext, AbilityPlatformApiManager.BASE_URl);
        }
        //当前用户
        mAbilityPlatformApiManager.setUserId(mCurUpFileEntity.getIdcardNumber());
        mAbilityPlatformApiManager.setSerialNumber(mCurUpFileEntity.getmSerialNumber());
        // A code of 0 continues into checkIsChunkUpload even when data is null, in which case no
        // new token is set; any other code or an error goes through reFreshToken.
        mAbilityPlatformApiManager.obtainToken("", new ResponseCallback<TokenResult>() {
            @Override
            public void onResponse(TokenResult response) {
                MsLog.v(TAG, "TOKEN Result--->" + response);
                if (response != null && response.getCode() == 0) {
                    mCurTokenError = 0;
                    if (response.getData() != null) {
                        mCurUpFileEntity.getUploadState().uploadToken = true;
                        saveUploadProgress();
                        //设置Token,直接进入到分片流程第一步,检查分片
                        mAbilityPlatformApiManager.setToken(response.getData().getTokenId());
                    }
                    checkIsChunkUpload(false);
                } else {
                    MsLog.e(TAG, "Token 获取失败");
                    reFreshToken();
                }
            }

            @Override
            public void onError(Throwable e) {
                MsLog.e(TAG, "Token 获取异常" + e.getMessage());
                reFreshToken();
            }

            @Override
            public Class<TokenResult> getReturnType() {
                return TokenResult.class;
            }
        });
    }

    /**
     * 保存上传进度信息
     */
    private synchronized void saveUploadProgress() {
        mCurUpFileEntityList.set(0, mCurUpFileEntity);
        String s = mGson.toJson(mCurUpFileEntityList);
        MsLog.v(TAG, "刷新json数据-----------" + s);
        MsSpUtils.save(mContext, "upload_data_key", s);
    }

    /**
     * Allows three token attempts in total: failures one and two retry initAbilityPlatform, the
     * third resets the counter and clears mIsUploading so a later timer check can start again with
     * the same head entry.
     */
    private void reFreshToken() {
        mCurTokenError += 1;
        if (mCurTokenError < RE_FAIL_NUM) {
            initAbilityPlatform();
        } else {
            mCurTokenError = 0;
            mIsUploading = false;
            MsLog.e(TAG, "Token 连续获取失败");
        }
    }

    /**
     * Sets the done flag of the stream selected by mCurType and persists it; mergeChunk calls this
     * only after a successful merge.
     */
    private void changeState() {
        switch (mCurType) {
            case TOKEN_AUDIO:
                mCurUpFileEntity.getUploadState().uploadAudio = true;
                break;
            case TOKEN_SCREEN:
                mCurUpFileEntity.getUploadState().uploadScreen = true;
                break;
            case TOKEN_VIDEO:
                mCurUpFileEntity.getUploadState().uploadVideo = true;
                break;
            case TOKEN_TTS_AUDIO:
                mCurUpFileEntity.getUploadState().uploadTtsAudio = true;
                break;
        }

        saveUploadProgress();
    }

    /**
     * 启动线程上传
     *
     * @param fileId
     */
    private void startUploadChunk(final String fileId) {
        //控制分片数量
        if (mCurChunks.length < mCurThreadNum) {
            mCurThreadNum = mCurChunks.length;
        }
        mCurPosition = mCurThreadNum;
        for (int i = 0; i < mCurThreadNum; i++) {
            final String id = mCurChunks[i] + "";
            final File file = new File(mCurChunksMap.get(id));
            MsLog.v(TAG, "获取的分片" + id + "文件路径:" + file.getAbsolutePath());
            final String chunkId = id + "";
            UploadChunk(fileId, file, chunkId);
        }
    }

    /**
     * @param fileId 分片ID
     * @param file
     * @param chunkId
     */
    private void UploadChunk(final String fileId, final File file, final String chunkId) {
        final Long time = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                mAbilityPlatformApiManager.uploadFilePiece("", file, fileId, chunkId, new UploadFileCallback<ChunkBean>() {
                    @Override
                    public void onResponse(ChunkBean response) {
                        MsLog.v(TAG, "分片上传请求成功----" + chunkId + "返回结果:" + response + "耗时:" + (System.currentTimeMillis() - time));
                        if (response == null) {
                            MsLog.e(TAG, "获取数据为null----" + chunkId);
                            StatisticsFinish(fileId, false);
                            return;
                        }
                        if (response.getCode() == 0) {
                            file.delete();
                            StatisticsFinish(fileId, true);
                        } else if (10004 == response.getCode()) {
                            MsLog.e(TAG, "参数错误实际上传分片和分片大小不匹配----" + chunkId);
                            file.delete();
                            StatisticsFinish(fileId, false);
                        } else {
                            StatisticsFinish(fileId, false);
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        MsLog.e(TAG, "分片上传异常" + chunkId + "异常---------------->" + e.getMessage() + "耗时:" + (System.currentTimeMillis() - time));
                        StatisticsFinish(fileId, false);
                    }

                    @Override
                    public void onProgress(long total, long progress) {
                    }

                    @Override
                    public Class getReturnType() {
                        return ChunkBean.class;
                    }
                });
            }
        }).start();
    }

    /**
     * 统计完成的线程
     *
     * @param isSuccess
     */
    private synchronized void StatisticsFinish(String fileId, boolean isSuccess) {
        // 判断当前索引位置 是否已经使用完数组
        MsLog.v(TAG, "当前需要上传的位置---:" + mCurPosition + "当前已经完成的线程数量---:" + mCurFinishNum
                + "  需要上传的总数量---:" + mCurCountUpload);
        if (!isSuccess) {
            //记录失败的数量
            mCurFinishErrorNum = mCurFinishErrorNum + 1;
        }
        // 如果数组使用完毕 没有剩余的可以使用的null位置 不在唤起新的上传
        if (mCurPosition < mCurCountUpload) {
            String p = mCurChunks[mCurPosition] + "";
            // The next piece is started, and mCurPosition advanced, only when its path is known in
            // mCurChunksMap.
            if (!TextUtils.isEmpty(p) && mCurChunksMap != null && mCurChunksMap.get(p) != null) {
                File file = new File(mCurChunksMap.get(p));
                UploadChunk(fileId, file, p);
                mCurPosition++;
            }
        } else if (mCurPosition == mCurCountUpload) {
            mCurFinishNum += 1;
            if (mCurFinishNum >= mCurThreadNum) {
                // Any failed piece triggers another round: checkIsChunkUpload re-enters the same
                // step and asks the server again, so only pieces it still lacks are sent. Rounds
                // one and two retry; on the third, cleanData runs and the stream is skipped with
                // its flag left false.
                if (mCurFinishErrorNum > 0) {
                    MsLog.v(TAG, "<----------已全部上传，但是存在错误上传文件数量" + mCurFinishErrorNum + "，开启重传:");
                    mCurRetry += 1;
                    if (mCurRetry < RE_FAIL_NUM) {
                        MsLog.e(TAG, "未达到重传上限，重传");
                        mCurFinishNum = 0;
                        mCurFinishErrorNum = 0;
                        checkIsChunkUpload(false);
                    } else {
                        MsLog.e(TAG, "已经超过了重试次数，尝试进行下一步操作");
                        cleanData();
                        mCurProcess += 1;
                        checkIsChunkUpload(true);
                    }
                } else {
                    MsLog.v(TAG, "<----------已全部上传，准备合并:" + mCurType);
                    mergeChunk(fileId);
                }
            }
        } else {
            MsLog.e(TAG, "<----------上传数量异常");
        }
    }

    /**
     * 上传失败清除缓存的数据，重新获取参数上传
     */
    private void cleanData() {
        mCurChunks = null;
        mCurChunksMap.clear();
        mCurPosition = 0;
        mCurFinishNum = 0;
        mCurThreadNum = 3;
        mCurType = -1;
        mCurRetry = 0;
        mCurFinishErrorNum = 0;
        mCurCountUpload = 0;
    }

    /**
     * 获取当前的fileID
     *
     * @return
     */
    private String getFileID() {
        String id = "";
        switch (mCurType) {
            case TOKEN_AUDIO:
                id = mCurUpFileEntity.getUploadState().audioFileId;
                break;
            case TOKEN_SCREEN:
                id = mCurUpFileEntity.getUploadState().screenFileId;
                break;
            case TOKEN_VIDEO:
                id = mCurUpFileEntity.getUploadState().videoFileId;
                break;
            case TOKEN_TTS_AUDIO:
                id = mCurUpFileEntity.getUploadState().ttsAudioFileId;
                break;
        }
        return id == null ? "" : id;
    }

    /**
     * 保存fileID
     *
     * @param id
     */
    private void saveFileId(String id) {
        switch (mCurType) {
            case TOKEN_AUDIO:
                mCurUpFileEntity.getUploadState().audioFileId = id;
                break;
            case TOKEN_SCREEN:
                mCurUpFileEntity.getUploadState().screenFileId = id;
                break;
            case TOKEN_VIDEO:
                mCurUpFileEntity.getUploadState().videoFileId = id;
                break;
            case TOKEN_TTS_AUDIO:
                mCurUpFileEntity.getUploadState().ttsAudioFileId = id;
                break;
        }

        saveUploadProgress();
    }

    /**
     * 保存上传结果到本地
     *
     * @param r
     */
    private void saveUploadFileResult(UploadFileResult r) {
        switch (mCurType) {
            case TOKEN_AUDIO:
                mCurUpFileEntity.setAudioUploadFileResult(r);
                break;
            case TOKEN_SCREEN:
                mCurUpFileEntity.setScreenUploadFileResult(r);
                break;
            case TOKEN_VIDEO:
                mCurUpFileEntity.setVideoUploadFileResult(r);
                break;
            case TOKEN_TTS_AUDIO:
                mCurUpFileEntity.setTtsAudioUploadFileResult(r);
                break;
        }
        saveUploadProgress();
    }

    /**
     * 合并文件
     *
     * @param fileId
     */
    private void mergeChunk(final String fileId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mAbilityPlatformApiManager.uploadFileSuccess("", fileId, new UploadFileCallback<UploadFileResult>() {
                    @Override
                    public void onResponse(UploadFileResult response) {
                        MsLog.v(TAG, "<-----------合并结果..." + response);
                        if (response != null && response.getCode() == 0) {
                            if (!TextUtils.isEmpty(response.getData().getFilePath())) {
                                MsLog.v(TAG, "<-----------合并结果是成功.." + response.getData().getFilePath());
                                // 合并成功
                                changeState();
                                saveUploadFileResult(response);
                                cleanData();
                                mCurProcess += 1;
                                checkIsChunkUpload(false);
                            } else {
                                MsLog.e(TAG, "<-----------返回的getFilePath不能为空");
                                reMergeChunk(fileId);
                                return;
                            }
                        } else {
                            MsLog.e(TAG, "<-----------合并文件接口失败");
                            reMergeChunk(fileId);
                            return;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MsLog.e(TAG, "<-----------合并文件失败" + e.getMessage());
                        reMergeChunk(fileId);
                    }

                    @Override
                    public void onProgress(long total, long progress) {
                    }

                    @Override
                    public Class getReturnType() {
                        return UploadFileResult.class;
                    }
                });
            }
        }).start();
    }

    /**
     * 执行下一步操作
     */
    private void nextProcess() {
        mCurProcess += 1;
        checkIsChunkUpload(false);
    }

    /**
     * 进入下一个任务
     */
    private void nextTask() {
        if (mFinishErrorCount > mCurUpFileEntityList.size()) {
            MsLog.v(TAG, "文件上传存在失败情况，结束上传！");
            mFinishErrorCount = 0;
            mIsUploading = false;
        } else {
            //进入下一个任务
            toStart();
        }
    }

    /**
     * 重试合并
     *
     * @param fileId
     */
    private void reMergeChunk(String fileId) {
        int errorNum = mCurUpFileEntity.getErrorNum();
        if (errorNum < RE_FAIL_NUM) {
            MsLog.e(TAG, "合并文件失败，重新进行合并");
            errorNum += 1;
            mCurUpFileEntity.setErrorNum(errorNum);
            saveUploadProgress();
            mergeChunk(fileId);
        } else {
            mCurUpFileEntity.setErrorNum(0);
            saveUploadProgress();
            nextProcess();
        }
    }

    /**
     * 重新合成
     */
    private void reSynthesis() {
        int synthesisNum = mCurUpFileEntity.getSynthesisNum();
        if (synthesisNum < RE_FAIL_NUM) {
            doWorkAfterObtainToken();
        } else {
            mCurFinishMerge = true;
            checkIsFinishProcess();
        }
    }

    /**
     * 重新更新质检接口
     */
    private void reUpdateQuality() {
        int i = mCurUpFileEntity.getQualityFailNum();
        if (i < RE_FAIL_NUM) {
            queryQualityState();
        } else {
            mCurFinishQuality = true;
            if (!mCurUpFileEntity.getUploadState().synthesis) {
                mCurFinishMerge = false;
                startSynthesis(mCurUpFileEntity.getVideoUploadFileResult(), mCurUpFileEntity.getScreenUploadFileResult(), mCurUpFileEntity.getAudioUploadFileResult(), mCurUpFileEntity.getTtsAudioUploadFileResult());
            } else {
                mCurFinishMerge = true;
                checkIsFinishProcess();
            }
        }
    }

    /**
     * 获取token之后需要的工作
     */
    private void doWorkAfterObtainToken() {
        mCurUpFileEntity.setSynthesisNum(mCurUpFileEntity.getSynthesisNum() + 1);
        // An empty token is re-requested first; the persisted synthesisToken flag records whether
        // that token request succeeded.
        if (TextUtils.isEmpty(mAbilityPlatformApiManager.getToken())) {
            //合成token未成功，重新获取
            mCurUpFileEntity.getUploadState().synthesisToken = false;
            saveUploadProgress();
            mAbilityPlatformApiManager.obtainToken(null, new ResponseCallback<TokenResult>() {
                @Override
                public void onResponse(TokenResult response) {
                    MsLog.v(TAG, "获取token结果：" + response);
                    if (response != null && response.getCode() == 0 && response.getData() != null) {
                        // 设置Token
                        mAbilityPlatformApiManager.setToken(response.getData().getTokenId());
                        mCurUpFileEntity.getUploadState().synthesisToken = true;
                        saveUploadProgress();
                        startSynthesis(mCurUpFileEntity.getVideoUploadFileResult(), mCurUpFileEntity.getScreenUploadFileResult(), mCurUpFileEntity.getAudioUploadFileResult(), mCurUpFileEntity.getTtsAudioUploadFileResult());
                    } else {
                        reSynthesis();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    MsLog.e(TAG, "获取token异常：" + e.getMessage());
                    reSynthesis();
                }

                @Override
                public Class<TokenResult> getReturnType() {
                    return TokenResult.class;
                }
            });
        } else {
            startSynthesis(mCurUpFileEntity.getVideoUploadFileResult(), mCurUpFileEntity.getScreenUploadFileResult(), mCurUpFileEntity.getAudioUploadFileResult(), mCurUpFileEntity.getTtsAudioUploadFileResult());
        }
    }

    /**
     * 清零重试计数
     */
    private void clearUpfileCount(UpFileEntity upFileEntity) {
        upFileEntity.setErrorNum(0);
        upFileEntity.setQualityFailNum(0);
        upFileEntity.setSynthesisNum(0);
    }

    /**
     * 检测是否所有流程都已经完成
     */
    private void checkIsFinishProcess() {
        //检查最终合并 ，删除json数据
        if (mCurFinishMerge && mCurFinishQuality) {
            //开始删除全部数据
            MsLog.e(TAG, "清理文件" + mCurUpFileEntity.getmSerialNumber());
            MsFileUtils.deleteBySerialNumber(mCurUpFileEntity.getmSerialNumber());
            mCurUpFileEntityList.remove(mCurUpFileEntity);
            if (mCurUpFileEntity.getUploadState().synthesis && mCurUpFileEntity.getUploadState().qualityCommit) {
                mCurUpFileEntity = null;
                MsLog.v(TAG, "<----------------最终音视频合成成功,流程状态更新成功");
            } else {
                clearUpfileCount(mCurUpFileEntity);
                mCurUpFileEntityList.add(mCurUpFileEntity);
                mFinishErrorCount += 1;
                MsLog.e(TAG, "<----------------最终音视频合成失败,流程状态更新失败");
            }
            // Saved directly because the current entry is no longer at index 0, so
            // saveUploadProgress would write to the wrong slot.
            String s = mGson.toJson(mCurUpFileEntityList);
            MsSpUtils.save(mContext, "upload_data_key", s);
            nextTask();
        }
    }

    /**
     * 更新质检信息
     */
    private void UpdateQuality() {
        // The attempt is counted before the request so that the loop between reUpdateQuality,
        // queryQualityState and this method always ends at RE_FAIL_NUM.
        mCurUpFileEntity.setQualityFailNum(mCurUpFileEntity.getQualityFailNum() + 1);
        HashMap<String, String> map = new HashMap<>();
        // The video result must be present here, while the screen and audio entries are added to
        // fileList only when their results and data exist.
        UploadFileResult.DataBean videoData = mCurUpFileEntity.getVideoUploadFileResult().getData();
        map.put("attachUrl", videoData.getFileUrl());
        map.put("attachUrlDownload", videoData.getFilePath());
        List<Map<String, String>> listFile = new ArrayList<>();
        HashMap<String, String> listVideo = new HashMap<>();
        listVideo.put("fileId", videoData.getFileId());
        listVideo.put("fileType", "4");
        listVideo.put("fileUrl", videoData.getFileUrl());
        listFile.add(listVideo);
        HashMap<String, String> listScreen = new HashMap<>();
        if (mCurUpFileEntity.getScreenUploadFileResult() != null && mCurUpFileEntity.getScreenUploadFileResult().getData() != null) {
            UploadFileResult.DataBean screenData = mCurUpFileEntity.getScreenUploadFileResult().getData();
            listScreen.put("fileId", screenData.getFileId());
            listScreen.put("fileType", "3");
            listScreen.put("fileUrl", screenData.getFileUrl());
            listFile.add(listScreen);
        }
        HashMap<String, String> listAudio = new HashMap<>();
        if (mCurUpFileEntity.getAudioUploadFileResult() != null && mCurUpFileEntity.getAudioUploadFileResult().getData() != null) {
            UploadFileResult.DataBean audioData = mCurUpFileEntity.getAudioUploadFileResult().getData();
            listAudio.put("fileId", audioData.getFileId());
            listAudio.put("fileType", "6");
            listAudio.put("fileUrl", audioData.getFileUrl());
            listFile.add(listAudio);
        }
        // fileList is sent as a JSON-encoded string inside the form map, not as nested fields.
        map.put("fileList", new Gson().toJson(listFile));
        map.put("customerSerialNumber", mCurUpFileEntity.getmSerialNumber());
        map.put("customerId", mCurUpFileEntity.getCustomerId());
        map.put("status", "1");
        map.put("compositeStatus", "3");
        map.put("processStatus", mCurUpFileEntity.getProcessStatus());

        // 更新质检信息
        ApiManager.updateQualityV3(mContext, map, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "updateQuality onFailure:" + e.getMessage());
                reUpdateQuality();
            }

            @Override
            public void onSuccess(String response) {
                // Success requires a JSON body whose "code" is 200; an empty body, any other code
                // or a parse error all go through reUpdateQuality.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            mCurUpFileEntity.getUploadState().qualityCommit = true;
                            mCurUpFileEntity.setQualityFailNum(0);
                            saveUploadProgress();
                            mCurFinishQuality = true;
                            if (!mCurUpFileEntity.getUploadState().synthesis) {
                                MsLog.v(TAG, "合成未成功，准备合成");
                                mCurFinishMerge = false;
                                startSynthesis(mCurUpFileEntity.getVideoUploadFileResult(), mCurUpFileEntity.getScreenUploadFileResult(), mCurUpFileEntity.getAudioUploadFileResult(), mCurUpFileEntity.getTtsAudioUploadFileResult());
                            } else {
                                mCurFinishMerge = true;
                                checkIsFinishProcess();
                            }
                        } else {
                            reUpdateQuality();
                        }
                    } catch (JSONException e) {
                        MsLog.e(TAG, "updateQuality JSONException:" + e.getMessage());
                        e.printStackTrace();
                        reUpdateQuality();
                    }
                } else {
                    reUpdateQuality();
                }
            }
        });
    }

    /**
     * 查询质检状态
     */
    private void queryQualityState() {
        ApiManager.getQualityCompositeStatus(mContext, mCurUpFileEntity.getmSerialNumber(), new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "查询更新质检接口失败:" + e.getMessage());
                UpdateQuality();
            }

            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("code");
                        String data = jsonObject.optString("data");
                        if (code == 200 && data.equals("1")) {
                            mCurUpFileEntity.getUploadState().qualityCommit = true;
                            mCurUpFileEntity.setQualityFailNum(0);
                            saveUploadProgress();
                            mCurFinishQuality = true;
                            if (!mCurUpFileEntity.getUploadState().synthesis) {
                                mCurFinishMerge = false;
                                startSynthesis(mCurUpFileEntity.getVideoUploadFileResult(), mCurUpFileEntity.getScreenUploadFileResult(), mCurUpFileEntity.getAudioUploadFileResult(), mCurUpFileEntity.getTtsAudioUploadFileResult());
                            } else {
                                mCurFinishMerge = true;
                                checkIsFinishProcess();
                            }
                        } else {
                            MsLog.e(TAG, "未查询到已更新质检状态:" + response);
                            UpdateQuality();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MsLog.e(TAG, "查询更新质检状态异常:" + e.getMessage());
                        UpdateQuality();
                    }
                } else {
                    MsLog.e(TAG, "查询更新质检返回为空:");
                    UpdateQuality();
                }
            }
        });
    }

    /**
     * 开始合成
     */
    private void startSynthesis(UploadFileResult vr, UploadFileResult sr, UploadFileResult ar, UploadFileResult tar) {
        mAbilityPlatformApiManager.mediaSynthesis(mCurUpFileEntity.getmSerialNumber(), mCurUpFileEntity.getSynthesisStyle(), vr, sr, ar, tar, new ResponseCallback<SynthesisResult>() {
            @Override
            public void onResponse(SynthesisResult response) {
                MsLog.v(TAG, "所有视频合成结果----->" + response);
                if (response != null && response.getCode() == 0) {
                    mCurUpFileEntity.getUploadState().synthesis = true;
                    mCurUpFileEntity.setSynthesisNum(0);
                    saveUploadProgress();
                    mCurFinishMerge = true;
                    checkIsFinishProcess();
                } else {
                    reSynthesis();
                }
            }

            @Override
            public void onError(Throwable e) {
                MsLog.e(TAG, "视频合成异常:" + e.getMessage());
                reSynthesis();

            }

            @Override
            public Class<SynthesisResult> getReturnType() {
                return SynthesisResult.class;
            }
        });
    }

    /**
     * Builds the WAV path by replacing the extension of the PCM file, so /rec/a.pcm becomes
     * /rec/a.wav, while a name with no dot or a leading dot gets ".wav" appended. The path is
     * still returned if copyWaveFile throws, but null is returned if the failure happens before
     * the path is built.
     */
    private File transformAudio(boolean isAudio) {
        int sampleRate;
        File originalPCMFile;
        File targetWAVFile = null;
        try {
            if (isAudio) {
                originalPCMFile = new File(mCurUpFileEntity.getAudioPath());
                sampleRate = AudioRecorderUtils.FREQUENCY;
            } else {
                originalPCMFile = new File(mCurUpFileEntity.getTtsAudioPath());
                sampleRate = mCurUpFileEntity.getTtsSampleRate();
            }

            String fileName = originalPCMFile.getName();
            String newFileName = "";
            int index = fileName.lastIndexOf(".");
            if (index > 0) {
                newFileName = fileName.substring(0, index).concat(".wav");
            } else {
                newFileName = fileName.concat(".wav");
            }

            targetWAVFile = new File(originalPCMFile.getParent(), newFileName);
            mAbilityPlatformApiManager.copyWaveFile(originalPCMFile.getAbsolutePath(), targetWAVFile.getAbsolutePath(), sampleRate);
            return targetWAVFile;
        } catch (Exception e) {
            MsLog.e(TAG, "PCM 转 WAV 异常:" + e.getMessage());
        }
        return targetWAVFile;
    }

    /**
     * Resets the per-entry phase flags and step counter, then starts the token request for the
     * head entry; an empty or null queue simply marks the run as idle.
     */
    public void toStart() {
        cleanData();
        mCurFinishMerge = false;
        mCurFinishQuality = false;
        mCurProcess = 0;
        if (mCurUpFileEntityList != null && mCurUpFileEntityList.size() > 0) {
            mCurUpFileEntity = mCurUpFileEntityList.get(0);
            initAbilityPlatform();
            mIsUploading = true;
        } else {
            mIsUploading = false;
            MsLog.v(TAG, "检测到无需上传数据！");
        }
    }

    /**
     * Timer entry point; it does nothing while a run is active. Five consecutive empty checks stop
     * the timer, which at the 5-minute interval means about 25 minutes. Entries whose completion,
     * quality and synthesis flags are all set are left out, and the rest replace the in-memory
     * queue.
     */
    public synchronized void handleActionCheck() {
        MsLog.v(TAG, "定期检测handleActionCheck---->" + mIsUploading);
        if (mIsUploading) {
            return;
        }
        String sp_json = MsSpUtils.get(mContext, "upload_data_key");
        List<UpFileEntity> storedList = mGson.fromJson(sp_json, new TypeToken<List<UpFileEntity>>() {
        }.getType());
        if (storedList == null || storedList.size() < 1) {
            MsLog.v(TAG, "未存储需要重新上传的数据");
            mCountTimer += 1;
            if (mCountTimer >= RE_TRY_TIMER) {
                stopTimer();
                MsLog.v(TAG, "检查完毕!服务结束!");
            }
            return;
        }
        List<UpFileEntity> pendingList = new ArrayList<>();
        for (int i = 0; i < storedList.size(); i++) {
            UpFileEntity upFileEntity = storedList.get(i);
            MsLog.e(TAG, "共存储" + storedList.size() + "条数据," + "第" + (i + 1) + "条数据上传节点信息如下:" +
                    "流水号-" + upFileEntity.getmSerialNumber() + "," +
                    "上传token-" + upFileEntity.getUploadState().uploadToken + "," +
                    "上传视频-" + upFileEntity.getUploadState().uploadVideo + "," +
                    "上传屏幕-" + upFileEntity.getUploadState().uploadScreen + "," +
                    "上传音频-" + upFileEntity.getUploadState().uploadAudio + "," +
                    "上传三流-" + upFileEntity.getUploadState().uploadComplete + "," +
                    "提交质检-" + upFileEntity.getUploadState().qualityCommit + "," +
                    "合成token-" + upFileEntity.getUploadState().synthesisToken + "," +
                    "合成结果-" + upFileEntity.getUploadState().synthesis);
            if (!(upFileEntity.getUploadState().uploadVideo && upFileEntity.getUploadState().uploadScreen && upFileEntity.getUploadState().uploadAudio &&
                    upFileEntity.getUploadState().uploadComplete && upFileEntity.getUploadState().qualityCommit && upFileEntity.getUploadState().synthesis)) {
                pendingList.add(upFileEntity);
            }
        }
        MsLog.e(TAG, "本次检查结果,发现" + pendingList.size() + "条待上传数据");
        if (pendingList.size() > 0) {
            mCountTimer = 0;
            // Passing true clears the current queue first, so the filtered stored list becomes the
            // whole queue.
            handleActionUpData(pendingList, true);
            // Restarting the timer here also restarts its 5-minute delay.
            handleActionTimer();
        }
    }

    /**
     * Cancels any earlier schedule and runs handleActionCheck on the timer thread every 5 minutes,
     * with the first run 5 minutes from now.
     */
    public void handleActionTimer() {
        stopTimer();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                handleActionCheck();
            }
        };
        mTimer.schedule(mTimerTask, 5 * 60 * 1000, 5 * 60 * 1000);
    }

    /**
     * Synchronized, so it also runs while handleActionCheck holds the lock. isClean true replaces
     * the queue and false appends to it; a non-empty queue is persisted, and a run starts only if
     * none is active.
     */
    public synchronized void handleActionUpData(List<UpFileEntity> list, boolean isClean) {
        if (isClean && mCurUpFileEntityList != null) {
            mCurUpFileEntityList.clear();
        }
        if (mCurUpFileEntityList == null) {
            mCurUpFileEntityList = new ArrayList<>();
        }
        mCurUpFileEntityList.addAll(list);
        if (mGson != null && mCurUpFileEntityList.size() > 0) {
            String s = mGson.toJson(mCurUpFileEntityList);
            MsLog.v(TAG, "检测保存未上传数据json----->" + s);
            MsSpUtils.save(mContext, "upload_data_key", s);
        }
        if (!mIsUploading) {
            toStart();
        }
    }

    /**
     * Cancels both the timer and its task; the timer object is kept, and handleActionTimer
     * replaces it on the next schedule.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            if (mTimerTask != null) {
                mTimerTask.cancel();
            }
        }
    }
}
