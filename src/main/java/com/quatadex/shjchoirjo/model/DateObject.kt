/*
 * Maps a Parse object of class "Dates" onto typed properties: title, description, colour, start
 * and finish times, place, groups, going and not-going user lists, and two string-to-string maps.
 * Each property reads and writes one field named by a companion-object key, and assigning null
 * removes that field. isGoingOptional is the exception, because it is non-null and always written.
 * Nothing here relates startAt to finishAt, or links the user lists to the maps.
 */
package com.quatadex.shjchoirjo.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseUser
import java.util.Date

@ParseClassName("Dates")
/**
 * Class represents day of notable date.              */
class DateObject : ParseObject() {
    var title: String?
        get() = getString(KEY_TITLE)
        set(value) {
            // Removing instead of putting null means a later read returns null, and a save deletes
            // the field.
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
    var hexColor: String?
        get() = getString(KEY_HEX_COLOR)
        set(value) {
            if (value == null) {
                remove(KEY_HEX_COLOR)
            } else {
                put(KEY_HEX_COLOR, value)
            }
        }
    var startAt: Date?
        get() = getDate(KEY_START_AT)
        set(value) {
            if (value == null) {
                remove(KEY_START_AT)
            } else {
                put(KEY_START_AT, value)
            }
        }
    var finishAt: Date?
        get() = getDate(KEY_FINISH_AT)
        set(value) {
            if (value == null) {
                remove(KEY_FINISH_AT)
            } else {
                put(KEY_FINISH_AT, value)
            }
        }
    /**
     * The getter casts whatever object is stored under the key to Place?. An absent key yields
     * null, while an object of another class would throw ClassCastException.
     */
    var place: Place?
        get() = getParseObject(KEY_PLACE) as Place?
        set(value) {
            if (value == null) {
                remove(KEY_PLACE)
            } else {
                put(KEY_PLACE, value)
            }
        }
    /**
     * Assigning a list replaces the whole stored array in one put.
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
     * getBoolean yields false when the key is absent. The setter always puts, so this field cannot
     * be removed through the property.
     */
    var isGoingOptional: Boolean
        get() = getBoolean(KEY_IS_GOING_OPTIONAL)
        set(value) {
            put(KEY_IS_GOING_OPTIONAL, value)
        }
    /**
     * Stores ParseUser references. Assigning replaces the whole list, and null removes the field.
     */
    var going: List<ParseUser>?
        @Suppress("UNCHECKED_CAST")
        get() = getList<ParseUser>(KEY_GOING)
        set(value) {
            if (value == null) {
                remove(KEY_GOING)
            } else {
                put(KEY_GOING, value)
            }
        }
    var notGoing: List<ParseUser>?
        @Suppress("UNCHECKED_CAST")
        get() = getList<ParseUser>(KEY_NOT_GOING)
        set(value) {
            if (value == null) {
                remove(KEY_NOT_GOING)
            } else {
                put(KEY_NOT_GOING, value)
            }
        }
    /**
     * getMap<String> is unchecked, so values are typed as String without verification, and an
     * absent key returns null.
     */
    var reason: Map<String, String>?
        @Suppress("UNCHECKED_CAST")
        get() = getMap<String>(KEY_REASON)
        set(value) {
            if (value == null) {
                remove(KEY_REASON)
            } else {
                put(KEY_REASON, value)
            }
        }
    var goingNotes: Map<String, String>?
        @Suppress("UNCHECKED_CAST")
        get() = getMap<String>(KEY_GOING_NOTES)
        set(value) {
            if (value == null) {
                remove(KEY_GOING_NOTES)
            } else {
                put(KEY_GOING_NOTES, value)
            }
        }

    /**
     * Each value is the field name used on the Parse backend, so renaming one makes its property
     * read and write a different field.
     */
    companion object {
        val KEY_HEADER_TITLE = "headerTitle"
        val KEY_TITLE = "title"
        val KEY_DESCRIPTION = "description"
        val KEY_HEX_COLOR = "hexColor"
        val KEY_START_AT = "startAt"
        val KEY_FINISH_AT = "finishAt"
        val KEY_PLACE = "place"
        val KEY_GROUPS = "groups"
        val KEY_IS_GOING_OPTIONAL = "isGoingOptional"
        val KEY_GOING = "going"
        val KEY_NOT_GOING = "notGoing"
        val KEY_REASON = "reason"
        val KEY_GOING_NOTES = "goingNotes"
        val PIN_NAME = "datePin"
    }
}
