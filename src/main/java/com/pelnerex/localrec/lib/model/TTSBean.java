/*
 * Fetches a recording process definition from the server, turns its nodes into speech-synthesis
 * jobs, and downloads the resulting audio and any virtual-portrait images into local folders.
 * startProcess sends the request from a new thread; its success callback stores the process in
 * ProcessManager, starts the portrait downloads, and calls checkTTSFactory or getTTS, which fill
 * the parallel fileNames/fileContents lists. syncDownFile then starts up to DOWN_COUNTS chains:
 * each posts text in sendTTSForPost, downloads the result in down_file and claims the next index
 * in nextTTS, while record_file collects failures. Success is reported only once both the audio
 * flag and the portrait flag are set, whichever finishes last.
 */
package com.pelnerex.localrec.lib.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.bean.InterchangeBean;
import com.pelnerex.ai.commonlib.config.ChatConfig;
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig;
import com.pelnerex.ai.commonlib.net.Md5Utils;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.AIUtils;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.MsSpUtils;
import com.pelnerex.ai.commonlib.utils.SystemUtils;
import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.localrec.lib.util.WavFileParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TTS处理类
 */

public class TTSBean {
    private final String TAG = TTSBean.class.getSimpleName();

    /**
     * Must be an Activity, because nextTTS casts it to check isFinishing.
     */
    private Context mContext;
    private ArrayList<InterchangeBean> mInterchangeBeans;
    /**
     * Nodes of the current process, taken from ProcessManager after a successful fetch; getTTS
     * walks them to build the job lists.
     */
    private List<Node> mNodes;
    /**
     * Portrait settings of the current process. When present and valid, they supply voice, volume
     * and rate, plus two images that must download before success is reported.
     */
    private ProcessNodeV3.VirtualPortrait mVirtualPortrait;
    /**
     * Audio file name pattern: the first %s is a node or generated identity, the second a
     * discourse id or "pdf_tts"; e.g. "P1_7_A" and "b9" give tts-P1_7_A-b9.wav.
     */
    private String mFileNameFormat = "tts-%s-%s.wav";
    /**
     * Index of the next job in fileContents to dispatch; syncDownFile sets it past the first
     * batch, and nextTTS advances it under the instance lock.
     */
    private volatile int mCurrentLocation=0;//合成位置
    /**
     * Number of download chains that found no job left; when it reaches DOWN_COUNTS, all chains
     * have ended and nextTTS reports the outcome.
     */
    private volatile int mFinishCount = 0;//完成次数
    /**
     * Successful audio downloads; compared with fileContents.size() for progress and for the final
     * result.
     */
    private volatile int mDownCount = 0;//成功下载次数
    /**
     * Number of concurrent download chains; syncDownFile lowers it to the job count when there are
     * fewer jobs, e.g. 3 jobs give 3 chains.
     */
    private static int DOWN_COUNTS = 5;//下载线程数
    /**
     * Portrait images downloaded so far; reaching 2 means both the waiting image and the recording
     * image are present.
     */
    private int mDownloadVPCount=0;
    /**
     * Set when the portrait images are done or not needed; downTTSSuccess and checkIsServerRecord
     * both wait on it.
     */
    private boolean isDownloadVPSuccess=false;
    /**
     * Checked together with isDownloadVPSuccess, so the success callback fires only when both
     * parts are ready.
     */
    private boolean isDownloadTTSSuccess=false;//已经下载成功
    /**
     * Shared TTS output folder, refreshed from MsFileUtils in the constructor and in startProcess;
     * job files and the pdf_tts videoUrl are built under it.
     */
    private static String PATH="";
    /**
     * Becomes true after the first downloaded WAV parses, so the sample rate is read once per
     * instance.
     */
    private boolean isConfirmTTSSample=false;
    /**
     * Sample rate in Hz taken from the first parsed TTS WAV; it stays 16000 until a file parses.
     */
    public static int sCurrentTTSSample=16000;

    /**
     * Product code of the running process; used in TYPE_TTSDATEMAP file names and as the prefix of
     * the preference key for the saved download map.
     */
    private String mProcCode;
    private String speechRate = "100";

    private OnProcessListener mOnProcessListener;
    private boolean mIsSettingVoice = false;

    private static final int TYPE_TTSDATE = 1;//节点+节点简码
    private static final int TYPE_TTSDATEMAP = 2;//流程码+节点+节点简码

    /**
     * Maps voice path to text for face prompts. getTTS(false) reloads it from the preference under
     * mProcCode+CURRENT_FOLDER, and initSettingTTS adds the remindType 2 entries.
     */
    public HashMap<String, String> dowloadTTSMap = new HashMap<>();

    /**
     * Codec and sample rate are read from ChatConfig when the object is created and are sent with
     * each TTS request.
     */
    private String audioCodec = ChatConfig.apiAudioCodec;
    private String audioSampleRate = ChatConfig.apiAudioSampleRate;

    /**
     * 是否已经发送个请求
     */
    public boolean isStart=false;

    /**
     * Static map from a downloaded file's absolute path to its file id and text, shared by all
     * instances; cleanDate empties it, and down_file writes to it under a lock on the map.
     */
    public static HashMap<String,TTSContent> ttsContentMap=new HashMap<>();
    /**
     * fileNames and fileContents are parallel: entry i of one names the file for the text at entry
     * i of the other, so both are appended together.
     */
    public  ArrayList<String> fileNames = new ArrayList<>();//音频名称数组
    public  ArrayList<String> fileContents = new ArrayList<>();//内容
    /**
     * Failed jobs, kept by record_file as parallel name/text lists; reDownFile moves them back
     * into the main lists for a retry.
     */
    public  ArrayList<String> fileNamesError = new ArrayList<>();//音频名称数组
    public  ArrayList<String> fileContentsError = new ArrayList<>();

    /**
     * Preference key holding the last TTS vendor id; a changed value makes checkTTSFactory delete
     * the cached audio.
     */
    private static final String TTS_FACTORY="tts_factory";


    /**
     * Same as the two-argument constructor with isSettingVoice false.
     */
    public TTSBean(Context context) {
        this(context, false);
    }

    /**
     * Takes the TTS folder and the configured speech rate from the context; if reading the rate
     * throws, "100" is used instead.
     */
    public TTSBean(Context context, boolean isSettingVoice) {
        mContext = context;
        mIsSettingVoice = isSettingVoice;
        PATH= MsFileUtils.getTtsFolder();
        try {
            setSpeechRate(Tools.getSetSpeedString(context));
        } catch (Exception e) {
            setSpeechRate("100");
        }
    }


    /**
     * 开始流程
     */
    public void startProcess(final String productCode, final String paragraphCode, final String processVersion, final String sOrderNumber, HashMap<String, String> map, final ArrayList<InterchangeBean> list, final String sceneCode) {
        // 获取设置的语速
        setSpeechRate(Tools.getSetSpeedString(mContext));

        // A missing product code fails at once, before any state is reset or any thread is
        // started.
        if (TextUtils.isEmpty(productCode)) {
            mOnProcessListener.onProcessFail("productCode 不能为空");
            return;
        }
        PATH = MsFileUtils.getTtsFolder();
        this.isStart = false;
        mProcCode = productCode;
        mInterchangeBeans = list;
        // Clears the job lists, counters and the static ttsContentMap, so this run starts from
        // index 0 with no leftovers.
        cleanDate();

        // The request is sent from a new thread, so the caller returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> hashMap = new HashMap<>();
                // channel is fixed at 1; the replacement list is sent only when it is non-empty.
                hashMap.put("channel", 1);
                hashMap.put("productCode", productCode);
                hashMap.put("paragraphCode", paragraphCode);
                hashMap.put("processVersion", processVersion);
                hashMap.put("customerOrderSerialNumber", sOrderNumber);
                hashMap.put("sceneCode", sceneCode);
                if (list != null && list.size() > 0) {
                    hashMap.put("replace", list);
                }
                ApiManager.getV3Process(mContext, hashMap, new OkHttpUtils.BaseCallback<String>() {
                    @Override
                    public void onFailure(Exception e) {
                        MsLog.e(TAG, "process_Fail: " + e.getMessage());
                        mOnProcessListener.onProcessFail("获取节点数据失败");
                    }

                    @Override
                    public void onSuccess(String response) {
                        // The response is parsed with Gson. Only a result with data and node
                        // present continues; otherwise the server message, or a generic text, is
                        // reported.
                        ProcessNodeV3 info = new Gson().fromJson(response, ProcessNodeV3.class);
                        if (info != null && info.data != null && info.data.node != null) {
                            try {
                                ChatConfig.productName = info.data.pname;
                                // setProcessNode may throw on unexpected data; that is reported as
                                // a node data error and ends the run.
                                ProcessManager.getInstance().setProcessNode(info);
                            } catch (Throwable throwable) {
                                mOnProcessListener.onProcessFail("获取节点数据错误");
                                return;
                            }
                            // The audio flag is cleared before downloads begin, because success
                            // needs it together with the portrait flag.
                            isDownloadTTSSuccess=false;
                            mNodes = ProcessManager.getInstance().getNodes();
                            mVirtualPortrait = ProcessManager.getInstance().getProcess().merchantVirtualPortraitParam;
                            //清理旧的图片
                            MsFileUtils.deleteFile(MsFileUtils.getImgFolder() + File.separator + MsFileUtils.SEL_REC_VIRTUAL_PORTRAIT_STOP_NAME);
                            MsFileUtils.deleteFile(MsFileUtils.getImgFolder() + File.separator + MsFileUtils.SEL_REC_VIRTUAL_PORTRAIT_START_NAME);

                            // The image counter restarts at zero because two fresh successes are
                            // needed; the voice is set to "3" and is replaced only when a portrait
                            // is configured.
                            mDownloadVPCount=0;
                            DoubleRecordConfig.setAudioVoice("3");
                            // No portrait is used when it is missing, has no file list, has a
                            // nonzero status, or the record type is ZONE; in that case the
                            // portrait flag is set at once.
                            if (mVirtualPortrait == null || mVirtualPortrait.fileList == null || mVirtualPortrait.status != 0 || DoubleRecordConfig.getDoubleType()== DoubleRecordConfig.DoubleType.ZONE) {
                                //划区不用虚拟人像
                                isDownloadVPSuccess=true;
                            }else{
                                // Portrait volume, voice and speech rate go into the global audio
                                // config that later TTS requests read.
                                ChatConfig.apiAudioVolume = ""+mVirtualPortrait.volume;
                                DoubleRecordConfig.setAudioVoice(""+mVirtualPortrait.voice);
                                DoubleRecordConfig.setSoundRate(mContext, mVirtualPortrait.speechRate);

                                //下载图片信息
                                isDownloadVPSuccess=false;
                                // Only fileType 2 (waiting) and fileType 3 (recording) are
                                // downloaded, each to a fixed name, so a later run overwrites
                                // them. Fewer than two matching entries is a configuration error.
                                int listSize = 0;
                                for (ProcessNodeV3.ImageFile imageFile : mVirtualPortrait.fileList) {
                                    if (imageFile != null) {
                                        if (imageFile.fileType == 2) {//待录制
                                            listSize++;
                                            down_imgefile(imageFile.fileId, MsFileUtils.getImgFolder(), MsFileUtils.SEL_REC_VIRTUAL_PORTRAIT_STOP_NAME);
                                        } else if (imageFile.fileType == 3) {//开始录制
                                            listSize++;
                                            down_imgefile(imageFile.fileId, MsFileUtils.getImgFolder(), MsFileUtils.SEL_REC_VIRTUAL_PORTRAIT_START_NAME);
                                        }
                                    }
                                }
                                if(listSize<2){
                                    mOnProcessListener.onProcessFail("虚拟人像配置错误");
                                    return;
                                }
                            }
                            // getSetting fills the face prompt lists before getTTS, because
                            // initSettingTTS reads them.
                            getSetting();
                            if (mNodes != null) {
                                // For the gateways checkUrl recognises, the TTS vendor is checked
                                // first so cached audio can be reused; for any other gateway, the
                                // cache is discarded.
                                if(checkUrl()){
                                    checkTTSFactory(TYPE_TTSDATEMAP);
                                }else{
                                    getTTS(true,TYPE_TTSDATEMAP);
                                }
                            }
                        }else{
                            if(info!=null&&!TextUtils.isEmpty(info.message)){
                                mOnProcessListener.onProcessFail(info.message);
                            }else{
                                mOnProcessListener.onProcessFail("获取节点为空");
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the server for the TTS vendor of atom service "1000" and compares it with the stored
     * one. An equal value keeps the cached audio and saved map via getTTS(false). A new value is
     * saved, the TTS folder is deleted, and getTTS(true) rebuilds everything. Empty responses,
     * non-200 codes and exceptions each end the run through onProcessFail.
     */
    private void checkTTSFactory(final int type){
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiManager.getChannle(mContext, "1000", new OkHttpUtils.BaseCallback<String>() {
                    @Override
                    public void onFailure(Exception e) {
                        mOnProcessListener.onProcessFail("获取TTS厂商信息失败"+e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            mOnProcessListener.onProcessFail("获取TTS厂商信息失败");
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code");
                            if (code == 200) {
                                String data = jsonObject.optString("data");
                                String tts_factoty_ = MsSpUtils.get(mContext, TTS_FACTORY);
                                if(TextUtils.isEmpty(data)){
                                    mOnProcessListener.onProcessFail("获取TTS厂商信息为空");
                                }else{
                                    if(tts_factoty_.equals(data)){
                                        getTTS(false,type);
                                    }else{
                                        MsSpUtils.save(mContext, TTS_FACTORY, data);
                                        MsFileUtils.deleteFile(MsFileUtils.getTtsFolder());
                                        getTTS(true,type);
                                    }
                                }
                            }else{
                                mOnProcessListener.onProcessFail("获取TTS厂商信息失败，错误码:"+code);
                            }
                        } catch (Exception e) {
                            mOnProcessListener.onProcessFail("获取TTS厂商信息异常"+e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * Builds the job lists from the process nodes, then either stops for server-record mode or
     * starts downloads. With update true, the TTS folder and the saved map are cleared; otherwise
     * the saved map is read back. Only TTS components and broadcast PDF media add jobs directly.
     * ASR, ID card and signature components fill PromptConfig.PromptMap, VoiceTextManager or role
     * HTML, and initRemindTTS and initSettingTTS later turn the prompts into jobs.
     */
    private void getTTS(boolean update,int type){
        if(update){
            MsFileUtils.deleteFile(MsFileUtils.getTtsFolder());
            MsSpUtils.save(mContext, mProcCode + MsFileUtils.CURRENT_FOLDER, "");
        }else{
            String size = MsSpUtils.get(mContext, mProcCode + MsFileUtils.CURRENT_FOLDER);
            if (!TextUtils.isEmpty(size)) {
                // The saved JSON replaces the map only when the stored preference is non-empty.
                dowloadTTSMap = new Gson().fromJson(size, HashMap.class);
            }
        }
        boolean isNoData=false;//没有取到数据
        for (Node node : mNodes) {//遍历节点数组
            if (node.component == null||node.component.size() == 0) {//判断在节点下面的有没有节点;
                continue;
            }
            int RDDNum = 0;//用于区分同一节点下播报文件的文件名
            for (Node.Component component : node.component) {//遍历节点数组
                if (AIUtils.isTTS(component.ccode)) {//判断为语音合成
                    String fileName="";
                    if(type==TYPE_TTSDATEMAP){
                        // With TYPE_TTSDATEMAP the name carries the product code, so the same node
                        // in two products gets different files; e.g. proc P1, nid 7, ncode A and
                        // bid b9 give tts-P1_7_A-b9.wav.
                        fileName = String.format(mFileNameFormat, mProcCode+"_"+node.nid + "_" + node.ncode, component.bsAbilityDiscourseBid);
                    }else if(type==TYPE_TTSDATE){
                        fileName =String.format(mFileNameFormat, node.nid + "_" + node.ncode, component.bsAbilityDiscourseBid);
                    }
                    String content = component.periodData.ttsNodeDetail.content;
                    // A TTS component without a name or text marks the whole product as
                    // misconfigured: the inner loop breaks here, and the outer loop breaks right
                    // after it.
                    if(TextUtils.isEmpty(fileName)||TextUtils.isEmpty(content)){
                        isNoData=true;
                        break;
                    }
                    fileNames.add(fileName);
                    fileContents.add(content);
                }else if (AIUtils.isASR(component.ccode)){
                    //把语音识别的提示语加进入
                    String content=component.periodData.asrNodeDetail.failurePrompt;
                    if(!TextUtils.isEmpty(content)){
                        // ASR prompts are keyed by the MD5 of their text, so identical prompts
                        // from different nodes collapse into one map entry and one audio file.
                        String key= Md5Utils.md5(content);
                        PromptConfig.PromptMap.put(key,content);
                    }
                    List<PeriodData.AsrNodeDetail.Rule> rule=component.periodData.asrNodeDetail.rules;
                    if(rule!=null&&rule.size()>0){
                        for(PeriodData.AsrNodeDetail.Rule r:rule){
                            if(!TextUtils.isEmpty(r.guideLanguage)){
                                String key=Md5Utils.md5(r.guideLanguage);
                                PromptConfig.PromptMap.put(key,r.guideLanguage);
                            }
                        }
                    }
                }else if(AIUtils.isIdCardBack(component.ccode)){
                    // Voice paths from the ID card rules become PromptMap keys, so each is later
                    // synthesized with that path as its file name.
                    VoiceTextManager.getInstance().setIdcardFrontList(component.periodData.certNodeDetail.rules,component.periodData.certNodeDetail.failTimes,component.periodData.certNodeDetail.failMessage);
                    List<VoiceTextData> voiceTextData=VoiceTextManager.getInstance().getIdcardFrontList();
                    for(VoiceTextData data:voiceTextData){
                        if(!TextUtils.isEmpty(data.getVoicePath())){
                            PromptConfig.PromptMap.put(data.getVoicePath(),data.getVoiceContent());
                        }
                    }
                }else if(AIUtils.isIdCardFront(component.ccode)){
                    VoiceTextManager.getInstance().setIdcardBackList(component.periodData.certNodeDetail.rules,component.periodData.certNodeDetail.failTimes,component.periodData.certNodeDetail.failMessage);
                    List<VoiceTextData> voiceTextData=VoiceTextManager.getInstance().getIdcardBackList();
                    for(VoiceTextData data:voiceTextData){
                        if(!TextUtils.isEmpty(data.getVoicePath())){
                            PromptConfig.PromptMap.put(data.getVoicePath(),data.getVoiceContent());
                        }
                    }
                } else if (AIUtils.isCAUserSignatureCode(component.ccode)) {
                    // Signature roles only get their HTML prompt built here; no audio job is
                    // added.
                    List<PeriodData.ContractSignNodeDetail.ContractSignRole> roleList = component.periodData.contractSignNodeDetail.contractSignRoleList;
                    if (roleList != null && roleList.size() > 0) {
                        for (PeriodData.ContractSignNodeDetail.ContractSignRole role : roleList) {
                            handleSignRole(role);

                        }
                    }
                }else if(AIUtils.isDownloadAllFile(component.ccode)){
                    PeriodData mPeriodData = component.periodData;
                    // Only quality type 3 media with a detail block raise RDDNum; a job is added
                    // only when broadcastMode and isBroadCast are both 1.
                    if(mPeriodData!=null&&mPeriodData.qualityType==3){
                        PeriodData.MediaNodeDetail mMediaNodeDetail = mPeriodData.mediaNodeDetail;
                        if(mMediaNodeDetail!=null){
                            RDDNum++;
                            if (mMediaNodeDetail.broadcastMode == 1 && mMediaNodeDetail.isBroadCast == 1) {
                                // The name is made unique from nanoTime, five UUID characters and
                                // RDDNum, e.g. tts-123456_ab12c1-pdf_tts.wav. videoUrl points to
                                // where the file will land under PATH, and the subtitle is the
                                // text to speak.
                                String tempStr = System.nanoTime()+"_"+ UUID.randomUUID().toString().substring(0,5)+RDDNum;
                                mMediaNodeDetail.videoFileName = String.format(mFileNameFormat, tempStr, "pdf_tts");
                                mPeriodData.mediaNodeDetail.videoUrl = PATH + File.separator + mPeriodData.mediaNodeDetail.videoFileName;
                                fileNames.add(mPeriodData.mediaNodeDetail.videoFileName);
                                fileContents.add(mPeriodData.mediaNodeDetail.subtitle);
                            }
                        }
                    }
                }
            }
            if(isNoData){
                break;
            }
        }
        if (isNoData) {
            mOnProcessListener.onProcessFail("产品配置错误");
            return;
        }

        // 加入提示语
        initRemindTTS(!update);
        // 加入人脸相关的自定义提示语
        initSettingTTS();
        // In server-record mode no audio is downloaded here; checkIsServerRecord may already have
        // reported success if the portrait is ready.
        boolean isServerTTS=checkIsServerRecord();
        if(isServerTTS){
            return;
        }
        syncDownFile();
    }

    /**
     * Builds role.c_htmlPromptMessage from promptMessage. Text inside <<...>> becomes blue
     * (#006EFF) with the markers removed, and other text grey (#323233); e.g. "A<<B>>C" gives grey
     * A, blue B, grey C. The match is non-greedy, so "<<x>>y<<z>>" yields two blue parts. A lone
     * "<<" or ">>" finds no match, so the whole text, markers included, comes out grey. Empty text
     * gives an empty string.
     */
    private void handleSignRole(PeriodData.ContractSignNodeDetail.ContractSignRole role) {
        if(role!=null){
            String content=role.promptMessage;
            if(TextUtils.isEmpty(content)){
                role.c_htmlPromptMessage="";
            }else{
                if(content.contains("<<")||content.contains(">>")){
                    String regEx="<<.*?>>";
                    Pattern pattern = Pattern.compile(regEx);
                    Matcher matcher = pattern.matcher(content);
                    StringBuilder sb=new StringBuilder();
                    int end=0;
                    while (matcher.find()){
                        int fStart=matcher.start();
                        int fEnd=matcher.end();
                        String findString=matcher.group();
                        findString=findString.replaceAll("<<","");
                        findString=findString.replaceAll(">>","");
                        // Grey text is emitted only for a non-empty gap since the previous match,
                        // so adjacent matches produce no empty spans.
                        if(fStart>end){
                            sb.append("<font color='#323233'>");
                            sb.append(content.substring(end,fStart));
                            sb.append("</font>");
                        }
                        sb.append("<font color='#006EFF'>");
                        sb.append(findString);
                        sb.append("</font>");
                        end=fEnd;
                    }
                    // Any text after the last match is added in grey.
                    if(end<content.length()){
                        sb.append("<font color='#323233'>");
                        sb.append(content.substring(end));
                        sb.append("</font>");
                    }
                    role.c_htmlPromptMessage=sb.toString();
                }else{
                    role.c_htmlPromptMessage ="<font color='#323233'>"+content+"</font>";
                }
            }
        }

    }

    /**
     * Returns true when the configured base URL contains one of three fixed gateway paths;
     * startProcess then checks the TTS vendor before deciding whether to reuse cached audio.
     */
    private boolean checkUrl(){
        if(ChatConfig.getBaseUrl().contains("idrh5.customer.example/v1.2.1/api/gw")
                ||ChatConfig.getBaseUrl().contains("dr-test.vendor.example/v2.0.0/api/gw")||ChatConfig.getBaseUrl().contains("dr-test.vendor.example/v1.2.1/api/gw")){
            return true;
        }
        return false;
    }

    /**
     * 是否已经使用服务器配置
     */
    private boolean checkIsServerRecord() {
        // The preference ms_sdk_is_server_record turns off local TTS downloads: only the portrait
        // flag then gates success, and true tells getTTS to stop. Otherwise success needs both
        // flags, and false lets getTTS start downloads. It is also called from the portrait
        // download callback, so whichever of audio and images finishes last fires the success.
        boolean serverVolume=MsSpUtils.getBoolean(mContext,"ms_sdk_is_server_record",false);
        if(serverVolume){
            if(isDownloadVPSuccess){
                downTTSSuccess();
            }
            return true;
        }else{
            if(isDownloadTTSSuccess&&isDownloadVPSuccess){
                downTTSSuccess();
            }
            return false;
        }
    }

    /**
     * Hands each global face detection, face compare and liveness component to VoiceTextManager
     * with its repeat count and failure prompt. crepeatC must be a decimal integer string, since
     * Integer.parseInt throws otherwise; null entries are skipped, and a null list does nothing.
     */
    private void getSetting(){
        List<ProcessNodeV3.Componentg> globalNodes = ProcessManager.getInstance().getGlobalNodes();
        if(globalNodes==null){
            return;
        }

        for (int j = 0; j < globalNodes.size(); j++) {
            ProcessNodeV3.Componentg componentg = globalNodes.get(j);
            if (componentg == null) {
                continue;
            }
            String ccode = componentg.ccode;
            if (AIUtils.isFaceDetect(ccode)) {//人脸检测
                VoiceTextManager.getInstance().setFaceInsideList(componentg.rules, Integer.parseInt(componentg.crepeatC), componentg.failurePrompt);
            } else if (AIUtils.isFaceCompare(ccode)) {//人脸比对
                VoiceTextManager.getInstance().setFaceCompareList(componentg.rules, Integer.parseInt(componentg.crepeatC), componentg.failurePrompt);
            } else if (AIUtils.isAntiCheat(ccode)) {//活体检测
                VoiceTextManager.getInstance().setFaceRemarkList(componentg.rules, Integer.parseInt(componentg.crepeatC), componentg.failurePrompt);
            }
        }
    }


    /**
     * Adds each PromptMap entry as a job, using the key (an MD5 or a voice path) as the file name
     * and the value as the text.
     */
    private void initRemindTTS(boolean isSettingVoiceData) {
        Iterator<Map.Entry<String,String>> iterator= PromptConfig.PromptMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String,String> entry=iterator.next();
            String key=entry.getKey();
            String value=entry.getValue();
            fileNames.add(key);//音频名称数组
            fileContents.add(value);//内容
        }
    }

    /**
     * 初始化设置TTS
     */
    private void initSettingTTS() {
        // 人脸检测
        ArrayList<VoiceTextData> faceInsideList = VoiceTextManager.getInstance().getmFaceInsideList();
        // Only entries with remindType 2 are synthesized, and each is also put into dowloadTTSMap
        // under its voice path; the compare and liveness lists below follow the same rule.
        if (faceInsideList != null && faceInsideList.size() > 0) {
            for (int i = 0; i < faceInsideList.size(); i++) {
                if (faceInsideList.get(i).getRemindType() == 2) {
                    dowloadTTSMap.put(faceInsideList.get(i).getVoicePath(), faceInsideList.get(i).getVoiceContent());
                    fileNames.add(faceInsideList.get(i).getVoicePath());//音频名称数组
                    fileContents.add(faceInsideList.get(i).getVoiceContent());//内容
                }
            }
        }
        // 人脸对比
        ArrayList<VoiceTextData> faceCompareList = VoiceTextManager.getInstance().getmFaceCompareList();
        if (faceCompareList != null && faceCompareList.size() > 0) {
            for (int i = 0; i < faceCompareList.size(); i++) {
                if (faceCompareList.get(i).getRemindType() == 2) {
                    dowloadTTSMap.put(faceCompareList.get(i).getVoicePath(), faceCompareList.get(i).getVoiceContent());
                    fileNames.add(faceCompareList.get(i).getVoicePath());//音频名称数组
                    fileContents.add(faceCompareList.get(i).getVoiceContent());//内容
                }
            }
        }
        // 活体检测
        ArrayList<VoiceTextData> faceRemarkList = VoiceTextManager.getInstance().getmFaceRemarkList();
        if (faceRemarkList != null && faceRemarkList.size() > 0) {
            for (int i = 0; i < faceRemarkList.size(); i++) {
                if (faceRemarkList.get(i).getRemindType() == 2) {
                    dowloadTTSMap.put(faceRemarkList.get(i).getVoicePath(), faceRemarkList.get(i).getVoiceContent());
                    fileNames.add(faceRemarkList.get(i).getVoicePath());//音频名称数组
                    fileContents.add(faceRemarkList.get(i).getVoiceContent());//内容
                }
            }
        }
    }

    /**
     * Called by a chain after each job finishes, fails or is skipped; synchronized so that two
     * chains never claim the same index. It reports progress, then dispatches the job at
     * mCurrentLocation and advances it, or counts the chain as finished when none are left. When
     * the last chain finishes, all jobs downloaded means success. Otherwise recorded errors give
     * onDownTTSFail with mDownCount raised to the total, and no errors still gives success.
     */
    private synchronized void nextTTS(){
        if(((Activity) mContext).isFinishing()){//如果已经销毁这个线程直接返回，
            return;
        }
        if(fileContents.size()>0){
            mOnProcessListener.onProgress(mDownCount,fileContents.size());
        }

        if (mCurrentLocation < fileContents.size()) {
            String text = fileContents.get(mCurrentLocation);
            String fileName = fileNames.get(mCurrentLocation);
            // Empty text is skipped by advancing and recursing, so a run of blanks is used up in
            // one call.
            if(TextUtils.isEmpty(text)){
                mCurrentLocation++;
                nextTTS();
                return;
            }
            // The index is passed and then incremented, so the request's customerSerialNumber is
            // the job's own position.
            sendTTSForPost(text, PATH, fileName, mCurrentLocation++);
        } else {
            mFinishCount++;
            MsLog.d(TAG, "start_time 完成时间" + mFinishCount + ":" + System.currentTimeMillis());
            // E.g. 12 jobs and 5 chains: indices 0-4 start at once, 5-11 are claimed as chains
            // free up, and the fifth chain that finds nothing left triggers the result.
            if (mFinishCount>=DOWN_COUNTS){
                if(mDownCount>=fileContents.size()){
                    //当前下载成功
                    downTTSSuccess();
                }else{
                    if(fileContentsError.size()>0){
                        this.mDownCount=fileContents.size();
                        mOnProcessListener.onDownTTSFail();
                    }else{
                        downTTSSuccess();
                    }
                }
            }
        }
    }

    /**
     * Marks the audio as done and notifies only if the portrait images are ready too; if they are
     * not, the portrait callback later calls checkIsServerRecord, which tries again.
     */
    private void downTTSSuccess(){
        isDownloadTTSSuccess=true;
        if(mOnProcessListener!=null&&isDownloadVPSuccess){
            mOnProcessListener.onDownTTSSuccess();
        }
    }

    /**
     * 同步下载文件消息队列
     */

    private void syncDownFile(){
        // With no jobs, the audio part is complete at once and no chains start.
        if(fileContents.size()<1){
            //没有下载列表
            downTTSSuccess();
            return;
        }
        mOnProcessListener.onProcessSuccess();
        // onProcessSuccess tells the listener that downloads begin; the chain count is then capped
        // at the job count.
        if (DOWN_COUNTS>=fileContents.size()) {
            DOWN_COUNTS=fileContents.size();
        }
        // mCurrentLocation is set past the first batch before any request starts, so a fast
        // callback claims the next unstarted index instead of one this loop is about to send.
        mCurrentLocation =DOWN_COUNTS;
        for(int i=0;i<DOWN_COUNTS;i++){
            String text = fileContents.get(i);
            String fileName = fileNames.get(i);
            sendTTSForPost(text, PATH, fileName, i);
        }
    }

    //清理数据
    public void cleanDate(){
        // Resets the counters, both job lists and both error lists, and clears the static
        // ttsContentMap, which all instances share.
        mCurrentLocation =0;
        mFinishCount =0;
        mDownCount=0;
        fileNames.clear();
        fileContents.clear();
        fileNamesError.clear();
        fileContentsError.clear();
        ttsContentMap.clear();
    }

    /**
     * 下载虚拟人像图片
     */
    private void down_imgefile(final String fileId,final String filePath,final String fileName){
        // Downloads one portrait image by file id into filePath/fileName on a new thread.
        // Successes are counted under the instance lock; the second one sets the portrait flag and
        // calls checkIsServerRecord, so audio that has already finished gets reported. A failure
        // ends the run through onProcessFail.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> map=new HashMap<>();
                ApiManager.downTTSFile(mContext, fileId, map, filePath,fileName, new OkHttpUtils.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        MsLog.e(TAG,"下载虚拟人像 onDownloadSuccess 成功: 下载大小:"+file.length()+" 文件名称："+file.getName()+"  "+file.getAbsolutePath());
                        synchronized (TTSBean.this) {
                            mDownloadVPCount++;
                            if(mDownloadVPCount>=2){
                                isDownloadVPSuccess=true;
                                checkIsServerRecord();
                            }
                        }
                    }
                    @Override
                    public void onDownloading(int progress) {
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        MsLog.e(TAG,"下载虚拟人像 onDownloadFailed:"+e.getMessage());
                        mOnProcessListener.onProcessFail("下载虚拟人像失败");
                    }
                });
            }
        }).start();
    }

    /**
     * 单次下载文件实现
     */
    public void down_file(final String fileId,final String filePath,final String fileName,final String content){
        // Downloads a synthesized file by id on a new thread. On success it reads the sample rate
        // from the first file that parses, records path to id and text in ttsContentMap, counts
        // the success and continues the chain via nextTTS. A failure is recorded as an error,
        // which also continues the chain.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> map=new HashMap<>();
                MsLog.d(TAG,"down_file tts path："+filePath+fileName);
                ApiManager.downTTSFile(mContext, fileId, map, filePath,fileName, new OkHttpUtils.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        MsLog.d(TAG,"onDownloadSuccess 下载成功: 下载大小:"+file.length()+" 文件名称："+file.getName()+"  "+file.getAbsolutePath());
                        if(!isConfirmTTSSample){
                            WavFileParser parser=new WavFileParser(file);
                            if(parser.isParserSuccessed()){
                                isConfirmTTSSample=true;
                                sCurrentTTSSample=parser.getAudioSample();
                                MsLog.d(TAG,"sCurrentTTSSample:"+sCurrentTTSSample);
                            }
                        }
                        // The map is static and several chains write to it at once, hence the lock
                        // on the map itself.
                        synchronized (ttsContentMap) {
                            ttsContentMap.put(file.getAbsolutePath(),new TTSContent(fileId,content));
                        }
                        // The counter is raised under the instance lock, the same one nextTTS
                        // holds while it compares the counter with the job count.
                        synchronized (TTSBean.this) {
                            mDownCount++;
                        }
                        nextTTS();
                    }
                    @Override
                    public void onDownloading(int progress) {
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        MsLog.e(TAG,"onDownloadFailed:"+e.getMessage());
                        record_file(fileName,content);
                    }
                });
            }
        }).start();
    }

    private void downs(final String fileId,final String filePath,final String fileName,final String content){
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiManager.downTTS(mContext, fileId,filePath,fileName, new OkHttpUtils.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        mDownCount++;
                        nextTTS();
                    }
                    @Override
                    public void onDownloadFailed(Exception e) {
                        record_file(fileName,content);
                    }

                    @Override
                    public void onDownloading(int progress) {
                    }

                });
            }
        }).start();
    }

    /**
     * 记录错误信息
     * @param fileName
     * @param content
     */
    private synchronized void record_file(String fileName,String content){
        // Keeps the failed name and text in the parallel error lists and continues the chain, so
        // one failure does not stop the other jobs from being dispatched.
        fileNamesError.add(fileName);
        fileContentsError.add(content);
        nextTTS();
    }


    /**
     * 重新下载错误的文件
     */
    public void reDownFile(){
        // Makes the failed jobs the new job list and restarts the chains through syncDownFile,
        // which resets mCurrentLocation. The finish and download counts restart at zero for the
        // retry, while ttsContentMap keeps entries from earlier successes.
        fileContents.clear();
        fileNames.clear();
        mFinishCount =0;
        mDownCount=0;
        for(String dataStr:fileContentsError){
            fileContents.add(dataStr);
        }
        for(String dataStr:fileNamesError){
            fileNames.add(dataStr);
        }
        fileContentsError.clear();
        fileNamesError.clear();
        syncDownFile();
    }


    /**
     * TTS
     *
     * @param text
     */
    public void sendTTSForPost(final String text, final String filePath, final String fileName, final int index) {
        // Line breaks are removed before sending. Blank text is skipped: nothing is sent and the
        // chain goes on to the next item.
        final String tspText = text.replaceAll("\r|\n", "").trim();
        if (TextUtils.isEmpty(tspText)) {
            MsLog.e(TAG, "TTS文本不能为空________fileName："+fileName);
            nextTTS();
            return;
        }
        // Request fields other than the text, codec, sample rate and ChatConfig voice settings are
        // fixed; customerSerialNumber carries the job index.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("bid", "1");
                hashMap.put("allowFailTimes", "3");
                hashMap.put("applicationChannel", "1");
                hashMap.put("atomServiceBid", "1000");
                hashMap.put("corder", "-1");
                hashMap.put("ctype", "1");
                hashMap.put("customerSerialNumber", "" + index);
                hashMap.put("data[text]", tspText);
                hashMap.put("data[codec]", audioCodec);
                hashMap.put("data[sampleRate]", audioSampleRate);
                hashMap.put("deviceModel", SystemUtils.getPhoneModel() + " " + SystemUtils.getOS());
                hashMap.put("merchantCode", "-1");

                hashMap.put("nodeBid", "-1");
                hashMap.put("norder", "-1");
                hashMap.put("processBid", "-1");
                hashMap.put("productBid", "-1");
                hashMap.put("data[speechRate]", ChatConfig.apiAudioSpeechRate);
                hashMap.put("data[volume]", ChatConfig.apiAudioVolume);
                hashMap.put("data[voice]", ChatConfig.apiAudioVoice);

                ApiManager.postTTS(mContext, hashMap, new OkHttpUtils.BaseCallback<String>() {
                    @Override
                    public void onFailure(Exception e) {
                        MsLog.e(TAG, "onFailure TTS转换失败"+e.getMessage());
                        // Failures record the original untrimmed text, so a retry sends the same
                        // content through the same trimming.
                        record_file(fileName,text);
                    }

                    @Override
                    public void onSuccess(String response) {
                        MsLog.d(TAG,"onSuccess："+"fileName:"+fileName+",resule:"+response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code");
                            // Only code 200 goes on to download data.fileId. Other codes and
                            // unparsable JSON are recorded as errors, and each path hands control
                            // back to nextTTS.
                            if (code == 200) {
                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                String fileId = dataObj.optString("fileId");
                                down_file(fileId, filePath, fileName, text);
                            } else {
                                MsLog.e(TAG, "onSuccess TTS转换失败" + code + text);
                                record_file(fileName,text);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            record_file(fileName,text);
                        }
                    }
                });
            }
        }).start();


    }


    public String getSpeechRate() {
        return speechRate;
    }

    /**
     * Must be set before startProcess, because the fetch and download callbacks call the listener
     * directly.
     */
    public void setOnProcessListener(OnProcessListener onProcessListener) {
        mOnProcessListener = onProcessListener;
    }

    public void setSpeechRate(String speechRate) {
        this.speechRate = speechRate;
    }

    public void setVoice(boolean isSettingVoice) {
        mIsSettingVoice = isSettingVoice;
    }


    /**
     * Callbacks for a whole run: onProcessFail ends the flow at any stage, onProcessSuccess marks
     * that downloads are starting, onProgress gives successes against the total, and
     * onDownTTSSuccess or onDownTTSFail closes a download round.
     */
    public interface OnProcessListener {

        /**
         * 进度变化
         * @param current 当前数量
         * @param total 总数
         */
        void onProgress(int current,int total);
        /**
         * 流程获取成功
         */
        void onProcessSuccess();

        /**
         * 失败
         * @param message 失败的消息
         */
        void onProcessFail(String message);

        /**
         * 下载全部TTS成功
         */
        void onDownTTSSuccess();

        /**
         * Called after all chains finish with some jobs recorded as failed; reDownFile can then
         * retry them.
         */
        void onDownTTSFail();
    }

    /**
     * One-off request outside the job chains: sends the trimmed text with the merchant code and
     * the ChatConfig voice settings through ApiManager.postAI, and passes the raw response to the
     * caller's callback. It does not touch the job lists, counters or listener.
     */
    public void sendTTSForPost(String text,String filePath,String fileName,final OkHttpUtils.BaseCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("bid", "1");
                hashMap.put("applicationChannel", "1");
                hashMap.put("atomServiceBid", "1000");
                hashMap.put("data[text]", text.replaceAll("\r|\n", "").trim());
                hashMap.put("data[codec]", audioCodec);
                hashMap.put("data[sampleRate]", audioSampleRate);
                hashMap.put("deviceModel", SystemUtils.getPhoneModel() + " " + SystemUtils.getOS());
                hashMap.put("merchantCode", ChatConfig.getMerchantCode(mContext));
                hashMap.put("data[volume]", ChatConfig.apiAudioVolume);
                hashMap.put("data[speechRate]", ChatConfig.apiAudioSpeechRate);
                hashMap.put("data[voice]", ChatConfig.apiAudioVoice);

                ApiManager.postAI(mContext, hashMap, callback);
            }
        }).start();
    }


}
