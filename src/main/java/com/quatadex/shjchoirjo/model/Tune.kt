package com.quatadex.shjchoirjo.model

import com.parse.ParseClassName
import com.parse.ParseObject

@ParseClassName("Tune")
class Tune() : ParseObject() {

    var name: String?
    get() = getString(KEY_NAME)
    set(value) {
        if(value == null) {
            remove(KEY_NAME)
        } else {
            put(KEY_NAME, value)
        }
    }

    var imageUrl: String?
        get() = getString(KEY_IMAGE_URL)
        set(value) {
            if(value == null) {
                remove(KEY_IMAGE_URL)
            } else {
                put(KEY_IMAGE_URL, value)
            }
        }

    /**
     * tuneUrl and imageUrl are plain strings. Nothing here checks that they form URLs.
     */
    var tuneUrl: String?
        get() = getString(KEY_TUNE_URL)
        set(value) {
            if(value == null) {
                remove(KEY_TUNE_URL)
            } else {
                put(KEY_TUNE_URL, value)
            }
        }

    /**
     * The cast throws ClassCastException unless the stored object is an Album, which needs Album
     * registered as a Parse subclass.
     */
    var album: Album?
        get() = getParseObject(KEY_ALBUM) as Album?
        set(value) {
            if(value == null) {
                remove(KEY_ALBUM)
            } else {
                put(KEY_ALBUM, value)
            }
        }

    companion object {
        // Keys
        val KEY_NAME = "name"
        val KEY_IMAGE_URL = "imageUrl"
        val KEY_TUNE_URL = "tuneUrl"
        val KEY_ALBUM = "album"

        // Names
        val PIN_NAME = "pinTune"
    }
}
