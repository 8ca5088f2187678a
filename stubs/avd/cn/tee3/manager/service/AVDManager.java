// Stand-in for the AVD room SDK (commercial, not served): only the members the project calls.
package cn.tee3.manager.service;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import cn.tee3.avd.MAudio;
import cn.tee3.avd.MUserManager;
import cn.tee3.avd.MVideo;
import cn.tee3.avd.Room;
import cn.tee3.avd.User;
import cn.tee3.manager.view.T3VideoView;

/**
 * Logs the engine in and puts the local user into a room. Callbacks come on the calling thread.
 * Error texts are the engine's numeric codes.
 */
public class AVDManager {

    public interface InitAVDEngineListener {
        void success();

        void error(String error);
    }

    public interface AVDSetupListener {
        void success();

        void error(String error);
    }

    /** Error: the keys are missing. */
    public static final String ERR_AUTH = "1002";
    /** Error: the engine is not logged in, or no room was named. */
    public static final String ERR_NOT_READY = "1003";

    private static final AVDManager INSTANCE = new AVDManager();

    private Setting.AVDAuthentication authentication;
    Setting.AVDOption option;
    private MUserManager.Listener usersListener;

    public static AVDManager getInstance() {
        return INSTANCE;
    }

    public AVDManager AVDAuthentication(Setting.AVDAuthentication authentication) {
        this.authentication = authentication;
        return this;
    }

    public AVDManager setOption(Setting.AVDOption option) {
        this.option = option;
        return this;
    }

    public void initAVDEngine(Context context, InitAVDEngineListener listener) {
        Setting.AVDAuthentication a = authentication;
        if (a == null || TextUtils.isEmpty(a.serverURI) || TextUtils.isEmpty(a.accessKey) || TextUtils.isEmpty(a.secretKey)) {
            listener.error(ERR_AUTH);
            return;
        }
        EngineConfigure.getInstance().working = true;
        listener.success();
    }

    /** Joins the room of params as its user. */
    public void init(Context context, RoomManager.RoomParams params, AVDSetupListener listener) {
        if (!EngineConfigure.getInstance().isWorking() || TextUtils.isEmpty(params.roomId) || TextUtils.isEmpty(params.userId)) {
            listener.error(ERR_NOT_READY);
            return;
        }
        releaseRoom();
        Room room = new Room(params.roomId, new User(params.userId, params.userName, params.userData));
        room.join(usersListener);
        RoomManager.getInstance().room = room;
        listener.success();
    }

    public MeetingManager setVideoRenders(List<T3VideoView> views) {
        MeetingManager meeting = MeetingManager.getInstance();
        for (T3VideoView view : views) meeting.addVideoView(view);
        return meeting;
    }

    public void setMUserManagerListener(MUserManager.Listener listener) {
        usersListener = listener;
    }

    public void setRoomListener(Room.Listener listener) {
        Room room = RoomManager.getInstance().room;
        if (room != null) room.setListener(listener);
    }

    public void setMVideoListener(MVideo.Listener listener) {
        MeetingManager.getInstance().getMVideo().setListener(listener);
    }

    public void setMAudioListener(MAudio.Listener listener) {
        MeetingManager.getInstance().getMAudio().setListener(listener);
    }

    /** Closes camera and microphone and leaves the room. */
    public void releaseRoom() {
        MeetingManager.getInstance().release();
        Room room = RoomManager.getInstance().room;
        RoomManager.getInstance().room = null;
        if (room != null) room.leave(0);
    }

    /** Releases the room and logs the engine out. */
    public void dispose() {
        releaseRoom();
        EngineConfigure.getInstance().working = false;
    }

    public void setMScreenListener(cn.tee3.avd.MScreen.Listener listener) {
        MeetingManager.getInstance().getScreen().setListener(listener);
    }
}
