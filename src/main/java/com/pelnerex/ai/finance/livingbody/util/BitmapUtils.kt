package com.pelnerex.ai.finance.livingbody.util

import android.graphics.Bitmap
import android.graphics.Color
import java.io.File
import java.io.FileOutputStream

/**
 * The liveness screen's picture helpers: save a frame as a JPEG, and make a bitmap of packed RGB bytes.
 */
object BitmapUtils {

    /** Writes the bitmap as a JPEG to path (its folders made); false when it can't be written. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, path: String): Boolean = try {
        File(path).parentFile?.mkdirs()
        FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    /** rgb holds width*height pixels of three bytes each (R, G, B). */
    @JvmStatic
    fun rgb2Bitmap(rgb: ByteArray, width: Int, height: Int): Bitmap {
        val pixels = IntArray(width * height) {
            Color.rgb(rgb[it * 3].toInt() and 0xff, rgb[it * 3 + 1].toInt() and 0xff, rgb[it * 3 + 2].toInt() and 0xff)
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
