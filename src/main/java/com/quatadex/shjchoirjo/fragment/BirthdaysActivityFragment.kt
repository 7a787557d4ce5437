/*
 * Lists members whose birth month is the current month, ordered by day, in a RecyclerView. It
 * reads the "pinBirthday" pin first, and when refresh is true it then fetches from the server,
 * replaces the pin and rereads it with false, so only one server round runs.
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
import com.quatadex.shjchoirjo.adapter.list.BirthdayAdapter
import com.parse.ParseObject
import com.parse.ParseUser

import java.util.Calendar

class BirthdaysActivityFragment : Fragment() {
    private val birthdayList: MutableList<ParseUser> = ArrayList()
    private val birthdayAdapter : BirthdayAdapter = BirthdayAdapter(birthdayList)

    /**
     * Calendar.MONTH is zero-based, so 1 is added to get 1–12; in March this returns 3.
     */
    private fun getMonth() : Int {
        return Calendar.getInstance().get(Calendar.MONTH)+1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_birthdays, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        this.view?.findViewById<RecyclerView>(R.id.birthdaysRecyclerView)?.layoutManager =
                LinearLayoutManager(activity)
        this.view?.findViewById<RecyclerView>(R.id.birthdaysRecyclerView)?.itemAnimator =
                DefaultItemAnimator()
        this.view?.findViewById<RecyclerView>(R.id.birthdaysRecyclerView)?.adapter =
                birthdayAdapter

        getBirthdayFromLocalDataStore(true)
    }

    fun getBirthdayFromLocalDataStore(refresh : Boolean) {
        val query = ParseUser.getQuery()
        query.fromPin("pinBirthday")
        query.whereEqualTo("isMember", true)
        // The month is compared as text, so a stored "3" matches but "03" would not.
        query.whereEqualTo("monthOfBirth", getMonth().toString())
        query.orderByAscending("dayOfBirth")
        query.findInBackground { users, e ->
            if (e == null && isAdded) {
                birthdayList.clear()
                birthdayList.addAll(users)
                birthdayAdapter.notifyDataSetChanged()
            }
            // The server fetch starts even when the local read failed, but never after detach.
            if (refresh && isAdded) {
                getBirthdayFromParse()
            }
        }
    }

    private fun getBirthdayFromParse() {
        val query = ParseUser.getQuery()
        query.whereEqualTo("isMember", true)
        query.whereEqualTo("monthOfBirth", getMonth().toString())
        query.orderByAscending("dayOfBirth")
        query.findInBackground { users, e ->
            if (e == null) {
                ParseObject.unpinAllInBackground("pinBirthday") {
                    // false ends the chain after rereading the freshly pinned users.
                    ParseObject.pinAllInBackground("pinBirthday", users) {
                        getBirthdayFromLocalDataStore(false)
                    }
                }
            }
        }
    }
}
