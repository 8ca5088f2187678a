/*
 * Connects to an audio/video room, relays its events to the app's registered callbacks, and
 * forwards local camera and microphone frames to a media consumer. enterRoom initializes the AVD
 * manager with a token. On success it wires renderers, camera and microphone callbacks and auto
 * setup. When setup succeeds it attaches the room, video and audio listeners plus the local frame
 * hooks. Chat text is Base64 encoded and sent privately to the meeting user whose user data
 * contains "seat"; incoming private or public data is decoded and passed to the message callback.
 * The callback fields, the connection flags and the cached seat user id are shared by these
 * listener objects, and hungupAndFinish clears the callbacks before releasing the room.
 */
package com.chat.selfmsxflib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.AudioFormat;
import android.os.Build;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.annotation.RequiresApi;

import cn.tee3.avd.Device;
import cn.tee3.avd.MAudio;
import cn.tee3.avd.MUserManager;
import cn.tee3.avd.MVideo;
import cn.tee3.avd.Room;
import cn.tee3.avd.RoomInfo;
import cn.tee3.avd.User;
import cn.tee3.manager.bean.CommonBean;
import cn.tee3.manager.service.AVDManager;
import cn.tee3.manager.service.EngineConfigure;
import cn.tee3.manager.service.MeetingManager;
import cn.tee3.manager.service.RoomManager;
import cn.tee3.manager.service.Setting;
import cn.tee3.manager.util.MyToast;
import cn.tee3.manager.view.T3VideoView;

import com.pelnerex.ai.commonlib.utils.Base64Utils;
import com.pelnerex.ai.commonlib.utils.MsSpUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.localrec.lib.callback.IChatEventHandler;
import com.pelnerex.localrec.lib.callback.IChatMessageCallback;
import com.pelnerex.localrec.lib.callback.IChatResultCallback;
import com.pelnerex.localrec.lib.callback.IMediaDataCallback;
import com.pelnerex.localrec.lib.callback.RoomCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import tee3.webrtc.NativeCapturerObserver;
import tee3.webrtc.ScreenCapturerAndroid;
import tee3.webrtc.audio.JavaAudioDeviceModule;

public class SelfChatManager {

    private static final String TAG = "SelfChatManager";




    /**
     * Dismissed and dropped by destorySignView.
     */
    private AlertDialog mSignDialog;

    /**
     * Set by setScreenSharingView and bound to the seat user's SCREEN stream;
     * closeScreenSharingView removes it from the meeting but keeps the reference.
     */
    private T3VideoView screenSharingView;
    private Context mContext;
    /**
     * Receives first-connection success, reconnect status, media play notifications and seat
     * departures; every use checks for null, so events after hungupAndFinish clears it are
     * dropped.
     */
    private IChatEventHandler mChatEventHandler;

    /**
     * Cached id of the first meeting user whose user data contains "seat"; getSeatUserId refreshes
     * it before each send and leaves the previous value, possibly null, when no such user is
     * present.
     */
    private String seatUserId;

    private IMediaDataCallback mMediaDataCallback;
    private RoomCallback mSantiRoomCallback;
    private IChatMessageCallback mMessageCallback;
    private boolean isLandScape = false;
    /**
     * Static, so the option built by the last setAvd call on any instance is the one visible to
     * all.
     */
    public static Setting.AVDOption avdOption;
    /**
     * Defaults are 900 * 1024 = 921600 and 1350 * 1024 = 1382400 bps; onPublishLocalResult hands
     * both to setVideoBitrateWithBps when the local camera is published.
     */
    public int minBitrate = 900 * 1024;
    public int maxBitrate = 1350 * 1024;


    /**
     * 音频数据回调
     */
    public JavaAudioDeviceModule.SamplesReadyCallback mSamplesReadyCallback = new JavaAudioDeviceModule.SamplesReadyCallback() {
        @Override
        public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples) {
            // The format value from the samples is forwarded as the audio type, and uid 1 marks
            // the data as local.
            int audioType = audioSamples.getAudioFormat();
            // Despite the variable name this holds an AudioFormat channel mask: a channel count of
            // 1 gives CHANNEL_IN_MONO, and any other count gives CHANNEL_IN_STEREO.
            int bitsPer = audioSamples.getChannelCount() == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
            int samples = audioSamples.getSampleRate();
            byte[] bytes = audioSamples.getData();

            // Samples are dropped while audio forwarding is switched off through
            // setAudioAndVideoCallbackEnable or while no media consumer is registered.
            if (isAudioCallback && mMediaDataCallback != null) {
                mMediaDataCallback.onLocalAudioDataCallback(convertAudioData(1, bytes, audioType, samples, bitsPer));
            }
        }
    };

    /**
     * 视频数据回调
     */
    public NativeCapturerObserver.PreviewCallback mPreviewCallback = new NativeCapturerObserver.PreviewCallback() {

        // Attached by enterRoom once setup succeeds; while video forwarding is disabled, each
        // frame triggers onCancelDataCallback instead of delivering data, so the consumer hears
        // about the pause on every frame.
        @Override
        public  void  onPreviewFrame(byte[] frameData, int width, int height, int rotation){

            if (mMediaDataCallback != null) {

                if (isVideoCallback) {
                    mMediaDataCallback.onLocalVideoDataCallback(convertVideoData(1, frameData, width, height, rotation));
                } else {
                    mMediaDataCallback.onCancelDataCallback();
                }
            }

        }
        // This overload has an empty body, so frames delivered through it never reach the media
        // consumer.
        @Override
        public void onPreviewFrame(byte[] nv21Bytes, int previewWidth, int previewHeight) {

        }
    };

    /**
     * The audio callback passes the sample rate as the fourth argument, which ends up in
     * setSamples, and the channel mask as the fifth, which ends up in setChannels.
     */
    private IMediaDataCallback.AudioData convertAudioData(int uid, byte[] bytes, int audioFormat, int audioRecordChannels, int audioChannels) {
        IMediaDataCallback.AudioData audioData = new IMediaDataCallback.AudioData();
        audioData.setUid(uid);
        audioData.setData(bytes);
        audioData.setAudioType(audioFormat);

        audioData.setSamples(audioRecordChannels);
        audioData.setChannels(audioChannels);
        return audioData;
    }

    private IMediaDataCallback.VideoData convertVideoData(int uid, byte[] imgByte, int width, int height, int rotate) {
        // Copies the whole frame into a new array, so later writes to imgByte do not change the
        // data handed to the consumer.
        byte[] startNV21Data = Arrays.copyOfRange(imgByte, 0, imgByte.length);
        IMediaDataCallback.VideoData videoData = new IMediaDataCallback.VideoData();
        videoData.setUid(uid);
        videoData.setData(startNV21Data);

        videoData.setWidth(width);
        videoData.setHeight(height);
        videoData.setRotation(rotate);
        return videoData;
    }

    /**
     * 是否回调本地音频数据
     */
    private boolean isAudioCallback = true;

    /**
     * 是否回调本地视频数据
     */
    private volatile boolean isVideoCallback = true;

    /**
     * Guarded by this object's lock; each setAudioAndVideoCallbackEnable call takes the next
     * number, and only the worker whose number is still current may write isVideoCallback.
     */
    private int videoCallbackSeq = 0;

    /**
     * Stays false until the first dataConnected status; hungupAndFinish resets it, so the next
     * dataConnected is treated as a first connection again.
     */
    private boolean isConnected;// 房间是否已连接
    /**
     * Set when the camera callback reports success; the first dataConnected runs checkCameraStatus
     * only if this is already true.
     */
    private boolean isInit = false;// 本地摄像头是否初始化完成

    private void setRemoteViewZOrderOnTop(boolean enable) {
    }

    /**
     * 开启本地摄像头
     */
    public void checkCameraStatus() {
        // Opens the front camera only when it is closed and the engine reports it is working; in
        // every other case the method just logs both flags.
        boolean isOpenCamera = MeetingManager.getInstance().isOpenCamera();
        boolean isWorking = EngineConfigure.getInstance().isWorking();
        MsLog.e(TAG, "checkCameraStatus isOpenCamera:" + isOpenCamera + ", isWorking:" + isWorking);
        if (!isOpenCamera && isWorking) {//打开摄像头
            MeetingManager.getInstance().openCamera(MVideo.CameraType.front);
        }
    }

    /**
     * Builds the static avdOption from stored preferences. Example with defaults: resolution "720"
     * keeps MIDDLE, bit rate "1350" becomes 1350000, and the final bit rates are 1350000 and
     * 1351000.
     */
    private void setAvd(Context context) {
        String resolution = MsSpUtils.get(context, "ms_resolution", "720");
        CommonBean.Resolution res = CommonBean.Resolution.MIDDLE;
        CommonBean.VideoCodec codec = CommonBean.VideoCodec.H264;
        // The stored value is in kbps and multiplied by 1000; a non-numeric stored value makes
        // parseInt throw NumberFormatException.
        int bitRate = Integer.parseInt(MsSpUtils.get(context, "sdk_bit_rate", "1350")) * 1000;//kbps
        int frameRate = Integer.parseInt(MsSpUtils.get(context, "sdk_frame_rate", "20"));

        // "720" or any unlisted value keeps MIDDLE, and "960" changes only the resolution, not the
        // bit rates.
        if (resolution.equals("270")) {
            res = CommonBean.Resolution.MINI;
            minBitrate = 120 * 1080;
            maxBitrate = 120 * 2880;
        } else if (resolution.equals("480")) {
            res = CommonBean.Resolution.LOW;
            minBitrate = 120 * 2880;
            maxBitrate = 120 * 5120;
        } else if (resolution.equals("1080")) {
            res = CommonBean.Resolution.HIGH;
            minBitrate = 120 * 17280;
            maxBitrate = 120 * 21060;
        } else if (resolution.equals("960")) {
            res = CommonBean.Resolution.MIDDLE960;
        }
        // Replaces the frame rate after ':' in the resolution value with the configured one. With
        // the default frame rate of 20, ":16" becomes ":20".
        res.setValue(res.getValue().replaceAll(":\\d+$", ":" + frameRate));
        // Whatever a resolution branch set is replaced here by the configured rate, with the
        // maximum 1000 bps above it.
        minBitrate = bitRate;
        maxBitrate = bitRate + 1000;
        // The option carries five enabled flags, verbose logging, the chosen resolution and H264.
        avdOption = new Setting.AVDOption(true, true, true, true, true,
                CommonBean.LogParams.verbose, res, codec);
    }

    public void closeLocalDevice() {
        // openCloseCamera is called only when the camera is open, so this only closes it;
        // openLocalDevice uses the opposite check.
        if (MeetingManager.getInstance().isOpenCamera()) {
            MeetingManager.getInstance().openCloseCamera();
        }
    }

    public void closeLocalMicrop() {
        // Same guard pattern for the microphone, paired with openLocalMicrop.
        if (MeetingManager.getInstance().isOpenMicrophone()) {
            MeetingManager.getInstance().openCloseMicrophone();
        }
    }

    public void closeScreenSharingView() {
        // Does nothing if no view was ever set; the field is not cleared, so a second call removes
        // the same view again.
        if (screenSharingView != null) {
            MeetingManager.getInstance().removeVideoView(screenSharingView);
        }
    }

    public void destorySignView() {
        // Dismisses only a visible dialog, then drops the reference so later calls do nothing.
        if (mSignDialog != null) {
            if (mSignDialog.isShowing()) {
                mSignDialog.dismiss();
            }
            mSignDialog = null;
        }
    }

    /**
     * 进入房间
     *
     * @param token 进入房间的token
     */
    public void enterRoom(final Context context, final String accountID, final String accountNamer, String token, final List<T3VideoView> videoViewList, String exData, final RoomCallback mSantiRoomCallback) {
        // The user manager listener is set before init, so join and leave events during setup
        // already reach userManagerCallback.
        this.mSantiRoomCallback = mSantiRoomCallback;
        AVDManager.getInstance().setMUserManagerListener(userManagerCallback);
        // The last RoomParams argument is an empty string; success or error arrives through the
        // AVDSetupListener below.
        AVDManager.getInstance().init(context, new RoomManager.RoomParams(token, accountNamer, accountID, exData, ""), new AVDManager.AVDSetupListener() {
            @Override
            public void success() {
                MsLog.d(TAG, "进入房间成功：success");
                // Hands the context to the screen capturer before renderers and devices are set
                // up.
                ScreenCapturerAndroid.configureContext(context);
                AVDManager.getInstance().setVideoRenders(videoViewList).setCameraCallback(new MeetingManager.CameraCallback() {
                    @Override
                    public void success(boolean b) {
                        // Only a successful camera callback sets isInit and enables automatic
                        // rejoin, with "-1" passed as the rejoin count.
                        isInit = true;
                        MsLog.d(TAG, "设置摄像头开关回调success:" + b);
                        RoomManager.getInstance().getRoom().setOption(Room.Option.ro_room_auto_rejoin, "true");
                        RoomManager.getInstance().getRoom().setOption(Room.Option.ro_room_rejoin_times, "-1");
                    }

                    @Override
                    public void error(int code) {
                        MsLog.e(TAG, "设置摄像头开关回调:" + code);
                    }
                }).enableTextureCodec(false)
                        //开启关闭麦克风
                        .setMicrophoneCallback(new MeetingManager.MicrophoneCallback() {

                            @Override
                            public void success(boolean b) {
                                MsLog.d(TAG, "设置麦克风开关回调success:" + b);

                            }

                            @Override
                            public void error(int code) {
                                MsLog.e(TAG, "设置麦克风开关回调:" + code);


                            }
                        }).keepScreenOn((Activity) context)
                        .setEnableAutoSub(false).setup4Auto((Activity) context, new MeetingManager.SetupCallback() {
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void success(String msg) {

                        // Listeners and the local frame hooks are attached only after setup
                        // succeeds; before then no frames reach mMediaDataCallback.
                        AVDManager.getInstance().setRoomListener(roomListener);
                        AVDManager.getInstance().setMVideoListener(mVideoCallback);
                        MeetingManager.getInstance().getMVideo().setPreviewCallback(mPreviewCallback);
                        EngineConfigure.getInstance().getAVDEngine().setAudioFrameCallback(mSamplesReadyCallback);
                        AVDManager.getInstance().setMAudioListener(new MAudio.Listener() {

                            @Override
                            public void onMediaPlayNotify(String roomId, String mediaId, String userId, int playState) {
                                if (mChatEventHandler != null) {
                                    // A play state of 0 is logged as started; the raw state is
                                    // forwarded unchanged.
                                    boolean isStart = playState == 0;
                                    MsLog.i(TAG, "MAudioListener onMediaPlayNotify userId：" + userId + ", roomId:" + roomId + ", isPlay:" + isStart);
                                    mChatEventHandler.onMediaPlayNotify(roomId, mediaId, userId, playState);
                                }
                            }

                            @Override
                            public void onMediaPlayProgressNotify(int mediaPercent) {
                                if (mChatEventHandler != null) {
                                    mChatEventHandler.onMediaPlayProgressNotify(mediaPercent);
                                }
                            }

                            @Override
                            public void onAudioData(String userId, long timestamp, int sampleRate, int channels, byte[] data, int len) {
                                MsLog.i(TAG, "MAudioListener onAudioData userId：" + userId);
                            }

                            @Override
                            public void onAudioLevelMonitorNotify(MAudio.AudioInfo audioInfo) {
                                MsLog.i(TAG, "MAudioListener onAudioLevelMonitorNotify ");

                            }

                            @Override
                            public void onCloseMicrophoneResult(int result) {
                                MsLog.i(TAG, "MAudioListener onCloseMicrophoneResult result：" + result);

                            }

                            @Override
                            public void onMicrophoneStatusNotify(Device.DeviceStatus deviceStatus, String fromUserId) {
                                MsLog.i(TAG, "MAudioListener onMicrophoneStatusNotify fromUserId：" + fromUserId);

                            }

                            @Override
                            public void onOpenMicrophoneResult(int result) {
                                MsLog.i(TAG, "MAudioListener onOpenMicrophoneResult result：" + result);

                            }
                        });
                    }

                    @Override
                    public void error(String error) {
                        MsLog.e(TAG, "启动音视频处理:" + error);
                    }
                });

                // Reported from the init success handler right after setup4Auto is called,
                // whichever SetupCallback branch runs, with the meeting users known at that
                // moment.
                if (SelfChatManager.this.mSantiRoomCallback != null) {
                    SelfChatManager.this.mSantiRoomCallback.onSuccessEnter(MeetingManager.getInstance().getMeetingUsers());
                }
            }

            @Override
            public void error(String error) {
                MsLog.e(TAG, "进入房间失败：" + error);
                // The counter lives on the object and is only incremented, so at most three
                // retries happen over its lifetime: the error after the third retry finds
                // enterRoomFail at 3 and shows a toast instead.
                if (enterRoomFail < 3) {
                    enterRoomFail++;
                    // Retries with the same arguments, reusing the stored room callback.
                    enterRoom(context, accountID, accountNamer, token, videoViewList, exData, SelfChatManager.this.mSantiRoomCallback);
                } else {
                    MyToast.showToast(context, error, true, true);
                }
            }
        });
    }


    private int enterRoomFail = 0;

    public void cancelAndFinish(boolean WindowsonKill, boolean kickAll) {
    }

    /**
     * @return SDK的版本信息
     */
    public String getSdkVersionInfo() {
        // A fixed string, not read from the SDK.
        return "1.0.0";
    }

    public boolean isVoiceHasOpen() {
        return MeetingManager.getInstance().isOpenMicrophone();
    }

    public void openLocalDevice() {
        if (!MeetingManager.getInstance().isOpenCamera()) {
            MeetingManager.getInstance().openCloseCamera();
        }
    }

    public void openLocalMicrop() {
        if (!MeetingManager.getInstance().isOpenMicrophone()) {
            MeetingManager.getInstance().openCloseMicrophone();
        }
    }

    /**
     * Each register method replaces the previous listener; passing null stops that kind of
     * delivery because every use checks for null.
     */
    public void registerChatEventHandler(IChatEventHandler chatEventHandler) {
        mChatEventHandler = chatEventHandler;
    }


    public void registerChatMessageCallbackEvent(IChatMessageCallback messageCallback) {
        mMessageCallback = messageCallback;
    }

    public void registerMediaCallbackEvent(IMediaDataCallback mediaEvent) {
        mMediaDataCallback = mediaEvent;
    }

    public void release() {
        // Disposes the whole manager, while hungupAndFinish only releases the room.
        AVDManager.getInstance().dispose();
    }

    public void sendChatMsg(String chatMsg) {
        // The receiver's onPrivateData reverses this: Base64 decode, then build a string.
        byte[] bytes = str2Base64byte(chatMsg);
        // Refreshes seatUserId first, so the message goes to the current seat user, or to a
        // previously cached one or null if none is in the meeting.
        getSeatUserId();
        MsLog.i(TAG, "sendChatMsg->msg！" + chatMsg + "--userid:" + seatUserId);
        // The length sent is the length of the Base64 bytes, not of the original text.
        RoomManager.getInstance().getRoom().sendPrivateData(bytes, bytes.length,seatUserId);
    }

    private byte[] str2Base64byte(String m) {
        // getBytes uses the platform default charset, and the Base64 text is turned back into
        // bytes for sending.
        return Base64Utils.encode(m.getBytes()).getBytes();
    }

    /**
     * 设置是否使用横版
     */
    public void setIsLandScape(boolean value) {
        // Only stored here.
        this.isLandScape = value;
    }

    /**
     * The audio flag changes at once; the video flag is set on a new thread, after 500 ms when
     * enabling and with no delay when disabling.
     */
    public void setAudioAndVideoCallbackEnable(boolean audioEnable, boolean videoEnable) {
        final boolean isEnableVideo = videoEnable;
        final int seq;
        synchronized (this) {
            // Example: an enable call takes seq 1 and sleeps, then a disable call takes seq 2 and
            // sets false; when the first thread wakes, 1 != 2, so it skips and video stays off.
            seq = ++videoCallbackSeq;
        }
        isAudioCallback = audioEnable;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isEnableVideo) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // An interrupt only prints the stack trace; the flag is still applied
                        // afterwards.
                        e.printStackTrace();
                    }
                }
                synchronized (SelfChatManager.this) {
                    if (seq == videoCallbackSeq) {
                        isVideoCallback = isEnableVideo;
                    }
                }
            }
        }).start();

    }

    public void setScreenSharingView(int maskHeight, FrameLayout fl_screen_sharing_view) {
        // The FrameLayout is cast to T3VideoView, so it must be one or a ClassCastException is
        // thrown.
        this.screenSharingView = (T3VideoView) (Object) fl_screen_sharing_view;
        getSeatUserId();
        MsLog.i(TAG, "setScreenSharingView->--userid:" + seatUserId);
        // Binds the view to the seat user's SCREEN device with empty values for the other two
        // fields.
        screenSharingView.setVideoParams(new MeetingManager.VideoParams(seatUserId, "", "", MeetingManager.VideoParams.DeviceType.SCREEN));
        // Updates the renderer once, only if the view reports it has not been updated yet.
        if (!screenSharingView.isUpdatedRender()) {
            screenSharingView.updateRender();
        }
        MeetingManager.getInstance().addVideoView(screenSharingView);
    }

    private void getSeatUserId() {
        // Takes the first user whose user data contains "seat"; when none matches, seatUserId
        // keeps its previous value.
        List<User> participants = MeetingManager.getInstance().getMeetingUsers();
        MsLog.i(TAG, "sendChatMsg->participants:" + participants.size());
        if (participants.size() > 0) {
            for (User user : participants) {
                if (!TextUtils.isEmpty(user.getUserData()) && user.getUserData().contains("seat")) {
                    seatUserId = user.getUserId();
                    return;
                }
            }
        }
    }

    public void playMusic(Context context) {

    }

    public void stopMusic() {

    }

    public void releaseMusic() {
    }

    public void sendChatMsg(String chatMsg, IChatResultCallback callback) {
        // Sends exactly as the one-argument overload does.
        byte[] bytes = str2Base64byte(chatMsg);
        getSeatUserId();
        MsLog.i(TAG, "sendChatMsg->msg！" + chatMsg + "--userid:" + seatUserId);
        RoomManager.getInstance().getRoom().sendPrivateData(bytes, bytes.length,seatUserId);
    }

    public void cancelVideoCall() {

    }

    public String getVideoCallParameter(String agentIDEntity, String agentEntity, String orgEntity, String extensionEntity, String videoBitRate, String videoFrameRate,
                                        String videoWidth, String videoHeight,
                                        String ccEntity, String ubrEntity, String serviceEntity, String customerIDEntity) {
        return null;
    }

    public void showSignatureDialog(Activity mContext, String token, final int width, final int height) {
        if (mSignDialog != null) {
            boolean isShow = mSignDialog.isShowing();
        }
    }


    public int getQueueTime() {
        return 0;
    }

    /**
     * Both getters return the defaults or the values last set by setAvd.
     */
    public int getMaxBitrate() {
        return maxBitrate;
    }

    public int getMinBitrate() {
        return minBitrate;
    }

    public void hungupAndFinish() {
        // Clearing this lets a later dataConnected be handled as a fresh first connection.
        isConnected = false;

        if (mSantiRoomCallback != null) {
            // videoFinish is called before the callbacks are nulled, so the room callback still
            // receives it.
            mSantiRoomCallback.videoFinish();
        }

        mChatEventHandler = null;
        mSantiRoomCallback = null;
        mMediaDataCallback = null;
        mMessageCallback = null;
        // Releases only the room; release() disposes the whole manager.
        AVDManager.getInstance().releaseRoom();
    }

    /**
     * Converts NV21 to JPEG at quality 70, decodes that to a Bitmap, then rotates it if needed.
     * Example: a 640x480 frame with 90 degrees gives a 480x640 bitmap, and the unrotated one is
     * recycled.
     */
    public static Bitmap nv21ToBitmap(byte[] nv21, int width, int height, int mRotateDegree) {
        Bitmap bitmap = null;
        try {
            YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, width, height), 70, stream);
            bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
            stream.close();

            // A zero rotation returns the decoded bitmap directly, with no extra copy.
            if (mRotateDegree == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(mRotateDegree);
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            bitmap.recycle();
            return newBitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, returning the unrotated bitmap or null.
        return bitmap;
    }

    public void switchCamera() {
        MeetingManager.getInstance().frontBackCameraSwitch();
    }


    /**
     * On the first dataConnected status this marks the room connected, checks the camera if it is
     * ready, and reports onRoomSuccess with 0 and 1. After that, connecting, connected and
     * connectFailed are passed on as retry callbacks.
     */
    public Room.Listener roomListener = new Room.Listener() {
        @Override
        public void onConnectionStatus(Room.ConnectionStatus connectionStatus) {
            MsLog.i(TAG, "roomListener->onConnectionStatus->status:" + connectionStatus.name());
            if (!isConnected) {//代表首次连接
                if (Room.ConnectionStatus.dataConnected.name().equals(connectionStatus.name())) {
                    isConnected = true;
                    if (isInit) {
                        checkCameraStatus();
                    }
                    if (mChatEventHandler != null) {
                        mChatEventHandler.onRoomSuccess(connectionStatus.name(),0,1);//暂时0
                    }
                }
            }
            // This also runs for the first dataConnected event itself, but that status falls to
            // default, so no retry callback is sent for it.
            if(isConnected && mChatEventHandler != null){//重连状态
                switch (connectionStatus){
                    case connecting:
                        mChatEventHandler.onRetryRoomCallback(connectionStatus.name());
                        break;
                    case connected:
                        mChatEventHandler.onRetryRoomCallback(connectionStatus.name());
                        break;
                    case connectFailed:
                        mChatEventHandler.onRetryRoomCallback(connectionStatus.name());
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onLeaveIndication(int i, String fromId) {
            // Reason 810 gets its own log message; both branches only log.
            if (810 == i) {
                MsLog.e(TAG, "onLeaveIndication->主持人已停止业务办理！reason：" + i + ",fromId:" + fromId);
            } else {
                MsLog.e(TAG, "roomListener->onLeaveIndication->！reason：" + i + ",fromId:" + fromId);
            }
        }

        @Override
        public void onPrivateData(byte[] bytes, int i, String s) {
            // Null data or a length of zero or less is ignored; otherwise the whole array is
            // decoded, and the length is used only for this check and the log.
            if (bytes == null || i <= 0) {
                return;
            }
            // Any failure while decoding or in the message consumer is caught and printed, so it
            // does not leave this listener.
            try {
                String base64Str = new String(bytes);
                byte[] base64Data = Base64Utils.decode(base64Str);
                String message = new String(base64Data);
                MsLog.d(TAG, "roomListener->onPrivateData-> base64str len:" + i);
                if(mMessageCallback!=null){
                    // The sender id s is passed with the decoded text.
                    mMessageCallback.onMessageReceived(s, message);
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
        }

        @Override
        public void onPublicData(byte[] bytes, int i, String s) {
            // Decodes the same way as onPrivateData but without a catch, so decoding or consumer
            // exceptions leave this listener.
            if (bytes != null && i > 0) {
                String base64Str = new String(bytes);
                byte[] base64Data = Base64Utils.decode(base64Str);
                String message = new String(base64Data);
                if (mMessageCallback != null) {
                    mMessageCallback.onMessageReceived(s, message);
                }
                MsLog.i(TAG, "roomListener->onPublicData->" + message);
            }
        }

        @Override
        public void onAppDataNotify(String s, String s1) {
            MsLog.i(TAG, "roomListener->onAppDataNotify->key:" + s + "--value:" + s1);
        }

        @Override
        public void onJoinResult(int i) {
            MsLog.i(TAG, "roomListener->onJoinResult！");
        }

        @Override
        public void onOutgoingInviteStatusNotify(int i, String addr, String msg, int rvdata, String session) {
            MsLog.i(TAG, "roomListener->onOutgoingInviteStatusNotify->addr:" + addr + "--amsg:" + msg);
        }

        @Override
        public void onRoomStatusNotify(RoomInfo.RoomStatus status) {

            MsLog.i(TAG, "roomListener->onRoomStatusNotify->status:" + status.name());

        }
    };
    /**
     * Passes join and leave events to the room callback; status, data and update events are only
     * logged.
     */
    private MUserManager.Listener userManagerCallback = new MUserManager.Listener() {

        @Override
        public void onUserJoinNotify(User user) {
            MsLog.e(TAG, "userManagerCallback->onUserJoinNotify->user:" + user.toString());
            if (mSantiRoomCallback != null) {
                mSantiRoomCallback.onUserJoin(user);
            }
        }

        @Override
        public void onUserLeaveNotify(User user) {
            MsLog.e(TAG, "userManagerCallback->onUserLeaveNotify->user:" + user.toString());
            if (mSantiRoomCallback != null) {
                mSantiRoomCallback.onUserLeave(user);
            }
        }

        @Override
        public void onUserStatusNotify(int code, String fromId) {
            // Calls the z-order helper, which has an empty body, so the only effect is the log
            // line.
            setRemoteViewZOrderOnTop(true);
            MsLog.i(TAG, "userManagerCallback->onUserUpdateNotify->fromId:" + fromId + ", status:" + code);
        }

        @Override
        public void onUserLeaveNotify(int reason, User u) {
            MsLog.i(TAG, "userManagerCallback->onUserLeaveNotify->reason:" + reason + ",user:" + u.toString());
            // Only reason 812 is acted on, and only while a chat event handler is registered: a
            // user whose data contains "seat" triggers onLeaveRoom with its user agent, and any
            // other user is reported through onUserLeave.
            if (mChatEventHandler != null && 812 == reason) {
                if (!TextUtils.isEmpty(u.getUserData()) && u.getUserData().contains("seat")) {//坐席离开，挂机处理
                    mChatEventHandler.onLeaveRoom(u.getUserAgent());
                } else {
                    if (mSantiRoomCallback != null) {
                        mSantiRoomCallback.onUserLeave(u);
                    }
                }
            }
        }

        @Override
        public void onUserDataNotify(String s, String s1) {
            MsLog.i(TAG, "userManagerCallback->onUserDataNotify->fromId:" + s1);
        }

        @Override
        public void onUserUpdateNotify(User user) {
            MsLog.i(TAG, "userManagerCallback->onUserUpdateNotify->user:" + user.toString());
        }

    };

    /**
     * Every event here is only logged, except the local publish result.
     */
    private MVideo.Listener mVideoCallback = new MVideo.Listener() {
        @Override
        public void onCameraDataNotify(int type, String data, String fromId) {
            MsLog.i(TAG, "mVideoCallback->onCameraDataNotify->fromId:" + fromId);
        }

        @Override
        public void onCameraStatusNotify(Device.DeviceStatus deviceStatus, String userId) {
            MsLog.i(TAG, "mVideoCallback->onCameraStatusNotify->fromId:" + userId);
        }

        @Override
        public void onPublishCameraNotify(MVideo.Camera camera) {
            MsLog.i(TAG, "mVideoCallback->onPublishCameraNotify->camera:" + camera.toString());
        }

        @Override
        public void onPublishLocalResult(int i, String s) {
            MsLog.i(TAG, "mVideoCallback->onPublishLocalResult->fromId:" + s.toString());
            // Once the local camera is published, applies the current bit rates and tags the
            // published id with a JSON video name.
            MeetingManager.getInstance().setVideoBitrateWithBps(minBitrate, maxBitrate).getMVideo().updateCameraData(s, 0, "{\"video_name\":\"client-video\"}");
        }

        @Override
        public void onSubscribeResult(int i, String s) {
            MsLog.i(TAG, "mVideoCallback->onSubscribeResult->fromId:" + s.toString());
        }

        @Override
        public void onUnpublishCameraNotify(MVideo.Camera camera) {
            MsLog.i(TAG, "mVideoCallback->onUnpublishCameraNotify->camera:" + camera.toString());
        }

        @Override
        public void onUnpublishLocalResult(int i, String s) {
            MsLog.i(TAG, "mVideoCallback->onUnpublishLocalResult->fromId:" + s.toString());
        }

        @Override
        public void onUnsubscribeResult(int i, String s) {
            MsLog.i(TAG, "mVideoCallback->onUnsubscribeResult->fromId:" + s.toString());

        }

    };

}
