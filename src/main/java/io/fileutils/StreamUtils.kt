/*
 * Copies the stream into out until read returns -1 and returns the total byte count; neither
 * stream is closed.
 */
package io.fileutils

import java.io.InputStream
import java.io.OutputStream

fun InputStream.copy(out: OutputStream, bufferSize: Int): Long {
    val buf = ByteArray(bufferSize)
    var c = read(buf)
    var l = 0L
    while (c >= 0) {
        val ct = c
        out.write(buf, 0, ct)
        l += ct
        c = read(buf)
    }
    return l
}
