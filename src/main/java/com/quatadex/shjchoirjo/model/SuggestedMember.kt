package com.quatadex.shjchoirjo.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseUser

/**
 * SuggestedMember defines no pin name, unlike Event and Post.
 */
@ParseClassName("SuggestedMember")
class SuggestedMember: ParseObject() {
    var name: String?
        get() = getString(KEY_NAME)
        set(value) {
            if (value == null) {
                remove(KEY_NAME)
            } else {
                put(KEY_NAME, value)
            }
        }

    var comment: String?
        get() = getString(KEY_COMMENT)
        set(value) {
            if (value == null) {
                remove(KEY_COMMENT)
            } else {
                put(KEY_COMMENT, value)
            }
        }

    /**
     * Kept as text so leading zeros and a plus sign survive.
     */
    var phoneNumber: String?
        get() = getString(KEY_PHONE_NUMBER)
        set(value) {
            if (value == null) {
                remove(KEY_PHONE_NUMBER)
            } else {
                put(KEY_PHONE_NUMBER, value)
            }
        }

    /**
     * Stored as a pointer to the user, not a copy of its fields.
     */
    var user: ParseUser?
        get() = getParseUser(KEY_USER)
        set(value) {
            if (value == null) {
                remove(KEY_USER)
            } else {
                put(KEY_USER, value)
            }
        }


    /**
     * "name" and "user" also appear in other classes but refer only to this class's columns.
     */
    companion object {
        // Keys
        val KEY_NAME = "name"
        val KEY_COMMENT = "comment"
        val KEY_PHONE_NUMBER = "phoneNumber"
        val KEY_USER = "user"
    }
}
