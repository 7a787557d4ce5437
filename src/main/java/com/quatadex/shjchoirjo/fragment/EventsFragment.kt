/*
 * Lists events newest first, reading them from the local pin and then refreshing the pin from the
 * server before reading it again. The options menu appears only while a user is logged in, and it
 * opens the notifications and calendar screens.
 */
package com.quatadex.shjchoirjo.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.quatadex.shjchoirjo.R
import com.quatadex.shjchoirjo.activity.CalendarActivity
import com.quatadex.shjchoirjo.activity.NotificationsActivity
import com.quatadex.shjchoirjo.adapter.list.EventAdapter
import com.quatadex.shjchoirjo.model.Event
import com.parse.DeleteCallback
import com.parse.FindCallback
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.parse.SaveCallback
import java.util.ArrayList

class EventsFragment : Fragment() {

    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place and then
     * followed by notifyDataSetChanged.
     */
    private val eventList = ArrayList<Event>()
    private val eventAdapter = EventAdapter(eventList)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_events, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true)

        view?.findViewById<RecyclerView>(R.id.eventsRecyclerView)
                ?.layoutManager = LinearLayoutManager(activity)
        view?.findViewById<RecyclerView>(R.id.eventsRecyclerView)
                ?.itemAnimator = DefaultItemAnimator()
        view?.findViewById<RecyclerView>(R.id.eventsRecyclerView)
                ?.adapter = eventAdapter

        getEventsFromLocalDataStore(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // With no logged-in user, no menu items are inflated.
        if (ParseUser.getCurrentUser() != null) inflater?.inflate(R.menu.menu_main, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_notifications -> {
                startActivity(Intent(activity, NotificationsActivity::class.java))
                return true
            }
            R.id.action_calendar -> {
                startActivity(Intent(activity, CalendarActivity::class.java))
                return true
            }
        }

        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reads the pinned events, newest date first. A detached fragment skips both the update and
     * the refresh; otherwise, with refresh true, the server fetch follows even when the local read
     * failed.
     */
    fun getEventsFromLocalDataStore(refresh: Boolean) {
        val query = ParseQuery.getQuery(Event::class.java)
        query.fromPin(Event.PIN_NAME)
        query.orderByDescending(Event.KEY_DATE)
        query.findInBackground(object : FindCallback<Event> {
            override fun done(eventsList: MutableList<Event>?, e: ParseException?) {
                if (!isAdded) return

                if (e == null) {
                    eventList.clear()
                    eventList.addAll(eventsList!!)
                    eventAdapter.notifyDataSetChanged()
                }

                if (refresh) getEventsFromParse()
            }
        })
    }

    /**
     * Fetches all events from the server, replaces the pin, then rereads locally with refresh
     * false so the cycle stops. A failed fetch leaves the cached list showing.
     */
    private fun getEventsFromParse() {
        val query = ParseQuery.getQuery(Event::class.java)
        query.orderByDescending(Event.KEY_DATE)
        query.findInBackground(object : FindCallback<Event> {
            override fun done(eventsList: MutableList<Event>?, e: ParseException?) {
                if (e == null) {
                    ParseObject.unpinAllInBackground(Event.PIN_NAME, object : DeleteCallback {
                        override fun done(e: ParseException?) {
                            ParseObject.pinAllInBackground(Event.PIN_NAME, eventsList, object : SaveCallback {
                                override fun done(e: ParseException?) {
                                    getEventsFromLocalDataStore(false)
                                }
                            })
                        }
                    })
                }
            }
        })
    }
}
