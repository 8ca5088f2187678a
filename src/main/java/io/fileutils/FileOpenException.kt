/*
 * FileIOException subtype for a file that could not be opened.
 */
package io.fileutils

import java.io.File

class FileOpenException(
    file: File,
    otherFile: File?,
    detail: String?
) : FileIOException(file, otherFile, detail)
