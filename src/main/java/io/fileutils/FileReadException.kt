/*
 * FileIOException subtype for read failures; otherFile and detail default to null.
 */
package io.fileutils

import java.io.File

class FileReadException(
    file: File,
    otherFile: File? = null,
    detail: String? = null
) : FileIOException(file, otherFile, detail)
