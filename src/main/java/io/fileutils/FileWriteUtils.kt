/*
 * Writes bytes, or text encoded with a charset (UTF-8 by default), to a file, replacing its
 * contents. A write error is rethrown, with any close error attached to it as suppressed.
 */
package io.fileutils

import java.io.File
import java.io.FileOutputStream
import java.nio.charset.Charset

fun File.writeBytes(array: ByteArray) {
    val stream = FileOutputStream(this)
    var exception: Throwable? = null
    try {
        stream.write(array)
    } catch (e: Throwable) {
        exception = e
        throw e
    } finally {
        stream.closeFinally(exception)
    }
}

fun File.writeText(text: String, charset: Charset = Charsets.UTF_8): Unit = writeBytes(text.toByteArray(charset))
