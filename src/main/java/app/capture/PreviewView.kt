/*
 * Contract for a preview widget that exposes its View and reports, through one callback, when its
 * drawing surface appears, is resized or is destroyed.
 */
package app.capture

import android.view.Surface
import android.view.View

interface PreviewView {
    fun getView(): View
    fun setCallBack(callBack: PreviewCallBack)

    interface PreviewCallBack {
        fun onDestroyed()
        fun onAvailable(surface: Surface?, width: Int, height: Int)
        fun onSizeChanged(width: Int, height: Int)
    }
}
