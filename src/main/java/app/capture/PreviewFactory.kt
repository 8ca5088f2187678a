/*
 * Builds a preview widget for a render type: Surface gives a SurfaceView-backed one, and any other
 * value a TextureView-backed one.
 */
package app.capture

import android.content.Context

object PreviewFactory {
    fun createView(type: RenderViewType, context: Context): PreviewView {
        return if (type == RenderViewType.Surface) {
            SurfaceViewPreview(context)
        } else {
            TexturePreview(context)
        }
    }
}
