/*
 * Wraps an audio/video room engine for a one-to-one video chat session. startLogin builds engine
 * options from stored preferences and authenticates or initializes the engine. enterRoom joins a
 * room and, once setup succeeds, attaches the room, user, video, audio and capture listeners held
 * in this class. hungupAndFinish stops the connection timer, drops the registered handlers and
 * releases the room. Events are forwarded to handler fields that callers register; these are plain
 * fields read from engine callbacks and a Timer thread. Text messages leave as Base64 bytes,
 * private ones to the participant whose user data contains "seat", and incoming data is
 * Base64-decoded before delivery.
 */
package com.pelnerex.localrec.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.annotation.RequiresApi;

import cn.tee3.avd.AVDEngine;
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
import cn.tee3.manager.view.T3VideoView;

import com.pelnerex.ai.commonlib.config.ChatConfig;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.Base64Utils;
import com.pelnerex.ai.commonlib.utils.MsSpUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.localrec.lib.callback.IAudioDataCallback;
import com.pelnerex.localrec.lib.callback.IChatEventHandler;
import com.pelnerex.localrec.lib.callback.IChatMessageCallback;
import com.pelnerex.localrec.lib.callback.IChatResultCallback;
import com.pelnerex.localrec.lib.callback.ILoginCallBack;
import com.pelnerex.localrec.lib.callback.IMediaDataCallback;
import com.pelnerex.localrec.lib.callback.RoomCallback;
import com.pelnerex.localrec.lib.entity.ChatResult;
import com.pelnerex.localrec.lib.model.BaseModel;
import com.pelnerex.localrec.lib.net.RemoteApiManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tee3.webrtc.CameraVideoCapturer;
import tee3.webrtc.NativeCapturerObserver;
import tee3.webrtc.ScreenCapturerAndroid;
import tee3.webrtc.audio.JavaAudioDeviceModule;

/**
 * Holds per-session state: the connection flag, retry and error counters, the polling timer, the
 * seat participant's id and every registered callback. Only the video-callback sequence and its
 * flag are guarded by a lock, on this instance.
 */
public class ChatManager {
    private static final String TAG = ChatManager.class.getSimpleName();

    /**
     * Filled by getSeatUserId from the first participant whose user data contains "seat". It is
     * null until then, and keeps its earlier value when no such participant is present.
     */
    private String seatUserId;//座位人ID
    private boolean isLandScape = false;
    private AlertDialog mSignDialog;
    /**
     * Created by checkConnectState and cancelled by stopTimer, together with the task below.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    private boolean mIsFirst;
    /**
     * Count of one-second polling ticks run by the timer task. hungupAndFinish resets it to zero.
     */
    private int mCount = 0;


    public int getMinBitrate() {
        return minBitrate;
    }

    /**
     * Default is 300 * 3072 = 921600 bps; setAvd replaces it with the stored bit rate times 1000.
     * It is applied to the local camera in onPublishLocalResult.
     */
    public int minBitrate = 300 * 3072;
    public int getMaxBitrate() {
        return maxBitrate;
    }

    /**
     * Default is 450 * 3072 = 1382400 bps; setAvd replaces it with minBitrate + 1000.
     */
    public int maxBitrate = 450 * 3072;

    /**
     * Counts failed enterRoom attempts that were retried; once it reaches 3, the next failure is
     * reported instead of retried.
     */
    private int enterRoomFail = 0;

    /**
     * Static, so every ChatManager shares the last options built by setAvd; startLogin passes them
     * to the authentication setup.
     */
    public static Setting.AVDOption avdOption;
    private Context mContext;
    /**
     * 监听录音数据
     */
    public JavaAudioDeviceModule.SamplesReadyCallback mSamplesReadyCallback = new JavaAudioDeviceModule.SamplesReadyCallback() {
        // Runs for each recorded audio buffer once enterRoom setup has registered this callback
        // with the engine.
        @Override
        public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples) {
            // Nothing is forwarded while setAudioAndVideoCallbackEnable has turned audio off. When
            // it is on, the buffer goes wrapped with uid 1 to the media callback and unwrapped to
            // the audio callback, in that order.
            if (isAudioCallback && audioSamples != null) {
                int audioFormat = audioSamples.getAudioFormat();
                int channelCount = audioSamples.getChannelCount();
                int sampleRate = audioSamples.getSampleRate();
                byte[] data = audioSamples.getData();
                if (isAudioCallback) {
                    if (mMediaDataCallback != null) {
                        mMediaDataCallback.onLocalAudioDataCallback(convertAudioData(1, data, audioFormat, sampleRate, channelCount));
                    }
                }
                if (mAudioDataCallback != null) {
                    mAudioDataCallback.onLocalAudioDataCallback(audioSamples);
                }
            }
        }
    };
    /**
     * Time of the last frame passed on by the preview callback; with mIntervalTime = 200 ms, at
     * most about five frames a second reach the media callback.
     */
    public long mGetBitmapIntervalTime = 0;
    public long mIntervalTime = 200;

    /**
     * Attached to the camera capturer in enterRoom's setup success; it throttles frames before
     * handing them to the media callback.
     */
    public NativeCapturerObserver.PreviewCallback mPreviewCallback = new NativeCapturerObserver.PreviewCallback() {


        // Example: if the last frame passed at t = 1000 ms, a frame at 1150 is dropped because
        // 1150 < 1200, and one at 1200 passes. When video callbacks are off, onCancelDataCallback
        // is sent at the same throttled rate in place of the frame.
        public void onPreviewFrame(byte[] data, int width, int height, int rotation) {

            if (mMediaDataCallback != null) {
                long temp = System.currentTimeMillis();
                if (temp < mGetBitmapIntervalTime + mIntervalTime) {
                    return;
                }
                // Stamps a fresh clock reading rather than temp, so the next 200 ms window starts
                // after the check.
                mGetBitmapIntervalTime = System.currentTimeMillis();
                if (isVideoCallback) {
                    mMediaDataCallback.onLocalVideoDataCallback(convertVideoData(1, data, width, height, rotation));
                }else{
                    mMediaDataCallback.onCancelDataCallback();
                }

            }
        }

        @Override
        public void onPreviewFrame(byte[] data, int width, int height) {
        }
    };

    /**
     * Copies the full frame with copyOfRange, so the callback holds its own array rather than the
     * one the capturer passed in. Callers in this class always pass 1 as the uid.
     */
    private IMediaDataCallback.VideoData convertVideoData(int i, byte[] data, int width, int height, int rotation) {

        byte[] videoData = Arrays.copyOfRange(data, 0, data.length);
        IMediaDataCallback.VideoData videoData1 = new IMediaDataCallback.VideoData();
        videoData1.setUid(i);
        videoData1.setData(videoData);
        videoData1.setWidth(width);
        videoData1.setHeight(height);
        videoData1.setRotation(rotation);
        return videoData1;
    }

    /**
     * Wraps one audio buffer; the sample rate is stored through setSamples and the array is handed
     * over as received.
     */
    private IMediaDataCallback.AudioData convertAudioData(int i, byte[] data, int audioFormat, int sampleRate, int channelCount) {
        IMediaDataCallback.AudioData audioData = new IMediaDataCallback.AudioData();
        audioData.setUid(i);
        audioData.setData(data);
        audioData.setAudioType(audioFormat);
        audioData.setSamples(sampleRate);
        audioData.setChannels(channelCount);
        return audioData;
    }

    /**
     * Counts consecutive failed private sends. With mAllowErrorNum = 3, a message is tried three
     * times in total: failures raise the count to 1 and 2, each followed by a retry, and the third
     * failure makes it 3 and stops. A success resets it to 0; until then, later messages that fail
     * are not retried.
     */
    private int mPrivateMsgErrorNum = 0;
    /**
     * Same counter for public sends through sendPublicMsg.
     */
    private int mMsgErrorNum = 0;
    private int mAllowErrorNum = 3;



    /**
     * Set by enterRoom and cleared by hungupAndFinish; every use checks it for null.
     */
    private RoomCallback mSantiRoomCallback;//房间回调。


    /**
     * Bound to the seat user's screen stream by setScreenSharingView and unregistered by
     * closeScreenSharingView; the field itself is not cleared.
     */
    private T3VideoView screenSharingView;

    private boolean isAudioCallback = true;
    private boolean isVideoCallback = true;
    /**
     * Bumped under the instance lock on each setAudioAndVideoCallbackEnable call, so a delayed
     * enable can tell that a later call has overtaken it.
     */
    private int mVideoCallbackSeq = 0;




    /**
     * Set once the camera setup callback in enterRoom succeeds. It lets the first data connection
     * trigger checkCameraStatus.
     */
    private boolean isInit = false;
    /**
     * 房间内，房间的状态监听者。
     */
    public Room.Listener roomListener = new Room.Listener() {
        @Override
        public void onConnectionStatus(Room.ConnectionStatus status) {
            MsLog.i(TAG, "roomListener->onConnectionStatus->status:" + status.name());

            if (!isConnected && Room.ConnectionStatus.dataConnected.name().equals(status.name())) {
                if (isInit) {
                    checkCameraStatus();
                }
                isConnected = true;

                if (mChatEventHandler != null) {
                    mChatEventHandler.onRoomSuccess(status.name(), 0, 1);
                }
                if (mSantiRoomCallback != null) {
                    mSantiRoomCallback.onNetworkEvent();
                }

            }
            if (isConnected) {
                switch (status) {
                    case connecting:
                        mChatEventHandler.onRetryRoomCallback(status.name());
                        break;
                    case connected:
                        mChatEventHandler.onRetryRoomCallback(status.name());
                        break;
                    case connectFailed:
                        mChatEventHandler.onRetryRoomCallback(status.name());
                        break;
                    case dataConnected: {
                    }
                    break;
                }
            }
        }

        @Override
        public void onLeaveIndication(int reason, String fromId) {
            if (reason == 807 || reason == 812) {
                //超时
                MsLog.e(TAG, "onLeaveIndication->加入房间超时！reason：" + reason + ",fromId:" + fromId);
                if (mChatEventHandler != null) {
                    mChatEventHandler.onOverTime();
                }

            } else if (reason == 0 || reason == 815) {
                MsLog.i("TAG", "roomListener->onLeaveIndication->！reason：" + reason + ",fromId:" + fromId);
            } else {
                MsLog.e(TAG, "onLeaveIndication->加入房间异常！reason：" + reason + ",fromId:" + fromId);
                if (mChatEventHandler != null) {
                    mChatEventHandler.onError(reason);
                }
            }
        }

        @Override
        public void onPrivateData(byte[] bytes, int len, String fromId) {
            if (bytes != null && len > 0) {
                try {
                    String base64str = new String(bytes);
                    byte[] tMsgInfo = Base64Utils.decode(base64str);
                    String msgStr = new String(tMsgInfo);
                    MsLog.d(TAG, "roomListener->onPrivateData-> base64str len:" + len);
                    if (mMessageCallback != null) {
                        mMessageCallback.onMessageReceived(fromId, msgStr);
                    }
                } catch (Throwable e3) {
                    e3.printStackTrace();
                }
            }
        }

        @Override
        public void onPublicData(byte[] bytes, int dataLen, String fromId) {
            if (bytes != null && dataLen > 0) {
                String base64str = new String(bytes);
                byte[] tMsgInfo = Base64Utils.decode(base64str);
                String msgStr = new String(tMsgInfo);
                if (mMessageCallback != null) {
                    mMessageCallback.onMessageReceived(fromId, msgStr);
                }
                MsLog.i(TAG, "roomListener->onPublicData->" + msgStr);
            }
        }

        @Override
        public void onAppDataNotify(String key, String value) {
            MsLog.i(TAG, "roomListener->onAppDataNotify->key:" + key + "--value:" + value);
        }

        @Override
        public void onJoinResult(int status) {
            MsLog.i(TAG, "roomListener->onJoinResult！");

        }

        @Override
        public void onOutgoingInviteStatusNotify(int i, String s, String address, int i2, String amsg) {


            MsLog.i(TAG, "roomListener->onOutgoingInviteStatusNotify->addr:" + address + "--amsg:" + amsg);
        }

        @Override
        public void onRoomStatusNotify(RoomInfo.RoomStatus roomStatus) {

            MsLog.i(TAG, "roomListener->onRoomStatusNotify->status:" + roomStatus.name());
        }
    };

    /***
     * 房间内，用户的信息监听者。
     */
    private MUserManager.Listener userManagerCallback = new MUserManager.Listener() {

        @Override
        public void onUserStatusNotify(int i, String fromId) {
            setRemoteViewZOrderOnTop(true);
            MsLog.i(TAG, "userManagerCallback->onUserUpdateNotify->fromId:" + fromId + ", status:" + i);

        }

        @Override
        public void onUserDataNotify(String key, String value) {
            MsLog.i(TAG, "userManagerCallback->onUserDataNotify->fromId:" + value);
        }

        @Override
        public void onUserJoinNotify(User user) {
            MsLog.e(TAG, "userManagerCallback->onUserJoinNotify->user:" + user.toString());
            if (mSantiRoomCallback != null) {
                mSantiRoomCallback.onUserJoin(user);
            }
        }

        @Override
        public void onUserLeaveNotify(int reason, User user) {
            MsLog.i("测试离会", "userManagerCallback->onUserLeaveNotify->reason测试:" + reason + ",user:" + user.toString());
            if (mChatEventHandler != null && reason == 812) {
                if (!TextUtils.isEmpty(user.getUserData()) && user.getUserData().contains("seat")){
                    mChatEventHandler.onLeaveRoom(user.getUserAgent());
                }else{
                    if (mSantiRoomCallback != null) {
                        mSantiRoomCallback.onUserLeave(user);
                    }
                }
            } else {
                if (mSantiRoomCallback != null) {
                    mSantiRoomCallback.onUserLeave(user);
                }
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
        public void onUserUpdateNotify(User user) {
            MsLog.i(TAG, "userManagerCallback->onUserUpdateNotify->user:" + user.toString());

        }
    };

    /**
     * Only onPublishLocalResult acts; the other events are logged.
     */
    private MVideo.Listener mVideoCallback = new MVideo.Listener() {
        @Override
        public void onCameraStatusNotify(Device.DeviceStatus status, String fromId) {
            MsLog.i(TAG, "mVideoCallback->onCameraStatusNotify->fromId:" + fromId);
        }

        @Override
        public void onCameraDataNotify(int i, String key, String fromId) {
            MsLog.i(TAG, "mVideoCallback->onCameraDataNotify->fromId:" + fromId);
        }

        @Override
        public void onPublishCameraNotify(MVideo.Camera camera) {
            MsLog.i(TAG, "mVideoCallback->onPublishCameraNotify->camera:" + camera.toString());
        }

        @Override
        public void onSubscribeResult(int status, String fromId) {
            MsLog.i(TAG, "mVideoCallback->onSubscribeResult->fromId:" + fromId.toString());
        }

        @Override
        public void onPublishLocalResult(int status, String fromId) {
            MsLog.i(TAG, "mVideoCallback->onPublishLocalResult->fromId:" + fromId.toString());
            MeetingManager.getInstance().setVideoBitrateWithBps(minBitrate, maxBitrate).getMVideo().updateCameraData(fromId, 0, VIDEO_NAME_VIDEO);
        }

        @Override
        public void onUnsubscribeResult(int status, String fromId) {
            MsLog.i(TAG, "mVideoCallback->onUnsubscribeResult->fromId:" + fromId.toString());
        }

        @Override
        public void onUnpublishLocalResult(int status, String fromId) {
            MsLog.i(TAG, "mVideoCallback->onUnpublishLocalResult->fromId:" + fromId.toString());
        }

        @Override
        public void onUnpublishCameraNotify(MVideo.Camera camera) {
            MsLog.i(TAG, "mVideoCallback->onUnpublishCameraNotify->camera:" + camera.toString());
        }
    };
    /**
     * JSON label stored as camera data on the local published stream.
     */
    public static String VIDEO_NAME_VIDEO = "{\"video_name\":\"client-video\"}";
    /**
     * Set on the first dataConnected status and cleared by hungupAndFinish; the polling timer task
     * reads it from its own thread.
     */
    private boolean isConnected;


    /**
     * Always rebuilds avdOption from preferences and then overrides the microphone and speaker
     * flags. Because avdOption is then non-null, the delegated startLogin does not rebuild it and
     * keeps these flags.
     */
    public void startLogin(Context context, BaseModel data, boolean micEnable, boolean speakerEnable, final ILoginCallBack event) {
        setAvd(context);
        avdOption.setOpenMIC(micEnable);
        avdOption.setOpenSpeaker(speakerEnable);
        startLogin(context, data, event);
    }

    /**
     * Reports success with 1111 straight away when the engine is already working, with no new
     * authentication. Otherwise it authenticates with the server URI and keys from data, falling
     * back to CommonBean's when data is null or its URI is empty, then initializes the engine.
     * Init failure yields a ChatResult with errCode 500. The camera listener and audio sample rate
     * are set on every call, and of the camera events only a disconnect acts, by closing the
     * camera.
     */
    public void startLogin(Context context, final BaseModel data, final ILoginCallBack event) {
        this.mContext = context;
        if (avdOption == null) {
            setAvd(context);
        }

        MVideo.setCameraEventListener(new CameraVideoCapturer.CameraEventsHandler() {
            @Override
            public void onCameraError(String s) {

            }

            @Override
            public void onCameraDisconnected() {
                MsLog.d(TAG, "onCameraDisconnected");
                MeetingManager.getInstance().closeCamera();
            }

            @Override
            public void onCameraFreezed(String s) {

            }

            @Override
            public void onCameraOpening(String s) {

            }

            @Override
            public void onFirstFrameAvailable() {

            }

            @Override
            public void onCameraClosed() {
                MsLog.d(TAG, "onCameraClosed");
            }
        });
        MsLog.d(TAG, "startLogin isWorking" + EngineConfigure.getInstance().isWorking());
        AVDEngine.instance().setAudioSampleRate(ChatConfig.getAudioSampleRate());
        if (EngineConfigure.getInstance().isWorking()) {
            event.onLoginSuccess(1111);
        } else {

            if (data == null || TextUtils.isEmpty(data.getServerURI())) {
                AVDManager.getInstance().AVDAuthentication(new Setting.AVDAuthentication(CommonBean.serverURI, CommonBean.accessKey, CommonBean.secretKey)).setOption(avdOption);
            } else {
                AVDManager.getInstance().AVDAuthentication(new Setting.AVDAuthentication(data.getServerURI(), data.getAccessKey(), data.getSecretKey())).setOption(avdOption);
            }
            AVDManager.getInstance().initAVDEngine(context, new AVDManager.InitAVDEngineListener() {
                @Override
                public void success() {
                    event.onLoginSuccess(1111);
                }

                @Override
                public void error(String error) {
                    MsLog.e(TAG, "startLogin error:" + error);
                    ChatResult result = new ChatResult();
                    result.errCode = 500;
                    result.errMsg = "初始化错误";
                    event.onError(result);
                }
            });
        }
        // Always uses CommonBean's server and keys, even when data supplies others; the token
        // result is only logged.
        RemoteApiManager.get_santi_token(CommonBean.serverURI, CommonBean.accessKey, CommonBean.secretKey, new OkHttpUtils.BaseCallback<String>() {


            @Override
            public void onSuccess(String token) {

                MsLog.e(TAG, "getToken success");
            }

            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "getToken error:" + e.getMessage());
            }
        });
    }

    /**
     * Compresses the NV21 frame to JPEG at quality 70 and decodes it back into a Bitmap. With
     * rotation 0, that decoded bitmap is returned. Otherwise a rotated copy is made and the
     * intermediate one recycled; for example, 640x480 at 90 degrees gives a 480x640 bitmap. An
     * IOException results in null.
     */
    public static Bitmap nv21ToBitmap(byte[] nv21, int width, int height, int rotation) {
        Bitmap bitmap = null;

        try {
            YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            image.compressToJpeg(new Rect(0, 0, width, height), 70, stream);

            Bitmap decoded = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());

            stream.close();

            if (rotation == 0) {
                return decoded;
            }
            Matrix matrix = new Matrix();

            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(decoded, 0, 0, width, height, matrix, true);
            decoded.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * 设置横竖屏
     *
     * @param isLandScape 横竖屏
     */
    public void setIsLandScape(boolean isLandScape) {
        this.isLandScape = isLandScape;
    }


    public void cancelAndFinish(boolean isTimeout, boolean isServerClosed) {

    }


    /**
     * 处理 视频的挂断
     */
    public void hungupAndFinish() {
        isConnected = false;
        mIsFirst = false;
        mCount = 0;

        stopTimer();
        if (mSantiRoomCallback != null) {
            mSantiRoomCallback.videoFinish();
        }

        mChatEventHandler = null;
        mSantiRoomCallback = null;
        mMediaDataCallback = null;
        mMessageCallback = null;

        AVDManager.getInstance().releaseRoom();
    }


    public boolean isFrontCamera() {
        return MeetingManager.getInstance().isFrontCamera();
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        MeetingManager.getInstance().frontBackCameraSwitch();
    }

    /**
     * 打开本地摄像头
     */
    public void openLocalDevice() {
        // openCloseCamera toggles the camera, so the state check makes this call only ever open
        // it.
        if (!MeetingManager.getInstance().isOpenCamera()) {
            MeetingManager.getInstance().openCloseCamera();

        }
    }

    /**
     * Opens the front camera only when it is closed and the engine reports it is working. The room
     * listener calls this on the first data connection once setup has finished.
     */
    public void checkCameraStatus() {
        boolean b = MeetingManager.getInstance().isOpenCamera();
        boolean working = EngineConfigure.getInstance().isWorking();
        MsLog.e(TAG, "checkCameraStatus isOpenCamera:" + b + ", isWorking:" + working);
        if (!b && working) {
            MeetingManager.getInstance().openCamera(MVideo.CameraType.front);
        }
    }

    /**
     * The first tick runs after 3 s and later ones every second, on the Timer's thread. The timer
     * stops as soon as a tick sees isConnected. At tick 15, about 17 s after the call, it reports
     * onOverTime if still not connected and stops either way.
     */
    public void checkConnectState() {
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mCount++;
                MsLog.i(TAG, "connecting......" + mCount);
                if (mCount == 15) {
                    if (!isConnected) {
                        MsLog.e(TAG, "connect overTime");
                        if (mChatEventHandler != null) {
                            mChatEventHandler.onOverTime();
                        }
                    }
                    stopTimer();
                }
                if (isConnected) {
                    MsLog.e(TAG, "connect Success，Close Timer");
                    stopTimer();
                }
            }
        };
        mTimer.schedule(mTimerTask, 3000, 1000);
    }


    /**
     * 关闭本地摄像头
     */
    public void closeLocalDevice() {
        // Same toggle guard as openLocalDevice, so this only ever closes the camera.
        if (MeetingManager.getInstance().isOpenCamera()) {
            MeetingManager.getInstance().openCloseCamera();
        }
    }

    /**
     * 打开本地麦克风。
     */
    public void openLocalMicrop() {
        MeetingManager.getInstance().openCloseMicrophone();
    }

    /**
     * 本地麦克风是否打开。
     */
    public boolean isVoiceHasOpen() {
        return MeetingManager.getInstance().isOpenMicrophone();
    }

    /**
     * 是否打开摄像头
     */
    public boolean isOpenCamera() {
        return MeetingManager.getInstance().isOpenCamera();
    }

    public void openCloseSpeaker() {
        MeetingManager.getInstance().openCloseSpeaker();
    }

    public void closeLocalMicrop() {
        // Toggles only when the microphone is open, so this never turns it on.
        if (MeetingManager.getInstance().isOpenMicrophone()) {
            MeetingManager.getInstance().openCloseMicrophone();
        }
    }

    /**
     * Sends content as private data to the seat participant through sendPrivateData.
     */
    public void sendChatMsg(String content, IChatResultCallback callback) {
        sendPrivateData(content);
    }

    /**
     * The FrameLayout must actually be a T3VideoView, or the cast throws ClassCastException. The
     * view is bound to the seat user's SCREEN stream, its renderer is updated once if needed, and
     * it is added to the meeting's views.
     */
    public void setScreenSharingView(int width, FrameLayout screenView) {
        screenSharingView = (T3VideoView) (Object) screenView;
        getSeatUserId();
        MsLog.i(TAG, "setScreenSharingView->--userid:" + seatUserId);
        screenSharingView.setVideoParams(new MeetingManager.VideoParams(seatUserId, "", "", MeetingManager.VideoParams.DeviceType.SCREEN));
        if (!screenSharingView.isUpdatedRender()) {
            screenSharingView.updateRender();
        }
        MeetingManager.getInstance().addVideoView(screenSharingView);
    }

    public void closeScreenSharingView() {
        if (screenSharingView != null) {
            MeetingManager.getInstance().removeVideoView(screenSharingView);
        }
    }


    public void playMusic(Context context) {

    }

    public void stopMusic() {

    }

    public void releaseMusic() {

    }

    /**
     * Audio forwarding changes at once. Video is changed on a new thread: disabling applies
     * immediately and unconditionally. Enabling waits 500 ms and applies only if no later call has
     * bumped the sequence. Example: enable (seq 1) then disable (seq 2) within 500 ms; the disable
     * sets false, then the enable wakes, sees 1 != 2 and leaves it false.
     */
    public void setAudioAndVideoCallbackEnable(boolean audio_enable, final boolean video_enable) {
        isAudioCallback = audio_enable;
        final int seq;
        synchronized (this) {
            seq = ++mVideoCallbackSeq;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (video_enable) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                synchronized (ChatManager.this) {
                    if (!video_enable || seq == mVideoCallbackSeq) {
                        isVideoCallback = video_enable;
                    }
                }
            }
        }).start();

    }

    /**
     * 取消视频邀请。
     */
    public void cancelVideoCall() {

    }

    /**
     * 发送公屏消息
     */

    public void sendPublicMsg(String msg) {
        byte[] msgData = str2Base64byte(msg);
        getSeatUserId();
        MsLog.i(TAG, "sendPublicMsg->msg！" + msg + "--userid:" + seatUserId);
        if (msgData != null && !TextUtils.isEmpty(msg) && RoomManager.getInstance() != null && RoomManager.getInstance().getRoom() != null) {
            int reuslt = RoomManager.getInstance().getRoom().sendPublicData(msgData, msgData.length);
            MsLog.e(TAG, "sendMsg reuslt:" + reuslt);
            if(reuslt != 0){
                mMsgErrorNum++;
                if(mMsgErrorNum < mAllowErrorNum){
                    sendPublicMsg(msg);
                }
            }else{
                mMsgErrorNum = 0;
            }

        }
    }

    /**
     * 发送私有消息
     */

    private void sendPrivateData(String msg) {
        // Same flow as sendPublicMsg, but sent to seatUserId. If no seat participant has been
        // seen, the target is null or an earlier seat user.
        byte[] msgData = str2Base64byte(msg);
        getSeatUserId();
        MsLog.i(TAG, "sendChatMsg->msg！" + msg + "--userid:" + seatUserId);
        if (msgData != null && !TextUtils.isEmpty(msg) && RoomManager.getInstance() != null && RoomManager.getInstance().getRoom() != null) {
            int reuslt = RoomManager.getInstance().getRoom().sendPrivateData(msgData, msgData.length, seatUserId);
            MsLog.e(TAG, "sendPrivateData reuslt:" + reuslt);
            if(reuslt != 0){
                mPrivateMsgErrorNum++;
                if(mPrivateMsgErrorNum < mAllowErrorNum){
                    sendPrivateData(msg);
                }
            }else{
                mPrivateMsgErrorNum = 0;
            }

        }
    }


    /**
     * 调整主窗口
     *
     */
    private void setRemoteViewZOrderOnTop(boolean means) {

    }


    /**
     * 销毁签名窗口
     */
    public void destorySignView() {
        // Dismisses the dialog only if it is showing, then drops the reference, so repeated calls
        // are harmless.
        if (mSignDialog != null) {
            if (mSignDialog.isShowing()) {
                mSignDialog.dismiss();
            }
            mSignDialog = null;
        }
    }

    /**
     * 释放资源。
     */
    public void release() {
        // Disposes the engine instance as a whole, not just the room released by hungupAndFinish.
        AVDManager.getInstance().dispose();
    }

    /**
     * 获得当前sdk 版本号与信息。
     */
    public String getSdkVersionInfo() {
        String sdkVersion = "1.0.0";
        return sdkVersion;
    }

    /**
     * 获得排队等待时长
     */
    public int getQueueTime() {
        int withTime = 0;
        return withTime;
    }

    /**
     * 获取当前视频请求参数
     */
    public String getVideoCallParameter(String flg, String scl, String vbc, String sfr, String krc, String kic, String bcr, String acr, String vsz, String QN, String VBR, String ABR) {
        return null;
    }


    /**
     * Replaced by each register call and cleared by hungupAndFinish; both room data listeners
     * check it for null before delivering.
     */
    private IChatMessageCallback mMessageCallback;

    /**
     * 注册 聊天消息回调
     *
     * @param chatEvent
     */
    public void registerChatMessageCallbackEvent(IChatMessageCallback chatEvent) {
        this.mMessageCallback = chatEvent;
    }

    /**
     * Receives throttled video frames and wrapped audio buffers; when null, the preview callback
     * skips its throttling entirely.
     */
    private IMediaDataCallback mMediaDataCallback;

    /**
     * 注册回调数据
     *
     * @param mediaEventCallback
     */
    public void registerMediaCallbackEvent(IMediaDataCallback mediaEventCallback) {
        this.mMediaDataCallback = mediaEventCallback;
    }

    public void registerChatEventHandler(IChatEventHandler chatEventHandler) {
        mChatEventHandler = chatEventHandler;
    }

    /**
     * Read from engine and Timer threads; several room-status paths call it, and most check for
     * null first.
     */
    private IChatEventHandler mChatEventHandler;


    /**
     * Receives raw audio samples whenever audio forwarding is on.
     */
    private IAudioDataCallback mAudioDataCallback;

    /**
     * 注册回调数据
     *
     * @param audioDataCallback
     */
    public void registerAudioDateEventHandler(IAudioDataCallback audioDataCallback) {
        this.mAudioDataCallback = audioDataCallback;
    }

    /**
     * Reads resolution (default "720"), bit rate in kbps (default "1350") and frame rate (default
     * "20") from preferences. A non-numeric stored bit rate or frame rate makes parseInt throw.
     * Resolutions 270, 480, 1080 and 960 select their enum values, and any other value, 720
     * included, keeps MIDDLE.
     */
    private void setAvd(Context context) {
        String ms_resolution = MsSpUtils.get(context, "ms_resolution", 720 + "");
        CommonBean.Resolution mResolution = CommonBean.Resolution.MIDDLE;

        int sdk_bit_rate = Integer.parseInt(MsSpUtils.get(context, "sdk_bit_rate", "1350"));
        int sdk_frame_rate = Integer.parseInt(MsSpUtils.get(context, "sdk_frame_rate", "20"));
        
        if(ms_resolution.equals(270+"")){
            mResolution = CommonBean.Resolution.MINI;
            maxBitrate = 345600;
            minBitrate = 129600;
        }else if(ms_resolution.equals(480+"")){
            mResolution = CommonBean.Resolution.LOW;
            maxBitrate = 614400;
            minBitrate = 345600;
        }
        else if(ms_resolution.equals(1080+"")){
            mResolution = CommonBean.Resolution.HIGH;
            maxBitrate = 450 * 5616;
            minBitrate = 300 * 6912;
        }
        else if(ms_resolution.equals(960+"")){
            mResolution = CommonBean.Resolution.MIDDLE960;
        }
        // Replaces the frame rate after ':' in the resolution value; with the default 20, ":16"
        // becomes ":20". The enum is shared with SelfChatManager.
        String value = mResolution.getValue().replaceAll(":\\d+$",":" + sdk_frame_rate);
        mResolution.setValue(value);

        // Final bitrates come from the stored kbps value; with the default 1350 this gives min
        // 1350000 and max 1351000 bps.
        minBitrate=sdk_bit_rate*1000;
        maxBitrate = minBitrate + 1000;
        // Builds the shared static option with H264 and verbose logging; every instance sees it.
        avdOption = new Setting.AVDOption(true, true, true, true, true, CommonBean.LogParams.verbose, mResolution, CommonBean.VideoCodec.H264);

    }

    /**
     * Bytes come from the platform default charset, are Base64-encoded and returned as that text's
     * bytes; a null string throws.
     */
    private byte[] str2Base64byte(String str) {
        String base64str = Base64Utils.encode(str.getBytes());
        return base64str.getBytes();
    }

    /**
     * Single-argument form of sendChatMsg, with the same private send to the seat participant.
     */
    public void sendChatMsg(String s) {
        sendPrivateData(s);
    }

    /**
     * Cancels the timer and its task but keeps the fields; Timer.cancel may be called again and
     * may be called from inside the task.
     */
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            if (mTimerTask != null) {
                mTimerTask.cancel();
            }
        }
    }


    /**
     * The context must be an Activity, because it is cast for keepScreenOn and setup4Auto. The
     * user listener is set before init, so early joins are seen. Room, video, preview and
     * audio-frame callbacks are attached only in setup4Auto's success callback.
     */
    public void enterRoom(final Context context, final String userId, final String userName, final String roomId, final List<T3VideoView> videoViewList, String userData, final RoomCallback santiRoomCallback) {
        mSantiRoomCallback = santiRoomCallback;
        AVDManager.getInstance().setMUserManagerListener(userManagerCallback);
        RoomManager.RoomParams params = new RoomManager.RoomParams(roomId, userName, userId, userData, "");
        AVDManager.getInstance().init(context, params, new AVDManager.AVDSetupListener() {
            @Override
            public void success() {
                MeetingManager.getInstance().getMAudio().monitorAudioLevel();
                MsLog.d(TAG, "进入房间成功：" + "success");
                ScreenCapturerAndroid.configureContext(context);
                AVDManager.getInstance().setVideoRenders(videoViewList).setCameraCallback(new MeetingManager.CameraCallback() {
                    @Override
                    public void success(boolean cameraopen) {
                        isInit = true;
                        MsLog.d(TAG, "设置摄像头开关回调success:" + cameraopen);
                        // Turns on automatic rejoin with a rejoin count of -1 once the camera
                        // setup reports success.
                        RoomManager.getInstance().getRoom().setOption(Room.Option.ro_room_auto_rejoin,"true");
                        RoomManager.getInstance().getRoom().setOption(Room.Option.ro_room_rejoin_times,"-1");

                    }

                    @Override
                    public void error(int i) {
                        MsLog.e(TAG, "设置摄像头开关回调:" + i);
                    }
                }).enableTextureCodec(false).setMicrophoneCallback(new MeetingManager.MicrophoneCallback() {
                    @Override
                    public void success(boolean microphoneopen) {
                        MsLog.d(TAG, "设置麦克风开关回调success:" + microphoneopen);
                    }

                    @Override
                    public void error(int i) {
                        MsLog.e(TAG, "设置麦克风开关回调:" + i);
                    }
                }).keepScreenOn((Activity) context).setEnableAutoSub(true).setup4Auto((Activity) context, new MeetingManager.SetupCallback() {
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void success(String s) {
                        AVDManager.getInstance().setRoomListener(roomListener);
                        AVDManager.getInstance().setMVideoListener(mVideoCallback);
                        MeetingManager.getInstance().getMVideo().setPreviewCallback(mPreviewCallback);
                        EngineConfigure.getInstance().getAVDEngine().setAudioFrameCallback(mSamplesReadyCallback);
                        AVDManager.getInstance().setMAudioListener(new MAudio.Listener() {
                            @Override
                            public void onCloseMicrophoneResult(int i) {
                                MsLog.i(TAG, "MAudioListener onCloseMicrophoneResult result：" + i);
                                if (mChatEventHandler != null) {
                                    mChatEventHandler.onCloseMicrophoneResult(i);
                                }
                            }

                            @Override
                            public void onOpenMicrophoneResult(int i) {
                                MsLog.i(TAG, "MAudioListener onOpenMicrophoneResult result：" + i);
                                if (mChatEventHandler != null) {
                                    mChatEventHandler.onOpenMicrophoneResult(i);
                                }
                            }

                            @Override
                            public void onMicrophoneStatusNotify(Device.DeviceStatus deviceStatus, String s) {
                                MsLog.i(TAG, "MAudioListener onMicrophoneStatusNotify fromUserId：" + s);
                                if (mChatEventHandler != null) {
                                    mChatEventHandler.onMicrophoneStatusNotify(deviceStatus, s);
                                }
                            }

                            @Override
                            public void onAudioLevelMonitorNotify(MAudio.AudioInfo audioInfo) {
                                if (null != mChatEventHandler) {
                                    mChatEventHandler.onAudioLevelMonitorNotify(audioInfo);
                                }
                            }

                            @Override
                            public void onMediaPlayNotify(String roomId, String fromUserId, String userId, int isPlay) {
                                if (null != mChatEventHandler) {
                                    MsLog.i(TAG, "MAudioListener onMediaPlayNotify userId：" + userId+", roomId:" + roomId+", isPlay:" + (isPlay == 0));
                                    mChatEventHandler.onMediaPlayNotify(roomId, fromUserId, userId, isPlay);
                                }
                            }


                            @Override
                            public void onMediaPlayProgressNotify(int progress) {
                                if (null != mChatEventHandler) {
                                    mChatEventHandler.onMediaPlayProgressNotify(progress);
                                }
                            }

                            @Override
                            public void onAudioData(String userId, long sampleRate, int audioFrame, int channel, byte[] recordBuffer, int bytesRead) {
                                MsLog.i(TAG, "MAudioListener onAudioData userId：" + userId);
                            }
                        });

                    }

                    @Override
                    public void error(String s) {
                        MsLog.e(TAG, "启动音视频处理:" + s);
                    }
                });
                // Runs right after setup4Auto is called, not from its success callback, and passes
                // the participant list as it stands at that point.
                if (null != mSantiRoomCallback) {
                    mSantiRoomCallback.onSuccessEnter(MeetingManager.getInstance().getMeetingUsers());
                }
            }

            @Override
            public void error(String s) {
                MsLog.e(TAG, "进入房间失败：" + s);
                // The counter starts at 0, so a join gets up to four attempts in total before the
                // failure is reported. The error string is parsed as an int code, so a non-numeric
                // message throws NumberFormatException.
                if (enterRoomFail < 3) {
                    enterRoomFail++;
                    enterRoom(context, userId, userName, roomId, videoViewList, userData, mSantiRoomCallback);
                }else{
                    if(mChatEventHandler != null){
                        mChatEventHandler.onError(Integer.parseInt(s));
                    }
                }
            }
        });
    }

    public void create(String roomId, String accountId, OkHttpUtils.BaseCallback<String> baseCallback) {
        // Builds a form-style query with topic 1 and cloud recording off; the ids are inserted
        // without URL encoding.
        String params = "topic=1&enable_auto_cloud_recording=false&user_id=" + accountId+"&room_id="+ roomId;
        RemoteApiManager.create(params, baseCallback);
    }


    /**
     * Takes the first participant whose user data contains "seat" and stops there. The list
     * returned by getMeetingUsers must be non-null.
     */
    private void getSeatUserId() {
        List<User> participants = MeetingManager.getInstance().getMeetingUsers();
        MsLog.i(TAG, "sendChatMsg->participants:" + participants.size());
        if (participants.size() > 0) {
            for (User participant : participants) {
                if (!TextUtils.isEmpty(participant.getUserData()) && participant.getUserData().contains("seat")) {
                    seatUserId = participant.getUserId();
                    break;
                }
            }
        }
    }

    public void showSignatureDialog(Activity activity, String contentid, int scro, int num) {
        if (mSignDialog != null) {
            if (mSignDialog.isShowing()) {

            }
        }
    }
}
