/*
 * Writes debug camera frames as JPEG files under a fixed external-storage folder, creating the
 * folder on first use and naming each file by the current time and the caller's index.
 */
package com.pelnerex.ai.finance.livingbody

import android.os.Environment
import com.pelnerex.ai.finance.livingbody.util.BitmapUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 *@Description: 调试存图工具类
 */
object DebugFile {

    private val imgDir = Environment.getExternalStorageDirectory().path + File.separator + "msxf" + File.separator +
            "LivingBody" + File.separator + "DebugTemp" + File.separator

    fun saveBitmap(imgData: ByteArray, width: Int, height: Int, index: Int) {
        val file = File(imgDir)
        if (!file.exists()) {
            file.mkdirs()
        }
        val simpleDateFormat = SimpleDateFormat("MM月dd日HH时mm分ss秒")
        val date = Date()
        val runAt = simpleDateFormat.format(date)

        // A frame saved in the same second with the same index gets the same path, e.g. two
        // index-3 frames within one second.
        BitmapUtils.saveBitmap(BitmapUtils.rgb2Bitmap(imgData, width, height), imgDir + "FaceAction" + runAt + " " + index + ".jpg")
    }
}
