package com.quatadex.shjchoirjo.model

import com.parse.ParseClassName
import com.parse.ParseObject

@ParseClassName("Photo")
class Photo() : ParseObject() {
    var caption: String?
        get() = getString(KEY_CAPTION)
        set(value) {
            if (value == null) {
                remove(KEY_CAPTION)
            } else {
                put(KEY_CAPTION, value)
            }
        }

    var imageUrl: String?
        get() = getString(KEY_IMAGE_URL)
        set(value) {
            if (value == null) {
                remove(KEY_IMAGE_URL)
            } else {
                put(KEY_IMAGE_URL, value)
            }
        }

    /**
     * getBoolean returns false for a missing key, so this getter never yields null. A flag cleared
     * with null reads back as false.
     */
    var isPrivate: Boolean?
        get() = getBoolean(KEY_IS_PRIVATE)
        set(value) {
            if(value == null) {
                remove(KEY_IS_PRIVATE)
            } else {
                put(KEY_IS_PRIVATE, value)
            }
        }

    companion object {
        //Keys
        val KEY_CAPTION = "caption"
        val KEY_IMAGE_URL = "imageUrl"
        /**
         * Column name on the server. Changing it hides existing values from the getter.
         */
        val KEY_IS_PRIVATE = "isPrivate"

        // Names
        val PIN_NAME = "photoPin"
    }
}
