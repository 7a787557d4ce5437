/*
 * Sets up the Parse client once per process as the Application starts. Every model class is
 * registered as a ParseObject subclass first, and only then is Parse initialised with the
 * application id and server URL from string resources, with the local datastore turned on.
 */
package com.quatadex.shjchoirjo

import android.app.Application
import com.quatadex.shjchoirjo.model.Album
import com.quatadex.shjchoirjo.model.DateObject
import com.quatadex.shjchoirjo.model.Event
import com.quatadex.shjchoirjo.model.Group
import com.quatadex.shjchoirjo.model.Photo
import com.quatadex.shjchoirjo.model.Place
import com.quatadex.shjchoirjo.model.Post
import com.quatadex.shjchoirjo.model.SuggestedMember
import com.quatadex.shjchoirjo.model.Tune
import com.parse.Parse
import com.parse.ParseObject

/**
 * Registers the model classes and connects Parse, with its local datastore, to the server named
 * in res/values/parse.xml.
 */
class ChoirApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Registration comes before initialize, the order Parse expects, so that objects it builds
        // for these classes come back as the model types.
        ParseObject.registerSubclass(Album::class.java)
        ParseObject.registerSubclass(DateObject::class.java)
        ParseObject.registerSubclass(Event::class.java)
        ParseObject.registerSubclass(Group::class.java)
        ParseObject.registerSubclass(Photo::class.java)
        ParseObject.registerSubclass(Place::class.java)
        ParseObject.registerSubclass(Post::class.java)
        ParseObject.registerSubclass(SuggestedMember::class.java)
        ParseObject.registerSubclass(Tune::class.java)
        // The local datastore can only be enabled here in the configuration, before Parse is first
        // used.
        Parse.initialize(Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build())
    }
}
