/*
 * Drives MainActivity under Robolectric against data seeded through ServerTest's helpers. Each
 * test sets up server records, starts the activity, waits with waitUntil for rows that arrive
 * after the server replies, and then checks views or the next started intent. The tests cover the
 * five tabs and their subtitles, the events list and its image tap, the same screen after
 * recreation, the installation saved at start, and a push payload in the launch intent.
 */
package com.quatadex.shjchoirjo

import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import com.quatadex.shjchoirjo.activity.FullImageActivity
import com.quatadex.shjchoirjo.activity.MainActivity
import com.parse.ParseInstallation
import com.parse.ParseUser
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : ServerTest() {

    @Test
    fun mainScreenHasFiveTabsAndShowsTheServersEventsNewestFirst() {
        purge("Event")
        // The events are created out of date order, so the expected list order shows they are
        // sorted: Spring's later date puts it above Winter.
        create("Event", JSONObject().put("title", "Winter concert").put("date", date("2026-12-20T18:00:00Z")))
        create("Event", JSONObject().put("title", "Spring concert").put("date", date("2027-03-01T18:00:00Z"))
                .put("imageUrl", "http://localhost:1337/spring.jpg"))

        val activity = start(MainActivity::class.java)
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(5, tabs.tabCount)
        for (i in 0 until 5) assertNotNull(tabs.getTabAt(i)!!.icon)
        assertEquals("Events", activity.supportActionBar!!.subtitle)
        tabs.getTabAt(2)!!.select()
        assertEquals("Photos", activity.supportActionBar!!.subtitle)
        tabs.getTabAt(0)!!.select()

        val list = activity.findViewById<RecyclerView>(R.id.eventsRecyclerView)
        waitUntil { list.childCount == 2 }
        assertEquals(listOf("Spring concert", "Winter concert"), texts(list))

        // Only Spring has an imageUrl, and it is row 0, so tapping its image must start
        // FullImageActivity with that URL as the "imageUrl" extra.
        list.getChildAt(0).findViewById<android.view.View>(R.id.eventImageView).performClick()
        val image = nextStartedActivity()!!
        assertEquals(FullImageActivity::class.java.name, image.component!!.className)
        assertEquals("http://localhost:1337/spring.jpg", image.getStringExtra("imageUrl"))
        // The activity is started with the fired intent itself, so it renders from those extras
        // alone and shows the title as its only text.
        val full = start(FullImageActivity::class.java, image)
        assertEquals(listOf("Spring concert"), texts(full.window.decorView))
    }

    @Test
    fun afterRecreationTheTabsWithTheirIconsSubtitlesAndEventsAreBack() {
        purge("Event")
        create("Event", JSONObject().put("title", "Winter concert").put("date", date("2026-12-20T18:00:00Z")))
        // setup() runs the activity up to resumed, and recreate() destroys it and builds a new
        // one, so the tabs, icons and events must come back after the rebuild.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().recreate().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(5, tabs.tabCount)
        for (i in 0 until 5) assertNotNull(tabs.getTabAt(i)!!.icon)
        tabs.getTabAt(3)!!.select()
        assertEquals("Members", activity.supportActionBar!!.subtitle)
        tabs.getTabAt(0)!!.select()
        val list = activity.findViewById<RecyclerView>(R.id.eventsRecyclerView)
        waitUntil { list.childCount == 1 }
        assertEquals(listOf("Winter concert"), texts(list))
    }

    @Test
    fun startSavesTheInstallationWithItsOwnerAndLogsOutAUserWhoIsNeitherMemberNorAdmin() {
        purge("_User")
        createUser("guest")
        val guest = logIn("guest")
        start(MainActivity::class.java)
        // The guest has neither isMember nor isAdmin, so start logs them out; the installation
        // gets an objectId once it is saved.
        waitUntil { ParseUser.getCurrentUser() == null && ParseInstallation.getCurrentInstallation().objectId != null }
        val saved = fetch("_Installation", ParseInstallation.getCurrentInstallation().objectId)
        // The owner pointer still names the guest, so the owner is set before the logout.
        assertEquals(guest.objectId, saved.getJSONObject("owner").getString("objectId"))
    }

    @Test
    fun aPushWithAUrlOpensItAndOneWithoutAUrlOrWithBadJsonOpensNothing() {
        // The payload is a JSON string under "com.parse.Data"; a "url" key makes the activity fire
        // ACTION_VIEW for that address.
        val push = Intent().putExtra("com.parse.Data", "{\"url\":\"https://example.org/concert\"}")
        start(MainActivity::class.java, push)
        val tab = nextStartedActivity()!!
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals("https://example.org/concert", tab.dataString)

        // A payload with no url, and one that is not valid JSON, must both start nothing.
        start(MainActivity::class.java, Intent().putExtra("com.parse.Data", "{\"alert\":\"Hello\"}"))
        assertNull(nextStartedActivity())
        start(MainActivity::class.java, Intent().putExtra("com.parse.Data", "{not json"))
        assertNull(nextStartedActivity())
    }
}
