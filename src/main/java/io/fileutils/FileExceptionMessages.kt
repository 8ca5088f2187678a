/*
 * Builds "file -> otherFile: detail", leaving out each part whose value is null.
 */
package io.fileutils

import java.io.File

fun File.messageOf(otherFile: File?, detail: String?): String =
    StringBuilder(toString()).apply {
        if (otherFile != null)
            append(" -> $otherFile")
        if (detail != null)
            append(": $detail")
    }.toString()
