// Stand-in for the AVD SDK's WebRTC fork (commercial, not served): only what the project calls.
package tee3.webrtc;

import android.content.Context;

public class ScreenCapturerAndroid {

    static Context context;

    /** Keeps the context that screen capture would ask for its projection. */
    public static void configureContext(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
