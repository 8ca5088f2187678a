/*
 * Closes a non-null receiver; if e is pending, a close failure is added to e as suppressed.
 */
package io.fileutils

import java.io.Closeable

fun Closeable?.closeFinally(e: Throwable?) = when {
    this == null -> {}
    e == null -> close()
    else ->
        try {
            close()
        } catch (e2: Throwable) {
            e.addSuppressed(e2)
        }
}
