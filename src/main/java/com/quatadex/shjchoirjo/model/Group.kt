package com.quatadex.shjchoirjo.model

import com.parse.ParseClassName
import com.parse.ParseObject

/**
 * The annotated name must equal the server class name. Unlike Event, no pin name is defined here.
 */
@ParseClassName("Group")
class Group() : ParseObject() {
    var name: String?
    get() = getString(KEY_NAME)
    set(value) {
        if(value == null) {
            remove(KEY_NAME)
        } else {
            put(KEY_NAME, value)
        }
    }

    var description: String?
    get() = getString(KEY_DESCRIPTION)
    set(value) {
        if(value == null) {
            remove(KEY_DESCRIPTION)
        } else {
            put(KEY_DESCRIPTION, value)
        }
    }

    /**
     * These strings are server column names. Renaming one orphans data already stored under the
     * old name.
     */
    companion object {
        //Keys
        val KEY_NAME = "name"
        val KEY_DESCRIPTION = "description"
    }
}
