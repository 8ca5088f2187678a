/*
 * Runs one self-service recording session: it starts the audio and video capture, checks camera
 * frames on the device (ID card OCR, face in frame, face comparison), sends answers, contracts and
 * anti-cheat frames to remote services, and queues the result of each step for batch upload.
 * Frames come in through faceCompare, which hands each one to a VideoRunnable on a pool; runAI
 * then chooses ID card detection or the face checks from the current flags. Timers, pool threads,
 * network callbacks and the UI thread all read and write the shared flags, counters and
 * mProcessInfo. The expected order is constructor, init, setUserInfo and setFaceMatching,
 * setRecordWH and initMediaRecorder, then startRecord, which arms the global checks. After that,
 * setProcessInfo runs for each node, and release runs at the end.
 */
package com.chat.selfmsxflib.activity.selfRecord;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.chat.selfmsxflib.R;
import com.chat.selfmsxflib.activity.SelfDoubleRecord;
import com.chat.selfmsxflib.entity.AiLogRes;
import com.chat.selfmsxflib.entity.ProcessInfo;
import com.chat.selfmsxflib.entity.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.config.ChatConfig;
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.AIUtils;
import com.pelnerex.ai.commonlib.utils.Base64BitmapUtil;
import com.pelnerex.ai.commonlib.utils.DeviceUtils;
import com.pelnerex.ai.commonlib.utils.MsBitmapUtils;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.SystemUtils;
import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.ocr.standard.detect.OCRDetection;
import com.pelnerex.ai.selfai.Component;
import com.pelnerex.ai.selfai.factory.AIFactory;
import com.pelnerex.ai.selfai.model.DeteFaceInsideResult;
import com.pelnerex.ai.selfai.util.ImageUtils;
import com.pelnerex.localrec.lib.model.Node;
import com.pelnerex.localrec.lib.model.NodeEntity;
import com.pelnerex.localrec.lib.model.PeriodData;
import com.pelnerex.localrec.lib.model.ProcessManager;
import com.pelnerex.localrec.lib.model.ProcessNodeV3;
import com.pelnerex.localrec.lib.model.TTSBean;
import com.pelnerex.localrec.lib.entity.TtsRequestEntity;
import com.pelnerex.localrec.lib.net.RemoteApiManager;
import com.pelnerex.ai.commonlib.module.UserModel;
import com.pelnerex.localrec.lib.model.VoiceTextManager;
import com.pelnerex.localrec.lib.util.AudioRecorderUtils;
import com.pelnerex.localrec.lib.util.MediaPlayerUtil;
import com.pelnerex.localrec.lib.util.TTSAudioRecordHelper;
import com.pelnerex.localrec.lib.util.WavFileParser;

import wavprocess.MonoFilter;
import wavprocess.ResampleFilter;
import wavprocess.WaveProcessor;

import wavio.WaveReader;
import wavio.WaveWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import util.FacePair;

/**
 * 描述：双录presenter
 */

public class SelfRecordPresenter implements SelfRecordContract.Presenter {

    private final String TAG = SelfRecordPresenter.class.getSimpleName();
    private Context mContext;
    private SelfRecordContract.View mRecordView;
    /**
     * Created with the presenter and handed the TTS helper in startRecord. release sets it to
     * null; stopRecord and recordASR check for null, but startRecord and stopASRRecord use it
     * directly.
     */
    private AudioRecorderUtils mAudioRecorderUtils = new AudioRecorderUtils();
    /**
     * Started in startRecord and attached to both the media player and the audio recorder.
     * stopRecord stops it and detaches it from the player.
     */
    private TTSAudioRecordHelper mTTSAudioRecordHelper = new TTSAudioRecordHelper();
    /**
     * Created in init. getNodeList clears and refills it, so init must run before getNodeList.
     */
    private List<NodeEntity> mNodeListDate;
    /**
     * Only read here. When true, the two timer tasks do not arm the face checks, and the
     * face-inside task closes its prompt instead.
     */
    private boolean isLandScape = false;
    /**
     * Set together with mComponent by setProcessInfo(Component, Node). mComponent.periodData
     * supplies the ASR rules, the document file id and the ID card fail message, so those paths
     * need a node set first.
     */
    private Node mNode;
    private Node.Component mComponent;
    // 全局序号
    private int mNorder;
    // 子节点序号
    private int mCorder;
    // 是否启停全局AI
    private boolean mIsEnableGlobalAI = true;
    // 阻塞队列，保证能够及时回收任务线程
    private ThreadPoolExecutor detectPoolExecutor = new ThreadPoolExecutor(10, 50, 5000, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    /**
     * Set by invokOnceAI and cleared when an ASR answer matches. While it is set, requestGlobalAi
     * reads the one-shot anti-cheat image, and the failure prompts restart the process instead of
     * stopping it.
     */
    private boolean isAsrAI = false;
    /**
     * Holds the latest face-inside result. deteFaceInside and noFaceDetect write it, and the ASR
     * success gate reads it.
     */
    private boolean isAsrDeteFaceResult = false;
    /**
     * Despite its name, this holds the latest face comparison result, written by deteFace and
     * detectOtherFaceMatching.
     */
    private boolean isAsrFaceInsideResult = false;
    /**
     * Holds the latest anti-cheat result, written by the requestGlobalAi callback and by
     * requestGlobalAiFail.
     */
    private boolean isAsrRemakeResult = false;

    // 时间节点标识
    public String mStartRecordTime;
    /**
     * Start time of the current step. Refreshed by setProcessInfo, resetFixTime, deteFaceInside
     * and after each OCR attempt, and copied into mProcessInfo as fixTime.
     */
    public String mFixTime;
    /**
     * Stamped when recordASR starts capturing an answer. requestOCR sends it as the ASR request's
     * fixTime, so the log covers the speaking time rather than the upload time.
     */
    private String mASRFixTime;
    /**
     * Stamped at the start of each face-inside or face comparison run, and written into the global
     * log entry by addGlobalLog.
     */
    private String mGlobalFixTime;

    /**
     * Created in the constructor with the no-argument Handler, which binds to the constructing
     * thread's Looper. Network callbacks post view updates through it.
     */
    private Handler mHandler;
    private ExecutorService mLogService = Executors.newFixedThreadPool(10);
    private int mNodeBid;

    /**
     * The view receives these values as the what argument of runScheduledService and
     * blockingUpProgress. The numbers are not sequential, so a new code must not reuse an existing
     * value.
     */
    public static final int NEXT = 10;//下一步
    public static final int QA_ERROR = 11;//qa失败
    public static final int HIDE_TTS_NEXT = 12;//隐藏tts下一步
    public static final int ASR_NEXT = 13;//进行下一步(音频识别)
    public static final int ASR_MATCHED_INTENTION = 14;//匹配上意图,进行下一步
    public static final int SIGNATUREING = 16;
    public static final int SHOW_PDF_BUTTON = 17;
    public static final int BUSINESS_FAILD = 18;
    public static final int CHECK_ASR_AUDIO_COLLECTION = 19;
    public static final int STOP_ASR_RECORD = 20;
    public static final int SHOW_MASK_VIEW = 3;
    public static final int SHOW_DETECT_FACE_VIEW = 7;
    public static final int CLOSE_MASK_VIEW = 4;
    public static final int SHOW_TTS_NEXT = 9;
    public static final int CLOSE_TTS = 5;
    public static final int CLOSE_DETECT_FACE_VIEW = 8;
    public static final int TTS_PROGRESS = 21;
    public static final int DOWNLOAD_NEXT = 22;
    public static final int FACE_COMPARE_SUCC = 23;
    public static final int FACE_COMPARE_FAILD = 24;
    public static final int API_ERROR = 25;
    public static final int API_ERROR_END = 26;
    public static final int FACE_REMARK_SUCC = 28;
    public static final int FACE_REMARK_FAILD = 29;

    public static final int REMARK_CODE_ERROE = 30;

    public static final int STOP_CURRENT_PROCESS = 31;
    public static final int RESTART_CURRENT_PROCESS = 32;
    public static final int RESTART_VOLUME = 33;
    public static final int SHOW_PREVIEW_FILE = 34;

    public static final int RECORD_IN_BACKGROUND = 56;
    public static final int FILE_NOT_COUNTERSIGN = 57;
    public static final int PDF_AUDIO_COUNTDOWN = 58;
    public static final int PDF_SIGN_COMPLETE = 59;

    /**
     * OCR进行重新识别的失败次数
     */
    public static int RE_FAIL_NUM = 5;
    /**
     * OCR允许识别身份证的失败次数
     */
    public static int RE_ID_CARD_FAIL_NUM = 6;

    // 是否释放
    private boolean isRelease = false;
    // 是否正在录制
    private boolean isRecordingVideo;
    // 是否停止录制
    private boolean mIsStop;

    /**
     * 打开并获取回调
     */
    public boolean isGetBitmap() {
        // faceCompare drops frames unless global AI is enabled and either an ID card side is still
        // waiting for detection or a face check has been armed by its timer.
        return mIsEnableGlobalAI
                &&
                (isIdcard() || isGloableAI());
    }

    /**
     * OCR检测身份证
     */
    private boolean isDetectIdCard = false;

    /**
     * OCR是否获得了一张身份证认证图片
     */
    private boolean isDetectIdCardFinsh = false;
    /**
     * 隔多少毫秒发送一次检测
     */
    private int mDetectIdCardDelay = 200;
    /**
     * OCR检测国徽面
     */
    private boolean isDetectIdCardBack = false;

    /**
     * 延时开启全局AI
     */
    private boolean isDelayStratGloableAI = false;

    /**
     * 文档加载失败次数
     */
    private int mOCRFailNum;

    /**
     * 身份证检测的线程
     */
    private IdCardRunable mIdCardRunable;
    /**
     * 数据保存线程
     */
    private LogsRunnable mLogsRunnable;
    /**
     * 视频验证线程
     */
    private VideoRunnable mVideoRunnable;

    /**
     * 发送请求线程
     */
    private OCRRunnable mOCRRunnable;

    /**
     * 累计多少条日志后批量上传
     */
    private final int F_ADD_LOG_COUNT = 3;

    /**
     * Values for OCRRunnable.what. Its switch handles only OCR_REQUEST and OCR_DOWNLOAD; any other
     * value does nothing.
     */
    private final int OCR_REQUEST = 1;
    private final int OCR_DOWNLOAD = 2;
    private final int VIDEO_MARK = 4;

    /**
     * 发起OCR请求或者文档下载的线程
     */
    private ExecutorService mOCRService = Executors.newFixedThreadPool(10);
    //身份证认证使用的对象
    private Component.IOCRDetection mDetectIdCard;
    /**
     * Created and initialised at the end of initAI with face limits. It stays assigned even if its
     * init fails, and release releases it and sets it to null.
     */
    private Component.IDetectFaceHelper mFaceHelper;

    private AIFactory mFactory;

    /**
     * 校验身份证线程
     */
    private ExecutorService mIdCardService = Executors.newSingleThreadExecutor();

    // 是否识别身份证国徽面
    public boolean isIdCardBack = false;

    // 标识开始检测身份证
    private boolean startDetectIdCard = true;

    // 识别失败次数统计
    private int mDetectFailNum = 0;

    private ProcessInfo mProcessInfo;

    private UserInfo mUserinfo;

    //PDF文件下载状态：0 未下载，2 下载中，3 成功，4 失败
    private int pdfDownloadState = 0;
    //PDF音频下载状态：0 未下载，2 下载中，3 成功，4 失败
    private int pdfAudioDownloadState = 0;

    private boolean isOpenPdf = false;

    private String pdfDownloadPath;
    private String pdfAudioPath;
    private String pdfAudioUrl;
    private long pdfAudioDuration;

    /**
     * Set around the face extraction in runAI, so another pool thread that reaches that branch
     * meanwhile skips its frame instead of running a second extraction.
     */
    private boolean isAlgorithmRunning = false;

    // 标识人脸比对
    private boolean isDetectOtherFaceMatching = false;
    // 标识防翻拍
    private boolean isAntiCheatMatching = false;
    // 当前原子服务编码
    private String mAiId;

    /**
     * Read from config when the presenter is built. Both the ID card portrait check and the global
     * face comparison use it as the pass threshold.
     */
    private double mSimilarity = DoubleRecordConfig.getCompareFaceScore();
    /* 人脸识别的计数*/
    private int mOtherFaceMatchingFailNum = 0;
    // 主动调用失败计数(最终触发交互)
    private int mOtherFaceMatchingFailNum2 = 0;
    /* 人脸在框检测间隔（毫秒） */
    private int mFaceInsideDelay = 3000;
    private int mOtherFaceMatchingDelay = 3000;
    /**
     * Consecutive comparison successes, logged as both fail and upload times on success.
     */
    private int mFaceDeletectSuccNum = 0;


    /**
     * Passed to begin on every ID card frame.
     */
    private final int mIdcardTimeout = 5000;
    /**
     * 身份证检测的图片
     */
    private Bitmap mIdcardBitmap;
    /**
     * 计时器
     */
    private Timer mIdCardViewTimer = new Timer();
    /**
     * 定时器，人脸比对
     */
    private Timer mOtherFaceTimer = new Timer();
    /**
     * 定时器，人脸在框检测
     */
    private Timer mFaceInsideTimer = new Timer();

    // faceinside成功的次数，
    private int mFaceDetectionSuccNum = 0;
    /**
     * Reset to 0 at the end of every failure, so each failure log carries 1.
     */
    private int mFaceDetectionFailNum = 0;
    // 主动调用失败计数(最终触发交互)
    private int mFaceDetectionFailNum2 = 0;
    /**
     * Stays 0 unless a global anti-cheat node sets it, in which case the first anti-cheat failure
     * already passes the limit.
     */
    private int mMaxRemarkFailNum = 0;
    private int mRemarkFailNum = 0;
    private int mMaxFaceInsideErrorNum = 5;
    private int mMaxFaceCompareErrorNum = 5;

    //人脸检测是否生效
    private boolean isFaceDetect = false;

    /**
     * 流水号
     */
    private String mSerialNumber = "123456";
    // 当前用户身份证号码
    private String mIdCardNumber = "";
    // 当前身份证有效期
    private String mIdCardValidity = "";
    /**
     * 身份证是否比对成功
     */
    private boolean mIsCompareIdCardFaceSuccess = false;
    private boolean mIsCompareIdCardNumSuccess = false;

    // 人脸底库
    private Bitmap mFaceBitmap;
    private String mFaceFileId;

    /**
     * Expected face count from setFaceNum or setUserInfo. Face-inside passes only when the
     * detected count equals it exactly.
     */
    private int mFaceNum = 1;
    private String mFaceDetectCode;
    private String mFaceCompareCode;
    /**
     * Reference features taken from the base face image on a background thread in setFaceMatching.
     * They are null until that finishes, and comparisons made before then fail with their own
     * reasons.
     */
    private float[] mFaceFloats;

    /**
     * The value -1 means not read yet. The first portrait initMediaRecorder caches the front
     * camera's sensor orientation here.
     */
    private int mOrientationHint = -1; // 录制视频旋转度数，前置

    /**
     * 获取到的分辨率信息，在调整底层录制preview和录制视频的比率差
     */
    private int mRecordW = 0;
    private int mRecordH = 0;
    private MediaRecorder mMediaRecorder;

    /**
     * 引导提示是否正在显示
     */
    private boolean mFaceFramePrompt = false;
    private boolean mFaceFramePrompt_face = false;
    private boolean mFaceRemarkPrompt_face = false;

    /*防多人比对中倒数比对*/
    private int pairsLen;//人脸数
    private int detectErrorNum = 0;
    private ArrayList<float[]> mFloats = new ArrayList<>();

    /**
     * True while the ID card mask is shown or global AI is disabled. Face failures are then not
     * counted, and the prompts are closed.
     */
    private boolean mIsIdCardDete = false;
    /**
     * Whether the process configures the face-inside check. With it, a frame with no face is not
     * counted as a comparison failure.
     */
    private boolean mIsDeteFace = false;
    /**
     * Whether the process configures face comparison. Without it, deteFace reports success at
     * once.
     */
    private boolean mIsFaceCompare = false;

    /**
     * 关闭定时器并关闭身份证遮罩
     */
    TimerTask mIdCardViewTask = new TimerTask() {
        // Cancels its own timer before closing the mask, so it can fire only once, and that timer
        // accepts no new tasks afterward.
        @Override
        public void run() {
            mIdCardViewTimer.cancel();
            mRecordView.runScheduledService(CLOSE_MASK_VIEW, 0, "", 0, 0);
        }
    };

    /**
     * 开启人脸比对
     */
    TimerTask mOtherFaceTask = new TimerTask() {
        @Override
        public void run() {
            // Only arms the flag. The comparison itself runs on the next frame that reaches runAI.
            if (!isLandScape) {
                isDetectOtherFaceMatching = true;
            }
        }
    };

    /**
     * 是否开启人脸在框
     */
    TimerTask mFaceInsideTask = new TimerTask() {
        @Override
        public void run() {
            // Only arms the flag. In landscape it closes the face-inside prompt instead.
            if (!isLandScape) {
                isFaceDetect = true;
            } else {
                setFaceInsideView(CLOSE_DETECT_FACE_VIEW);
            }
        }
    };

    /**
     * detectResult waits this plus 100, so 1600 ms, before notifying the view. That is past the
     * 1500 ms for which stopIdCard shows the green success mask before closing it.
     */
    private int mIdCardDelayMillis = 1500;

    /**
     * Set by setVolumRateListener and handed over when recordASR starts capturing. Stopping sets
     * it to null, so a listener is needed again before the next start.
     */
    private AudioRecorderUtils.VolumeRateListener mVolumeRateListener;

    // 记录开启全局AI列表，流水 {Id: process_info}
    private HashMap<String, ProcessInfo> mGlobalProcessInfoMap;

    /**
     * 存储接口信息
     */
    private ArrayList<ProcessInfo> mProcessInfos = new ArrayList<>();

    private synchronized void addAILog(ProcessInfo processInfo) {

        // Queues what clone() returns rather than the live object, because callers keep changing
        // mProcessInfo after logging. Null input or a stopped session queues nothing but still
        // reaches the flush check.
        if (!mIsStop && processInfo != null) {

            try {

                // 克隆一个对象进行网络发送
                ProcessInfo forNetProcessInfo = processInfo.clone();

                if (forNetProcessInfo != null) {
                    // 身份证识别请求为空过滤
                    if(AIUtils.isIdCard(forNetProcessInfo.getAtomServiceCode())) {
                        List<AiLogRes> tmpAttachments = forNetProcessInfo.attachments;
                        if(tmpAttachments==null ||
                                tmpAttachments.size() == 0 ||
                                forNetProcessInfo.attachments.get(0).bitmap == null) {
                            return;
                        }
                    }
                    forNetProcessInfo.setMerchantCode(ChatConfig.getMerchantCode(mContext));

                    forNetProcessInfo.setStartTime(mStartRecordTime);

                    // An entry that already has an end time keeps it; otherwise the end is the
                    // time it was queued.
                    if(TextUtils.isEmpty(forNetProcessInfo.getFixEndTime())) {
                        forNetProcessInfo.setFixEndTime(Tools.getDateTime());
                    }

                    // 加入接口信息队列
                    mProcessInfos.add(forNetProcessInfo);
                }

            } catch (CloneNotSupportedException e) {
                MsLog.e(TAG,"processInfo clone error:"+e.getMessage());
            }
        }

        // release sets isRelease and calls addAILog(null), so leftover entries are sent even when
        // fewer than F_ADD_LOG_COUNT are queued.
        if (mLogService != null && mLogsRunnable != null
                && (mProcessInfos.size() >= F_ADD_LOG_COUNT || isRelease)) {

            // 启动线程提交
            ArrayList<ProcessInfo> infos = new ArrayList<>();
            // Collections.copy needs a destination at least as long as the source, so the list is
            // first padded with as many nulls as there are queued entries, then each slot is
            // overwritten.
            ProcessInfo[] list = new ProcessInfo[mProcessInfos.size()];
            Collections.addAll(infos, list);
            Collections.copy(infos, mProcessInfos);
            mProcessInfos.clear();
            LogsRunnable logsRunnable = new LogsRunnable();
            logsRunnable.setProcessInfos(infos);

            // Each batch gets its own LogsRunnable, so it sends exactly the list set on it.
            mLogService.execute(logsRunnable);
        }
    }

    private synchronized void addGlobalLog(List<AiLogRes> attachments,
                                           String gId,
                                           int result,
                                           String failReason,
                                           int failTimes,
                                           int upLoadTimes) {

        // 开启了视频录制，且存在正在使用的全局节点
        if (isRecordingVideo && !mIsStop) {

            ProcessInfo processInfo = mGlobalProcessInfoMap.get(gId);

            if (processInfo != null) {
                // Updates the shared global entry in place, stamping the current node's orders and
                // times before queueing it, so the log is tied to the node running at that moment.
                processInfo.attachments = attachments;
                processInfo.setCorder(mCorder);
                processInfo.setNorder(mNorder);
                processInfo.setNodeBid(mNodeBid);
                processInfo.setResult(result);
                processInfo.setFailReason(failReason);
                processInfo.setFailTimes(failTimes);
                processInfo.setUploadTimes(upLoadTimes);
                processInfo.setIsGlobal(true);
                processInfo.setFixTime(mGlobalFixTime);
                processInfo.setFixEndTime(Tools.getDateTime());
                addAILog(processInfo);
            }
        }
    }

    /**
     * 设置全局Ai节点
     * //构造全局所需要的ProcessInfo信息
     */
    private void runGlobalAI() {

        // Setting up the first node through setProcessInfo gives mProcessInfo a value before any
        // step runs. cid, ctype, crepeatC, nid, processBid and pid go through Integer.parseInt, so
        // a non-numeric value throws NumberFormatException, which startRecord catches after
        // recording has already started.
        mGlobalProcessInfoMap = new HashMap<>();

        Node firstNode = ProcessManager.getInstance().getFirstNode();
        ProcessNodeV3.ProcessJson processJson = ProcessManager.getInstance().getProcess();
        List<ProcessNodeV3.Componentg> globalNodes = ProcessManager.getInstance().getGlobalNodes();

        if (firstNode != null && firstNode.component != null && firstNode.component.size() > 0) {
            //初始化首节点信息
            setProcessInfo(firstNode.component.get(0), firstNode);
        }

        if (globalNodes == null) {
            return;
        }

        // 构造全局所需要的ProcessInfo信息
        for (int i = 0; i < globalNodes.size(); i++) {

            final ProcessNodeV3.Componentg componentg = globalNodes.get(i);

            if (componentg != null) {
                ProcessInfo processInfo = new ProcessInfo();

                final int cid = Integer.parseInt(componentg.cid);
                final String ccode = componentg.ccode;

                processInfo.setAtomServiceBid(cid);
                processInfo.setAtomServiceCode(ccode);
                processInfo.setCustomerSerialNumber(mSerialNumber);
                processInfo.setCtype(Integer.parseInt(componentg.ctype));
                processInfo.setAllowFailTimes(Integer.parseInt(componentg.crepeatC));

                // The corder comes from the first component only for node type 1; for other types
                // the entry keeps its default corder.
                if(firstNode.nType == 1) {
                    processInfo.setCorder(firstNode.component.get(0).corder);
                }
                processInfo.setNorder(firstNode.norder);
                processInfo.setProcessBid(Integer.parseInt(processJson.processBid));
                processInfo.setProductBid(Integer.parseInt(processJson.pid));
                // nodebid
                processInfo.setNodeBid(Integer.parseInt(firstNode.nid));
                // This merchant code is a placeholder: addAILog replaces it with the configured
                // merchant code before queueing, and getBaseOcrParams reads the code from config.
                processInfo.setMerchantCode("-1");

                // 标识为全局接口
                processInfo.setIsGlobal(true);

                mGlobalProcessInfoMap.put(ccode, processInfo);

                MsLog.d(TAG,"原子服务Id2："+new Gson().toJson(processInfo));

                // 人脸在框
                if (AIUtils.isFaceDetect(ccode)) {
                    mFaceDetectCode = ccode;
                    mIsDeteFace = true;
                    // 人脸在框允许错误次数
                    mMaxFaceInsideErrorNum = processInfo.getAllowFailTimes();
                    // First run after 3000 ms, then every mFaceInsideDelay. The allowed fail count
                    // comes from the node's repeat count.
                    mFaceInsideTimer.schedule(mFaceInsideTask, 3000, mFaceInsideDelay);
                } else if (AIUtils.isFaceCompare(ccode)) {
                    mFaceCompareCode = ccode;
                    mIsFaceCompare = true;
                    // 人脸比对允许错误次数
                    mMaxFaceCompareErrorNum = processInfo.getAllowFailTimes();
                    mOtherFaceTimer.schedule(mOtherFaceTask, 3000, mOtherFaceMatchingDelay);
                } else if (AIUtils.isAntiCheat(ccode)){
                    //是否需要检测防翻拍
                    isAntiCheatMatching = true;
                    mMaxRemarkFailNum = processInfo.getAllowFailTimes();
                }
            }
        }
    }

    /**
     * 发起OCR请求或者文档下载
     */
    public class OCRRunnable implements Runnable {

        private HashMap<String, String> map;

        /**
         * One of OCR_REQUEST or OCR_DOWNLOAD, set by ocr or downCA just before execute.
         */
        private int what;// 操作标识 1=ocr 2=下载文件

        private OCRRunnable() {
        }

        @Override
        public void run() {

            //启动后清0
            mOCRFailNum = 0;

            // After setIsStop(true), only a signature step is still sent.
            if (mIsStop && !currIsSign()) {
                MsLog.d(TAG, "cancel OCRRunnable run");
                return;
            }

            resetFixTime();

            switch (what) {
                case OCR_REQUEST :
                    requestOCR();
                    break;
                case OCR_DOWNLOAD :
                    requestDownCA();
                    break;
                default:
                    break;
            }
        }

        public void setWhat(int what) {
            this.what = what;
        }
    }

    /**
     * 保存数据接口
     */
    public class LogsRunnable implements Runnable {

        private ArrayList<ProcessInfo> processInfos;

        private LogsRunnable() {
        }

        @Override
        public synchronized void run() {

            // An empty or unset batch sends nothing.
            if (processInfos == null ||
                    processInfos.size() == 0) {
                return;
            }

            HashMap<String, Object> stringMap = new HashMap<>();
            // The whole batch uses the serial number of its first entry. The callback only logs a
            // failure, and the batch is not queued again.
            stringMap.put("customerSerialNumber", processInfos.get(0).getCustomerSerialNumber());
            stringMap.put("logList", dealLogsInfo(processInfos));
            ApiManager.addLogBatch(mContext, stringMap, new OkHttpUtils.BaseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject response) {
                }

                @Override
                public void onFailure(Exception e) {
                    MsLog.e(TAG, "addAILog_onFailure result:" + e.toString());
                }
            });
        }

        private synchronized void setProcessInfos(ArrayList<ProcessInfo> processInfos) {
            this.processInfos = processInfos;
        }

    }

    /**
     * 视频验证线程
     */
    public class VideoRunnable implements Runnable {

        /**
         * Holds one frame. faceCompare creates one instance per frame before each execute.
         */
        private Bitmap bitmap;
        /**
         * faceCompare fills width and height with its orientation and cameraDisplayOrientation
         * arguments, and invokOnceAI fills them with the bitmap's own size. runAI uses them as the
         * target size for zoomImg.
         */
        private int width;
        private int height;

        private VideoRunnable() {
        }

        public void setBitmap(Bitmap bitmap, int width, int height) {
            this.bitmap = bitmap;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            runAI(bitmap, width, height);
        }
    }

    /**
     * 检验身份证
     */
    public class IdCardRunable implements Runnable {

        public Bitmap bitmap;
        public String cardData;
        public IdCardData idCardData;
        public OCRDetection.Status status;
        public Rect rect;

        private IdCardRunable() {
        }

        @Override
        public void run() {
            // Attaches the OCR frame plus the reference image by file id, and records the raw card
            // text as extra info for the log.
            mProcessInfo.attachments = getAiLogOCR(bitmap);
            mProcessInfo.extraInfo = cardData;
            if (status == OCRDetection.Status.SUCCESS) {
                compareIdCardNumberAndFace("证件", idCardData.idNumber, bitmap);
                // For the emblem side only the validity date is checked against the user's data. A
                // match finishes detection as a success; a mismatch counts as a failure and ends
                // only once the attempt limit is passed.
                if (isIdCardBack) {
                    // 身份证失败日志补充
                    MsLog.e(TAG,"ocrDetStatusChange compare validity"+mIdCardValidity+":"+idCardData.validity);
                    if (mIdCardValidity.equals(idCardData.validity)) {
                        mProcessInfo.setFailTimes(1);
                        mProcessInfo.setUploadTimes(1);
                        mProcessInfo.setResult(1);
                        detectResult(true, true, true);
                        stopIdCard(true, "证件" + "国徽面识别成功");
                    }
                    else {
                        mProcessInfo.setFailTimes(1);
                        mProcessInfo.setUploadTimes(1);
                        stopIdCard(false, "证件" + "有效期与认证信息不符");
                        if (mDetectFailNum > RE_ID_CARD_FAIL_NUM) {
                            detectResult(true);
                        }
                    }
                }

                // When the current step is not an ID card step, the view is told of a failure
                // without ending detection.
                if (!AIUtils.isIdCard(mAiId)) {
                    detectResult(false);
                }
            } else {
                if (mProcessInfo != null) {
                    mProcessInfo.setResult(2);
                    // For either side, a failed read writes the reason and logs it. The view is
                    // told to retry until the attempt limit is passed, and a step that is not an
                    // AI step ends detection at once.
                    if (isIdCardBack) {
                        mProcessInfo.setFailTimes(1);
                        mProcessInfo.setUploadTimes(1);
                        stopIdCard(false, "证件" + "国徽面识别失败");
                    } else {
                        mProcessInfo.setFailTimes(1);
                        mProcessInfo.setUploadTimes(1);
                        stopIdCard(false, "证件" + "人像面识别失败");
                    }

                    if (mDetectFailNum > RE_ID_CARD_FAIL_NUM) {
                        detectResult(true);
                    } else {
                        mRecordView.idcardDetectFail(false, null);
                    }
                    if (!AIUtils.isAI(mAiId)) {
                        detectResult(true);
                    }
                }
            }
            // Gives the next attempt's log a new start time.
            if (mDetectFailNum > 0) {
                mFixTime = Tools.getDateTime();
            }
        }

        public void setIdCardInfo(String cardData, OCRDetection.Status status, Bitmap bitmap, IdCardData idCardData, Rect rect) {
            this.cardData = cardData;
            this.status = status;
            this.bitmap = bitmap;
            this.idCardData = idCardData;
            this.rect = rect;
        }
    }

    /**
     * 比较身份证号码和人脸
     */
    private void compareIdCardNumberAndFace(String title, String cardNumber, Bitmap bitmap) {
        // Only the portrait side is checked: first the largest face against the reference
        // features, then the card number. Each failure calls stopIdCard, which logs and updates
        // the mask on its own thread.
        if (!isIdCardBack) {
            mIsCompareIdCardFaceSuccess = false;
            FacePair<float[], Rect> maxFace = mFaceHelper.getMaxFaceFeaturesAndPos(bitmap, true);

            if (maxFace != null) {
                if (mFaceFloats == null) {
                    stopIdCard(false, "缺少认证信息");
                } else {
                    long startTime = System.currentTimeMillis();
                    MsLog.e(TAG,"ocrDetStatusChange compare face startTime:" + startTime);
                    mIsCompareIdCardFaceSuccess = mFaceHelper.compareFace(maxFace.getFeatures(),
                            mFaceFloats,
                            mSimilarity);
                    MsLog.e(TAG,"ocrDetStatusChange compare face:" + mIsCompareIdCardFaceSuccess + "，endTime" + (System.currentTimeMillis() - startTime));
                    if (!mIsCompareIdCardFaceSuccess) {
                        stopIdCard(false, title + "人像与认证信息不符");
                    }
                }
            } else {
                stopIdCard(false, title + "人像与认证信息不符");
            }

            // A full match logs success, finishes detection as a front-side success, and returns
            // without reaching the attempt-limit handling below.
            if (mIsCompareIdCardFaceSuccess) {
                if (mIdCardNumber.equals(cardNumber)) {
                    mIsCompareIdCardNumSuccess = true;
                    MsLog.d(TAG, "ocrDetStatusChange:身份证号比对成功");

                    if (mProcessInfo != null) {
                        mProcessInfo.setFailTimes(1);
                        mProcessInfo.setUploadTimes(1);
                        mProcessInfo.setResult(1);
                    }

                    String msg = title + "人像面";
                    stopIdCard(true, msg + "识别成功");
                    detectResult(true, false, true);
                    return;
                } else {
                    stopIdCard(false, title + "号码与认证信息不符");
                }
            }
            MsLog.d(TAG, "ocrDetStatusChange:" + mProcessInfo.getFailReason());
            // Past the limit detection ends as a failure. Otherwise, if detection has already
            // finished, the mask is closed and the face checks are restored.
            if (mDetectFailNum > RE_ID_CARD_FAIL_NUM) {
                detectResult(true);
            } else {
                if (isDetectIdCardFinsh) {
                    mRecordView.runScheduledService(CLOSE_MASK_VIEW, 0, "", 0, 0);
                    cancelDelayGloableAI();
                    // 设置开启全局节点
                    mIsIdCardDete = false;
                }
            }
        }
    }

    /**
     * 是否正在检测身份证正面或者反面
     */
    private boolean isIdcard() {
        // A side still counts as pending only until any result marks detection finished.
        return (isDetectIdCard || isDetectIdCardBack) && !isDetectIdCardFinsh;
    }

    /**
     * 是否在检测人脸比对或者在框。
     */
    private boolean isGloableAI() {
        return mIsEnableGlobalAI &&
                (isDetectOtherFaceMatching || isFaceDetect);
    }

    /**
     * 重新开始检测身份证
     */
    public void againStartIdcard() {
        // Re-arms the side currently being read. It does nothing once detection has finished.
        if (!isDetectIdCardFinsh) {
            if (isIdCardBack) {
                isDetectIdCardBack = true;
            } else {
                isDetectIdCard = true;
            }
        }
    }

    /**
     * 延时3秒后取消全局AI的延时标识
     */
    public void cancelDelayGloableAI() {
        // Each call starts its own thread, and each one clears the flag 3 s after the call. A
        // later requestOCR that sets the flag again can therefore be cleared early by an older
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                isDelayStratGloableAI = false;
            }
        }).start();
    }

    /**
     * 分析
     */
    @Override
    public void faceCompare(final Bitmap bitmap, final int orientation, final int cameraDisplayOrientation) {
        // Frames are dropped before a runnable is created unless some check is waiting, so idle
        // periods do not fill the unbounded pool queue.
        if (!isGetBitmap()) {
            return;
        }

        if (bitmap == null || bitmap.isRecycled()) {
            MsLog.e(TAG, "faceCompare bitmap is null");
            return;
        }

        // 视频验证
        VideoRunnable videoRunnable = new VideoRunnable();
        videoRunnable.setBitmap(bitmap, orientation, cameraDisplayOrientation);
        // Only the latest runnable is kept, for release to recycle its bitmap. Earlier frames are
        // not tracked here.
        mVideoRunnable = videoRunnable;
        detectPoolExecutor.execute(videoRunnable);
    }

    /**
     * 发起OCR请求
     */
    private void requestOCR() {
        HashMap<String, String> ocrParams;
        HashMap<String, File> bean = null;

        // A missing serial number is filled from the session's number, or "-1" if that is empty
        // too.
        if (mProcessInfo != null) {
            if (TextUtils.isEmpty(mProcessInfo.getCustomerSerialNumber())) {
                if (TextUtils.isEmpty(mSerialNumber)) {
                    mProcessInfo.setCustomerSerialNumber("-1");
                } else {
                    mProcessInfo.setCustomerSerialNumber(mSerialNumber);
                }
            }
        }

        // The node's allowed fail count, with a minimum of 1. For example, with allowFailTimes 3,
        // this guard ends the step once mOCRFailNum reaches 4, though reOcr's own check normally
        // stops retries first.
        RE_FAIL_NUM = mProcessInfo.getAllowFailTimes();

        if(RE_FAIL_NUM<=0) {
            RE_FAIL_NUM = 1;
        }

        if (mOCRFailNum > RE_FAIL_NUM) {
            mOCRFailNum = 0;

            mRecordView.runScheduledService(SelfRecordPresenter.API_ERROR_END, 0,
                    mContext.getString(R.string.sel_rec_business_faild), 0, 0);
            return;
        }

        ocrParams = getBaseOcrParams();
        mAiId = mProcessInfo.getAtomServiceCode();

        // ID card steps never call the server from here. They show the mask, arm on-device
        // detection for that side and hold off the face checks, and the OCR callback takes over.
        if (AIUtils.isIdCardBack(mAiId)) {
            startDetectIdCard = false;
            isIdCardBack = true;
            startIdCard();
            isDetectIdCardBack = true;
            isDelayStratGloableAI = true;
            return;
        }
        if (AIUtils.isIdCardFront(mAiId)) {
            isIdCardBack = false;
            startDetectIdCard = false;
            startIdCard();
            isDetectIdCard = true;
            isDelayStratGloableAI = true;
            return;
        }

        // The device model is sent as the phone model and OS joined by a space.
        ocrParams.put("deviceModel", SystemUtils.getPhoneModel() + " " + SystemUtils.getOS());

        // 语音识别，参数
        if (AIUtils.isASR(mAiId)) {
            //识别错误重试次数
            RE_FAIL_NUM = mComponent.periodData.asrNodeDetail.failTimes;
            // 更新录音开始时间点
            mProcessInfo.setFixTime(mASRFixTime);
            // Sends "2" when the configured sample rate is 8000 Hz and "1" otherwise. The recorded
            // answer is attached only if its file exists; otherwise the request goes out with no
            // file.
            ocrParams.put("data[sampleRate]", ChatConfig.getAudioSampleRate() == 8000 ? "2" : "1");
            ocrParams.put("data[codec]", "2");
            ocrParams.put("data[rules]", new Gson().toJson(mComponent.periodData.asrNodeDetail.rules));
            File file = new File(MsFileUtils.getAudioAnswerWavFilePath());
            if (file.exists()) {
                bean = new HashMap<>();
                bean.put("data[file]", file);
            }
        } else if (AIUtils.isIdCardFront(mAiId)) {//正面
            ocrParams.put("data[side]", "1");
            File ocrFrontFile = new File(MsFileUtils.getImgFolderName(MsFileUtils.IMG_OCR_FRONT_NAME));
            if (ocrFrontFile.exists()) {
                bean = new HashMap<>();
                bean.put("data[file]", ocrFrontFile);
            }
        } else if (AIUtils.isIdCardBack(mAiId)) {//反面
            ocrParams.put("data[side]", "0");
            File ocrBackFile = new File("localFilePath");
            if (ocrBackFile.exists()) {
                bean = new HashMap<>();
                bean.put("data[file]", ocrBackFile);
            }
        } else if (AIUtils.isCA(mAiId)) {
            // The contract request sends the user's identity data, the device IP and the
            // authorisation time in milliseconds. A missing phone number is replaced with a fixed
            // value.
            ocrParams.put("data[contractNumber]", mUserinfo.getUuid());
            ocrParams.put("data[name]", mUserinfo.getName());
            ocrParams.put("data[idCard]", mUserinfo.getIdCard());
            ocrParams.put("data[phone]", TextUtils.isEmpty(mUserinfo.getPhone()) ?
                    "18888888888" : mUserinfo.getPhone());
            ocrParams.put("data[customerLocation]", DeviceUtils.getIpAddress());
            ocrParams.put("data[customerAuthorizationTime]", "" + System.currentTimeMillis());


            // With no signature image the request sends optionType 0 and forceReset 1. With one,
            // it sends the image as a base64 PNG data URI, optionType 1 and forceReset 0.
            if (mUserinfo.getSignatureBitmap() == null) {
                ocrParams.put("data[optionType]", "0");
                ocrParams.put("data[forceReset]","1");
            } else {
                ocrParams.put("data[optionType]", "1");
                ocrParams.put("data[sealImage]", "data:image/png;base64," +
                        Base64BitmapUtil.bitmapToBase64PNG(mUserinfo.getSignatureBitmap()));
                ocrParams.put("data[forceReset]","0");
            }
            ocrParams.put("data[roleNum]", mUserinfo.getCurrSignRoleNum());
        }

        // fixEndTime is taken when the request is built, so it marks the end of the step on the
        // device.
        ocrParams.put("startTime", mStartRecordTime);
        ocrParams.put("fixTime", mProcessInfo.getFixTime());
        ocrParams.put("fixEndTime", Tools.getDateTime());

        MsLog.i(TAG, "ocr params:" + new Gson().toJson(ocrParams));
        ApiManager.ocr(mContext, ocrParams, bean, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                MsLog.i(TAG, "response ocr = " + response);
                // An empty body, a non-200 code, bad JSON and a network failure all end in reOcr.
                // A 200 response for a service that is neither ASR nor a contract changes nothing.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("code");
                        if (code == 200) {
                            if (AIUtils.isASR(mAiId)) {
                                boolean results = object.optJSONObject("data").optBoolean("result");
                                if (results) {
                                    String rule = object.optJSONObject("data").optString("rule");
                                    // A positive result with no matched rule is treated as a
                                    // failure and retried.
                                    if (TextUtils.isEmpty(rule)) {
                                        reOcr();
                                        return;
                                    }

                                    // The spoken answer passes only if anti-cheat, face-inside and
                                    // face-compare all passed, where configured. Each of these flags
                                    // holds the latest result of its own check.
                                    if ((isAsrRemakeResult || !isAntiCheatMatching)
                                            && (isAsrDeteFaceResult || !mIsDeteFace)
                                            && (isAsrFaceInsideResult || !mIsFaceCompare)) {
                                        mOCRFailNum = 0;
                                        mProcessInfo.setResult(1);
                                        mProcessInfo.setFailReason("");
                                        isAsrAI = false;
                                        // The matched rule text goes to the view, which moves on
                                        // by intention.
                                        mRecordView.runScheduledService(ASR_MATCHED_INTENTION, 0, rule, 0, 0);
                                    } else {
                                        MsLog.e(TAG, "asr isAsrRemakeResult:" + isAsrRemakeResult + ",isAsrDeteFaceResult:" + isAsrDeteFaceResult
                                                + ",isAsrFaceInsideResult:" + isAsrFaceInsideResult);
                                        mProcessInfo.setResult(2);
                                        mProcessInfo.setFailReason("AI能力失败：" + results);
                                        mRecordView.runScheduledService(QA_ERROR, 0,
                                                mComponent.periodData.asrNodeDetail.failurePrompt,
                                                mComponent.periodData.asrNodeDetail.executeType,
                                                0);
                                    }
                                } else {
                                    // A negative answer does not retry here; the node's failure
                                    // prompt and execute type go to the view.
                                    mProcessInfo.setResult(2);
                                    mProcessInfo.setFailReason("识别失败：" + results);
                                    mRecordView.runScheduledService(QA_ERROR, 0,
                                            mComponent.periodData.asrNodeDetail.failurePrompt,
                                            mComponent.periodData.asrNodeDetail.executeType,
                                            0);
                                }
                            } else if (AIUtils.isCA(mAiId)) {
                                mOCRFailNum = 0;
                                // Stores the contract file id and number for the following downCA.
                                // A repeatExecution of "0" fails the business; any other value
                                // completes the signing.
                                JSONObject jsonObj = object.optJSONObject("data");
                                if (jsonObj != null) {
                                    mUserinfo.setContractFileId(jsonObj.optString("contractFileId"));
                                    mUserinfo.setUuid(jsonObj.optString("contractNumber"));
                                }

                                if (jsonObj != null && jsonObj.optString("repeatExecution") != null && jsonObj.optString("repeatExecution").equals("0")) {
                                    mRecordView.runScheduledService(SelfRecordPresenter.BUSINESS_FAILD, 0, "", 0, 0);
                                } else {
                                    mRecordView.runScheduledService(SelfRecordPresenter.PDF_SIGN_COMPLETE, 0, "", 0, 0);
                                }
                            }
                        } else {
                            MsLog.e(TAG, "响应结果code:" + code);
                            reOcr();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MsLog.e(TAG, "Json解析异常");
                        reOcr();
                    }
                } else {
                    MsLog.e(TAG, "响应结果为空");
                    reOcr();
                }
            }

            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "ocr onFailure:" + e.getMessage());
                e.printStackTrace();
                reOcr();
            }
        });
    }

    /**
     * Both counters grow: mOCRFailNum for the guard in requestOCR and the step's failTimes for the
     * log. For example, with allowFailTimes 3 and failTimes starting at 0, the first two failures
     * retry at once on the callback thread, and the third stops.
     */
    private void reOcr() {
        // 重试计数累加
        mOCRFailNum ++;

        if(mProcessInfo!=null) {
            mProcessInfo.setFailTimes(mProcessInfo.getFailTimes() + 1);
            mProcessInfo.setFailReason("失败");
            mProcessInfo.setResult(2);
            // 是否到达重试次数，准备重试
            if(mProcessInfo.getFailTimes() < mProcessInfo.getAllowFailTimes()) {
                requestOCR();
            } else {
                // 合同加载失败提示
                if(AIUtils.isCA(mAiId)) {
                    mRecordView.runScheduledService(SelfRecordPresenter.API_ERROR_END, 0,
                            "合同加载失败", 0, 0);
                } else {
                    mRecordView.runScheduledService(SelfRecordPresenter.SHOW_TTS_NEXT, 0, "", 0, 0);
                }
            }
        }
    }

    /**
     * pdf文件下载接口
     */
    private void requestDownCA() {

        // Here the node's count is used as it is, with no minimum. Past it, the document is marked
        // failed (4), an audio download still in progress is cancelled, and the flow moves to the
        // next prompt.
        RE_FAIL_NUM = mProcessInfo.getAllowFailTimes();

        if (mOCRFailNum > RE_FAIL_NUM) {
            mOCRFailNum = 0;
            pdfDownloadState = 4;

            if(pdfAudioDownloadState == 2) {
                ApiManager.cancel(pdfAudioUrl);
            }

            mRecordView.runScheduledService(SelfRecordPresenter.SHOW_TTS_NEXT, 0, "", 0, 0);
            return;
        }

        if (mProcessInfo != null) {
            if (TextUtils.isEmpty(mProcessInfo.getCustomerSerialNumber())) {
                if (TextUtils.isEmpty(mSerialNumber)) {
                    mProcessInfo.setCustomerSerialNumber("-1");
                } else {
                    mProcessInfo.setCustomerSerialNumber(mSerialNumber);
                }
            }
        }

        // Base params carry the node's service bid and code. For contract downloads the put calls
        // below replace atomServiceBid and atomServiceCode with fixed values.
        HashMap<String, String> stringMap = getBaseOcrParams();
        mAiId = mProcessInfo.getAtomServiceCode();

        if(AIUtils.isDownloadAllFile(mAiId)) {
            // With no contract yet, the media node's file id is downloaded. Once a contract
            // exists, the contract file is fetched instead.
            if(TextUtils.isEmpty(mUserinfo.getContractFileId())) {
                stringMap.put("data[contractFileId]", mComponent.periodData.mediaNodeDetail.fileId);
            } else {
                // 网签参数
                stringMap.put("data[contractNumber]", mUserinfo.getUuid());
                stringMap.put("data[contractFileId]", mUserinfo.getContractFileId());
                stringMap.put("atomServiceBid", "1015");
                stringMap.put("atomServiceCode", "YZ000016");
            }
        } else if(AIUtils.isCA(mAiId)) {
            // 网签参数
            stringMap.put("data[contractNumber]", mUserinfo.getUuid());
            stringMap.put("data[contractFileId]", mUserinfo.getContractFileId());
            stringMap.put("atomServiceBid", "1015");
            stringMap.put("atomServiceCode", "YZ000016");
        }

        stringMap.put("deviceModel", SystemUtils.getPhoneModel() + " " + SystemUtils.getOS());
        stringMap.put("startTime", mStartRecordTime);
        stringMap.put("fixTime", mProcessInfo.getFixTime());
        MsLog.d(TAG, "downCA params:" + new Gson().toJson(stringMap));

        OkHttpUtils.BaseCallback<String> callback = new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                MsLog.d(TAG, "onSuccess downloadAIFile:" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.optInt("code") == 200) {
                            pdfDownloadState = 3;
                            mOCRFailNum = 0;
                            mProcessInfo.setResult(1);
                            mProcessInfo.setFailReason("");
                            // Plain document steps show the preview only if the audio is idle,
                            // done or failed (0, 3, 4). While audio is still downloading (2),
                            // playAudio or its failure path shows the preview once it ends.
                            if(AIUtils.isDownloadFile(mAiId)) {
                                pdfDownloadPath = object.optString("filePath");
                                //可展示pdf
                                if(pdfAudioDownloadState ==0 ||
                                        pdfAudioDownloadState == 3 ||
                                        pdfAudioDownloadState == 4) {
                                    mRecordView.runScheduledService(
                                            SHOW_PREVIEW_FILE, 0,
                                            pdfDownloadPath, 0, 0);
                                }
                            } else {
                                // Contract downloads keep the file path on the user info and show
                                // it at once.
                                mUserinfo.setFilePath(object.optString("filePath"));
                                mRecordView.runScheduledService(SHOW_PREVIEW_FILE, 0,
                                        mUserinfo.getFilePath(), 0, 0);
                            }

                        } else {
                            reDownloadCA();
                        }

                    } catch (JSONException e) {
                        MsLog.e(TAG, "downloadAIFile JSONException:" + e.getMessage());
                        e.printStackTrace();
                        reDownloadCA();
                    }
                } else {
                    reDownloadCA();
                }

            }

            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "downloadAIFile onFailure:" + e.getMessage());
                e.printStackTrace();
                reDownloadCA();
            }
        };

        // Marked as downloading before the request is sent.
        pdfDownloadState = 2;
        // With no contract id, the preview endpoint saves under the media node's file name. That
        // name is empty when mediaNodeDetail is null, and a fixed name is used when periodData is
        // null. Otherwise the file is saved as the contract id plus .pdf.
        if (TextUtils.isEmpty(mUserinfo.getContractFileId())) {
            String fileName;
            PeriodData periodData = mComponent.periodData;
            if (periodData != null) {
                fileName = periodData.mediaNodeDetail != null ? periodData.mediaNodeDetail.fileName : "";
            } else {
                fileName = "temp_2022" + ".pdf";
            }
            ApiManager.downloadPreviewFile(mContext, MsFileUtils.getPdfFolder(), fileName, stringMap, callback);
        } else {
            ApiManager.downloadAIFile(mContext, MsFileUtils.getPdfFolder(),
                    mUserinfo.getContractFileId() + ".pdf",
                    stringMap, callback);
        }
    }

    /**
     * Mirrors reOcr: each failure raises both counters and retries at once until failTimes reaches
     * allowFailTimes, then shows a document error.
     */
    private void reDownloadCA() {
        mOCRFailNum++;
        // 是否到达重试次数，准备重试
        if(mProcessInfo!=null) {
            mProcessInfo.setFailTimes(mProcessInfo.getFailTimes() + 1);
            mProcessInfo.setFailReason("失败");
            mProcessInfo.setResult(2);
            if(mProcessInfo.getFailTimes() < mProcessInfo.getAllowFailTimes()) {
                requestDownCA();
            } else {
                // 文档加载失败提示
                mRecordView.runScheduledService(SelfRecordPresenter.API_ERROR_END, 0,
                        "文档加载失败", 0, 0);
            }
        }
    }

    /**
     * 文档加载之后下载语音文件
     */
    public void downloadPdfAudio(String audioPath, String audioNamePath) {

        // An empty id returns without touching pdfAudioDownloadState, so the document preview does
        // not wait for audio.
        if(TextUtils.isEmpty(audioPath)) return;

        String url = ChatConfig.getFileUrlForFileId(audioPath);
        String dir = MsFileUtils.getPdfFolder();
        // Kept so requestDownCA can cancel this download by URL if the document itself fails.
        pdfAudioUrl = url;
        String fileName = audioPath + ".wav";
        MsLog.d(TAG, " download params: url:" + url + ",dir:" + dir + ",fileName:" + fileName);
        ApiManager.download(mContext.getApplicationContext(), url, dir, fileName, new OkHttpUtils.OnDownloadListener() {

            @Override
            public void onDownloading(int progress) {
                // The state becomes 2 only after the first progress report, not when the download
                // is started.
                pdfAudioDownloadState = 2;
            }

            @Override
            public void onDownloadSuccess(File file) {
                MsLog.d(TAG, " download params: url:" + file.getAbsolutePath());
                // A successful download goes straight to format checks and conversion before it is
                // marked ready.
                playAudio(file);
            }

            @Override
            public void onDownloadFailed(Exception e) {
                MsLog.e(TAG, "onDownloadFailed:" + e.getMessage());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pdfAudioDownloadState = 4;
                        mRecordView.toastShow("文档音频格式不支持");
                        if(pdfDownloadState == 3) {
                            mRecordView.runScheduledService(SHOW_PREVIEW_FILE, 0,
                                    pdfDownloadPath, 0, 0);
                        }
                    }
                });
            }
        });
    }

    public void playAudio(File audioFile) {
        // Checks the WAV file, converts it to mono and resamples it to the current TTS sample
        // rate. Each conversion is written back over the downloaded file. Any failure marks the
        // audio failed (4), shows a toast, and shows the document if it is already ready.
        WavFileParser fileParser = new WavFileParser(audioFile);
        //无效音频
        if (!fileParser.isParserSuccessed()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    pdfAudioDownloadState = 4;
                    mRecordView.toastShow("文档音频格式不支持");
                    if(pdfDownloadState == 3) {
                        mRecordView.runScheduledService(SHOW_PREVIEW_FILE, 0,
                                pdfDownloadPath, 0, 0);
                    }
                }
            });
            return;
        }

        //非单声道时转为单声道
        if (!fileParser.isMono()) {
            try {
                WaveReader waveSource = new WaveReader(audioFile.getAbsolutePath());
                // The processor gets a writer on a temporary file named by the current time, but
                // writeTo sends its output over the original path, after which the temporary file
                // is deleted.
                File temp = new File(audioFile.getParent(), System.currentTimeMillis() + ".wav");
                WaveWriter waveTarget = new WaveWriter(temp.getAbsolutePath());
                WaveProcessor process = new WaveProcessor(waveSource, waveTarget);
                MonoFilter mono = new MonoFilter();
                process.addFilter(mono);
                process.writeTo(audioFile.getAbsolutePath());
                temp.delete();
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pdfAudioDownloadState = 4;
                        mRecordView.toastShow("文档音频格式不支持");
                        if(pdfDownloadState == 3) {
                            mRecordView.runScheduledService(SHOW_PREVIEW_FILE, 0,
                                    pdfDownloadPath, 0, 0);
                        }
                    }
                });
                return;
            }
        }

        // 重采样为当前TTS采样率
        if (TTSBean.sCurrentTTSSample != fileParser.getAudioSample()) {
            try {
                WaveReader waveSource = new WaveReader(audioFile.getAbsolutePath());
                File temp = new File(audioFile.getParent(), System.currentTimeMillis() + ".wav");
                WaveWriter waveTarget = new WaveWriter(temp.getAbsolutePath());
                WaveProcessor process = new WaveProcessor(waveSource, waveTarget);
                ResampleFilter sample = new ResampleFilter(TTSBean.sCurrentTTSSample);
                process.addFilter(sample);
                //保存覆盖原文件
                process.writeTo(audioFile.getAbsolutePath());
                temp.delete();
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pdfAudioDownloadState = 4;
                        mRecordView.toastShow("文档音频格式不支持");
                        if(pdfDownloadState == 3) {
                            mRecordView.runScheduledService(SHOW_PREVIEW_FILE, 0,
                                    pdfDownloadPath, 0, 0);
                        }
                    }
                });
                return;
            }
        }

        // On success the path and duration are kept for tryPlayPdfAudio and getPdfAudioDuration,
        // and a document that finished first is shown now.
        pdfAudioDownloadState = 3;
        pdfAudioPath = audioFile.getAbsolutePath();
        pdfAudioDuration = fileParser.getDuration();

        if(pdfDownloadState == 3) {
            mRecordView.runScheduledService(SHOW_PREVIEW_FILE, 0,
                    pdfDownloadPath, 0, 0);
        }
    }

    public long getPdfAudioDuration() {
        return pdfAudioDuration;
    }

    /**
     * 开启ASR语音监听用
     */
    @Override
    public void startASR() {

    }

    /**
     * 停止ASR语音监听用
     */
    @Override
    public void stopASRRecord() {
        // Clears the listener, so recordASR needs setVolumRateListener again before capturing.
        mVolumeRateListener = null;
        mAudioRecorderUtils.setStart(false);
    }

    public void startVideoMark(HashMap<String, String> map) {
    }

    /**
     * 开始或停止ASR录音
     */
    @Override
    public void recordASR() {

        // Toggles answer capture, but only while the audio recorder is capturing. Starting stamps
        // mASRFixTime so the ASR request reports when speaking began.
        if(mAudioRecorderUtils!=null && mAudioRecorderUtils.isCaptureAudio()) {
            if(!mAudioRecorderUtils.isStart()) {
                mASRFixTime = Tools.getDateTime();
                mAudioRecorderUtils.setStart(true, mVolumeRateListener);
            } else {
                mVolumeRateListener = null;
                mAudioRecorderUtils.setStart(false);
            }
        }
    }

    /**
     * 双录之后的收尾工作
     */
    public void release() {
        // The flag must be set before addAILog(null), and that call must come before mLogService
        // is shut down, because the flush needs both the flag and a live executor.
        isRelease = true;
        addAILog(null);
        // Clearing the detection flags makes isGetBitmap return false, so faceCompare stops
        // submitting to the pool that is shut down next.
        isDetectIdCard = false;
        isDetectIdCardBack = false;
        isDetectOtherFaceMatching = false;
        isFaceDetect = false;

        // shutdownNow interrupts running tasks and drops queued ones; queued frames and unsent log
        // batches are discarded. Setting the executors to null turns later ocr and downCA calls
        // into no-ops.
        detectPoolExecutor.shutdownNow();
        detectPoolExecutor = null;

        mIdCardService.shutdownNow();
        mIdCardService = null;

        mLogService.shutdownNow();
        mLogService = null;

        mOCRService.shutdownNow();
        mOCRService = null;
        mOCRRunnable = null;

        // Only the latest frame is recycled here.
        if(mVideoRunnable !=null) {
            if(mVideoRunnable.bitmap !=null &&
                    !mVideoRunnable.bitmap.isRecycled()) {
                mVideoRunnable.bitmap.recycle();
                mVideoRunnable.bitmap = null;
            }
        }
        mVideoRunnable = null;
        mIdCardRunable = null;

        if (mDetectIdCard != null) {
            mDetectIdCard.release();
            mDetectIdCard = null;
        }

        if (mFaceHelper != null) {
            mFaceHelper.release();
            mFaceHelper = null;
        }

        mFactory = null;

        if (mIdCardViewTimer != null) {
            mIdCardViewTimer.cancel();
            mIdCardViewTimer = null;
        }

        if (mOtherFaceTimer != null) {
            mOtherFaceTimer.cancel();
            mOtherFaceTimer = null;
        }

        if (mFaceInsideTimer != null) {
            mFaceInsideTimer.cancel();
            mFaceInsideTimer = null;
        }

        mAudioRecorderUtils = null;
    }

    /**
     * 显示或隐藏人脸在框提示
     */
    private synchronized void setFaceInsideView(int what) {
        // Any value other than 0 closes the prompt. CLOSE_DETECT_FACE_VIEW is passed here just as
        // a non-zero value.
        setFaceInsideView(what, 0);
    }

    private synchronized void setFaceInsideView(int what, int faceCount) {
        // Prompts are shown only for what 0 while global AI is enabled. For example, with mFaceNum
        // 1, a count of 2 or 0 asks the user to keep the face in the frame, while a count of 1
        // that failed suggests something covers the face.
        if (what == 0 && mIsEnableGlobalAI) {
            if (VoiceTextManager.getInstance().ismFaceInsideIsDefault()) {
                if (faceCount > mFaceNum) {
                    mRecordView.runScheduledService(SHOW_DETECT_FACE_VIEW, Color.RED, "请保持人脸在框内", 0, 0);
                } else if (faceCount == 0) {
                    mRecordView.runScheduledService(SHOW_DETECT_FACE_VIEW, Color.RED, "请保持人脸在框内", 0, 0);
                } else {
                    mRecordView.runScheduledService(SHOW_DETECT_FACE_VIEW, Color.RED, "在框检测失败，请检查脸部是否有遮挡", 0, 0);
                }
            } else {
                // With custom texts, a tip is shown only if one is configured for the current
                // number of consecutive failures.
                if (VoiceTextManager.getInstance().isFaceInsideExitTips(mFaceDetectionFailNum2)) {
                    //多次自动识别失败的提示，
                    String faceInsideTips = VoiceTextManager.getInstance().getFaceInsideTips(mFaceDetectionFailNum2);
                    MsLog.e(TAG, "第" + mFaceDetectionFailNum2 + "次人脸在框失败的文本提示:" + faceInsideTips);
                    mRecordView.runScheduledService(SHOW_DETECT_FACE_VIEW, Color.RED, faceInsideTips, 0, 0);
                }
            }
        } else {
            mRecordView.runScheduledService(CLOSE_DETECT_FACE_VIEW, 0, "", 0, 0);
        }
    }

    /**
     * 人脸在框检测，识别触发
     *
     * @param mBitmap         原图
     * @param mFaceFeatuePair 特征库
     */
    private void deteFaceInside(Bitmap mBitmap, ArrayList<FacePair<float[], Rect>> mFaceFeatuePair) {
        // Returns at once after release has set the face helper to null.
        if(mFaceHelper == null) return;

        final Bitmap tmp = mBitmap;
        try {
            // 重置全局时间信息
            mGlobalFixTime = Tools.getDateTime();

            // A face-inside log attaches only the frame, with no reference image.
            final List<AiLogRes> mFaceInsideAiLogRes = getAiLogRes(tmp, false);
            if (mFaceFeatuePair != null && mFaceFeatuePair.size() > 0) {

                int height = mBitmap.getHeight();
                int width = mBitmap.getWidth();
                int cx = mBitmap.getWidth()/2;
                int cy = height / 2;
                // The rect covers the whole frame, so "inside" is judged against the full bitmap.
                Rect rect = new Rect();
                rect.top = 0;
                rect.left = 0;
                rect.right = width;
                rect.bottom = height;

                mFixTime = Tools.getDateTime();

                // 检测人脸
                int faceCount = mFaceFeatuePair.size();

                // 判断开启了多人脸，人脸超出界限时需要提示
                DeteFaceInsideResult deteFaceInsideResult = mFaceHelper.checkDeteFaceInside(rect, mFaceFeatuePair);

                // Passing needs the helper's inside result and exactly mFaceNum faces. For
                // example, two faces when one is expected fail even if both are inside.
                if (deteFaceInsideResult != null &&
                        deteFaceInsideResult.isInside() &&
                        faceCount == mFaceNum) {
                    // 人脸在框
                    isAsrDeteFaceResult = true;
                    addGlobalLog(mFaceInsideAiLogRes, mFaceDetectCode, 1, "",
                            mFaceDetectionSuccNum, mFaceDetectionSuccNum);
                    faceInsideSuccess();
                } else {
                    noFaceDetect(mFaceInsideAiLogRes, faceCount);
                }
            } else {
                noFaceDetect(mFaceInsideAiLogRes, 0);
            }
        } catch (Exception e) {
            isAsrDeteFaceResult = false;
            e.printStackTrace();
            MsLog.e(TAG, "deteFaceInside 异常:" + e.getMessage());
        }
    }

    private void noFaceDetect(final List<AiLogRes> faceInsideAiLogRes, int faceCount) {
        // A failure breaks the success streak and also drops a comparison armed for this period.
        mFaceDetectionSuccNum = 0;
        isDetectOtherFaceMatching = false;
        // During ID card detection or while global AI is disabled, a missing face only closes the
        // prompt and is not counted.
        if (mIsIdCardDete) {
            setFaceInsideView(CLOSE_DETECT_FACE_VIEW);
        } else {
            isAsrDeteFaceResult = false;
            mFaceDetectionFailNum++;
            mFaceDetectionFailNum2 ++;
            MsLog.e(TAG, "faceInside fail:" + mFaceDetectionFailNum2 + "/" + mMaxFaceInsideErrorNum);

            addGlobalLog(faceInsideAiLogRes, mFaceDetectCode, 2,
                    "人脸在框检测失败," + mFaceDetectionFailNum2 + "/" + mMaxFaceInsideErrorNum,
                    mFaceDetectionFailNum, mFaceDetectionFailNum);

            // With the default limit of 5, the sixth consecutive failure cancels both face timers,
            // which then cannot be restarted, and fails the business with a configured or default
            // prompt.
            if (mFaceDetectionFailNum2 > mMaxFaceInsideErrorNum) {
                mFaceDetectionFailNum2 = 0;
                if (mFaceInsideTimer != null) {
                    mFaceInsideTimer.purge();
                    mFaceInsideTimer.cancel();
                }
                if (mOtherFaceTimer != null) {
                    mOtherFaceTimer.purge();
                    mOtherFaceTimer.cancel();
                }
                // 多次检测到您的人脸不在屏幕内
                String faceInsideFailPrompt = VoiceTextManager.getInstance().getFaceInsideFailPrompt();
                if (TextUtils.isEmpty(faceInsideFailPrompt)) {
                    faceInsideFailPrompt = "多次检测到您的人脸不在屏幕内";
                }

                mRecordView.runScheduledService(BUSINESS_FAILD, 0, faceInsideFailPrompt, 0, 0);
                return;
            }
            setFaceInsideView(0, faceCount);

            // If a voice tip exists for this failure count, the process is stopped to play it,
            // unless an ASR answer is running. In that case a stop sent earlier is undone instead.
            if (!TextUtils.isEmpty(VoiceTextManager.getInstance().getFaceInsideTipsPath(mFaceDetectionFailNum2))) {
                //播报完语音后显示弹窗
                if (isAsrAI) {
                    if (mFaceFramePrompt) {
                        mFaceFramePrompt = false;
                        mRecordView.blockingUpProgress(RESTART_CURRENT_PROCESS, null);
                    }
                } else {
                    mFaceFramePrompt = true;
                    mRecordView.blockingUpProgress(STOP_CURRENT_PROCESS,
                            VoiceTextManager.getInstance().getFaceInsideData(mFaceDetectionFailNum2));
                }
            } else {
                if (mFaceFramePrompt) {
                    mFaceFramePrompt = false;
                    mRecordView.blockingUpProgress(RESTART_CURRENT_PROCESS, null);
                }
            }
            // Reset so the next failure logs failTimes 1 again.
            mFaceDetectionFailNum = 0;
        }
    }

    private void faceInsideSuccess() {
        // A success clears the consecutive failures, closes the prompt, and restarts the process
        // if a face-inside prompt stopped it.
        mFaceDetectionFailNum2 = 0;
        mFaceDetectionSuccNum++;
        setFaceInsideView(CLOSE_DETECT_FACE_VIEW);

        if (mFaceFramePrompt) {
            mFaceFramePrompt = false;
            mRecordView.blockingUpProgress(RESTART_CURRENT_PROCESS, null);
        }
    }

    /**
     * 人脸比对
     *
     * @param mBitmap         原图
     * @param mFaceFeatuePair 人脸特征及位置
     */
    private void deteFace(Bitmap mBitmap, ArrayList<FacePair<float[], Rect>> mFaceFeatuePair) {
        if(mFaceHelper == null) return;

        final Bitmap tmp = mBitmap;
        // Comparison is skipped during ID card detection or while global AI is disabled. With no
        // comparison configured, the view is told it passed.
        if (mIsIdCardDete || !mIsEnableGlobalAI) {
            setFaceInsideView(CLOSE_DETECT_FACE_VIEW);
            return;
        }
        if (!mIsFaceCompare) {
            mRecordView.faceCompareResult(true, "");
            return;
        }
        try {
            pairsLen = mFaceFeatuePair.size();
            mGlobalFixTime = Tools.getDateTime();
            // The features of every detected face are collected and compared together against the
            // reference.
            if(pairsLen>0) {
                mFloats.clear();
                int faceCount = pairsLen;
                for(int i=0; i<faceCount && pairsLen != 0; i++) {
                    mFloats.add(mFaceFeatuePair.get(i).getFeatures());//其它人提取的人脸特征值
                }
                detectOtherFaceMatching(tmp, mFloats);
            } else if(!mIsDeteFace) {
                setFaceInsideView(0, 0);
                final List<AiLogRes> mOCRAiLogRes = getAiLogRes(tmp, true);
                addGlobalLog(mOCRAiLogRes, mFaceCompareCode, 2,
                        "未检测到人脸 " + "未开启人脸在框",
                        mOtherFaceMatchingFailNum, mOtherFaceMatchingFailNum);

                mOtherFaceMatchingFailNum2++;
                MsLog.e(TAG, "faceCompare fail " + mOtherFaceMatchingFailNum2 + "/" + mMaxFaceCompareErrorNum);

                if (mOtherFaceMatchingFailNum2 > mMaxFaceCompareErrorNum) {
                    mOtherFaceMatchingFailNum2 = 0;

                    if (mFaceInsideTimer != null) {
                        mFaceInsideTimer.purge();
                        mFaceInsideTimer.cancel();
                    }
                    if (mOtherFaceTimer != null) {
                        mOtherFaceTimer.purge();
                        mOtherFaceTimer.cancel();
                    }

                    mRecordView.runScheduledService(BUSINESS_FAILD, 0, "多次检测到您的人脸不在屏幕内", 0, 0);
                }
            }
            else {
                // 已开启人脸在框
                isAsrFaceInsideResult = false;
                mFaceDeletectSuccNum = 0;
            }
        } catch (Exception e) {
            mFaceDeletectSuccNum = 0;
            isAsrFaceInsideResult = false;
            MsLog.e(TAG, "deteFace:" + e.getMessage());
        }
    }

    private void detectOtherFaceMatching(Bitmap mFaceFeatuePairBitmap, ArrayList<float[]> mFloats) {
        final Bitmap tmp = mFaceFeatuePairBitmap;
        List<AiLogRes> mOCRAiLogRes = getAiLogRes(tmp, true);

        // With no reference features, the failure is logged but the consecutive counter is not
        // raised, so this case never ends the business.
        if(mFaceFloats == null) {
            isAsrFaceInsideResult = false;
            mFaceDeletectSuccNum = 0;
            mOtherFaceMatchingFailNum++;
            addGlobalLog(mOCRAiLogRes, mFaceCompareCode, 2,
                    "人脸比对时入参未检测到人脸", mOtherFaceMatchingFailNum, mOtherFaceMatchingFailNum);
        } else {
            // The returned similarity is compared with the threshold. For example, with
            // mSimilarity 0.8, a score of 0.8 passes and 0.79 fails.
            double sim = mFaceHelper.compareFace(mFaceFloats, mFloats);//先进行人脸比对
            MsLog.i(TAG, "faceCompare " + sim + "/" + mSimilarity);
            if (sim >= mSimilarity) {
                isAsrFaceInsideResult = true;
                // 重置失败计数
                mOtherFaceMatchingFailNum2 = 0;
                mRecordView.faceCompareResult(true, "");
                mFaceDeletectSuccNum ++ ;
                // 重置多人脸获取的失败标识
                pairsLen = 0;
                detectErrorNum = 0;

                addGlobalLog(mOCRAiLogRes, mFaceCompareCode, 1, "",
                        mFaceDeletectSuccNum, mFaceDeletectSuccNum);

                // After a pass outside ID card detection, the frame is saved to the anti-cheat
                // image path and sent with the global entry stored under that code.
                // requestGlobalAi returns without a request if that entry is missing.
                if (isAntiCheatMatching && !mIsIdCardDete) { // 启动防翻拍
                    MsBitmapUtils.saveBitmap(tmp,
                            MsFileUtils.getImgFolderName(MsFileUtils.IMG_REMARK_NAME));
                    requestGlobalAi(mGlobalProcessInfoMap.get("YZ000006"));
                }
                if (mFaceFramePrompt_face) {
                    mFaceFramePrompt_face = false;
                    mRecordView.blockingUpProgress(RESTART_CURRENT_PROCESS, null);
                }
            } else {
                isAsrFaceInsideResult = false;
                mFaceDeletectSuccNum = 0;
                if (mIsIdCardDete) {
                    setFaceInsideView(CLOSE_DETECT_FACE_VIEW);
                } else {
                    mOtherFaceMatchingFailNum++;
                    // Cycles through the number of faces. For example, with three faces the
                    // counter goes 1, 2, then back to 0 on the third miss.
                    if (++detectErrorNum == pairsLen){//多人脸都未匹配上时重置
                        detectErrorNum = 0;
                    }
                    mOtherFaceMatchingFailNum2++;

                    MsLog.e(TAG, "faceCompare fail " + mOtherFaceMatchingFailNum2 + "/" + mMaxFaceCompareErrorNum);

                    addGlobalLog(mOCRAiLogRes, mFaceCompareCode, 2, "人脸比对失败," + sim
                            + "," + mOtherFaceMatchingFailNum2 + "/" + mMaxFaceCompareErrorNum,
                            mOtherFaceMatchingFailNum,
                            mOtherFaceMatchingFailNum
                    );

                    // Past the limit, both face timers are cancelled for good and the business
                    // fails with a configured or default prompt.
                    if (mOtherFaceMatchingFailNum2 > mMaxFaceCompareErrorNum) {
                        mOtherFaceMatchingFailNum2 = 0;
                        if (mFaceInsideTimer != null) {
                            mFaceInsideTimer.purge();
                            mFaceInsideTimer.cancel();
                        }
                        if (mOtherFaceTimer != null) {
                            mOtherFaceTimer.purge();
                            mOtherFaceTimer.cancel();
                        }
                        String faceCompareFailPrompt = VoiceTextManager.getInstance().getFaceCompareFailPrompt();
                        if (TextUtils.isEmpty(faceCompareFailPrompt)) {
                            faceCompareFailPrompt = "多次检测到不是本人操作";
                        }
                        mRecordView.runScheduledService(BUSINESS_FAILD, 0, faceCompareFailPrompt, 0, 0);
                    } else {
                        // Below the limit, a text tip is shown if one exists for this count. A
                        // voice tip stops the process unless an ASR answer is running.
                        if (VoiceTextManager.getInstance().isFaceCompareExitTips(mOtherFaceMatchingFailNum2)) {
                            //多次自动识别失败的提示，
                            String faceCompare = VoiceTextManager.getInstance().getFaceCompareTips(mOtherFaceMatchingFailNum2);
                            MsLog.e(TAG, "第" + mOtherFaceMatchingFailNum2 + "次人脸比对失败的文本提示:" + faceCompare);
                            mRecordView.faceCompareResult(false, faceCompare);
                        }

                        if (!TextUtils.isEmpty(VoiceTextManager.
                                getInstance().getFaceCompareTipsPath(mOtherFaceMatchingFailNum2))) {
                            if (isAsrAI) {
                                if (mFaceFramePrompt_face) {
                                    mFaceFramePrompt_face = false;
                                    mRecordView.blockingUpProgress(RESTART_CURRENT_PROCESS, null);
                                }
                            } else {
                                mFaceFramePrompt_face = true;
                                mRecordView.blockingUpProgress(STOP_CURRENT_PROCESS,
                                        VoiceTextManager.getInstance().getFaceCompareData(mOtherFaceMatchingFailNum2));
                            }
                        } else {
                            if (mFaceFramePrompt_face) {
                                mFaceFramePrompt_face = false;
                                mRecordView.blockingUpProgress(RESTART_CURRENT_PROCESS, null);
                            }
                        }
                    }
                }
            }
        }
    }

    public HashMap<String, String> getBaseOcrParams() {
        // When there is no current step, a default one is created and becomes mProcessInfo.
        if(mProcessInfo == null) {
            mProcessInfo = getProcessInfo();
        }
        return getBaseOcrParams(mProcessInfo);
    }

    private synchronized List<AiLogRes> getAiLogOCR(Bitmap bitmap) {
        // Builds two attachments: the captured frame (sourceType 2) and the reference image by
        // file id (sourceType 1). The front side uses the uploaded base face id, and the back side
        // uses the user's back file id.
        List<AiLogRes> list = new ArrayList<>();
        AiLogRes logResFront = new AiLogRes();
        logResFront.bitmap = bitmap;
        list.add(logResFront);

        logResFront.sourceType = 2;
        logResFront.suffix = ".jpeg";

        AiLogRes logResBack = new AiLogRes();
        logResBack.suffix = ".jpeg";
        logResBack.sourceType = 1;
        list.add(logResBack);
        if (!isIdCardBack) {
            logResBack.fileId = mFaceFileId;
        } else {
            logResBack.fileId = mUserinfo.getBackFileId();
        }
        return list;
    }

    private synchronized List<AiLogRes> getAiLogRes(Bitmap bitmap, boolean isOnline) {
        List<AiLogRes> list = new ArrayList<>();
        AiLogRes logResFront = new AiLogRes();
        logResFront.bitmap = bitmap;
        list.add(logResFront);

        // Comparison logs add the uploaded base face as the second attachment; face-inside logs
        // send only the frame.
        if (isOnline) {
            logResFront.sourceType = 2;
            logResFront.suffix = ".jpeg";

            AiLogRes logResBack = new AiLogRes();
            logResBack.fileId = mFaceFileId;
            logResBack.suffix = ".jpeg";
            logResBack.sourceType = 1;
            list.add(logResBack);
        }
        return list;
    }

    private List<HashMap> dealLogsInfo(ArrayList<ProcessInfo> processInfoList) {
        List<HashMap> stringsList = new ArrayList<>();
        for (ProcessInfo processInfo : processInfoList) {
            HashMap<String, String> ocrPara = getBaseOcrParams(processInfo);
            HashMap<String, Object> map = new HashMap<>();
            map.putAll(ocrPara);
            map.put("failReason", processInfo.getFailReason());
            map.put("result", "" + processInfo.getResult());
            // The uploadTimes field is filled from getFailTimes.
            map.put("uploadTimes", "" + processInfo.getFailTimes());
            map.put("deviceModel", SystemUtils.getPhoneModel() + " " + SystemUtils.getOS());
            List<AiLogRes> tmpAttachments = processInfo.attachments;
            if(tmpAttachments!=null) {
                for (AiLogRes tmpAttachment : tmpAttachments) {
                    if(tmpAttachment.bitmap!=null) {
                        // Each bitmap is encoded to base64 on the attachment object itself and its
                        // reference dropped, so an attachment already encoded is skipped if it is
                        // seen again.
                        tmpAttachment.base64Code = Base64BitmapUtil.bitmapToBase642(tmpAttachment.bitmap);
                        tmpAttachment.bitmap = null;
                    }
                }
            }

            map.put("attachments", processInfo.attachments);
            map.put("extraInfo", processInfo.extraInfo);
            map.put("startTime", mStartRecordTime);
            map.put("fixTime", processInfo.getFixTime());
            map.put("fixEndTime", processInfo.getFixEndTime());
            stringsList.add(map);
        }
        return stringsList;
    }

    /**
     * 启动身份证识别
     */
    private void startIdCard() {
        // Marking ID card mode stops face failures from being counted while the card mask is on
        // screen.
        mIsIdCardDete = true;
        mRecordView.runScheduledService(SHOW_MASK_VIEW, Color.RED,
                "请保持身份证在框内", 1, 0);
    }

    /**
     * 身份证识别完成
     */
    private void stopIdCard(boolean isOCRSucc, final String msg) {

        // 补充failReason
        if(mProcessInfo != null) {
            // The result is written to mProcessInfo before the thread starts, because the thread's
            // addAILog queues whatever the step holds when it runs.
            if (!isOCRSucc) {
                mProcessInfo.setResult(2);
                mProcessInfo.setFailReason(msg);
            } else {
                mProcessInfo.setResult(1);
                mProcessInfo.setFailReason("");
            }
        }

        final boolean isSuccess = isOCRSucc;
        // 启动发送线程
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                addAILog();

                // On success the mask turns green for 1500 ms and then closes.
                if (isSuccess) {
                    mRecordView.runScheduledService(SHOW_MASK_VIEW, Color.GREEN, msg, 2, 0);
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mRecordView.runScheduledService(CLOSE_MASK_VIEW, 0, "", 0, 0);
                } else {
                    // Past the attempt limit, detectResult has already taken over, so no mask
                    // update is made.
                    if (mDetectFailNum > RE_ID_CARD_FAIL_NUM)
                        return;
                    if (isDetectIdCardFinsh) {
                        mRecordView.runScheduledService(CLOSE_MASK_VIEW, 0, "", 0, 0);
                        cancelDelayGloableAI();
                        // 在身份证识别结束之后
                        if (mDetectIdCard != null) {
                            mDetectIdCard.stop();
                        }
                        return;
                    }

                    String tips = null;
                    String msgTTSPath = null;
                    // A custom tip for the current attempt count is used only when that side is
                    // not set to default texts. Otherwise the caller's message is shown.
                    if (isIdCardBack) {
                        if (!VoiceTextManager.getInstance().ismIdcardBackIsDefault() &&
                                VoiceTextManager.getInstance().isIdcardBackExitTips(mDetectFailNum)) {
                            //多次自动识别失败的提示，
                            tips = VoiceTextManager.getInstance().getIdcardBackTips(mDetectFailNum);
                            msgTTSPath = VoiceTextManager.getInstance().getIdcardBackTipsPath(mDetectFailNum);
                        }
                    } else {
                        if (!VoiceTextManager.getInstance().ismIdcardFrontIsDefault() &&
                                VoiceTextManager.getInstance().isIdcardFrontExitTips(mDetectFailNum)) {
                            //多次自动识别失败的提示，
                            tips = VoiceTextManager.getInstance().getIdcardFrontTips(mDetectFailNum);
                            msgTTSPath = VoiceTextManager.getInstance().getIdcardFrontTipsPath(mDetectFailNum);
                        }
                    }

                    String showMsg = TextUtils.isEmpty(tips) ? msg : tips;

                    // The timeout case is recognised by exact equality with the text the OCR
                    // callback passes, so the two strings must stay identical.
                    boolean isOut = "识别超时，未检测到证件".equals(msg);
                    MsLog.d(TAG, "OCR 失败提示：" + showMsg + ",语音路径：" + msgTTSPath);
                    // Mask modes 3 and 4 show text only, for timeout and other failures. Modes 5
                    // and 6 add a voice tip, joined to the text with "##".
                    if (TextUtils.isEmpty(msgTTSPath)) {
                        mRecordView.runScheduledService(SHOW_MASK_VIEW, Color.RED, showMsg,
                                isOut ? 3 : 4, 0);
                    } else {
                        mRecordView.runScheduledService(SHOW_MASK_VIEW, Color.RED, showMsg + "##" + msgTTSPath,
                                isOut ? 5 : 6,
                                0);
                    }
                }
            }
        });
        thread.start();
    }

    private void detectResult(boolean isBack) {
        // The single argument becomes isDeteceResult, so detectResult(true) ends detection as a
        // failure and detectResult(false) only notifies the view.
        detectResult(false, false, isBack);
    }

    private void detectResult(final boolean isSucc, final boolean isBack, final boolean isDeteceResult) {
        // Ending detection stops the OCR detector and clears ID card mode after 1 s, so face
        // checks can resume.
        if (isDeteceResult) {
            startDetectIdCard = false;
            isDetectIdCardFinsh = true;
            if (mDetectIdCard != null) {
                mDetectIdCard.stop();
            }
            // 延时后重新开启全局节点
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        mIsIdCardDete = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The view is notified after 1600 ms. A failure passes the node's fail message
                    // and closes the mask.
                    Thread.sleep(mIdCardDelayMillis + 100);
                    if (isSucc) {
                        mRecordView.idcardDetectSuccess(isBack);
                    } else {
                        mRecordView.idcardDetectFail(isDeteceResult, mComponent.periodData.certNodeDetail.failMessage);
                        mRecordView.runScheduledService(CLOSE_MASK_VIEW, 0, "", 0, 0);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        cancelDelayGloableAI();
    }

    /**
     * 上传底库
     *
     * @param path
     */
    private void uploadFaceCompare(String path) {
        // The returned file id becomes the reference attachment in face logs. Until the upload
        // succeeds it stays null, and failures are only logged.
        final String filePath = path;
        final HashMap<String, File> map = new HashMap<>();
        map.put("file", new File(filePath));
        ApiManager.upload(mContext, map, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.optInt("code") == 200) {
                            JSONObject objectData = object.optJSONObject("data");
                            mFaceFileId = objectData.optString("fileId");
                            MsLog.i(TAG, "人脸底图上传成功fileId:" + mFaceFileId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "上传底图失败，" + e.getMessage());
            }
        });

    }

    private Bitmap zoomImg(Bitmap bm, int targetWidth, int targetHeight) {
        // 宽取较小值，高取较大值
        int width = targetWidth > targetHeight ? targetHeight : targetWidth;
        int height = targetWidth <= targetHeight ? targetHeight : targetWidth;
        Bitmap bitmap = MsBitmapUtils.zoomImg(bm, width, height);
        if (bitmap == null) {
            return null;
        }
        // A landscape result on a portrait screen is rotated by 270 degrees.
        if (bitmap.getWidth() > bitmap.getHeight() && mRecordView.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            bitmap = MsBitmapUtils.rotateImage(bitmap, 270);// 竖屏需要旋转
        }
        return bitmap;
    }

    /**
     * 图像处理：检测身份证，人脸比对，是否在框
     */
    private void runAI(Bitmap bitmap, final int DISPLAY_WIDTH, final int DISPLAY_HEIGHT) {
        // Priority order: a pending ID card side first, then the post-OCR hold, then the armed
        // face checks. Any exception is only logged.
        try {
            // 检测身份证
            if (isIdcard()) {
                bitmap = zoomImg(bitmap, DISPLAY_WIDTH, DISPLAY_HEIGHT);
                if (bitmap == null) {
                    return;
                }

                // OCR gets a mutable ARGB_8888 copy of the frame. The copy is kept for the timeout
                // attachment.
                mIdcardBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                byte[] nv21 = ImageUtils.getPixelsRAGE(mIdcardBitmap);
                startDetectIdCard(mIdcardBitmap.getWidth(), mIdcardBitmap.getHeight(), nv21);
                // 隐藏人脸在框
                setFaceInsideView(CLOSE_DETECT_FACE_VIEW);
            } else if (isDelayStratGloableAI) {
                setFaceInsideView(CLOSE_DETECT_FACE_VIEW);
                // Once detection has finished and no document is open, the hold is released after
                // 3 s.
                if (isDetectIdCardFinsh && !isOpenPdf) {
                    cancelDelayGloableAI();
                }
            } else if (isGloableAI() && !isAlgorithmRunning) {
                if(mFaceHelper == null) return;

                bitmap = zoomImg(bitmap, DISPLAY_WIDTH, DISPLAY_HEIGHT);

                // 获取人脸
                if (bitmap != null && mFaceHelper != null) {
                    isAlgorithmRunning = true;
                    // 多人脸
                    ArrayList<FacePair<float[], Rect>> mFaceFeatuePair = mFaceHelper.getAllFaceFeaturesAndPos(bitmap, 4);
                    isAlgorithmRunning = false;
                    if (mFaceFeatuePair != null) {
                        MsLog.d(TAG, "faceDetect faceCount:" + mFaceFeatuePair.size() + ",faceNum:" + mFaceNum);
                        if (!mIsEnableGlobalAI && mIsIdCardDete && mFaceHelper == null) {
                            return;
                        }

                        // 人脸在框检测
                        if (isFaceDetect) {
                            isFaceDetect = false;
                            deteFaceInside(bitmap, mFaceFeatuePair);
                        }
                        // 人脸比对
                        if (isDetectOtherFaceMatching) {
                            isDetectOtherFaceMatching = false;
                            deteFace(bitmap, mFaceFeatuePair);
                        }
                        mFaceFeatuePair.clear();
                    }
                }
            }
        } catch (Exception e) {
            MsLog.e(TAG, "runAI exception:" + e.getMessage());
        }
    }

    @Override
    public void setFaceNum(int faceNum) {
        mFaceNum = faceNum;
    }

    @Override
    public void setUserInfo(UserInfo userinfo) {
        // Missing ID number and validity are stored as "", so the later equals checks have a value
        // to compare. The user info itself is stored even when null.
        if (userinfo != null) {
            mSerialNumber = userinfo.getSerialNumber();
            mFaceNum = userinfo.getFaceNum();

            if (TextUtils.isEmpty(userinfo.getIdCard())) {
                mIdCardNumber = "";
            } else {
                mIdCardNumber = userinfo.getIdCard();
            }

            if (TextUtils.isEmpty(userinfo.getIdValidity())) {
                mIdCardValidity = "";
            } else {
                mIdCardValidity = userinfo.getIdValidity();
            }
        }

        mUserinfo = userinfo;
    }

    @Override
    public void setProCode(String processBid, String pid, String channel) {
    }

    @Override
    public void getNodeList() {

        // Nodes without components are skipped, but each entry keeps its original index as its
        // position.
        mNodeListDate.clear();

        List<Node> nodes = ProcessManager.getInstance().getNodes();

        if (nodes != null) {

            for (int i = 0; i < nodes.size(); i++) {

                Node node = nodes.get(i);

                NodeEntity entity = new NodeEntity();
                entity.setNodePosition(i);
                entity.setStatus(node.status);

                List<Node.Component> component;

                if ((component = node.component) == null ||
                        component.size() == 0) {
                    continue;
                }

                // 按照每个子节点为一组
                int nodeSum = 0;
                int finish = 0;

                // A group starts at the first component and at each TTS component. It counts as
                // finished when its last component, the one before the next TTS or the final one,
                // has status 2. For example, with components TTS(2), ASR(2), TTS(1), there are 2
                // groups and 1 finished.
                for (int j = 0; j < node.component.size(); j++) {

                    Node.Component tmp = node.component.get(j);

                    if (j == 0 || AIUtils.isTTS(tmp.ccode)) {
                        nodeSum++;
                    }

                    if(j < (node.component.size() - 1)) {
                        Node.Component nextTmp = node.component.get(j + 1);
                        if(AIUtils.isTTS(nextTmp.ccode)) {
                           if(tmp.status == 2) {
                               finish++;
                           }
                        }
                    } else if(tmp.status == 2) {
                        finish++;
                    }
                }
                entity.setNodeSum(nodeSum);
                entity.setFinish(finish);
                mNodeListDate.add(entity);
            }
        }
        mRecordView.refreshNodeList(mNodeListDate);
    }

    @Override
    public void setProcessInfo(ProcessInfo processInfo) {

        // The node orders and bid are kept for the global logs and requestGlobalAi. A fixTime
        // already set is kept.
        mAiId = processInfo.getAtomServiceCode();
        mProcessInfo = processInfo;

        mNorder = processInfo.getNorder();
        mNodeBid = mProcessInfo.getNodeBid();
        mCorder = mProcessInfo.getCorder();

        mFixTime = Tools.getDateTime();
        // 更新发生时间点
        if(TextUtils.isEmpty(processInfo.getFixTime())) {
            mProcessInfo.setFixTime(mFixTime);
        }
    }

    /**
     * OCR是否超过允许的识别失败次数
     */
    public boolean isIdcardTimeout() {
        return mDetectFailNum > RE_ID_CARD_FAIL_NUM;
    }

    @Override
    public void stopRecord() {

        // Audio and TTS capture stop and the helper is detached before the video recorder stops.
        mTTSAudioRecordHelper.stop();

        if (null != mAudioRecorderUtils) {
            mAudioRecorderUtils.stopRecord();
        }

        MediaPlayerUtil.getMediaPlayer().setTTSAudioRecordHelper(null);

        if (isRecordingVideo) {
            if (null != mMediaRecorder) {
                try {
                    mMediaRecorder.setOnErrorListener(null);
                    mMediaRecorder.setOnInfoListener(null);
                    mMediaRecorder.setPreviewDisplay(null);
                    // If stop throws, a new MediaRecorder takes its place so the release below
                    // still runs on a valid object.
                    mMediaRecorder.stop();
                } catch (Throwable e) {
                    e.printStackTrace();
                    mMediaRecorder = null;
                    mMediaRecorder = new MediaRecorder();
                }
                try {
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            isRecordingVideo = false;
        }
        System.gc();
    }

    @Override
    public boolean isRecordingVideo() {
        return isRecordingVideo;
    }

    @Override
    public void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    @Override
    public MediaRecorder getMediaRecorder() {
        return mMediaRecorder;
    }

    @Override
    public void initMediaRecorder() {
        // Passes quality 4 to CamcorderProfile.get, used only when no record size was set.
        initMediaRecorder(4);
    }

    public void initMediaRecorder(int previewMode) {
        initMediaRecorder(previewMode, false);
    }

    public void initMediaRecorder(int previewMode, boolean isOpenMark) {

        try {

            // Video only, with a surface source, MPEG-4 container and H.264 encoding. Audio is
            // captured separately by the audio recorder.
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.reset();
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setOutputFile(MsFileUtils.getVideoName());

            // 组装SDK中的config
            int tempWidth = mRecordW;
            int tempHeight = mRecordH;
            int tempFrameRate = DoubleRecordConfig.getAVConfig().getFrameRate();
            int tempBitRate = DoubleRecordConfig.getAVConfig().getBitRate();
            // With no record size, the frame rate and bitrate come from the profile, and the
            // bitrate is the profile's width times height. For example, 640x480 gives 307200.
            if (tempWidth == 0 || tempHeight == 0) {
                CamcorderProfile profile = CamcorderProfile.get(previewMode);

                if (tempFrameRate == 0) {
                    tempFrameRate = profile.videoFrameRate;
                }
                if (tempBitRate == 0) {
                    tempBitRate = profile.videoFrameWidth * profile.videoFrameHeight;
                }
                tempWidth = profile.videoFrameWidth;
                tempHeight = profile.videoFrameHeight;
            }
            // The clamp applies only when a record size was given and config set no bitrate. For
            // example, 1280x720 gives 921600, which is lowered to 800000, and 320x240 gives 76800,
            // which is raised to 200000.
            if (tempBitRate == 0) {
                tempBitRate = tempWidth * tempHeight;
                if (tempBitRate < 200000) {
                    tempBitRate = 200000;
                } else if (tempBitRate > 800000) {
                    tempBitRate = 800000;
                }
            }
            MsLog.e(TAG,"videoConfig："+tempWidth+"*"+tempHeight+",bitrate:"+tempBitRate);
            mMediaRecorder.setVideoEncodingBitRate(tempBitRate);
            mMediaRecorder.setVideoFrameRate(tempFrameRate);
            mMediaRecorder.setVideoSize(tempWidth, tempHeight);
            // 特定机型录制画面旋转90度
            if (TextUtils.equals("HUAWEI", Build.BRAND)
                    && TextUtils.equals("TAH-AN00m", Build.MODEL)) {
                mMediaRecorder.setOrientationHint(90);
            } else if (SelfDoubleRecord.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                if (-1 == mOrientationHint) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
                    mOrientationHint = info.orientation;
                }
                mMediaRecorder.setOrientationHint(mOrientationHint);
            }

            // Only IOException is caught. Exceptions from the setters above propagate to the
            // caller.
            mMediaRecorder.prepare();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startRecord() {
        try {

            // The start time goes with every later request and log.
            mStartRecordTime = Tools.getDateTime();
            // In server-record mode the room's server records; the process starts once it does.
            if (DoubleRecordConfig.isServerRecord(mContext)) {
                // In server-record mode runGlobalAI is not called, so the global face checks are
                // never armed.
                RemoteApiManager.startMixRec(mSerialNumber, mRoomId, new OkHttpUtils.BaseCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        isRecordingVideo = true;
                        mHandler.post(() -> mRecordView.startRecordSuccess());
                    }

                    @Override
                    public void onFailure(Exception e) {
                        mHandler.post(() -> mRecordView.toastShow("录制启动失败：" + e.getMessage()));
                    }
                });
                return;
            }

            mTTSAudioRecordHelper.start();
            MediaPlayerUtil.getMediaPlayer().setTTSAudioRecordHelper(mTTSAudioRecordHelper);
            mAudioRecorderUtils.setTTSAudioRecordHelper(mTTSAudioRecordHelper);

            mAudioRecorderUtils.init();
            mAudioRecorderUtils.startRecord(true);
            // Waits until the audio recorder reports it is recording, so the video starts after
            // the audio; if it never does, the start fails.
            if (!isStartAudioRecord()) {
                throw new IllegalStateException("音频录制未启动");
            }

            // mMediaRecorder must already be prepared by initMediaRecorder. If it is not, the
            // exception is caught and a toast is shown, since recording has not started.
            mMediaRecorder.start();
            isRecordingVideo = true;

            runGlobalAI();
            mRecordView.startRecordSuccess();

        } catch (Exception e) {
            e.printStackTrace();
            // Once video is recording, a later failure such as a parse error in runGlobalAI shows
            // no toast.
            if (!isRecordingVideo) {
                mHandler.post(() -> mRecordView.toastShow("录制启动失败：" + e.getMessage()));
            }
        }
    }

    public void setRecordWH(int videoWidth, int videoHeight) {
        // Must run before initMediaRecorder to take effect.
        mRecordW = videoWidth;
        mRecordH = videoHeight;
    }

    /**
     * 等待音频录制启动
     */
    private boolean isStartAudioRecord() {
        // Checks every 10 ms, for at most one second, until recording is active.
        boolean active = mAudioRecorderUtils.isRecording();
        // A recorder that is already active returns without any sleep. Otherwise the calling
        // thread is blocked for up to about one second.
        MsLog.i(TAG, "doublerecode_info audio record status:" + active);
        for (int i = 0; !active && i < 100; i++) {
            SystemClock.sleep(10);
            active = mAudioRecorderUtils.isRecording();
        }
        return active;
    }

    /**
     * 检测身份证入口
     * 启动的时候去重置上次的值
     */
    @Override
    public void idcardDetect(boolean isBack) {
        MsLog.d(TAG,"ocrDetStatusChange 启动身份证识别："+"是否正面："+isBack);
        // The previous detection is stopped and the mask shown before the state is reset for the
        // new side.
        if(mDetectIdCard!=null) {
            mDetectIdCard.stop();
        }
        startIdCard();

        // 重置
        mIsCompareIdCardFaceSuccess = false;
        mIsCompareIdCardNumSuccess = false;

        isIdCardBack = isBack;
        isDetectIdCardFinsh = false;
        // Attempts restart at 0, and the limit comes from the current step's allowed fail times.
        mDetectFailNum = 0;
        isDetectIdCardBack = false;
        isDetectIdCard = false;

        if(mProcessInfo!=null) {
            RE_ID_CARD_FAIL_NUM = mProcessInfo.getAllowFailTimes();
        }

        startDetectIdCard = false;
        if (isBack) {
            isDetectIdCardBack = true;
            isIdCardBack = true;
        } else {	 //初始化识别正面
            isDetectIdCard = true;
            isIdCardBack = false;
        }
    }

    /**
     * 检测身份证正面或者反面
     *
     * @param width
     * @param height
     * @param nv21
     */
    private void startDetectIdCard(int width, int height, byte[] nv21) {
        // Frames that arrive after detection has finished are ignored.
        if (isDetectIdCardFinsh) {
            return;
        }
        mDetectIdCard.begin(startDetectIdCard, !isIdCardBack, mDetectIdCardDelay, width, height, nv21, mIdcardTimeout);
        // Later frames of this run pass true as the first argument of begin.
        startDetectIdCard = true;
    }

    @Override
    public void init() {

        //人脸比对阈值
        MsLog.i(TAG, "人脸比对阈值:" + mSimilarity);

        // Must run before getNodeList and before frames arrive, because it creates the node list
        // and the AI helpers.
        mNodeListDate = new ArrayList<>();
        initAI();
    }

    private void initAI() {

        mFactory = new AIFactory();
        // All four runnables are created here, so ocr, downCA and the log flush do nothing before
        // init.
        mDetectIdCard = mFactory.createOCRDetection();

        mVideoRunnable = new VideoRunnable();
        mIdCardRunable = new IdCardRunable();
        mLogsRunnable = new LogsRunnable();
        mOCRRunnable = new OCRRunnable();

        // 检测身份证
        if (!mDetectIdCard.init(mContext, false, 4.0f, new OCRDetection.CallBack() {
            @Override
            public void onProcessingState(OCRDetection.ProcessingStatus status) {

            }

            @Override
            public void ocrDetStatusChange(OCRDetection.Status status, Bitmap bitmap, String cardData, Rect rect) {

                // Any result disarms both sides, so no more frames reach OCR until
                // againStartIdcard or idcardDetect arms a side again.
                isDetectIdCard = isDetectIdCardBack = false;

                MsLog.e(TAG, "ocrDetStatusChange status:" + status + ",startDetectIdCard:" + startDetectIdCard + ",isDetectIdCard:" + isIdCardBack);

                if (OCRDetection.Status.INIT_FAIL == status) {
                    mRecordView.runScheduledService(SelfRecordPresenter.API_ERROR_END, 0, "OCR能力初始化失败", 0, 0);
                    return;
                }

                if (cardData != null) {
                    MsLog.d(TAG, "ocrDetStatusChange result:" + cardData);
                }
                // A result that arrives after detection has finished only repeats the failure
                // notice.
                if (isDetectIdCardFinsh) {
                    detectResult(true);
                    return;
                }

                startDetectIdCard = false;
                // Every callback counts toward the attempt limit, successful reads included.
                mDetectFailNum++;

                MsLog.e(TAG, "ocrDetStatusChange status:" + status + ",startDetectIdCard:" +
                        startDetectIdCard + ",isDetectIdCard:" + isIdCardBack + ",mDetectFailNum:" + mDetectFailNum);
                // 只有在OCR才启动其他线程
                if (AIUtils.isIdCard(mAiId)) {
                    if (mProcessInfo != null) {
                        mProcessInfo.setFixTime(mFixTime);
                    }

                    //核实身份证结果
                    if (mIdCardRunable != null && mIdCardService != null) {
                        if (!TextUtils.isEmpty(cardData)) {
                            IdCardData idCardData = new IdCardData();
                            // The card text is split on commas, and its second field is kept as
                            // the ID number for the front or the validity for the back.
                            String[] results = cardData.split(",");
                            if (results != null && results.length > 1) {
                                if (isIdCardBack) {
                                    idCardData.validity = results[1];
                                } else {
                                    idCardData.idNumber = results[1];
                                }
                            }
                            mIdCardRunable.setIdCardInfo(cardData, status, bitmap, idCardData, rect);
                            mIdCardService.execute(mIdCardRunable);
                        } else {
                            // An empty result counts as a timeout only when the status says so.
                            // The frame kept by runAI stands in for a null bitmap.
                            if(status == OCRDetection.Status.TIME_OUT && mProcessInfo != null) {
                                mProcessInfo.setFailTimes(1);
                                mProcessInfo.setUploadTimes(1);
                                mProcessInfo.setResult(2);
                                mProcessInfo.setFailReason("识别超时，未检测到证件");
                                // 超时时bitmap可能为空
                                if(bitmap==null) {
                                    bitmap = mIdcardBitmap;
                                }
                                mProcessInfo.attachments = getAiLogOCR(bitmap);
                                mProcessInfo.extraInfo = cardData;
                                stopIdCard(false,"识别超时，未检测到证件");
                            }

                            if (mDetectFailNum > RE_ID_CARD_FAIL_NUM) {
                                detectResult(true);
                            }
                        }
                    }
                } else {
                    // A result for a step that is not an ID card step ends detection at once.
                    detectResult(true);
                }

                if (mDetectFailNum > 0) {
                    mFixTime = Tools.getDateTime();
                }
            }

        })) {
            mRecordView.runScheduledService(SelfRecordPresenter.API_ERROR_END, 0, "OCR能力初始化失败", 0, 0);
            return;
        }

        // If face helper init fails, an error is shown, but mFaceHelper stays assigned.
        if (!(mFaceHelper = mFactory.createDetectFaceHelper()).init(mContext, 40, 4)) {
            mRecordView.runScheduledService(SelfRecordPresenter.API_ERROR_END, 0, "AI能力初始化失败", 0, 0);
        }
    }

    /**
     * One field is filled per read, depending on the side: idNumber for the front, validity for
     * the back.
     */
    public class IdCardData {
        public String idNumber;
        public String validity;
    }

    public void ocr() {
        // After release both entry points do nothing, because the executor is then null.
        if (mOCRService != null && mOCRRunnable != null) {
            mOCRRunnable.setWhat(OCR_REQUEST);
            mOCRService.execute(mOCRRunnable);
        }
    }

    public void downCA() {
        if (mOCRService != null && mOCRRunnable != null) {
            mOCRRunnable.setWhat(OCR_DOWNLOAD);
            mOCRService.execute(mOCRRunnable);
        }
    }

    public ProcessInfo getCurrProcessInfo() {
        if (mProcessInfo != null) {
            return mProcessInfo;
        }
        return getProcessInfo();
    }

    public ProcessInfo getProcessInfo() {
        // Replaces mProcessInfo with a new default step on every call, which getCurrProcessInfo,
        // getBaseOcrParams and setProcessInfo rely on.
        mProcessInfo = new ProcessInfo();
        mProcessInfo.setAllowFailTimes(3);
        mProcessInfo.setAtomServiceBid(1006);
        mProcessInfo.setAtomServiceCode("YZ000007");
        mProcessInfo.setCorder(-1);
        mProcessInfo.setCustomerSerialNumber(mSerialNumber);
        mProcessInfo.setMerchantCode("-1");
        mProcessInfo.setNodeBid(-1);
        mProcessInfo.setProcessBid(-1);
        mProcessInfo.setProductBid(-1);
        mProcessInfo.setNorder(-1);
        mProcessInfo.setCtype(1);
        return mProcessInfo;
    }

    public void setOpenPdf(boolean isOpenPdf) {
        this.isOpenPdf = isOpenPdf;
    }

    public void setPdfAudioDownloadState(int downloadState) {
        pdfAudioDownloadState = downloadState;
    }


    public boolean tryPlayPdfAudio(int pageSum) {
        boolean handled = false;
        // Plays only once the audio is converted and ready, passing the page count to the player.
        if(pdfAudioDownloadState == 3) {
            MediaPlayerUtil.getMediaPlayer().playTipsNotShowHint(pdfAudioPath, pageSum, true);
            handled = true;
        }
        return handled;
    }

    public void tryStopPdfAudio() {
        if(pdfAudioDownloadState == 3) {
            MediaPlayerUtil.getMediaPlayer().destoryMediaPlayer();
        }
        // The state returns to 0 even if no audio was playing, so the next document preview does
        // not wait for audio.
        pdfAudioDownloadState = 0;
    }

    public void setPdfDownloadState(int downloadState) {
        pdfDownloadState = downloadState;
    }

    public void setIsStop(boolean value) {
        // While stopped, addAILog queues nothing and OCRRunnable runs only signature steps.
        mIsStop = value;
    }

    private boolean currIsSign() {
        if(mComponent!=null) {
            // False when no component is set.
            return AIUtils.isCAUserSignatureCode(mComponent.ccode);
        }
        return false;
    }

    @Override
    public void setVolumRateListener(AudioRecorderUtils.VolumeRateListener volumRateListener) {
        mVolumeRateListener = volumRateListener;
    }

    private void resetFixTime() {
        // Does nothing until a step exists.
        if(mProcessInfo !=null) {
            mFixTime = Tools.getDateTime();
            mProcessInfo.setFixTime(mFixTime);
        }
    }

    private void requestGlobalAi(final ProcessInfo processInfo) {
        File gloablFile;
        // During an ASR answer the one-shot image is sent; otherwise the frame saved after a face
        // comparison. If the chosen file does not exist, nothing is sent.
        if (isAsrAI) {
            gloablFile = new File(MsFileUtils.getImgFolderName(MsFileUtils.IMG_REMARK_ASR_ONCE));
        } else {
            gloablFile = new File(MsFileUtils.getImgFolderName(MsFileUtils.IMG_REMARK_NAME));
        }
        if (!gloablFile.exists()) {
            return;
        }

        if(processInfo == null) {
            return;
        }

        // 设置比对时间戳
        processInfo.setFixTime(Tools.getDateTime());

        if (TextUtils.isEmpty(processInfo.getCustomerSerialNumber())) {
            if (TextUtils.isEmpty(mSerialNumber)) {
                processInfo.setCustomerSerialNumber("-1");
            } else {
                processInfo.setCustomerSerialNumber(mSerialNumber);
            }
        }

        processInfo.setIsGlobal(true);
        processInfo.setCorder(mCorder);
        processInfo.setNorder(mNorder);
        processInfo.setNodeBid(mNodeBid);

        HashMap<String, String> ocrParams = getBaseOcrParams(processInfo);

        HashMap<String, File> bean = new HashMap<>();

        ocrParams.put("deviceModel", SystemUtils.getPhoneModel() + " " + SystemUtils.getOS());
        bean.put("data[file]", gloablFile);
        ocrParams.put("startTime", mStartRecordTime);
        ocrParams.put("fixTime", processInfo.getFixTime());

        ApiManager.ocr(mContext, ocrParams, bean, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                MsLog.d(TAG, "防翻拍========" + new Gson().toJson(response));
                try {
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject object = new JSONObject(response);
                        // Passing needs both a 200 response and a data code of 0. A nonzero data
                        // code counts as a failure with prompts; other errors count it without
                        // prompts. An empty body changes nothing.
                        if (object.optInt("code") == 200) {
                            JSONObject data = object.optJSONObject("data");
                            int code = data.optInt("code");
                            if (code == 0) {
                                isAsrRemakeResult = true;
                                mRemarkFailNum = 0;
                                mRecordView.faceRemarkResult(true, null);
                                if (mFaceRemarkPrompt_face) {
                                    mFaceRemarkPrompt_face = false;
                                    mRecordView.blockingUpProgress(RESTART_CURRENT_PROCESS, null);
                                }
                            } else {
                                requestGlobalAiFail(true);
                            }
                        } else {
                            requestGlobalAiFail(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    requestGlobalAiFail(false);
                }

            }

            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "ocr onFailure:" + e.getMessage());
                requestGlobalAiFail(false);
                e.printStackTrace();
            }
        });
    }

    public void requestGlobalAiFail(boolean showfirst) {
        // For example, with mMaxRemarkFailNum 2, the third failure ends with an error. The counter
        // is reset only on success or when the limit is hit.
        isAsrRemakeResult = false;
        mRemarkFailNum++;
        if (mRemarkFailNum > mMaxRemarkFailNum) {
            MsLog.e(TAG, "remark error Over limit " + mRemarkFailNum);
            mRemarkFailNum = 0;
            String faceRemarkFailPrompt = VoiceTextManager.getInstance().getFaceRemarkFailPrompt();
            if (TextUtils.isEmpty(faceRemarkFailPrompt)) {
                faceRemarkFailPrompt = "多次检测到非真人操作";
            }
            mRecordView.runScheduledService(API_ERROR_END, 0, faceRemarkFailPrompt, 0, 0);
        } else {
            // Failures from errors only count toward the limit and show no tip.
            if (!showfirst) {
                return;
            }
            if (VoiceTextManager.getInstance().isFaceRemarkExitTips(mRemarkFailNum)) {
                //多次自动识别失败的提示，
                String faceRemarkTips = VoiceTextManager.getInstance().getFaceRemarkTips(mRemarkFailNum);
                MsLog.e(TAG, "第" + mRemarkFailNum + "次人脸翻拍的文本提示:" + faceRemarkTips);
                mRecordView.faceRemarkResult(false, faceRemarkTips);
            }

            if (!TextUtils.isEmpty(VoiceTextManager.getInstance().getFaceRemarkTipsPath(mRemarkFailNum))) {
                if (isAsrAI) {
                    if (mFaceRemarkPrompt_face) {
                        mFaceRemarkPrompt_face = false;
                        mRecordView.blockingUpProgress(RESTART_CURRENT_PROCESS, null);
                    }
                } else {
                    mFaceRemarkPrompt_face = true;
                    mRecordView.blockingUpProgress(STOP_CURRENT_PROCESS,
                            VoiceTextManager.getInstance().getFaceRemarkData(mRemarkFailNum));
                }
            } else {
                if (mFaceRemarkPrompt_face) {
                    mFaceRemarkPrompt_face = false;
                    mRecordView.blockingUpProgress(RESTART_CURRENT_PROCESS, null);
                }
            }
        }
    }

    public void invokOnceAI(Bitmap bitmap) {
        // ASR mode is marked even when the frame is rejected.
        isAsrAI = true;
        if (bitmap == null || bitmap.isRecycled()) {
            MsLog.e(TAG, "invokOnceAI bitmap is null");
            return;
        }
        // The extraction here only checks for a non-null result. The comparison then goes through
        // faceCompare, which still needs an armed check, and the anti-cheat request uses the
        // one-shot image file.
        if (mFaceHelper != null && mFaceHelper.getAllFaceFeaturesAndPos(bitmap, 4) != null) {
            faceCompare(bitmap, bitmap.getWidth(), bitmap.getHeight());
            requestGlobalAi(mGlobalProcessInfoMap.get("YZ000006"));
        }
    }

    public void setFaceMatching(final String facePath) {
        if (!TextUtils.isEmpty(facePath)) {
            // Decoding, upload and feature extraction run on a new thread, so comparisons made
            // before it finishes see null reference features.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The base image is sampled to 640 by 640. If decoding yields nothing,
                        // neither the upload nor the features happen.
                        mFaceBitmap = MsBitmapUtils.getSampleBm(facePath, 640, 640);
                        if (mFaceBitmap == null) {
                            return;
                        }
                        //上传底库
                        uploadFaceCompare(facePath);
                        //获取底库特征值
                        mFaceFloats = mFaceHelper.getAllFaceFeatures(mFaceBitmap, 4);//人脸底图提取的特征值
                    } catch (Exception e) {
                        MsLog.e(TAG, "转换入参底图失败，" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private HashMap<String, String> getBaseOcrParams(ProcessInfo processInfo) {
        HashMap<String, String> ocrParams = new HashMap<>();
        // A null step is replaced by a new default, which also becomes mProcessInfo.
        if (processInfo == null) {
            processInfo = getProcessInfo();
        }
        if (processInfo != null) {
            ocrParams.put("allowFailTimes", processInfo.getAllowFailTimes() + "");
            ocrParams.put("applicationChannel", "1");
            ocrParams.put("atomServiceBid", "" + processInfo.getAtomServiceBid());
            ocrParams.put("atomServiceCode", processInfo.getAtomServiceCode());
            ocrParams.put("failTimes", "" + processInfo.getFailTimes());
            ocrParams.put("customerSerialNumber", processInfo.getCustomerSerialNumber());
            // The merchant code always comes from config, not from the entry.
            ocrParams.put("merchantCode", ChatConfig.getMerchantCode(mContext));
            ocrParams.put("nodeBid", "" + processInfo.getNodeBid());
            ocrParams.put("processBid", "" + processInfo.getProcessBid());
            ocrParams.put("productBid", "" + processInfo.getProductBid());
            ocrParams.put("norder", "" + processInfo.getNorder());
            ocrParams.put("corder", "" + processInfo.getCorder());
            ocrParams.put("ctype", "" + processInfo.getCtype());
            ocrParams.put("isGlobal", "" + processInfo.getIsGlobal());
            ocrParams.put("standardSource", processInfo.getStandardSource() != null
                    ? processInfo.getStandardSource() : "");
            ocrParams.put("bid", processInfo.getBsAbilityDiscourseBid() != null
                    ? processInfo.getBsAbilityDiscourseBid() : "");
        }
        return ocrParams;
    }

    @Override
    public void addAILog() {
        addAILog(mProcessInfo);
    }

    /**
     * Marks the current step and queues it. A failTimes of 0 keeps the existing fail and upload
     * counts.
     */
    public void addAILog(int result,
                         String failReason,
                         int failTimes) {
        if(mProcessInfo!=null) {
            mProcessInfo.setResult(result);
            mProcessInfo.setFailReason(failReason);
            if(failTimes != 0) {
                mProcessInfo.setFailTimes(failTimes);
                mProcessInfo.setUploadTimes(failTimes);
            }
            addAILog(mProcessInfo);
        }
    }

    public SelfRecordPresenter(Context context, SelfRecordContract.View view) {
        // The view gets the presenter here, and the Handler binds to the constructing thread.
        this.mRecordView = view;
        this.mContext = context;
        mRecordView.setPresneter(this);
        mHandler = new Handler();
    }

    /**
     * 启停全局AI
     */
    @Override
    public void setGlobalAIEnabled(boolean enabled) {
        // Disabling takes effect as soon as the thread runs. Enabling waits 500 ms, so frames
        // right after the call are still skipped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (enabled) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mIsEnableGlobalAI = enabled;
            }
        }).start();

        // Disabling also sets ID card mode, so face failures are not counted and prompts close.
        // Enabling arms a comparison for the next frame at once.
        mIsIdCardDete = !enabled;
        isDetectOtherFaceMatching = enabled;
        // Disabling resets the face-inside counters and the OCR retry count.
        if (!enabled) {
            mFaceDetectionFailNum2 = 0;
            mFaceDetectionFailNum = 0;
            mOCRFailNum = 0;
        }
        if (mIsIdCardDete) {
            setFaceInsideView(CLOSE_DETECT_FACE_VIEW);
        }
        if (!isDetectOtherFaceMatching) {
            mRecordView.faceCompareResult(true, "");
        }
    }

    @Override
    public void setProcessInfo(Node.Component component, Node node) {

        mNode = node;
        mComponent = component;

        // Starts from a new default step, which also becomes mProcessInfo, and overlays the
        // component's fields on it. A null component keeps the default service code.
        ProcessInfo processInfo = getProcessInfo();
        if (component != null) {
            // crepeatC, cid, nid, processBid and pid go through Integer.parseInt, so a missing or
            // non-numeric value throws NumberFormatException. ctype is parsed only when present.
            processInfo.setAllowFailTimes(Integer.parseInt(component.crepeatC));
            processInfo.setCorder(component.corder);
            if (!TextUtils.isEmpty(component.ctype))
                processInfo.setCtype(Integer.parseInt(component.ctype));
            processInfo.setAtomServiceBid(Integer.parseInt(component.cid));
            processInfo.setAtomServiceCode(component.ccode);
            processInfo.setBsAbilityDiscourseBid(""
                    + component.bsAbilityDiscourseBid);
            if (component.periodData != null) {
                if (component.periodData.ttsNodeDetail != null) {
                    processInfo.setContent(component.periodData.ttsNodeDetail.content);
                }
            }
        }
        processInfo.setApplicationChannel(1);
        processInfo.setNodeBid(Integer.parseInt(node.nid));
        processInfo.setNorder(node.norder);
        ProcessNodeV3.ProcessJson process = ProcessManager.getInstance().getProcess();
        processInfo.setProcessBid(Integer.parseInt(process.processBid));
        processInfo.setProductBid(Integer.parseInt(process.pid));

        if (component != null && !TextUtils.isEmpty(component.path))
            processInfo.setPath(component.path);
        // Finishes by recording the node orders and start time through
        // setProcessInfo(ProcessInfo).
        setProcessInfo(processInfo);
    }
    // Server-record mode: prompts are played into the room (RemoteApiManager), which reports
    // their progress to the screen.
    private String mRoomId;
    private UserModel mUserModel;
    private int mPdfCurrPlayedProportion;

    public void setRoomId(String roomId) {
        mRoomId = roomId;
    }

    public void setUserModel(UserModel userModel) {
        mUserModel = userModel;
    }

    public void setPdfCurrPlayedProportion(int proportion) {
        mPdfCurrPlayedProportion = proportion;
    }

    /** The quality update at the end of recording reports this process status. */
    public void setQualityProcessStatus(String processStatus) {
        RemoteApiManager.updateQuality(mSerialNumber, processStatus);
    }

    public boolean isPlay() {
        // These three delegate to static state in RemoteApiManager, shared by every presenter.
        return RemoteApiManager.isPlay();
    }

    public boolean isPause() {
        return RemoteApiManager.isPause();
    }

    public void setIsPlay(boolean isPlay) {
        RemoteApiManager.setIsPlay(isPlay);
    }

    /** Plays the current TTS node's text into the room. */
    public void downTTS() {
        ProcessInfo info = getCurrProcessInfo();
        playInRoom(info.getContent(), info.getContent());
    }

    /** Plays a tip's text into the room (the screen keeps its own text). */
    public void playTips(String text, int type) {
        playInRoom(text, "");
    }

    private void playInRoom(String text, final String contentKey) {
        // The request names the current step. failCount is filled from its allowed fail times.
        ProcessInfo info = getCurrProcessInfo();
        TtsRequestEntity entity = new TtsRequestEntity();
        entity.ttsContent = text;
        entity.customerSerialNumber = mSerialNumber;
        entity.nodeBid = "" + info.getNodeBid();
        entity.norder = "" + info.getNorder();
        entity.corder = "" + info.getCorder();
        entity.failCount = "" + info.getAllowFailTimes();
        entity.productBid = "" + info.getProductBid();
        entity.processBid = "" + info.getProcessBid();
        RemoteApiManager.playTTS(mContext, mRoomId, entity, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The duration comes from data.duration and is 0 if the body has no data or cannot
                // be parsed. The view gets it together with the content key.
                int duration = 0;
                try {
                    JSONObject data = new JSONObject(result).optJSONObject("data");
                    duration = data == null ? 0 : data.optInt("duration");
                } catch (Exception e) {
                    MsLog.e(TAG, "playTTS result:" + result);
                }
                final int playDuration = duration;
                mHandler.post(() -> mRecordView.startPlayTTS(playDuration, contentKey));
            }

            @Override
            public void onFailure(Exception e) {
                mHandler.post(() -> mRecordView.toastShow("播放TTS失败"));
            }
        });
    }

    public void pauseTTS() {
        // The result of pausing is ignored. A failure is only logged.
        RemoteApiManager.pauseTTS(mRoomId, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "pauseTTS:" + e.getMessage());
            }
        });
    }

    public void resumeTTS() {
        // As with pauseTTS, only a failure is logged.
        RemoteApiManager.resumeTTS(mRoomId, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "resumeTTS:" + e.getMessage());
            }
        });
    }

    /** Stops the document's audio here and in the room, then calls back. */
    public void tryStopPdfAudio(OkHttpUtils.BaseCallback<String> callback) {
        tryStopPdfAudio();
        RemoteApiManager.stopTTS(mRoomId, callback);
    }
}
