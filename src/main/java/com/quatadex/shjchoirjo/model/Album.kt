/*
 * Maps a Parse object of class "Album" onto typed Kotlin properties. Each property reads and
 * writes one field, named by a key string from the companion object. Setters change the object in
 * memory, so changes reach the server only when the object is later saved. Assigning null removes
 * the field instead of storing null.
 */
package com.quatadex.shjchoirjo.model

import com.parse.ParseClassName
import com.parse.ParseObject

/**
 * Class represents images collection.
 * [ParseObject] Represents an object owned by an application.              */
@ParseClassName("Album")
class Album : ParseObject() {

    var name: String?
        get() = getString(KEY_NAME)
        set(value) {
            // Removing the key leaves the field absent rather than holding an explicit null, so
            // the getter then returns null.
            if (value == null) {
                remove(KEY_NAME)
            } else {
                put(KEY_NAME, value)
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

    /**
     * getList is unchecked, so list elements are never verified to be Group objects.
     */
    var groups: List<Group>?
        @Suppress("UNCHECKED_CAST")
        get() = getList<Group>(KEY_GROUPS)
        set(value) {
            if (value == null) {
                remove(KEY_GROUPS)
            } else {
                put(KEY_GROUPS, value)
            }
        }

    /**
     * getBoolean never returns null, so an absent key reads as false; only the setter makes use of
     * the nullable type.
     */
    var isPrivate: Boolean?
        get() = getBoolean(KEY_IS_PRIVATE)
        set(value) {
            if (value == null) {
                remove(KEY_IS_PRIVATE)
            } else {
                put(KEY_IS_PRIVATE, value)
            }
        }

    /**
     * Each value is the field name used on the Parse backend, so changing one points its property
     * at a different field.
     */
    companion object {
        val KEY_NAME = "name"
        val KEY_DESCRIPTION = "description"
        val KEY_IMAGE_URL = "imageUrl"
        val KEY_GROUPS = "groups"
        val KEY_IS_PRIVATE = "isPrivate"
        val PIN_NAME = "albumPin"
    }
}
