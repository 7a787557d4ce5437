/*
 * Runs the albums list and the tunes screen against the server through ServerTest's helpers.
 * Before each test it clears four classes and seeds two groups, three users, a public album and
 * two private ones, each tied to one group, plus two tunes in the public album. One test checks
 * which albums each kind of user sees. The other follows taps into the tunes screen and then into
 * the player by reading the intents they would start.
 */
package com.quatadex.shjchoirjo

import android.support.v7.widget.RecyclerView
import com.quatadex.shjchoirjo.activity.MainActivity
import com.quatadex.shjchoirjo.activity.MediaPlayerActivity
import com.quatadex.shjchoirjo.activity.TunesActivity
import com.parse.ParseUser
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AlbumsTest : ServerTest() {

    private lateinit var hymns: String

    @Before
    fun albums() {
        // Clearing first keeps rows from earlier runs out of the lists.
        purge("Album", "Tune", "Group", "_User")
        val sopranos = create("Group", JSONObject().put("name", "Sopranos"))
        val basses = create("Group", JSONObject().put("name", "Basses"))
        // soprano is a member in Sopranos, newcomer is a member of no group, and admin is in no
        // group.
        createUser("soprano", JSONObject().put("isMember", true).put("groups", JSONArray().put(pointer("Group", sopranos))))
        createUser("newcomer", JSONObject().put("isMember", true))
        createUser("admin", JSONObject().put("isAdmin", true))
        val album = { name: String, private: Boolean, group: String ->
            create("Album", JSONObject().put("name", name).put("isPrivate", private)
                    .put("groups", JSONArray().put(pointer("Group", group))))
        }
        hymns = album("Hymns", false, sopranos)
        album("Sopranos rehearsals", true, sopranos)
        album("Basses rehearsals", true, basses)
        val tune = { name: String ->
            create("Tune", JSONObject().put("name", name).put("album", pointer("Album", hymns))
                    .put("tuneUrl", "http://localhost:1337/$name.mp3").put("imageUrl", "http://localhost:1337/$name.jpg"))
        }
        tune("Amazing grace")
        tune("Silent night")
    }

    private fun assertAlbumsShownTo(username: String?, expected: List<String>) {
        // Logging in before the activity starts makes its queries run as that user.
        if (username == null) ParseUser.logOut() else logIn(username)
        val list = start(MainActivity::class.java).findViewById<RecyclerView>(R.id.albumsRecyclerView)
        // the pinned albums show first, then the server's
        waitUntil { texts(list) == expected }
        // A list that matches only briefly must not pass: after a pause, a later answer would have
        // changed it before the final check.
        Thread.sleep(500)
        waitUntil { true }
        assertEquals(expected, texts(list))
    }

    @Test
    fun eachUserSeesPublicAlbumsAndThePrivateOnesTheirRoleAllows() {
        // A private album shows only to members of its group or to the admin; being a member alone
        // does not suffice.
        assertAlbumsShownTo(null, listOf("Hymns"))
        assertAlbumsShownTo("soprano", listOf("Hymns", "Sopranos rehearsals"))
        assertAlbumsShownTo("newcomer", listOf("Hymns"))
        assertAlbumsShownTo("admin", listOf("Hymns", "Sopranos rehearsals", "Basses rehearsals"))
    }

    @Test
    fun tappingAnAlbumListsItsTunesAndTappingATuneOpensThePlayer() {
        val albums = start(MainActivity::class.java).findViewById<RecyclerView>(R.id.albumsRecyclerView)
        waitUntil { albums.childCount == 1 }
        albums.getChildAt(0).performClick()
        // This is the intent the click asked to start; start then builds the activity from it.
        val tunesIntent = nextStartedActivity()!!
        assertEquals(TunesActivity::class.java.name, tunesIntent.component!!.className)
        assertEquals(hymns, tunesIntent.getStringExtra("albumId"))

        val tunes = start(TunesActivity::class.java, tunesIntent).findViewById<RecyclerView>(R.id.tunesRecyclerView)
        waitUntil { tunes.childCount == 2 }
        // Each row gives the tune's name and then the album's name, with the later-created tune
        // first.
        assertEquals(listOf("Silent night", "Hymns", "Amazing grace", "Hymns"), texts(tunes))
        tunes.getChildAt(1).performClick()
        val player = nextStartedActivity()!!
        assertEquals(MediaPlayerActivity::class.java.name, player.component!!.className)
        assertEquals("http://localhost:1337/Amazing grace.mp3", player.getStringExtra("tuneUrl"))
        assertEquals("http://localhost:1337/Amazing grace.jpg", player.getStringExtra("tuneImageUrl"))
    }
}
