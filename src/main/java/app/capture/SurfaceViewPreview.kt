/*
 * Adapts a SurfaceView to PreviewView. At construction it registers itself as the holder's
 * callback, then forwards surface creation, size changes and destruction to the PreviewCallBack
 * that was set last.
 */
package app.capture

import android.content.Context
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View

class SurfaceViewPreview(context: Context) : PreviewView,
    SurfaceHolder.Callback {

    private val surfaceView: SurfaceView = SurfaceView(context).also {
        it.holder.addCallback(this)
    }

    /**
     * Stays null until setCallBack is called; surface events that arrive before then are dropped.
     */
    private var callBack: PreviewView.PreviewCallBack? = null

    override fun getView(): View {
        return surfaceView
    }

    override fun setCallBack(callBack: PreviewView.PreviewCallBack) {
        this.callBack = callBack
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        // Sizes come from the view's current layout, not from the holder, so they can be zero if
        // the view is not laid out yet.
        callBack?.onAvailable(holder?.surface,surfaceView.width,surfaceView.height)
    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        callBack?.onSizeChanged(width, height)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        callBack?.onDestroyed()
    }
}
