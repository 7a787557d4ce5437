/*
 * Drives CalendarActivity against the server through ServerTest's helpers. Each test starts from a
 * purge and a fixed set of groups, users, one place and five dates, every date at that place with
 * the tenor not going for the reason Travelling. Tests read list rows, click row buttons and menus
 * and fill the note dialog, then poll the server's copy of a date or read dialogs and the intents
 * that would start activities.
 */
package com.quatadex.shjchoirjo

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.quatadex.shjchoirjo.activity.CalendarActivity
import com.quatadex.shjchoirjo.activity.MapsActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CalendarTest : ServerTest() {

    /**
     * Object ids, which are also the keys of the reason and goingNotes maps.
     */
    private lateinit var member: String
    private lateinit var tenor: String
    private lateinit var christmas: String
    /**
     * Kept from calendar so a test can recreate the same activity.
     */
    private lateinit var controller: ActivityController<CalendarActivity>

    @Before
    fun dates() {
        purge("Dates", "Place", "Group", "_User")
        val sopranos = create("Group", JSONObject().put("name", "Sopranos"))
        val basses = create("Group", JSONObject().put("name", "Basses"))
        val groups = JSONArray().put(pointer("Group", sopranos))
        member = createUser("member", JSONObject().put("isMember", true).put("groups", groups)
                .put("firstName", "Maria").put("lastName", "Member"))
        tenor = createUser("tenor", JSONObject().put("firstName", "Omar").put("lastName", "Tenor"))
        createUser("admin", JSONObject().put("isAdmin", true))
        val hall = create("Place", JSONObject().put("name", "Church hall")
                .put("geopoint", JSONObject().put("__type", "GeoPoint").put("latitude", 31.95).put("longitude", 35.91)))
        // Each date runs two hours on its day, starts with nobody going, and records the tenor's
        // reason under the tenor's id.
        val date = { title: String, start: String, group: String, optional: Boolean ->
            create("Dates", JSONObject().put("title", title).put("startAt", date("${start}T17:00:00Z"))
                    .put("finishAt", date("${start}T19:00:00Z")).put("isGoingOptional", optional)
                    .put("groups", JSONArray().put(pointer("Group", group))).put("place", pointer("Place", hall))
                    .put("going", JSONArray()).put("notGoing", JSONArray().put(pointer("_User", tenor)))
                    .put("reason", JSONObject().put(tenor, "Travelling")).put("goingNotes", JSONObject()))
        }
        christmas = date("Christmas concert", "2026-12-24", sopranos, false)
        val newYear = date("New year rehearsal", "2027-01-10", sopranos, true)
        // Only the optional date gets the member in going, set directly on the server.
        rest("PUT", "classes/Dates/$newYear", JSONObject().put("going", JSONArray().put(pointer("_User", member))))
        date("Anniversary", "2028-01-15", sopranos, false)
        // The member's list leaves out both the past date and the Basses one; the admin's list
        // keeps the Basses one, giving 8 rows instead of 6.
        date("Last year", "2025-12-24", sopranos, false)
        date("Basses dinner", "2027-02-01", basses, false)
    }

    private fun calendar(username: String): RecyclerView {
        // Logs in first, so the activity's first query runs as that user.
        logIn(username)
        controller = Robolectric.buildActivity(CalendarActivity::class.java).setup()
        return controller.get().findViewById(R.id.calendarRecyclerView)
    }

    private fun dialogView(): View = ShadowDialog.getLatestDialog().window!!.decorView

    @Test
    fun aMembersUpcomingDatesStandUnderMonthHeadersAcrossYears() {
        val list = calendar("member")
        waitUntil { list.childCount == 6 }
        // A header row holds one text and is taken whole; a date row's second text, its title, is
        // taken. Each month with a date gets its own header.
        assertEquals(listOf("Dec 2026", "Christmas concert", "Jan 2027", "New year rehearsal", "Jan 2028", "Anniversary"),
                (0 until 6).map { row -> texts(list.getChildAt(row)).let { if (it.size == 1) it[0] else it[1] } })
    }

    @Test
    fun goingWithANoteThenNotGoingWithAReasonMoveTheUserOnTheServer() {
        val list = calendar("member")
        waitUntil { list.childCount == 6 }
        list.getChildAt(1).findViewById<View>(R.id.goingButtonView).performClick()
        writeInDialogAndSave("Bringing music")
        // Polls the server copy: once the save lands, the pointer array's JSON contains the
        // member's id.
        waitUntil { fetch("Dates", christmas).getJSONArray("going").toString().contains(member) }
        var saved = fetch("Dates", christmas)
        assertEquals("Bringing music", saved.getJSONObject("goingNotes").optString(member))

        list.getChildAt(1).findViewById<View>(R.id.notGoingButtonView).performClick()
        writeInDialogAndSave("Sick")
        waitUntil { fetch("Dates", christmas).getJSONArray("notGoing").toString().contains(member) }
        saved = fetch("Dates", christmas)
        // Not going moves the member out of going, drops its note, adds its reason and keeps the
        // tenor's reason.
        assertFalse(saved.getJSONArray("going").toString().contains(member))
        assertEquals("Sick", saved.getJSONObject("reason").optString(member))
        assertEquals("Travelling", saved.getJSONObject("reason").optString(tenor))
        assertFalse(saved.getJSONObject("goingNotes").has(member))
    }

    private fun writeInDialogAndSave(text: String) {
        // The dialog appears only after the click is handled, so the test waits before looking up
        // its fields.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val view = dialogView()
        view.findViewById<TextView>(R.id.reasonTextInputEditText).text = text
        view.findViewById<View>(R.id.saveTextView).performClick()
    }

    private fun menu(list: RecyclerView, row: Int): ListView {
        list.getChildAt(row).findViewById<View>(R.id.moreImageView).performClick()
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        val content = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // The list may sit inside wrappers in the popup's content view.
        return findList(content)!!
    }

    /**
     * Searches depth first in child order and returns null when no ListView exists.
     */
    private fun findList(view: View): ListView? = when (view) {
        is ListView -> view
        is ViewGroup -> (0 until view.childCount).mapNotNull { findList(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    private fun titles(menu: ListView) = (0 until menu.adapter.count).map { menu.adapter.getItem(it).toString() }

    @Test
    fun theRowMenuShowsTheListsByRoleAndOptionalDateAndOpensTheMap() {
        val list = calendar("member")
        waitUntil { list.childCount == 6 }
        // Row 1 is not optional and offers the member only Map; row 3 is optional and adds Going.
        assertEquals(listOf("Map"), titles(menu(list, 1)))
        val optional = menu(list, 3)
        assertEquals(listOf("Map", "Going"), titles(optional))
        optional.performItemClick(null, 0, 0)
        val map = nextStartedActivity()!!
        assertEquals(MapsActivity::class.java.name, map.component!!.className)
        // MapsActivity in turn starts the map intent, whose URI holds the hall's coordinates and
        // its name with the space encoded.
        start(MapsActivity::class.java, map)
        assertEquals("geo:31.95,35.91?q=31.95,35.91(Church%20hall)", nextStartedActivity()!!.dataString)
    }

    @Test
    fun anAdminSeesWhoIsGoingAndWhoIsNotWithTheirReasons() {
        val list = calendar("admin")
        // The admin also sees Basses dinner under its own month header.
        waitUntil { list.childCount == 8 }
        val optional = menu(list, 3)
        assertEquals(listOf("Map", "Going", "Not going"), titles(optional))
        optional.performItemClick(null, 1, 1)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val going = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Maria Member"), texts(dialogView()))
        going.dismiss()
        menu(list, 3).performItemClick(null, 2, 2)
        // The identity check stops the dismissed going dialog from passing the wait.
        waitUntil { ShadowDialog.getLatestDialog().let { it !== going && it.isShowing } }
        assertEquals(listOf("Omar Tenor", "Travelling"), texts(dialogView()))
        // turning the device recreates the open dialog with its members and reasons
        val notGoing = ShadowDialog.getLatestDialog()
        controller.recreate()
        // The dialog shown before recreation must not count; the new one has to show the same
        // texts.
        waitUntil { ShadowDialog.getLatestDialog().let { it !== notGoing && it.isShowing } }
        assertEquals(listOf("Omar Tenor", "Travelling"), texts(dialogView()))
    }
}
