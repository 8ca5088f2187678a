package com.pelnerex.ai.live.action;

import android.graphics.Bitmap;

/**
 * One frame's answer from the native engine (nativeInputYuv): a LiveCode code and, once the
 * action is passed, the face it saw. The engine fills the fields by name.
 */
public class LiveResult {
    public int code;
    public Bitmap faceBitmap;
}
