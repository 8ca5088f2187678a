// Stand-in for the AVD room SDK (commercial, not served): only the members the project calls.
package cn.tee3.avd;

import tee3.webrtc.CameraVideoCapturer;
import tee3.webrtc.NativeCapturerObserver;

import java.util.Arrays;

/**
 * The local camera. There is no camera device here: an open camera hands blank NV21 frames of
 * the chosen size to the preview callback at the chosen frame rate until it is closed.
 */
public class MVideo {

    public enum CameraType { front, back }

    public interface Listener {
        void onCameraStatusNotify(Device.DeviceStatus status, String fromId);

        void onCameraDataNotify(int level, String data, String fromId);

        void onPublishCameraNotify(Camera camera);

        void onSubscribeResult(int result, String fromId);

        void onPublishLocalResult(int result, String fromId);

        void onUnsubscribeResult(int result, String fromId);

        void onUnpublishLocalResult(int result, String fromId);

        void onUnpublishCameraNotify(Camera camera);
    }

    /** A published camera: its id, owner, type and data. */
    public static class Camera {
        public final String id;
        public final String userId;
        public final CameraType type;
        public String data = "";

        public Camera(String id, String userId, CameraType type) {
            this.id = id;
            this.userId = userId;
            this.type = type;
        }

        @Override
        public String toString() {
            return "Camera{" + id + ", " + type + ", " + data + "}";
        }
    }

    private static CameraVideoCapturer.CameraEventsHandler cameraEvents;

    private volatile Listener listener;
    private volatile NativeCapturerObserver.PreviewCallback previewCallback;
    private volatile Camera camera;
    private Thread frames;

    public static void setCameraEventListener(CameraVideoCapturer.CameraEventsHandler handler) {
        cameraEvents = handler;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    public void setPreviewCallback(NativeCapturerObserver.PreviewCallback callback) {
        previewCallback = callback;
    }

    public Camera getCamera() {
        return camera;
    }

    public int updateCameraData(String cameraId, int level, String data) {
        Camera c = camera;
        if (c == null || !c.id.equals(cameraId)) return Room.ERR_NOT_FOUND;
        c.data = data;
        return 0;
    }

    /** Opens the camera for a user; frames of width x height come fps times a second. */
    public synchronized void open(String userId, CameraType type, int width, int height, int fps) {
        close();
        Camera c = new Camera(userId + "_" + type, userId, type);
        camera = c;
        if (cameraEvents != null) cameraEvents.onCameraOpening(c.id);
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, 0, width * height, (byte) 16);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        long period = 1000L / Math.max(fps, 1);
        frames = new Thread(() -> {
            boolean first = true;
            while (camera == c) {
                NativeCapturerObserver.PreviewCallback cb = previewCallback;
                if (cb != null) {
                    if (first && cameraEvents != null) cameraEvents.onFirstFrameAvailable();
                    first = false;
                    cb.onPreviewFrame(nv21, width, height, 0);
                }
                try {
                    Thread.sleep(period);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "avd-camera");
        frames.setDaemon(true);
        frames.start();
    }

    public synchronized void close() {
        if (camera == null) return;
        camera = null;
        frames.interrupt();
        if (cameraEvents != null) cameraEvents.onCameraClosed();
    }

    public boolean ispublishedLocalCamera() {
        return camera != null;
    }

    public String getCurrentCameraId() {
        Camera c = camera;
        return c == null ? "" : c.id;
    }

    /** The screen-capture permission's answer; capture itself does not happen here. */
    public void sendScreenIntent(android.content.Intent data) {
    }

    /** The bitrate range of a published video; the stand-in sends no video to encode. */
    public int setVideoBitrate(String deviceId, int min, int max) {
        return 0;
    }
}
