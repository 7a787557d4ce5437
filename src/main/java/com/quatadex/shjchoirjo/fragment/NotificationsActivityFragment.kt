/*
 * Lists posts newest first, loading them from the Post.PIN_NAME pin and then from the server. A
 * non-admin user gets one query per entry in their "groups" list, and the queries are OR-ed
 * together. An admin gets one unfiltered query. The cache read with refresh true starts a server
 * fetch, which swaps the pinned posts and reads the cache again with refresh false. Both paths
 * call getCurrentUser() directly, so a logged-in user is required.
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
import com.quatadex.shjchoirjo.adapter.list.PostAdapter
import com.quatadex.shjchoirjo.model.Group
import com.quatadex.shjchoirjo.model.Post
import com.parse.DeleteCallback
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.parse.SaveCallback
import kotlinx.android.synthetic.main.fragment_notifications.*

class NotificationsActivityFragment : Fragment() {

    private val postList = arrayListOf<Post>()
    // The adapter holds postList, which is only cleared and refilled.
    private val postAdapter = PostAdapter(postList)

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        notificationsRecyclerView?.setLayoutManager(LinearLayoutManager(activity))
        notificationsRecyclerView?.setItemAnimator(DefaultItemAnimator())
        notificationsRecyclerView?.setAdapter(postAdapter)

        getPostsFromLocalDataStore(true)
    }

    internal fun getPostsFromLocalDataStore(refresh: Boolean) {
        val queries = arrayListOf<ParseQuery<Post>>()

        // For example, a user in groups A and B produces two queries, each using whereEqualTo on
        // Post.KEY_GROUPS with one group, and these are combined by ParseQuery.or below.
        if(!ParseUser.getCurrentUser().getBoolean("isAdmin")) {
            val groups = ParseUser.getCurrentUser().getList<Group>("groups")

            if(groups != null) {
                for(group in groups) {
                    val query = ParseQuery.getQuery<Post>(Post::class.java)
                    query.whereEqualTo(Post.KEY_GROUPS, group)
                    queries.add(query)
                }
            }
        } else {
            queries.add(ParseQuery.getQuery<Post>(Post::class.java))
        }

        // A non-admin with a null or empty groups list stops here, with no cache read and no
        // server fetch, so the list stays as it was.
        if(queries.size < 1) {
            return
        }

        val query = ParseQuery.or(queries)

        query.fromPin(Post.PIN_NAME)
        query.orderByDescending("createdAt")
        // Including KEY_USER loads the related user object along with each post, so the adapter
        // can read it from the cache.
        query.include(Post.KEY_USER)
        query.findInBackground { posts, e ->
            if(!isAdded) return@findInBackground

            if (e == null) {
                postList.clear()
                postList.addAll(posts)
                postAdapter.notifyDataSetChanged()
            }

            if(refresh) {
                getPostsFromParse()
            }
        }
    }

    private fun getPostsFromParse() {
        // This builds the same query as the cache read, minus fromPin, so the pinned set matches
        // what the cache read filters for.
        val queries = arrayListOf<ParseQuery<Post>>()

        if(!ParseUser.getCurrentUser().getBoolean("isAdmin")) {
            val groups = ParseUser.getCurrentUser().getList<Group>("groups")

            if (groups != null) {
                for (group in groups) {
                    val query = ParseQuery.getQuery<Post>(Post::class.java)
                    query.whereEqualTo(Post.KEY_GROUPS, group)
                    queries.add(query)
                }
            }
        } else {
            queries.add(ParseQuery.getQuery<Post>(Post::class.java))
        }

        if(queries.size < 1) {
            return
        }

        val query = ParseQuery.or(queries)

        query.orderByDescending("createdAt")
        query.include(Post.KEY_USER)
        query.findInBackground { posts, e ->
            if (e == null) {
                // The pin is replaced only after a successful fetch. Posts no longer returned by
                // the server are dropped from the cache.
                ParseObject.unpinAllInBackground(Post.PIN_NAME, DeleteCallback {
                    ParseObject.pinAllInBackground(Post.PIN_NAME, posts, SaveCallback {
                        getPostsFromLocalDataStore(false)
                    })
                })
            }
        }
    }
}
