/*
 * Lists the tunes of one album, whose id and name are read from the launching activity's intent.
 * On start, the tunes pinned locally for that album are shown first. Parse is then queried, and
 * the pinned set is replaced with the server results and read back from the local store. The
 * refresh flag passed to the local read is false on that second pass, so each screen open makes
 * one network query.
 */
package com.quatadex.shjchoirjo.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quatadex.shjchoirjo.R
import com.quatadex.shjchoirjo.adapter.list.TunesAdapter
import com.quatadex.shjchoirjo.model.Album
import com.quatadex.shjchoirjo.model.Tune
import com.parse.ParseObject
import com.parse.ParseQuery
import kotlinx.android.synthetic.main.fragment_tunes.view.*

class TunesActivityFragment : Fragment() {

    private var album: Album? = null
    // The adapter keeps this same list instance. It is cleared and refilled in place so that
    // notifyDataSetChanged shows the new rows.
    private val tuneList = ArrayList<Tune>()
    private var tunesAdapter = TunesAdapter(tuneList)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tunes, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val albumId = activity?.intent?.getStringExtra("albumId")
        // The result is a pointer holding only the objectId, which is enough to use in the album
        // equality filters below.
        album = ParseObject.createWithoutData(Album::class.java, albumId)

        tunesAdapter.setAlbumName(activity?.intent?.getStringExtra("albumName"))
        view?.tunesRecyclerView?.setHasFixedSize(true)
        view?.tunesRecyclerView?.layoutManager = LinearLayoutManager(activity)
        view?.tunesRecyclerView?.itemAnimator = DefaultItemAnimator()
        view?.tunesRecyclerView?.adapter = tunesAdapter

        getTunesFromLocalDataStore(true)
    }

    private fun getTunesFromLocalDataStore(refresh: Boolean) {
        val query = ParseQuery.getQuery<Tune>(Tune::class.java)
        // Each album has its own pin name. For album id "abc" it is PIN_NAME + "_abc", so albums
        // cache separately.
        query.fromPin(Tune.PIN_NAME + "_" + album?.objectId)
        query.whereEqualTo(Tune.KEY_ALBUM, album)
        query.orderByDescending("createdAt")
        query.findInBackground { list, e ->
            if (!isAdded) {
                return@findInBackground
            }

            // If the local read fails, the rows already shown are kept, and the server fetch still
            // runs when refresh is true.
            if (e == null) {
                tuneList.clear()
                tuneList.addAll(list)
                tunesAdapter.notifyDataSetChanged()
            }

            // Only onActivityCreated passes true. The reload after pinning passes false, which
            // ends the cycle.
            if (refresh) getTunesFromParse()
        }
    }

    private fun getTunesFromParse() {
        val query = ParseQuery.getQuery<Tune>(Tune::class.java)
        query.whereEqualTo(Tune.KEY_ALBUM, album)
        query.orderByDescending("createdAt")
        // If the server query fails, nothing is unpinned and the local copy stays on screen.
        query.findInBackground { list, e ->
            if (e == null) {
                // Replace the pinned copy with the fresh results, then reload from the local store
                ParseObject.unpinAllInBackground(Tune.PIN_NAME + "_" + album?.objectId) {
                    // Pinning starts only after the unpin finishes, so tunes no longer returned by
                    // the server drop out of this album's pin before the local store is read
                    // again.
                    ParseObject.pinAllInBackground(Tune.PIN_NAME + "_" + album?.objectId, list) { getTunesFromLocalDataStore(false) }
                }
            }
        }
    }
}
