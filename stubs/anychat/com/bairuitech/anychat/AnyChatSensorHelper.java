// Stand-in for the AnyChat SDK (see AnyChatBaseEvent.java).
package com.bairuitech.anychat;

import android.content.Context;

/** The device orientation the engine turns captured video by; the stand-in has no engine to tell. */
public class AnyChatSensorHelper {
    public void InitSensor(Context context) {
    }
}
