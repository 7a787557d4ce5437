package com.quatadex.shjchoirjo

import android.graphics.Bitmap

object BitmapHelper {
    /**
     * Returns a new bitmap whose longer side is at most [maxDimension], keeping the aspect ratio.
     * The caller recycles the source, so a bitmap that is small enough is copied, not returned.
     */
    fun scaleToMaxDimension(bitmap: Bitmap, maxDimension: Int): Bitmap {
        val longer = Math.max(bitmap.width, bitmap.height)
        if (longer <= maxDimension) return bitmap.copy(bitmap.config, false)
        val scale = maxDimension.toFloat() / longer
        return Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.width * scale)),
                Math.max(1, Math.round(bitmap.height * scale)), true)
    }
}
