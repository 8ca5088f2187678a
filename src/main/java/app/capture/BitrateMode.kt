/*
 * Three bitrate modes, each carrying a fixed integer code.
 */
package app.capture

enum class BitrateMode(val code: Int) {
    CQ(0),
    VBR(1),
    CBR(2)
}
