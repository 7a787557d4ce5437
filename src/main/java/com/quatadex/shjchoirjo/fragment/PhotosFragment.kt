/*
 * Shows photos newest first in a two-column staggered grid, reading first from the Photo.PIN_NAME
 * pin and then from the server. A cache read with refresh true starts a server fetch, which
 * replaces the pin and reads the cache again with refresh false. When no user is logged in, both
 * queries keep only photos whose KEY_IS_PRIVATE is false.
 */
package com.quatadex.shjchoirjo.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quatadex.shjchoirjo.R
import com.quatadex.shjchoirjo.adapter.grid.PhotosAdapter
import com.quatadex.shjchoirjo.model.Photo
import com.parse.DeleteCallback
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.parse.SaveCallback
import kotlinx.android.synthetic.main.fragment_photos.*

class PhotosFragment : Fragment() {

    private val photoList = arrayListOf<Photo>()
    // The adapter is bound to photoList, which is refilled in place.
    private val photosAdapter = PhotosAdapter(photoList)

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_photos, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        photoRecyclerView?.setLayoutManager(
                StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL))
        photoRecyclerView?.setItemAnimator(DefaultItemAnimator())
        photoRecyclerView?.setAdapter(photosAdapter)

        getPhotosFromLocalDataStore(true)
    }

    internal fun getPhotosFromLocalDataStore(refresh: Boolean) {
        val query = ParseQuery.getQuery<Photo>(Photo::class.java)
        query.fromPin(Photo.PIN_NAME)
        query.orderByDescending("createdAt")
        // The check is made at query time, so logging in or out changes the result on the next
        // load.
        if(ParseUser.getCurrentUser() == null) {
            query.whereEqualTo(Photo.KEY_IS_PRIVATE, false)
        }
        // The cap of 500 applies to both the cache and the server query, so one refresh pins at
        // most 500 photos.
        query.setLimit(500)
        query.findInBackground { photos, e ->
            if (e == null && isAdded) {
                photoList.clear()
                photoList.addAll(photos)
                photosAdapter.notifyDataSetChanged()
            }

            // The refresh runs after a failed cache read too, but not once the fragment is
            // detached.
            if(refresh && isAdded) {
                getPhotosFromParse()
            }
        }
    }

    private fun getPhotosFromParse() {
        val query = ParseQuery.getQuery<Photo>(Photo::class.java)
        query.orderByDescending("createdAt")
        if(ParseUser.getCurrentUser() == null) {
            query.whereEqualTo(Photo.KEY_IS_PRIVATE, false)
        }
        query.setLimit(500)
        query.findInBackground { photos, e ->
            if (e == null) {
                // The pinned set reflects the login state at fetch time. After a logged-out
                // refresh, it holds only public photos until the next server fetch.
                ParseObject.unpinAllInBackground(Photo.PIN_NAME, DeleteCallback {
                    ParseObject.pinAllInBackground(Photo.PIN_NAME, photos, SaveCallback {
                        getPhotosFromLocalDataStore(false)
                    })
                })
            }
        }
    }
}
