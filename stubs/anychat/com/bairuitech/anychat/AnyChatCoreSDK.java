// Stand-in for the AnyChat SDK (com.bairuitech.anychat), a commercial media-server client that no
// registry serves: only the members the app calls. Connect opens a TCP connection to the given
// server; login and rooms are kept here; TransFile copies the file into the SDK's transfer folder
// with its progress; events go to the registered listeners on the main thread. It has no media
// engine: no video or audio is captured, shown, sent or recorded, and no other user joins a room.
package com.bairuitech.anychat;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnyChatCoreSDK {
    /** Error codes the stand-in returns or reports. */
    static final int ERR_NOT_CONNECTED = 3;
    static final int ERR_NOT_LOGGED_IN = 4;
    static final int ERR_NO_SUCH_FILE = 5;
    static final int ERR_NO_SUCH_TASK = 6;
    static final int ERR_NO_SUCH_DEVICE = 7;
    /** QueryTransTaskInfo: the task's progress in percent. */
    static final int TRANSTASK_PROGRESS = 1;

    private static AnyChatCoreSDK instance;
    private static final Map<Integer, Integer> intOptions = new HashMap<>();
    private static final Map<Integer, String> stringOptions = new HashMap<>();

    public static AnyChatCameraHelper mCameraHelper = new AnyChatCameraHelper();
    public AnyChatVideoHelper mVideoHelper = new AnyChatVideoHelper();
    public AnyChatSensorHelper mSensorHelper = new AnyChatSensorHelper();

    private Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AnyChatBaseEvent baseEvent;
    private AnyChatObjectEvent objectEvent;
    private AnyChatTransDataEvent transDataEvent;
    private AnyChatRecordEvent recordEvent;

    private Socket socket;
    private int userId = -1;
    private int nextUserId = 1;
    private String videoCapture;
    private int nextTaskId = 1;
    /** Task id to progress in percent; -1 when the copy failed. */
    private final Map<Integer, Integer> tasks = new HashMap<>();

    /** One SDK for the app; it works in the application of the latest caller. */
    public static synchronized AnyChatCoreSDK getInstance(Context context) {
        if (instance == null) instance = new AnyChatCoreSDK();
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void SetBaseEvent(AnyChatBaseEvent e) {
        baseEvent = e;
    }

    public void SetObjectEvent(AnyChatObjectEvent e) {
        objectEvent = e;
    }

    public void SetTransDataEvent(AnyChatTransDataEvent e) {
        transDataEvent = e;
    }

    public void SetRecordSnapShotEvent(AnyChatRecordEvent e) {
        recordEvent = e;
    }

    /** Stops sending events to the object, whichever kinds it was registered for. */
    public void removeEvent(Object o) {
        if (baseEvent == o) baseEvent = null;
        if (objectEvent == o) objectEvent = null;
        if (transDataEvent == o) transDataEvent = null;
        if (recordEvent == o) recordEvent = null;
    }

    public int InitSDK(int osVersion, int flags) {
        return 0;
    }

    public static int SetSDKOptionInt(int option, int value) {
        synchronized (intOptions) {
            intOptions.put(option, value);
        }
        return 0;
    }

    public static int GetSDKOptionInt(int option) {
        synchronized (intOptions) {
            Integer value = intOptions.get(option);
            return value == null ? 0 : value;
        }
    }

    public static int SetSDKOptionString(int option, String value) {
        synchronized (stringOptions) {
            stringOptions.put(option, value);
        }
        return 0;
    }

    /** Connects in the background; OnAnyChatConnectMessage tells whether the server answered. */
    public int Connect(String ip, int port) {
        new Thread(() -> {
            Socket s = new Socket();
            boolean ok;
            try {
                s.connect(new InetSocketAddress(ip, port), 5000);
                ok = true;
            } catch (IOException | IllegalArgumentException e) {
                ok = false;
            }
            boolean connected = ok;
            main.post(() -> {
                if (connected) {
                    closeSocket();
                    socket = s;
                }
                if (baseEvent != null) baseEvent.OnAnyChatConnectMessage(connected);
            });
        }, "AnyChat-connect").start();
        return 0;
    }

    public int Login(String userName, String password) {
        int error = socket == null ? ERR_NOT_CONNECTED : 0;
        if (error == 0) userId = nextUserId++;
        int id = error == 0 ? userId : -1;
        main.post(() -> {
            if (baseEvent != null) baseEvent.OnAnyChatLoginMessage(id, error);
        });
        return 0;
    }

    public int EnterRoom(int room, String password) {
        int error = userId < 0 ? ERR_NOT_LOGGED_IN : 0;
        main.post(() -> {
            if (baseEvent != null) baseEvent.OnAnyChatEnterRoomMessage(room, error);
        });
        return 0;
    }

    public int LeaveRoom(int room) {
        return 0;
    }

    public int Logout() {
        userId = -1;
        closeSocket();
        return 0;
    }

    private void closeSocket() {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
    }

    /**
     * Sends the file at path: it is copied into the SDK's transfer folder (cache/AnyChat) in the
     * background; out gets the task id, QueryTransTaskInfo its progress, and OnAnyChatTransFile
     * tells when it is there.
     */
    public int TransFile(int toUserId, String path, int wParam, int lParam, int flags, AnyChatOutParam out) {
        if (userId < 0) return ERR_NOT_LOGGED_IN;
        File source = path == null ? null : new File(path);
        if (source == null || !source.isFile()) return ERR_NO_SUCH_FILE;
        int taskId = nextTaskId++;
        synchronized (tasks) {
            tasks.put(taskId, 0);
        }
        out.SetIntValue(taskId);
        int from = userId;
        new Thread(() -> {
            File target = new File(new File(context.getCacheDir(), "AnyChat"), source.getName());
            long length = source.length();
            try (InputStream in = new FileInputStream(source)) {
                target.getParentFile().mkdirs();
                try (OutputStream o = new FileOutputStream(target)) {
                    byte[] buffer = new byte[64 * 1024];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        o.write(buffer, 0, n);
                        done += n;
                        setProgress(taskId, (int) (done * 99 / Math.max(length, 1)));
                    }
                }
                setProgress(taskId, 100);
            } catch (IOException e) {
                setProgress(taskId, -1);
                return;
            }
            main.post(() -> {
                if (transDataEvent != null) {
                    transDataEvent.OnAnyChatTransFile(from, source.getName(), target.getPath(), (int) length, wParam, lParam, taskId);
                }
            });
        }, "AnyChat-transfile").start();
        return 0;
    }

    private void setProgress(int taskId, int progress) {
        synchronized (tasks) {
            tasks.put(taskId, progress);
        }
    }

    /** 0 with the progress in out, or an error code for an unknown or failed task. */
    public int QueryTransTaskInfo(int user, int taskId, int infoName, AnyChatOutParam out) {
        Integer progress;
        synchronized (tasks) {
            progress = tasks.get(taskId);
        }
        if (progress == null || progress < 0 || infoName != TRANSTASK_PROGRESS) return ERR_NO_SUCH_TASK;
        out.SetIntValue(progress);
        return 0;
    }

    /** No media engine: no user has video or audio state to tell. */
    public int QueryUserStateInt(int user, int infoName) {
        return 0;
    }

    /** No media engine: there is nothing to record. */
    public int StreamRecordCtrlEx(int user, int start, int flags, int param, String userStr) {
        return 0;
    }

    /** The device's cameras, named by the way they face ("Front camera 1"). */
    public String[] EnumVideoCapture() {
        List<String> names = new ArrayList<>();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            names.add((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "Front" : "Back") + " camera " + i);
        }
        return names.toArray(new String[0]);
    }

    public String GetCurVideoCapture() {
        String[] all = EnumVideoCapture();
        return videoCapture != null ? videoCapture : all.length > 0 ? all[0] : "";
    }

    public int SelectVideoCapture(String name) {
        for (String each : EnumVideoCapture()) {
            if (each.equals(name)) {
                videoCapture = name;
                return 0;
            }
        }
        return ERR_NO_SUCH_DEVICE;
    }

    /** No media engine: opening or closing a camera or microphone changes nothing. */
    public int UserCameraControl(int user, int open) {
        return 0;
    }

    public int UserSpeakControl(int user, int open) {
        return 0;
    }
}
