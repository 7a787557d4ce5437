package com.quatadex.shjchoirjo.model

import com.parse.ParseClassName
import com.parse.ParseGeoPoint
import com.parse.ParseObject

@ParseClassName("Place")
class Place() : ParseObject() {
    var name: String?
        get() = getString(KEY_NAME)
        set(value) {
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

    /**
     * Address is free text stored beside geopoint. Nothing here keeps the two consistent.
     */
    var address: String?
        get() = getString(KEY_ADDRESS)
        set(value) {
            if (value == null) {
                remove(KEY_ADDRESS)
            } else {
                put(KEY_ADDRESS, value)
            }
        }

    /**
     * Parse allows one geopoint field per class, so a second ParseGeoPoint key on Place would be
     * rejected on save.
     */
    var geopoint: ParseGeoPoint?
        get() = getParseGeoPoint(KEY_GEOPOINT)
        set(value) {
            if (value == null) {
                remove(KEY_GEOPOINT)
            } else {
                put(KEY_GEOPOINT, value)
            }
        }

    /**
     * Place defines no pin name, unlike Event and Post.
     */
    companion object {
        //Keys
        val KEY_NAME = "name"
        val KEY_DESCRIPTION = "description"
        val KEY_ADDRESS = "address"
        val KEY_GEOPOINT = "geopoint"

    }
}
