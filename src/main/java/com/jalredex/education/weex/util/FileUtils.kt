/*
 * Saves a Bitmap to a given file as maximum-quality JPEG, logging each step and printing, rather
 * than throwing, file-open and close errors.
 */
package com.jalredex.education.weex.util

import android.graphics.Bitmap
import android.util.Log
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object FileUtils {
    private val TAG = FileUtils.javaClass.name

    /**
     * 保存图片到指定位置
     */
    fun savePhotoToSD(bitmap: Bitmap, mImageFile: File) {
        // Declared outside try so finally can reach it; stays null if the file cannot be opened.
        var outStream: BufferedOutputStream? = null

        Log.d(TAG, "将图片保存到指定位置。")
        try {
            outStream = BufferedOutputStream(FileOutputStream(mImageFile))
            Log.d(TAG, "设置输出流。")
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)
            Log.d(TAG, "保存照片完成。")
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } finally {
            try {
                // Flush pushes the buffered JPEG bytes to the file before the stream is closed.
                if (outStream != null) {
                    outStream.flush()
                    outStream.close()
                    Log.d(TAG, "刷新、关闭流")
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }
}
