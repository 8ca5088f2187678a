/*
 * IOException that keeps both files and the detail, with its message built by messageOf.
 */
package io.fileutils

import java.io.File
import java.io.IOException

open class FileIOException(
    val file: File,
    val otherFile: File?,
    val detail: String?
) : IOException(file.messageOf(otherFile, detail))
