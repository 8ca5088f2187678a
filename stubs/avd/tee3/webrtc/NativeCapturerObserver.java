// Stand-in for the AVD SDK's WebRTC fork (commercial, not served): only what the project calls.
package tee3.webrtc;

public class NativeCapturerObserver {

    /** Gets each NV21 preview frame of the local camera. */
    public interface PreviewCallback {
        void onPreviewFrame(byte[] data, int width, int height);

        void onPreviewFrame(byte[] data, int width, int height, int rotation);
    }
}
