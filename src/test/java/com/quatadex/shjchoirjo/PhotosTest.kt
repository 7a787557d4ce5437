/*
 * Checks the photos tab and the full-screen pager. photos() seeds three photos, one of them
 * private, opens MainActivity on tab 2 and returns the grid once the fragment has made it. The
 * first test views the grid as a logged-in member. The second logs no one in, follows a tap into
 * FullImagePagerActivity, swipes, recreates the pager and closes it with a downward pull.
 */
package com.quatadex.shjchoirjo

import android.os.SystemClock
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import com.quatadex.shjchoirjo.activity.FullImagePagerActivity
import com.quatadex.shjchoirjo.activity.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhotosTest : ServerTest() {

    private fun photos(): RecyclerView {
        purge("Photo")
        create("Photo", JSONObject().put("caption", "Choir 2025").put("isPrivate", false))
        create("Photo", JSONObject().put("caption", "Backstage").put("isPrivate", true))
        create("Photo", JSONObject().put("caption", "Concert").put("isPrivate", false))
        val activity = start(MainActivity::class.java)
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        waitUntil { activity.findViewById<RecyclerView>(R.id.photoRecyclerView) != null }
        return activity.findViewById(R.id.photoRecyclerView)
    }

    @Test
    fun membersSeeEveryPhotoNewestFirstAndLoggedOutUsersOnlyPublicOnes() {
        purge("_User")
        createUser("member", JSONObject().put("isMember", true))
        logIn("member")
        val grid = photos()
        waitUntil { grid.childCount == 3 }
        // The member also sees the private "Backstage" photo.
        assertEquals(setOf("Concert", "Backstage", "Choir 2025"), texts(grid).toSet())
        // "Concert" was created last, so newest-first puts it in the first cell.
        assertEquals("Concert", texts(grid.getChildAt(0))[0])
    }

    @Test
    fun tappingAPhotoOpensThePagerThereWhichSwipesAndClosesOnAPullBack() {
        val grid = photos()
        // No user is logged in here, so the private photo is left out and both the adapter and the
        // grid hold two items.
        waitUntil { grid.adapter!!.itemCount == 2 && grid.childCount == 2 }
        assertEquals(setOf("Concert", "Choir 2025"), texts(grid).toSet())
        // Cell 1 is "Choir 2025", so the pager must open with both public photos at index 1.
        grid.getChildAt(1).performClick()
        val intent = nextStartedActivity()!!
        assertEquals(FullImagePagerActivity::class.java.name, intent.component!!.className)

        val controller = Robolectric.buildActivity(FullImagePagerActivity::class.java, intent).setup()
        val viewPager = controller.get().findViewById<ViewPager>(R.id.mViewPager)
        waitUntil { viewPager.adapter!!.count == 2 && viewPager.currentItem == 1 }
        waitUntil { texts(viewPager).contains("Choir 2025") }
        viewPager.setCurrentItem(0, false)
        waitUntil { texts(viewPager).contains("Concert") }
        // turning the device keeps the photo that the user swiped to
        val pager = controller.recreate().get()
        val restored = pager.findViewById<ViewPager>(R.id.mViewPager)
        waitUntil { restored.adapter!!.count == 2 }
        // The swipe to page 0 must survive the recreation, so the pager does not reset to the
        // tapped index.
        assertEquals(0, restored.currentItem)

        val puller = pager.findViewById<View>(R.id.puller)
        // The gesture starts at y 100 and moves 400 px per event up to 1700, with event times
        // spaced the same number of milliseconds; the UP lands where the last move ended. This is
        // a 1600 px downward pull, which must finish the pager.
        val time = SystemClock.uptimeMillis()
        var y = 100f
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            puller.dispatchTouchEvent(MotionEvent.obtain(time, time + y.toLong(), action, 100f, y, 0))
            y += if (action == MotionEvent.ACTION_UP) 0f else 400f
        }
        assertTrue(pager.isFinishing)
    }
}
