/*
 * Shows the albums the current user may see in a RecyclerView, reading them first from the local
 * datastore pin and then refreshing them from the server. getAlbumsFromLocalDataStore(true) fills
 * the shared albumList and notifies the adapter, then calls getAlbumsFromParse. That method runs
 * the same visibility query remotely, swaps the pinned set for the result and calls back with
 * false, so the cycle stops after one server round. Both methods build identical OR queries:
 * public albums for everyone, private albums of the user's groups for non-admin members, and all
 * private albums for admins.
 */
package com.quatadex.shjchoirjo.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.quatadex.shjchoirjo.R
import com.quatadex.shjchoirjo.adapter.list.AlbumsAdapter
import com.quatadex.shjchoirjo.model.Album
import com.quatadex.shjchoirjo.model.Group
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser

class AlbumsFragment : Fragment() {
    /**
     * The adapter holds this same list instance, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val albumList: MutableList<Album> = ArrayList()
    private var albumsAdapter: AlbumsAdapter = AlbumsAdapter(albumList)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_albums, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        this.view?.findViewById<RecyclerView>(R.id.albumsRecyclerView)?.layoutManager =
                LinearLayoutManager(activity)
        this.view?.findViewById<RecyclerView>(R.id.albumsRecyclerView)?.itemAnimator =
                DefaultItemAnimator()
        this.view?.findViewById<RecyclerView>(R.id.albumsRecyclerView)?.adapter =
                albumsAdapter

        // true asks for one server refresh after the local read.
        getAlbumsFromLocalDataStore(true)
    }

    fun getAlbumsFromLocalDataStore(refresh: Boolean) {
        val queries : MutableList<ParseQuery<Album>> = ArrayList()
        val queryPublicAlbums = ParseQuery.getQuery(Album::class.java)
        queryPublicAlbums.whereEqualTo(Album.KEY_IS_PRIVATE, false)
        queries.add(queryPublicAlbums)

        // A member who is not admin gets one extra subquery per entry in "groups", each matching
        // private albums tagged with that group, so a user in 2 groups yields 3 subqueries. An
        // admin, member or not, gets one subquery for all private albums, and anyone else, or no
        // logged-in user, sees only public albums.
        if (ParseUser.getCurrentUser() != null &&
                ParseUser.getCurrentUser().getBoolean("isMember")) {
            if (!ParseUser.getCurrentUser().getBoolean("isAdmin")) {
                val groups = ParseUser.getCurrentUser().getList<Group>("groups")
                if (groups != null) {
                    for (group in groups) {
                        val queryGroup = ParseQuery.getQuery(Album::class.java)
                        queryGroup.whereEqualTo(Album.KEY_GROUPS, group)
                        queryGroup.whereEqualTo(Album.KEY_IS_PRIVATE, true)
                        queries.add(queryGroup)
                    }
                }

            } else {
                val queryPrivateAlbums = ParseQuery.getQuery(Album::class.java)
                queryPrivateAlbums.whereEqualTo(Album.KEY_IS_PRIVATE, true)
                queries.add(queryPrivateAlbums)
            }
        } else if (ParseUser.getCurrentUser() != null &&
                ParseUser.getCurrentUser().getBoolean("isAdmin")) {
            val queryPrivateAlbums = ParseQuery.getQuery(Album::class.java)
            queryPrivateAlbums.whereEqualTo(Album.KEY_IS_PRIVATE, true)
            queries.add(queryPrivateAlbums)
        }

        if (queries.size < 1) {
            return
        }
        val query : ParseQuery<Album> = ParseQuery.or(queries)
        // fromPin limits the search to objects pinned under Album.PIN_NAME, so this reads only
        // what the last server refresh stored.
        query.fromPin(Album.PIN_NAME)
        query.orderByAscending("createdAt")
        query.findInBackground { albums, e ->
            if (!isAdded) return@findInBackground
            if (e == null) {
                // On error the list keeps its previous contents, and the refresh below still runs,
                // so an empty or failing local store is still filled from the server.
                albumList.clear()
                albumList.addAll(albums)
                albumsAdapter.notifyDataSetChanged()
            }
            if (refresh) {
                getAlbumsFromParse()
            }
        }
    }

    /**
     * Builds the same subqueries as the local read, but without fromPin, so the query goes to the
     * server.
     */
    private fun getAlbumsFromParse() {
        val queries : MutableList<ParseQuery<Album>> = ArrayList()
        val queryPublicAlbums = ParseQuery.getQuery(Album::class.java)
        queryPublicAlbums.whereEqualTo(Album.KEY_IS_PRIVATE, false)
        queries.add(queryPublicAlbums)

        if (ParseUser.getCurrentUser() != null &&
                ParseUser.getCurrentUser().getBoolean("isMember")) {
            if (!ParseUser.getCurrentUser().getBoolean("isAdmin")) {
                val groups = ParseUser.getCurrentUser().getList<Group>("groups")
                if (groups != null) {
                    for (group in groups) {
                        val queryGroup = ParseQuery.getQuery(Album::class.java)
                        queryGroup.whereEqualTo(Album.KEY_GROUPS, group)
                        queryGroup.whereEqualTo(Album.KEY_IS_PRIVATE, true)
                        queries.add(queryGroup)
                    }
                }

            } else {
                val queryPrivateAlbums = ParseQuery.getQuery(Album::class.java)
                queryPrivateAlbums.whereEqualTo(Album.KEY_IS_PRIVATE, true)
                queries.add(queryPrivateAlbums)
            }
        } else if (ParseUser.getCurrentUser() != null &&
                ParseUser.getCurrentUser().getBoolean("isAdmin")) {
            val queryPrivateAlbums = ParseQuery.getQuery(Album::class.java)
            queryPrivateAlbums.whereEqualTo(Album.KEY_IS_PRIVATE, true)
            queries.add(queryPrivateAlbums)
        }

        if (queries.size < 1) {
            return
        }
        val query : ParseQuery<Album> = ParseQuery.or(queries)
        query.orderByAscending("createdAt")
        // On failure nothing is unpinned, so the local copy from the last successful fetch stays.
        query.findInBackground { albums, e ->
            if (e == null) {
                // Replace the pinned albums with the fresh results, then reload from the local store
                ParseObject.unpinAllInBackground(Album.PIN_NAME) {
                    ParseObject.pinAllInBackground(Album.PIN_NAME, albums) {
                        // false reads the new pin without starting another server fetch, and the
                        // isAdded check happens in that callback.
                        getAlbumsFromLocalDataStore(false)
                    }
                }
            }
        }
    }
}
