// Stand-in for the AVD SDK's WebRTC fork (commercial, not served): only what the project calls.
package tee3.webrtc;

public interface CameraVideoCapturer {

    interface CameraEventsHandler {
        void onCameraError(String error);

        void onCameraDisconnected();

        void onCameraFreezed(String error);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }
}
