/*
 * Checks the notifications screen against posts seeded in two groups. posts() creates a member who
 * belongs to Sopranos only, a writer whose name labels each post, and an admin. It then creates
 * three posts with different seen lists and returns the ids of the member, the admin and the read
 * post. rows() starts NotificationsActivity and returns its list.
 */
package com.quatadex.shjchoirjo

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView
import com.quatadex.shjchoirjo.activity.NotificationsActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationsTest : ServerTest() {

    private fun posts(): Triple<String, String, String> {
        purge("Post", "Group", "_User")
        val sopranos = create("Group", JSONObject().put("name", "Sopranos"))
        val basses = create("Group", JSONObject().put("name", "Basses"))
        val member = createUser("member", JSONObject().put("isMember", true)
                .put("groups", JSONArray().put(pointer("Group", sopranos))))
        val writer = createUser("writer", JSONObject().put("firstName", "Anna").put("lastName", "Writer"))
        val admin = createUser("admin", JSONObject().put("isAdmin", true))
        // org.json's put removes the key when the value is null, so a null seen leaves the post
        // with no seen field.
        val post = { title: String, group: String, seen: JSONArray? ->
            create("Post", JSONObject().put("title", title).put("description", "See https://example.org")
                    .put("user", pointer("_User", writer)).put("seen", seen)
                    .put("groups", JSONArray().put(pointer("Group", group))))
        }
        // a new post: no seen list yet
        post("Rehearsal moved", sopranos, null)
        post("Basses only", basses, JSONArray())
        val read = post("Already read", sopranos, JSONArray().put(pointer("_User", member)))
        return Triple(member, admin, read)
    }

    private fun rows(): RecyclerView =
            start(NotificationsActivity::class.java).findViewById(R.id.notificationsRecyclerView)

    @Test
    fun aMemberSeesTheirGroupsPostsNewestFirstAndShowingAnUnseenOneRecordsThem() {
        val (member, _, _) = posts()
        logIn("member")
        val list = rows()
        // The member belongs to Sopranos only, so just the two Sopranos posts reach them, and
        // "Basses only" stays out.
        waitUntil { list.childCount == 2 }
        val first = list.getChildAt(0)
        // Posts come newest first, so "Already read", created last, leads; its row shows the
        // writer's full name, the title, the description and a relative time.
        assertEquals(listOf("Anna Writer", "Already read", "See https://example.org", "0 minutes ago"), texts(first))
        assertNotEquals(Color.RED, first.findViewById<TextView>(R.id.postTitleView).currentTextColor)
        val unseen = list.getChildAt(1)
        assertEquals("Rehearsal moved", unseen.findViewById<TextView>(R.id.postTitleView).text)
        // The title turns red when the post's seen list does not contain the user.
        assertEquals(Color.RED, unseen.findViewById<TextView>(R.id.postTitleView).currentTextColor)
        val text = unseen.findViewById<TextView>(R.id.postTextView)
        (text.text as Spanned).getSpans(0, text.length(), URLSpan::class.java).single().onClick(text)
        assertEquals("https://example.org", nextStartedActivity()!!.dataString)

        // Showing the unseen post writes the member into its seen list on the server, so the test
        // polls the posts until the id appears.
        waitUntil {
            find("Post").let { all -> (0 until all.length()).map { all.getJSONObject(it) } }
                    .first { it.getString("title") == "Rehearsal moved" }
                    .getJSONArray("seen").toString().contains(member)
        }
    }

    @Test
    fun anAdminSeesThePostsOfEveryGroup() {
        posts()
        logIn("admin")
        val list = rows()
        // The admin belongs to no group yet sees all three posts, newest first, which is the
        // reverse of the order they were created.
        waitUntil { list.childCount == 3 }
        assertEquals(listOf("Already read", "Basses only", "Rehearsal moved"),
                (0 until 3).map { list.getChildAt(it).findViewById<TextView>(R.id.postTitleView).text.toString() })
    }
}
