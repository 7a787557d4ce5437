package com.quatadex.shjchoirjo.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseUser

@ParseClassName("Post")
class Post : ParseObject() {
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

    var link: String?
    get() = getString(KEY_LINK)
    set(value) {
        if (value == null) {
            remove(KEY_LINK)
        } else {
            put(KEY_LINK, value)
        }
    }

    var user : ParseUser?
    get() = getParseUser(KEY_USER)
    set(value) {
        if (value == null) {
            remove(KEY_USER)
        } else {
            put(KEY_USER, value)
        }
    }

    var groups : List<Group>?
        get() = getList(KEY_GROUPS)
        set(value){
            if(value == null){
                remove(KEY_GROUPS)
            } else {
                put(KEY_GROUPS, value)
            }
        }

    var seenBy : List<ParseUser>?
        get() = getList(KEY_SEEN_BY)
        set(value) {
            if (value == null) {
                remove(KEY_SEEN_BY)
            } else {
                put(KEY_SEEN_BY, value)
            }
        }

    // Marks the post as seen by the current user if it wasn't yet
    fun isSeen(): Boolean? {
        // A post with no seen list yet, such as a new one, has been seen by nobody.
        var seen = true
        val seenData = seenBy ?: emptyList()
        // On the first call for a user the list lacks them, so this returns false and appends
        // them; a later call on the same object finds them and returns true.
        if(!seenData.contains(ParseUser.getCurrentUser())) {
            seen = false
            // addUnique keeps the list free of duplicates; saveInBackground returns at once
            // without waiting for the server.
            addUnique(KEY_SEEN_BY, ParseUser.getCurrentUser())
            saveInBackground()
        }
        return seen
    }

    companion object {
        // Keys
        val KEY_TITLE = "title"
        val KEY_DESCRIPTION = "description"
        val KEY_LINK = "link"
        val KEY_USER = "user"
        val KEY_GROUPS = "groups"
        val KEY_SEEN_BY = "seen"

        val PIN_NAME = "postPin"
    }
}
