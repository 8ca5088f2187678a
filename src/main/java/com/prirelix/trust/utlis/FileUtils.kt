package com.prirelix.trust.utlis

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Files for the camera, and the files behind the Uris that pickers hand back. */
object FileUtils {
    fun createImageFile(): File {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        dir.mkdirs()
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
        return File(dir, "IMG_$stamp.jpg")
    }

    /** The path of a file:// Uri; any other Uri is copied into the cache first. */
    fun getRealPathFromUri(context: Context, uri: Uri?): String = getFileFromUri(context, uri).absolutePath

    fun getFileFromUri(context: Context, uri: Uri?): File {
        if (uri?.scheme == ContentResolver.SCHEME_FILE) return File(uri.path!!)
        var name = uri!!.lastPathSegment ?: "file"
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) name = it.getString(0) ?: name
        }
        val file = File(context.cacheDir, File(name).name)
        context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }
}
