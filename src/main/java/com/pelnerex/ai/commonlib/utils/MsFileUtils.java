/*
 * Builds and creates the on-disk layout for recording sessions under the app's internal files
 * directory, and offers small file helpers for deleting, copying, size formatting and extension
 * lookup. init must run first, since every path getter goes through getRootFolder, which throws
 * until a Context is stored. A session serial number, by default the time this class is loaded,
 * names a current_ folder that holds that session's video, screen, audio, pdf, tts and img
 * subfolders, and setSerialNumber rebuilds those names and creates some of those folders. Getters
 * create any missing folder each time they are called before returning a path, so callers can
 * write to the result at once. deleteBySerialNumber removes one session's whole tree.
 */
package com.pelnerex.ai.commonlib.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.pelnerex.ai.commonlib.utils.log.MsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

/**
 * 临时文件
 */
public final class MsFileUtils {

    private static final String TAG = "MsFileUtils";
    /**
     * Static fields are initialized in declaration order, so every name built below uses this
     * class-load timestamp until setSerialNumber replaces it.
     */
    private static String mSerialNumber = String.valueOf(System.currentTimeMillis()); // 流水号
    /**
     * Public and mutable. Path getters read the current value on each call, so a path fetched
     * before setSerialNumber points into the earlier session's folder.
     */
    public static String CURRENT_FOLDER = "current_" + mSerialNumber; // 当次视频文件夹
    private static String VIDEO_FOLDER = "video_" + mSerialNumber; // 视频文件夹
    private static String SCREEN_FOLDER = "screen_" + mSerialNumber; // 屏幕录制文件夹
    private static String AUDIO_FOLDER = "audio_" + mSerialNumber; // 音频文件夹
    public static String VIDEO_NAME = "temp_v_" + mSerialNumber + ".mp4"; // 视频文件名
    public static String SCREEN_NAME = "temp_s_" + mSerialNumber + ".mp4"; // 屏幕录制文件名
    public static String SCREEN_ALL_NAME = "temp_s_all_" + mSerialNumber + ".mp4"; // 屏幕录制文件名
    public static String AUDIO_ALL_PCM_NAME = "temp_a_" + mSerialNumber + ".pcm"; // 音频文件名  pcm文件名
    public static String AUDIO_ALL_WAV_NAME = "temp_a_" + mSerialNumber + ".wav"; // 音频文件名  wav文件名
    public static String AUDIO_ANSWER_PCM_NAME = "temp_a_answer_" + mSerialNumber + ".pcm"; // 音频客户回答音频文件名  pcm格式
    public static String AUDIO_ANSWER_WAV_NAME = "temp_a_answer_" + mSerialNumber + ".wav"; // 音频客户回答音频文件名  wav格式
    /**
     * These fixed names carry no serial. They are kept apart between sessions only because they
     * sit inside the per-session audio folder.
     */
    private static String TTS_AUD_PCM_FILE_NAME = "tts_record_audio_all_temp.pcm";// 交易流程语音播放音频 pcm
    private static String TTS_AUD_WAV_FILE_NAME = "tts_record_audio_all_temp.wav";// 交易流程语音播放音频 wav
    private static String AUD_PCM_FILE_NAME = "record_audio_all_temp.pcm";// 交易流程录音音频 pcm
    private static String AUD_WAV_FILE_NAME = "record_audio_all_temp.wav";// 交易流程录音音频 wav
    private static final String AUD_ANSWER_PCM_FILE_NAME = "record_audio_temp.pcm";// 标准问三次校验音频 pcm
    private static final String AUD_ANSWER_WAV_FILE_NAME = "record_audio_temp.wav";// 标准问三次校验音频 wav
    private static String IMG_FOLDER = "img"; // 图片文件夹
    private static String TTS_FOLDER = "tts"; // TTS文件夹
    private static String PDF_FOLDER = "pdf"; // pdf文件夹
    private static String LOG_FOLDER = "log"; // 日志文件夹
    /**
     * Lives under Context.getFilesDir(), and every folder in this class hangs off it.
     */
    private static final String ROOT_FOLDER = "msxf"; // 根目录
    private static String TEMP_FOLDER = "temp"; // 临时文件夹
    /**
     * Application context stored by init. It stays null until then, and while it is null
     * getRootFolder throws.
     */
    private static Context mContext;



    public static String SEL_REC_VIRTUAL_PORTRAIT_STOP_NAME = "sel_rec_virtual_portrait_stop.gif";

    /**
     * Re-derives the session folder and file names from the new serial, then creates
     * current_<serial> and its video, screen and audio subfolders at once. For serial "42" the
     * audio folder becomes <root>/current_42/audio_42. The pdf, tts and img folders are made
     * later, on demand, by their getters. init must have run, because folder creation goes through
     * getRootFolder.
     */
    public static void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
        CURRENT_FOLDER = "current_" + mSerialNumber;
        VIDEO_FOLDER = "video_" + mSerialNumber;
        SCREEN_FOLDER = "screen_" + mSerialNumber;
        AUDIO_FOLDER = "audio_" + mSerialNumber;
        VIDEO_NAME = "temp_v_" + mSerialNumber + ".mp4";
        SCREEN_NAME = "temp_s_" + mSerialNumber + ".mp4";
        AUDIO_ALL_PCM_NAME = "temp_a_" + mSerialNumber + ".pcm";
        AUDIO_ALL_WAV_NAME = "temp_a_" + mSerialNumber + ".wav";
        AUDIO_ANSWER_PCM_NAME = "temp_a_answer" + mSerialNumber + ".pcm";
        AUDIO_ANSWER_WAV_NAME = "temp_a_answer" + mSerialNumber + ".wav";

        File currentFolder = new File(getRootFolder(), CURRENT_FOLDER);
        if (!currentFolder.exists()) {
            currentFolder.mkdirs();
        }
        File videoFolder = new File(currentFolder, VIDEO_FOLDER);
        if (!videoFolder.exists()) {
            videoFolder.mkdirs();
        }
        File screenFolder = new File(currentFolder, SCREEN_FOLDER);
        if (!screenFolder.exists()) {
            screenFolder.mkdirs();
        }
        File audioFolder = new File(currentFolder, AUDIO_FOLDER);
        if (!audioFolder.exists()) {
            audioFolder.mkdirs();
        }
    }


    public static String SEL_REC_VIRTUAL_PORTRAIT_START_NAME = "sel_rec_virtual_portrait_start.gif";
    public static String IMG_LIVING_NAME = "img_living.jpg";
    public static String INCOM_IMG_LIVING_NAME = "incom_img_living.jpg";
    public static String IMG_OCR_FRONT_NAME = "img_ocr_front.jpg";
    public static String IMG_OCR_BACK_NAME = "img_ocr_back.jpg";
    public static String IMG_OCR_NET_FRONT_NAME = "img_ocr_net_front.jpg";
    public static String IMG_SIGN_NAME = "img_sign.jpg";
    public static String IMG_TEMP_NAME = "img_temp.jpg";

    public static String IMG_REMARK_NAME = "img_remark.jpg";
    public static String IMG_REMARK_ASR_ONCE = "img_remark_asr_once.jpg";

    public static String IMG_OCR_BANK_NAME = "img_ocr_bank.jpg";




    /**
     * 判断外设SD卡是否挂载
     *
     * @return
     */
    public static boolean isSDCardMounted() {

        // Checks only the external storage state. The paths built in this class all live in
        // internal storage.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    /**
     * 获取签名图片文件存放路径
     */
    public static String getSignImagePath() {

        // Returns an empty string, not null, when storage is not mounted, so callers must test for
        // that. Otherwise the path is <root>/signImage, which this method does not create.
        if (isSDCardMounted()) {
            //存储路径为：根目录/signImage
            return getRootFolder() + File.separator + "signImage";
        } else {
            return "";
        }
    }


    /**
     * 初始化application
     */
    public static void init(Context context) {
        // Only the first call stores a context, and later calls are ignored. The application
        // context is kept, not the Context that was passed in.
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
    }

    public static String getRootFolder() {
        // Every path getter in this class reaches this check, so calling any of them before init
        // fails with a RuntimeException.
        if (mContext == null) {
            throw new RuntimeException("init after getSerialNumber before doubleRecord!");
        }
        // The result of mkdirs is ignored, so the path is returned even if the folder could not be
        // created.
        File rootFolder = new File(mContext.getFilesDir(), ROOT_FOLDER);
        if (!rootFolder.exists()) {
            rootFolder.mkdirs();
        }
        return rootFolder.getPath();
    }

    /**
     * The temp, img and log folders sit directly under the root and are shared by all sessions,
     * unlike the folders under getCurrentFolder.
     */
    public static String getTempFolder() {
        File tempFolder = new File(getRootFolder(), TEMP_FOLDER);
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }
        return tempFolder.getPath();
    }

    public static String getImgFolder() {
        File imgFolder = new File(getRootFolder(), IMG_FOLDER);
        if (!imgFolder.exists()) {
            imgFolder.mkdirs();
        }
        return imgFolder.getPath();
    }

    public static String getImgFolderName(String fileName) {
        return new File(getImgFolder(), fileName).getPath();
    }

    /**
     * Unlike the root-level img folder, the pdf folder belongs to the current session, so
     * deleteBySerialNumber removes it.
     */
    public static String getPdfFolder() {
        File pdfFolder = new File(getCurrentFolder(), PDF_FOLDER);
        if (!pdfFolder.exists()) {
            pdfFolder.mkdirs();
        }
        return pdfFolder.getPath();
    }

    /**
     * Checks for fileName inside the current session's pdf folder, and creates that folder as a
     * side effect if it is missing.
     */
    public static boolean isExistFile(String filePath, String fileName) {
        File checkFile = new File(getPdfFolder(), fileName);
        if (checkFile.exists()) {
            return true;
        } else {
            return false;
        }
    }


    public static String getPdfFolderName(String fileName) {
        return new File(getPdfFolder(), fileName).getPath();
    }

    public static String getLogFolder() {
        File logFolder = new File(getRootFolder(), LOG_FOLDER);
        if (!logFolder.exists()) {
            logFolder.mkdirs();
        }
        return logFolder.getPath();
    }

    /**
     * 通过流水号删除文件夹下所有文件
     *
     * @param serialNumber
     */
    public static void deleteBySerialNumber(String serialNumber) {
        // Uses the same current_ prefix as CURRENT_FOLDER, so this removes that session's entire
        // tree, including its video, screen, audio, pdf, tts and img folders.
        String folder = "current_" + serialNumber;
        File ttsFile = new File(MsFileUtils.getRootFolder(), folder);
        MsLog.e(TAG, "deleteBySerialNumber tts path：" + folder);
        deleteFile(ttsFile);
    }

    /**
     * 根据路径删除指定的目录或文件，无论存在与否
     *
     * @param filePath
     */
    public static void deleteFile(String filePath) {
        // 删除文件夹
        File file = new File(filePath);
        // A missing path does nothing and raises no error.
        if (file.exists()) {
            deleteFile(file);
        }
    }

    /** Deletes the file or directory at the path, with all it holds. */
    public static void forceDeleteFile(String filePath) {
        deleteFile(filePath);
    }

    /**
     * Depth-first: a directory's children are deleted before the directory itself, because
     * File.delete fails on a non-empty directory. The return values of delete are ignored, so an
     * entry that cannot be removed stays without any report.
     */
    public static void deleteFile(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
        } else {
            // 递规的方式删除文件夹
            File[] files = file.listFiles();// 转为File集合
            for (File f : files) {
                deleteFile(f);
            }
        }
        file.delete();
    }

    /**
     * 格式化文件大小
     *
     * @param file_size
     * @return
     */
    public static String formatFileSize(long file_size) {
        // The pattern "#.00" always prints two decimals but no leading zero below one. Each branch
        // divides by the unit under its upper bound (1024, 1024², 1024³). Example: 1536 is at
        // least 1024 and below 1048576, so it becomes 1536/1024 = 1.5, printed "1.50K"; 0 prints
        // ".00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (file_size < 1024) {
            fileSizeString = df.format((double) file_size) + "B";
        } else if (file_size < 1048576) {
            fileSizeString = df.format((double) file_size / 1024) + "K";
        } else if (file_size < 1073741824) {
            fileSizeString = df.format((double) file_size / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) file_size / 1073741824) + "G";
        }
        return fileSizeString;
    }

    public static String getFileType(String filePath) {
        if(TextUtils.isEmpty(filePath)){
            return "";
        }
        // Takes the text after the last dot in the whole string, so "a/b.tar.gz" gives "gz". A
        // trailing dot ("a.") and a string with no dot both give an empty string.
        int position = filePath.lastIndexOf('.');
        if(position<=-1){
            return "";
        }else{
            return filePath.substring(position+1);
        }
    }

    /**
     * 复制文件
     *
     * @param filePath
     * @param destPath
     */
    public static void saveAsFile(String filePath, String destPath) {
        File fromFile = new File(filePath);
        File destFile = new File(destPath);
        // A missing source does nothing and reports nothing. Otherwise the copy creates the
        // destination, or overwrites it if it exists.
        if (fromFile.exists()) {
            saveAsFile(fromFile, destFile);
        }
    }

    /**
     * Copies every byte through a channel transfer starting at position 0. FileOutputStream
     * truncates an existing destination first. An IOException is only printed, never thrown, so
     * callers cannot tell whether the copy succeeded.
     */
    public static void saveAsFile(File srcFile, File destFile) {
        try {
            FileInputStream fis = new FileInputStream(srcFile);
            FileOutputStream fos = new FileOutputStream(destFile);
            FileChannel inCh = fis.getChannel();
            FileChannel outCh = fos.getChannel();
            outCh.transferFrom(inCh, 0, inCh.size());
            fis.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取当次视频文件夹
     *
     * @return
     */
    public static String getCurrentFolder() {
        File currentFolder = new File(getRootFolder(), CURRENT_FOLDER);
        if (!currentFolder.exists()) {
            currentFolder.mkdirs();
        }
        return currentFolder.getPath();
    }

    /**
     * Uses the argument as the folder name exactly as given, with no current_ prefix, so reaching
     * a session folder needs the full folder name.
     */
    public static String getCurrentFolder(String serialNumber) {
        File currentFolder = new File(getRootFolder(), serialNumber);
        if (!currentFolder.exists()) {
            currentFolder.mkdirs();
        }
        return currentFolder.getPath();
    }


    /**
     * 获取视频音频存放路径
     *
     * @return
     */
    public static String getVideoName() {
        // The video, screen and audio folders nest inside the session folder and carry the serial
        // too, for example <root>/current_42/video_42/temp_v_42.mp4.
        File videoFolder = new File(getCurrentFolder(), VIDEO_FOLDER);
        if (!videoFolder.exists()) {
            videoFolder.mkdirs();
        }
        return new File(videoFolder, VIDEO_NAME).getPath();
    }

    /**
     * 获取屏幕录制视频存放路径
     *
     * @return
     */
    public static String getScreenName() {
        File screenFolder = new File(getCurrentFolder(), SCREEN_FOLDER);
        if (!screenFolder.exists()) {
            screenFolder.mkdirs();
        }
        return new File(screenFolder, SCREEN_NAME).getPath();
    }

    /**
     * Same folder as getScreenName(), but with a file name chosen by the caller.
     */
    public static String getScreenName(String fileName) {
        File screenFolder = new File(getCurrentFolder(), SCREEN_FOLDER);
        if (!screenFolder.exists()) {
            screenFolder.mkdirs();
        }
        return new File(screenFolder, fileName).getPath();
    }

    /**
     * 获取音频存放路径
     *
     * @return
     */
    public static String getAudioName(String audioName) {
        File audioFolder = new File(getCurrentFolder(), AUDIO_FOLDER);
        if (!audioFolder.exists()) {
            audioFolder.mkdirs();
        }
        return new File(audioFolder, audioName).getPath();
    }

    /**
     * 文件录音文件路径 pcm
     *
     * @return
     */
    public static String getAudioPcmFilePath() {
        // All the pcm and wav getters share the session audio folder. Each pair of names differs
        // only in extension, so a pcm file and its wav sit side by side.
        File audioFolder = new File(getCurrentFolder(), AUDIO_FOLDER);
        if (!audioFolder.exists()) {
            audioFolder.mkdirs();
        }
        return new File(audioFolder, AUD_PCM_FILE_NAME).getPath();
    }

    /**
     * 获取录音文件路径 wav
     *
     * @return
     */
    public static String getAudioWAVFilePath() {
        File audioFolder = new File(getCurrentFolder(), AUDIO_FOLDER);
        if (!audioFolder.exists()) {
            audioFolder.mkdirs();
        }
        // Joins with "/" on the absolute path rather than with File's child constructor.
        // getFilesDir is already absolute, so the result has the same form as the getPath results
        // used elsewhere.
        return audioFolder.getAbsolutePath() + "/" + AUD_WAV_FILE_NAME;
    }


    /**
     * 获标准问三次校验答案文件路径  pcm
     *
     * @return
     */
    public static String getAudioAnswerPcmFilePath() {
        File audioFolder = new File(getCurrentFolder(), AUDIO_FOLDER);
        if (!audioFolder.exists()) {
            audioFolder.mkdirs();
        }
        return audioFolder.getAbsolutePath() + "/" + AUD_ANSWER_PCM_FILE_NAME;
    }

    /**
     * 获标准问三次校验答案文件路径  wav
     *
     * @return
     */
    public static String getAudioAnswerWavFilePath() {
        File audioFolder = new File(getCurrentFolder(), AUDIO_FOLDER);
        if (!audioFolder.exists()) {
            audioFolder.mkdirs();
        }
        return audioFolder.getAbsolutePath() + "/" + AUD_ANSWER_WAV_FILE_NAME;
    }


    /**
     * 交易流程语音播放音频文件路径 pcm
     *
     * @return
     */
    public static String getTTSAudioPcmFilePath() {
        File audioFolder = new File(getCurrentFolder(), AUDIO_FOLDER);
        if (!audioFolder.exists()) {
            audioFolder.mkdirs();
        }
        return new File(audioFolder, TTS_AUD_PCM_FILE_NAME).getPath();
    }

    /**
     * 获取交易流程的Tts语音播放文件路径路径 wav
     *
     * @return
     */
    public static String getTTSAudioWAVFilePath() {
        File audioFolder = new File(getCurrentFolder(), AUDIO_FOLDER);
        if (!audioFolder.exists()) {
            audioFolder.mkdirs();
        }
        return new File(audioFolder, TTS_AUD_WAV_FILE_NAME).getPath();
    }

    /**
     * 获取TTS语音文本文件夹
     *
     * @return
     */
    public static String getTtsFolder() {
        File ttsFolder = new File(getCurrentFolder(), TTS_FOLDER);
        if (!ttsFolder.exists()) {
            ttsFolder.mkdirs();
        }
        return ttsFolder.getPath();
    }

    /**
     * Sits under the root rather than the current session, so deleteBySerialNumber leaves it in
     * place.
     */
    public static String getTestTtsFolder() {
        File ttsFolder = new File(getRootFolder(), TTS_FOLDER);
        if (!ttsFolder.exists()) {
            ttsFolder.mkdirs();
        }
        return ttsFolder.getPath();
    }

    /**
     * Creates the session tts folder but not the file itself.
     */
    public static String getTtsFolderName(String fileName) {
        return new File(getTtsFolder(), fileName).getPath();
    }

    /**
     * 获取图片存放路径
     *
     * @return
     */
    public static String getCurrImagePath(String fileName) {
        File imgFolder = new File(getCurrentFolder(), IMG_FOLDER);
        if (!imgFolder.exists()) {
            imgFolder.mkdirs();
        }
        // A null or empty fileName returns the session img folder itself. Otherwise the method
        // returns the absolute path of that file inside the folder.
        if (TextUtils.isEmpty(fileName)) {
            return imgFolder.getAbsolutePath();
        }
        return new File(imgFolder, fileName).getAbsolutePath();
    }


    public static String IMG_RISK_FACSIMILE_SINGLE= "img_risk_facsimile_single.png";

    public static String IMG_RISK_FACSIMILE_MERGE = "img_risk_facsimile_merge.png";

    public static long getToBeSize(final long startTime, int byteRate) {
        // Takes the seconds elapsed since startTime, rounded half-up to four decimals, multiplies
        // by byteRate, cuts to an int with intValue, then doubles it. Example: 2500 ms elapsed
        // with byteRate 16000 gives 2.5000 × 16000 = 40000, and 80000 is returned.
        int factor = BigDecimal.valueOf(System.currentTimeMillis()).subtract(BigDecimal.valueOf(startTime)).divide(BigDecimal.valueOf(1000), 4, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(byteRate)).intValue();
        factor *= 2;
        return factor;
    }


}
