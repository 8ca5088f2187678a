/*
 * Holds RenderScript objects for YUV-to-RGB conversion and releases them when an observed
 * lifecycle reaches ON_DESTROY. Each field may be null and is checked before destroy. The types,
 * allocations and script are destroyed first and the RenderScript context last.
 */
package com.pelnerex.ai.ocr.standard.util;

import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public final class NV21ToBitmap implements LifecycleObserver {
    public RenderScript renderScript;
    public ScriptIntrinsicYuvToRGB yuvToRgbScript;
    public Type inputType;
    public Type outputType;
    public Allocation inputAllocation;
    public Allocation outputAllocation;

    /**
     * Runs only if this object has been added as an observer to a Lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private final void onDestroy() {
        Type type = this.outputType;
        if (type != null) {
            type.destroy();
        }
        Type type2 = this.inputType;
        if (type2 != null) {
            type2.destroy();
        }
        Allocation allocation = this.inputAllocation;
        if (allocation != null) {
            allocation.destroy();
        }
        Allocation allocation2 = this.outputAllocation;
        if (allocation2 != null) {
            allocation2.destroy();
        }
        ScriptIntrinsicYuvToRGB scriptIntrinsicYuvToRGB = this.yuvToRgbScript;
        if (scriptIntrinsicYuvToRGB != null) {
            scriptIntrinsicYuvToRGB.destroy();
        }
        // On API 23+, releaseAllContexts releases every RenderScript context in the process, not
        // only this one. Below that, only this instance's context is destroyed.
        if (Build.VERSION.SDK_INT >= 23) {
            RenderScript.releaseAllContexts();
        } else {
            RenderScript renderScript2 = this.renderScript;
            if (renderScript2 != null) {
                renderScript2.destroy();
            }
        }
    }
}
