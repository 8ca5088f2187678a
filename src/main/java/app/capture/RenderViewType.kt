/*
 * Picks which preview widget PreviewFactory builds.
 */
package app.capture

enum class RenderViewType {
    Surface,Texture
}
