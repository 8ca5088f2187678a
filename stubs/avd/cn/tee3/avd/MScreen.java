// Stand-in for the AVD room SDK (commercial, not served): only the members the project calls.
package cn.tee3.avd;

/**
 * The local screen shared into the room. There is no capture here: publishing announces a
 * screen window to the listener, unpublishing takes it back.
 */
public class MScreen {

    public enum ScreenResolution { SCREEN_540P, SCREEN_720P, SCREEN_1080P }

    public interface Listener {
        void onPublishScreenNotify(ScreenWindow screenWindow);

        void onUnpublishScreenNotify(ScreenWindow screenWindow);

        void onSubscribeResult(int cause, String fromId);

        void onUnsubscribeResult(int cause, String fromId);

        void onScreenDataNotify(int level, String data, String fromId);

        void onScreenStatusNotify(Device.DeviceStatus status, String fromId);
    }

    /** A published screen: its id and what it is. */
    public static class ScreenWindow {
        private final String id;
        private final String description;
        String data = "";

        ScreenWindow(String id, String description) {
            this.id = id;
            this.description = description;
        }

        public String getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }
    }

    private volatile Listener listener;
    private ScreenWindow window;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public synchronized void publishedScreens(ScreenResolution resolution, int frameRate, boolean withAudio) {
        unpublishedScreens();
        window = new ScreenWindow("screen_" + System.currentTimeMillis(), resolution + "@" + frameRate);
        if (listener != null) listener.onPublishScreenNotify(window);
    }

    public synchronized void unpublishedScreens() {
        ScreenWindow w = window;
        window = null;
        if (w != null && listener != null) listener.onUnpublishScreenNotify(w);
    }

    public synchronized int updateScreenData(String screenId, int level, String data) {
        if (window == null || !window.id.equals(screenId)) return Room.ERR_NOT_FOUND;
        window.data = data;
        return 0;
    }
}
