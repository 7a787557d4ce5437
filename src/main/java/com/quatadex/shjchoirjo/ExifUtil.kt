package com.quatadex.shjchoirjo

import android.graphics.Bitmap
import android.graphics.Matrix
import android.support.media.ExifInterface
import java.io.IOException

object ExifUtil {
    /**
     * Turns [bitmap], decoded from the file at [path], upright by that file's EXIF orientation.
     * Without an orientation, or when the file can't be read, the bitmap is returned as it is.
     */
    fun rotateBitmap(path: String, bitmap: Bitmap): Bitmap {
        val orientation = try {
            ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } catch (e: IOException) {
            ExifInterface.ORIENTATION_NORMAL
        }
        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(270f)
            else -> return bitmap
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
