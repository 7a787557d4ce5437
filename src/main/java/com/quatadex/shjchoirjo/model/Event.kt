/*
 * Typed access to a Parse "Event" record: each property reads its value from the underlying
 * ParseObject by a key string from the companion and writes it back through put, with a null
 * assignment removing the key rather than storing null. Nothing is sent to the server until a
 * caller saves the object.
 */
package com.quatadex.shjchoirjo.model

import com.parse.ParseClassName
import com.parse.ParseObject
import java.util.Date

@ParseClassName("Event")
class Event() : ParseObject() {
    var title: String?
        get() = getString(KEY_TITLE)
        set(value) {
            if (value == null) {
                remove(KEY_TITLE)
            } else {
                put(KEY_TITLE, value)
            }
        }

    var description: String?
        get() = getString(KEY_DESCRIPTION)
        set(value) {
            if (value == null) {
                remove(KEY_DESCRIPTION)
            } else {
                put(KEY_DESCRIPTION, value)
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

    var date : Date?
    get() = getDate(KEY_DATE)
    set(value) {
        // Unlike title and the other text fields, the date is held as a Date value under its key,
        // not as a string.
        if(value == null) {
            remove(KEY_DATE)
        } else {
            put(KEY_DATE, value)
        }
    }

    companion object {
        //Keys
        val KEY_TITLE = "title"
        val KEY_DESCRIPTION = "description"
        val KEY_IMAGE_URL = "imageUrl"
        val KEY_DATE = "date"

        // Names
        val PIN_NAME = "pinEvent"
    }
}
