/*
 * Shows locally pinned photos as full-screen pages that the user can swipe through, starting at a
 * page chosen by the caller. onCreate works out the start position, attaches the adapter with an
 * empty photoList and starts the query. The query callback fills that list and jumps to the
 * position. Swiping to another page updates pagerPosition, and onSaveInstanceState keeps it.
 * Completing a pull-back gesture closes the activity with its exit transition.
 */
package com.quatadex.shjchoirjo.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.support.v4.view.ViewPager
import android.widget.Toast

import com.quatadex.shjchoirjo.R
import com.quatadex.shjchoirjo.adapter.pager.FullImagesPagerAdapter
import com.quatadex.shjchoirjo.model.Photo
import com.parse.FindCallback
import com.parse.ParseException
import com.parse.ParseQuery

import kotlinx.android.synthetic.main.activity_full_image_pager.*

import ooo.oxo.library.widget.PullBackLayout

class FullImagePagerActivity : AppCompatActivity(), PullBackLayout.Callback {

    private var fullImagesPagerAdapter: FullImagesPagerAdapter? = null
    private val photoList: ArrayList<Photo> = ArrayList()
    /**
     * -1 means no position yet. It is read once from the "imagePosition" extra, then follows the
     * page the user selects, and is kept across recreation.
     */
    private var pagerPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_image_pager)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The toolbar is installed and then hidden at once, so the pages fill the screen.
        supportActionBar!!.hide()
        pagerPosition = savedInstanceState?.getInt("pagerPosition", -1) ?: -1
        if (fullImagesPagerAdapter == null)
            // The adapter receives photoList while it is still empty; it only gets pages once the
            // query callback fills the list and calls notifyDataSetChanged.
            fullImagesPagerAdapter = FullImagesPagerAdapter(supportFragmentManager, photoList)
        if (pagerPosition == -1) {
            // With no saved position the launching intent must carry extras, or this throws. If
            // "imagePosition" is missing, getInt falls back to 0, so the first photo opens.
            val bundle = intent.extras!!
            pagerPosition = bundle.getInt("imagePosition")
        }
        // Registers this activity for pull events, so onPullComplete below can close it.
        puller.setCallback(this)
        mViewPager.adapter = fullImagesPagerAdapter
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                pagerPosition = position
            }

        }
        )
        getPhotosFromLocalDataStore()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets a rotation return to the page the user was viewing rather than to the page named in
        // the intent.
        outState.putInt("pagerPosition", pagerPosition)
    }

    override fun onPullStart() {

    }

    override fun onPull(progress: Float) {

    }

    override fun onPullCancel() {
    }

    override fun onPullComplete() {
        // Finishes through the shared-element exit transition when one is set up, instead of
        // closing abruptly.
        supportFinishAfterTransition()
    }

    private fun getPhotosFromLocalDataStore() {
        val query = ParseQuery.getQuery(Photo::class.java)
        query.fromPin(Photo.PIN_NAME)
        query.orderByDescending("createdAt")
        // Only the newest 500 pinned photos are loaded, so a start position of 500 or more has no
        // matching page.
        query.limit = 500
        query.findInBackground(object : FindCallback<Photo> {
            override fun done(photos: List<Photo>?, parseException: ParseException?) {
                if (parseException == null) {
                    photoList.clear()
                    // When there is no exception the list is expected to be non-null. Clearing it
                    // first keeps repeated loads from adding the same photos twice.
                    photoList.addAll(photos!!)
                    fullImagesPagerAdapter!!.notifyDataSetChanged()
                    // Jumps only after the pages exist, because before this the adapter had none.
                    // Passing false jumps without a scroll animation.
                    mViewPager.setCurrentItem(pagerPosition, false)
                }
                else {
                    Toast.makeText(this@FullImagePagerActivity, R.string.error_open_image, Toast.LENGTH_LONG).show()
                    // Closes the screen because it has nothing to show.
                    finish()
                }
            }
        })
    }
}
