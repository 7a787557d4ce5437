package com.quatadex.shjchoirjo

import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.quatadex.shjchoirjo.activity.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : ServerTest() {

    @Test
    fun mainScreenHasFiveTabsAndShowsTheServersEventsNewestFirst() {
        purge("Event")
        create("Event", JSONObject().put("title", "Winter concert").put("date", date("2026-12-20T18:00:00Z")))
        create("Event", JSONObject().put("title", "Spring concert").put("date", date("2027-03-01T18:00:00Z")))

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(5, tabs.tabCount)
        for (i in 0 until 5) assertNotNull(tabs.getTabAt(i)!!.icon)
        assertEquals("Events", activity.supportActionBar!!.subtitle)
        tabs.getTabAt(2)!!.select()
        assertEquals("Photos", activity.supportActionBar!!.subtitle)
        tabs.getTabAt(0)!!.select()

        val list = activity.findViewById<RecyclerView>(R.id.eventsRecyclerView)
        waitUntil { list.adapter!!.itemCount == 2 && list.childCount == 2 }
        assertEquals("Spring concert", list.getChildAt(0).findViewById<TextView>(R.id.eventTitleTextView).text)
        assertEquals("Winter concert", list.getChildAt(1).findViewById<TextView>(R.id.eventTitleTextView).text)
    }
}
