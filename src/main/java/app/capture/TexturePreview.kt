/*
 * Adapts a TextureView to PreviewView. At construction it installs itself as the texture listener,
 * then forwards availability, resizing and destruction to the PreviewCallBack that was set last.
 * Per-frame updates trigger nothing.
 */
package app.capture

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import android.view.View

class TexturePreview(context: Context) : PreviewView,
    TextureView.SurfaceTextureListener {

    private val textureView: TextureView = TextureView(context).also {
        it.surfaceTextureListener = this
    }

    /**
     * Stays null until setCallBack is called; texture events that arrive before then are dropped.
     */
    private var callBack: PreviewView.PreviewCallBack? = null

    override fun getView(): View {
        return textureView
    }

    override fun setCallBack(callBack: PreviewView.PreviewCallBack) {
        this.callBack = callBack
    }

    override fun onSurfaceTextureAvailable(
        surface: SurfaceTexture?,
        width: Int,
        height: Int
    ) {
        // Each availability event wraps the SurfaceTexture in a new Surface, and a null texture
        // gives a null surface. Width and height are read from the view, not from the listener's
        // arguments.
        callBack?.onAvailable(surface?.let { Surface(it) },textureView.width,textureView.height)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
        callBack?.onSizeChanged(width, height)
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
        callBack?.onDestroyed()
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {

    }
}
