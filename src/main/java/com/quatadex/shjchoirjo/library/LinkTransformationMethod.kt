package com.quatadex.shjchoirjo.library

import android.graphics.Rect
import android.net.Uri
import android.os.Parcel
import android.support.customtabs.CustomTabsIntent
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.method.TransformationMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import com.quatadex.shjchoirjo.R

/**
 * > Custom class to loads web links in a [TextView] into android support [CustomTabsIntent]
 * - Register a [TransformationMethod] for [TextView] setTransformationMethod(TransformationMethod) method.
 * @property getTransformation provides custom transformation functionality on text
 * @property onFocusChanged called when the focus state of current [TextView] has changed.
 */
class LinkTransformationMethod : TransformationMethod {
    /**
     * Linkifies the TextView's current text, not source, and swaps each URLSpan for a
     * CustomTabsURLSpan. Returns source unchanged when the view is not a TextView or its text is
     * not Spannable.
     */
    override fun getTransformation(source: CharSequence, view: View): CharSequence {
        if (view is TextView) {
            var transformedText: Spannable? = null
            // Linkify edits the TextView's own text in place, so the Spannable read below already
            // carries the URLSpans.
            Linkify.addLinks(view, Linkify.WEB_URLS)
            if (view.text == null || view.text !is Spannable) return source
            else transformedText = view.text as Spannable
            // The range 0 to length covers the whole text, so every web link is found.
            val spans = transformedText.getSpans(0, view.length(), URLSpan::class.java)
            var index = spans.size
            // index starts at the array size, so the first pass uses the last index. An empty array
            // skips the loop.
            while (--index >= 0) {
                val span = spans[index]
                val start = transformedText.getSpanStart(span)
                val end = transformedText.getSpanEnd(span)
                val url = span.url
                transformedText.removeSpan(span)
                // The new span gets the old span's URL and range. EXCLUSIVE_EXCLUSIVE keeps text
                // inserted at either edge out of the link.
                transformedText.setSpan(CustomTabsURLSpan(url), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // This is the TextView's text object, not a copy of source.
            return transformedText
        } else {
            return source
        }
    }

    /**
     * Focus changes leave the text and its spans as they are.
     */
    override fun onFocusChanged(view: View, sourceText: CharSequence, focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {

    }

    /**
     * > A span which launches its URL in a custom tab.
     * @param src The parcel to initialize this span from.
     * @param url The URL that will be accessed when this span is clicked.     */
    private inner class CustomTabsURLSpan : URLSpan {
        /**
         * Restores a span written to a Parcel.
         */
        constructor(src: Parcel) : super(src)

        constructor(url: String) : super(url)

        /**
         * Opens the span's URL in a custom tab instead of the default URLSpan handling.
         */
        override fun onClick(widget: View) {
            val customTabBuilder: CustomTabsIntent.Builder = CustomTabsIntent.Builder()
            // show page title
            customTabBuilder.setShowTitle(true)
            // enable domain hiding while scrolling
            customTabBuilder.enableUrlBarHiding()
            // add share menu item to custom tabs
            customTabBuilder.addDefaultShareMenuItem()
            // styling toolbar color
            customTabBuilder.setToolbarColor(ContextCompat
                    .getColor(widget.context, R.color.colorPrimary))
            // create custom tab intent
            val customTabsIntent = customTabBuilder.build()
            // launch url with custom tab intent
            customTabsIntent.launchUrl(widget.context, Uri.parse(url))
        }
    }
}
