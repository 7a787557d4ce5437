/*
 * Shows users whose isMember is true in a two-column grid, first from the local Parse datastore
 * and then from the server. Each cache read fills the shared memberList in place and notifies the
 * adapter. When called with refresh true, it goes on to fetch from the server, replace the
 * "userPin" pin with the fresh results, and read the cache again with refresh false, so each chain
 * makes one network round. The member of the week follows the same cache-then-server pattern under
 * its own pin and is passed to the adapter separately.
 */
package com.quatadex.shjchoirjo.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.quatadex.shjchoirjo.R
import com.quatadex.shjchoirjo.activity.BirthdaysActivity
import com.quatadex.shjchoirjo.activity.SuggestMemberActivity
import com.quatadex.shjchoirjo.adapter.grid.MembersAdapter
import com.parse.DeleteCallback
import com.parse.ParseObject
import com.parse.ParseUser
import com.parse.SaveCallback
import kotlinx.android.synthetic.main.fragment_members.*

class MembersFragment : Fragment() {

    // The adapter is built with this exact list, so the list is cleared and refilled in place
    // rather than replaced.
    private val memberList = arrayListOf<ParseUser>()
    private var membersAdapter = MembersAdapter(memberList)

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_members, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true)

        // Initialize the layout manager
        val layoutManager = GridLayoutManager(activity, 2)

        // Set the layout manager in the adapter so the adapter can use it
        membersAdapter.setLayoutManager(layoutManager)

        // Initialize the RecyclerView, set the fixed size to be true, set the layout manager to
        // be the one that was already initialized, set the item animator and set the adapter
        membersRecyclerView?.setHasFixedSize(true)
        membersRecyclerView?.setLayoutManager(layoutManager)
        membersRecyclerView?.setItemAnimator(DefaultItemAnimator())
        membersRecyclerView?.setAdapter(membersAdapter)

        // Both chains start from the cache with refresh true and run independently, so their
        // results can arrive in either order.
        getMembersFromLocalDataStore(true)
        getMemberOfTheWeekFromLocalDataStore(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // For a logged-out user this fragment adds no menu items, so suggest_member and birthdays
        // are not offered.
        if (ParseUser.getCurrentUser() != null) {
            inflater?.inflate(R.menu.menu_members, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.suggest_member -> {
                startActivity(Intent(activity, SuggestMemberActivity::class.java))
                return true
            }
            R.id.birthdays -> {
                startActivity(Intent(activity, BirthdaysActivity::class.java))
                return true
            }
        }
        // Any other item id, or a null item, falls back to the default handling.
        return super.onOptionsItemSelected(item)
    }

    // The server fetch is started even when the cache read failed, so an empty cache on first
    // launch is still filled. The isAdded checks skip the UI update and the refresh once the
    // fragment is detached.
    internal fun getMembersFromLocalDataStore(refresh: Boolean) {
        val query = ParseUser.getQuery()
        query.fromPin("userPin")
        query.whereEqualTo("isMember", true)
        // Ascending dateOfJoin puts the earliest joiners first, and the server query uses the same
        // order.
        query.orderByAscending("dateOfJoin")
        query.findInBackground { members, e ->
            if (e == null && isAdded) {
                memberList.clear()
                memberList.addAll(members)
                membersAdapter.notifyDataSetChanged()
            }

            if(refresh && isAdded) {
                getAllMembersFromParse()
            }
        }
    }

    private fun getAllMembersFromParse() {
        val query = ParseUser.getQuery()
        query.whereEqualTo("isMember", true)
        query.orderByAscending("dateOfJoin")
        query.findInBackground { members, e ->
            if (e == null) {
                // Unpinning before pinning leaves only the latest result set under "userPin", so
                // users no longer flagged as members drop out of the cache. If the server query
                // fails, the existing pin is left as it was.
                ParseObject.unpinAllInBackground("userPin", DeleteCallback {
                    ParseObject.pinAllInBackground("userPin", members, SaveCallback {
                        // Passing false makes the cache read show the new data without starting
                        // another server fetch.
                        getMembersFromLocalDataStore(false)
                    })
                })
            }
        }
    }

    // getFirstInBackground yields one user. If the pin holds no match, e is set and the adapter
    // keeps whatever member of the week it already had.
    internal fun getMemberOfTheWeekFromLocalDataStore(refresh: Boolean) {
        val query = ParseUser.getQuery()
        query.fromPin("pinMemberOfTheWeek")
        query.whereEqualTo("isMemberOfTheWeek", true)
        query.getFirstInBackground { memberOfTheWeek, e ->
            if (e == null && memberOfTheWeek != null) {
                membersAdapter.setMemberOfTheWeek(memberOfTheWeek)
            }
            // Like the member list, this runs whether or not the cache read succeeded.
            if (refresh) {
                getMemberOfTheWeek()
            }
        }
    }

    private fun getMemberOfTheWeek() {
        val query = ParseUser.getQuery()
        query.whereEqualTo("isMemberOfTheWeek", true)
        query.getFirstInBackground { memberOfTheWeek, e ->
            if (e == null && memberOfTheWeek != null) {
                ParseUser.unpinAllInBackground("pinMemberOfTheWeek", DeleteCallback {
                    memberOfTheWeek.pinInBackground("pinMemberOfTheWeek", SaveCallback {
                        getMemberOfTheWeekFromLocalDataStore(false)
                    })
                })
            }
        }
    }
}
