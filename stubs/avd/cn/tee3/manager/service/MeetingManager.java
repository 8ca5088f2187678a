// Stand-in for the AVD room SDK (commercial, not served): only the members the project calls.
package cn.tee3.manager.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import cn.tee3.avd.MAudio;
import cn.tee3.avd.MVideo;
import cn.tee3.avd.Room;
import cn.tee3.avd.User;
import cn.tee3.manager.bean.CommonBean;
import cn.tee3.manager.view.T3VideoView;

/** The local user's devices in the room, and the views that show the users. */
public class MeetingManager {

    public interface CameraCallback {
        void success(boolean open);

        void error(int code);
    }

    public interface MicrophoneCallback {
        void success(boolean open);

        void error(int code);
    }

    public interface SetupCallback {
        void success(String roomId);

        void error(String error);
    }

    /** Whose video, of which device, a view shows. */
    public static class VideoParams {
        public enum DeviceType { CAMERA, SCREEN }

        public final String userId;
        public final String userName;
        public final String deviceId;
        public final DeviceType deviceType;

        public VideoParams(String userId, String userName) {
            this(userId, userName, "", DeviceType.CAMERA);
        }

        public VideoParams(String userId, String userName, String deviceId, DeviceType deviceType) {
            this.userId = userId;
            this.userName = userName;
            this.deviceId = deviceId;
            this.deviceType = deviceType;
        }
    }

    private static final MeetingManager INSTANCE = new MeetingManager();

    private final MVideo video = new MVideo();
    private final MAudio audio = new MAudio();
    private final List<T3VideoView> views = new ArrayList<>();
    private CameraCallback cameraCallback;
    private MicrophoneCallback microphoneCallback;
    private boolean textureCodec = true;
    private boolean autoSub;
    private boolean speaker;
    private boolean frontCamera = true;
    private int minBitrate;
    private int maxBitrate;

    public static MeetingManager getInstance() {
        return INSTANCE;
    }

    public MVideo getMVideo() {
        return video;
    }

    public MAudio getMAudio() {
        return audio;
    }

    public MeetingManager setCameraCallback(CameraCallback callback) {
        cameraCallback = callback;
        return this;
    }

    public MeetingManager setMicrophoneCallback(MicrophoneCallback callback) {
        microphoneCallback = callback;
        return this;
    }

    public MeetingManager enableTextureCodec(boolean enable) {
        textureCodec = enable;
        return this;
    }

    public MeetingManager setEnableAutoSub(boolean enable) {
        autoSub = enable;
        return this;
    }

    public MeetingManager keepScreenOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return this;
    }

    public MeetingManager setVideoBitrateWithBps(int min, int max) {
        minBitrate = min;
        maxBitrate = max;
        return this;
    }

    /**
     * Opens camera and microphone as the option says and reports setup; then the room connects
     * and the camera is published.
     */
    public void setup4Auto(Activity activity, SetupCallback callback) {
        Room room = RoomManager.getInstance().getRoom();
        Setting.AVDOption option = AVDManager.getInstance().option;
        if (room == null || option == null) {
            callback.error(AVDManager.ERR_NOT_READY);
            return;
        }
        speaker = option.openSpeaker;
        if (option.openCamera) openCamera(frontCamera ? MVideo.CameraType.front : MVideo.CameraType.back);
        if (cameraCallback != null) cameraCallback.success(isOpenCamera());
        if (option.openMIC) audio.open(room.getUser().getUserId());
        if (microphoneCallback != null) microphoneCallback.success(isOpenMicrophone());
        callback.success(room.getRoomId());
        // the connection comes up after setup has returned, on the main thread
        new Handler(Looper.getMainLooper()).post(() -> {
            room.connect();
            MVideo.Camera camera = video.getCamera();
            if (camera != null && option.publishLocal && video.getListener() != null) {
                video.getListener().onPublishLocalResult(0, camera.id);
            }
        });
    }

    /** The room server plays a stream of millis ms into roomId: the local user, when in that room, hears it. */
    public void mediaPlay(String roomId, String playId, long millis) {
        Room room = RoomManager.getInstance().getRoom();
        if (room != null && room.getRoomId().equals(roomId)) audio.mediaPlay(roomId, playId, room.getUser().getUserId(), millis);
    }

    public void openCamera(MVideo.CameraType type) {
        Room room = RoomManager.getInstance().getRoom();
        Setting.AVDOption option = AVDManager.getInstance().option;
        if (room == null) return;
        CommonBean.Resolution resolution = option == null ? CommonBean.Resolution.MIDDLE : option.resolution;
        String[] size = resolution.getValue().split("[x:]");
        frontCamera = type == MVideo.CameraType.front;
        video.open(room.getUser().getUserId(), type, Integer.parseInt(size[0]), Integer.parseInt(size[1]), Integer.parseInt(size[2]));
    }

    public void closeCamera() {
        video.close();
    }

    public boolean isOpenCamera() {
        return video.getCamera() != null;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void openCloseCamera() {
        if (isOpenCamera()) closeCamera();
        else openCamera(frontCamera ? MVideo.CameraType.front : MVideo.CameraType.back);
    }

    public void frontBackCameraSwitch() {
        frontCamera = !frontCamera;
        if (isOpenCamera()) openCamera(frontCamera ? MVideo.CameraType.front : MVideo.CameraType.back);
    }

    public boolean isOpenMicrophone() {
        return audio.isOpen();
    }

    public void openCloseMicrophone() {
        Room room = RoomManager.getInstance().getRoom();
        if (audio.isOpen()) audio.close();
        else if (room != null) audio.open(room.getUser().getUserId());
    }

    public void openCloseSpeaker() {
        speaker = !speaker;
    }

    public boolean isOpenSpeaker() {
        return speaker;
    }

    public void addVideoView(T3VideoView view) {
        if (!views.contains(view)) views.add(view);
    }

    public void removeVideoView(T3VideoView view) {
        views.remove(view);
    }

    /** The users in the room, the local one included. */
    public List<User> getMeetingUsers() {
        Room room = RoomManager.getInstance().getRoom();
        return room == null ? new ArrayList<>() : room.getUsers();
    }

    void release() {
        video.close();
        audio.close();
        views.clear();
    }

    private final cn.tee3.avd.MScreen screen = new cn.tee3.avd.MScreen();

    public cn.tee3.avd.MScreen getScreen() {
        return screen;
    }

    /** Whether a room has been set up to meet in. */
    public boolean isMeetingInit() {
        return RoomManager.getInstance().getRoom() != null;
    }
}
