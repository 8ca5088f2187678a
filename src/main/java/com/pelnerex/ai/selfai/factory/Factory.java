package com.pelnerex.ai.selfai.factory;

import android.content.Context;

import com.pelnerex.ai.selfai.Component;

/**
 * What a factory of the AI parts offers (AIFactory is the one the SDK uses).
 */
public abstract class Factory {

    public abstract Component.IDetectFaceHelper createDetectFaceHelper();

    public abstract Component.IOCRDetection createOCRDetection();

    public abstract void init(Context context, boolean initFaceCompare, boolean initOCR, Component.IFactory factory);

    public abstract void unInit();
}
