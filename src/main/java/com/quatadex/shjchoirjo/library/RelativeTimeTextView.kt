/*
 * The text is computed only when setReferenceTime is called, so it does not update on its own as
 * time passes.
 */
package com.quatadex.shjchoirjo.library

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.text.format.DateUtils
import android.util.AttributeSet

/**
 * Shows how long ago its reference time was, such as "5 minutes ago".
 */
class RelativeTimeTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    fun setReferenceTime(referenceTime: Long) {
        // With minute resolution, anything under a minute reads as 0 minutes, and a future time
        // reads as "in" some span.
        text = DateUtils.getRelativeTimeSpanString(referenceTime, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS)
    }
}
