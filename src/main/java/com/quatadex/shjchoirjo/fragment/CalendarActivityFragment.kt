/*
 * Shows the current user's upcoming date entries in a list grouped under month headers, and lets
 * the user mark themselves going or not going. Loading reads the local pin first, and can then
 * fetch from the server, replace the pin and read the pin again without refreshing, so the list is
 * always built from local storage. The fragment is also the adapter's listener, so adapter
 * positions index straight into dateObjectList, which mixes header placeholders with real entries.
 * Going and not-going edits change the entry in memory and save it in the background, with dialogs
 * supplying the note or reason.
 */
package com.quatadex.shjchoirjo.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quatadex.shjchoirjo.R
import com.quatadex.shjchoirjo.activity.MapsActivity
import com.quatadex.shjchoirjo.adapter.list.CalendarAdapter
import com.quatadex.shjchoirjo.dialog.GoingUsersListDialog
import com.quatadex.shjchoirjo.dialog.NotGoingUsersListDialog
import com.quatadex.shjchoirjo.dialog.WriteGoingNoteDialog
import com.quatadex.shjchoirjo.dialog.WriteReasonDialog
import com.quatadex.shjchoirjo.library.PinnedHeaderItemDecoration
import com.quatadex.shjchoirjo.listener.CalendarAdapterListener
import com.quatadex.shjchoirjo.model.DateObject
import com.quatadex.shjchoirjo.model.Group
import com.quatadex.shjchoirjo.model.Place
import com.parse.DeleteCallback
import com.parse.FindCallback
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.parse.SaveCallback
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

class CalendarActivityFragment : Fragment(), CalendarAdapterListener {

    /**
     * Entries whose start falls in the same month and year share one header string.
     */
    private val headerSimpleDateFormat = SimpleDateFormat("MMM yyyy")

    /**
     * Shared by reference with the adapter: header placeholders (DateObjects holding only
     * KEY_HEADER_TITLE) sit between the fetched entries, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private val dateObjectList = ArrayList<DateObject>()
    /**
     * Passing this as the listener routes the adapter's show callbacks back to this fragment.
     */
    private var calendarAdapter = CalendarAdapter(dateObjectList, this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_calendar, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view exists here because onActivityCreated runs after onCreateView has returned the
        // inflated layout.
        view?.findViewById<RecyclerView>(R.id.calendarRecyclerView)
                ?.layoutManager = LinearLayoutManager(activity)
        view?.findViewById<RecyclerView>(R.id.calendarRecyclerView)
                ?.addItemDecoration(PinnedHeaderItemDecoration())
        view?.findViewById<RecyclerView>(R.id.calendarRecyclerView)
                ?.itemAnimator = DefaultItemAnimator()
        view?.findViewById<RecyclerView>(R.id.calendarRecyclerView)?.adapter = calendarAdapter

        // Passing true makes the local read be followed by a server fetch.
        getDateObjectsFromLocalDataStore(true)
    }

    /**
     * Builds one query per group of a non-admin user and ORs them together, or uses one unfiltered
     * query for an admin, then reads only from the pin. It keeps entries that finish after now,
     * ordered by start ascending; with refresh set, a server fetch follows whatever the local
     * result was.
     */
    fun getDateObjectsFromLocalDataStore(refresh: Boolean) {
        val queries = ArrayList<ParseQuery<DateObject>>()
        if (!ParseUser.getCurrentUser().getBoolean("isAdmin")) {
            val groups = ParseUser.getCurrentUser().getList<Group>("groups")
            if (groups != null) {
                for (group: Group in groups) {
                    val query = ParseQuery.getQuery(DateObject::class.java)
                    query.whereEqualTo(DateObject.KEY_GROUPS, group)
                    queries.add(query)
                }
            }
        } else {
            queries.add(ParseQuery.getQuery(DateObject::class.java))
        }

        // A non-admin with no groups list, or an empty one, gets no query: the list stays
        // unchanged and no server fetch happens.
        if (queries.size < 1) {
            return
        }

        val query = ParseQuery.or(queries)
        query.fromPin(DateObject.PIN_NAME)
        query.orderByAscending(DateObject.KEY_START_AT)
        // Including these keys fetches the going users, not-going users and place with each entry,
        // so the dialogs and the map can read them.
        query.include(DateObject.KEY_GOING)
        query.include(DateObject.KEY_NOT_GOING)
        query.include(DateObject.KEY_PLACE)
        query.whereGreaterThan(DateObject.KEY_FINISH_AT, Calendar.getInstance().time)
        query.findInBackground(object : FindCallback<DateObject> {
            override fun done(dateObjects: MutableList<DateObject>?, e: ParseException?) {
                // The callback can arrive after the fragment is detached; returning here skips
                // both the list update and the server refresh.
                if (!isAdded) return

                if (e == null) {
                    // Clearing first keeps repeated loads from duplicating rows.
                    dateObjectList.clear()

                    // The early return avoids reading dateObjects[0] on an empty result, so the
                    // refresh call is repeated here because the one at the end is skipped.
                    if (dateObjects!!.size < 1) {
                        calendarAdapter.notifyDataSetChanged()
                        if (refresh) getDateObjectsFromParse()
                        return
                    }

                    // The first header comes from the first entry, and each later entry adds a
                    // header only when its month differs from the last one. Entries starting in
                    // months A, A, B give [A header, e1, e2, B header, e3]; the ascending start
                    // order keeps each month to a single header.
                    var dateObjectHeader = headerSimpleDateFormat.format(dateObjects[0].startAt)
                    val date = DateObject()
                    date.put(DateObject.KEY_HEADER_TITLE, dateObjectHeader)
                    dateObjectList.add(date)

                    for (dateObject in dateObjects) {
                        val newHeader = headerSimpleDateFormat.format(dateObject.startAt)
                        if (dateObjectHeader != newHeader) {
                            dateObjectHeader = newHeader
                            val newDate = DateObject()
                            newDate.put(DateObject.KEY_HEADER_TITLE, dateObjectHeader)
                            dateObjectList.add(newDate)
                        }

                        dateObjectList.add(dateObject)
                    }

                    calendarAdapter.notifyDataSetChanged()
                }

                // On a failed local read the list keeps its old contents, but the server fetch is
                // still attempted.
                if (refresh) getDateObjectsFromParse()
            }
        })
    }

    /**
     * Uses the same filters as the local read, but against the server. On success it unpins
     * everything under PIN_NAME, pins the fresh list, then rereads locally with refresh false so
     * the cycle ends. Errors from unpin and pin are not checked; the next step runs anyway.
     */
    private fun getDateObjectsFromParse() {
        val queries = ArrayList<ParseQuery<DateObject>>()
        if (!ParseUser.getCurrentUser().getBoolean("isAdmin")) {
            val groups = ParseUser.getCurrentUser().getList<Group>("groups")
            if (groups != null) {
                for (group: Group in groups) {
                    val query = ParseQuery.getQuery(DateObject::class.java)
                    query.whereEqualTo(DateObject.KEY_GROUPS, group)
                    queries.add(query)
                }
            }
        } else {
            queries.add(ParseQuery.getQuery(DateObject::class.java))
        }

        if (queries.size < 1) {
            return
        }

        val query = ParseQuery.or(queries)
        query.orderByAscending(DateObject.KEY_START_AT)
        query.include(DateObject.KEY_GOING)
        query.include(DateObject.KEY_NOT_GOING)
        query.include(DateObject.KEY_PLACE)
        query.whereGreaterThan(DateObject.KEY_FINISH_AT, Calendar.getInstance().time)
        query.findInBackground(object : FindCallback<DateObject> {
            override fun done(list: MutableList<DateObject>?, e: ParseException?) {
                if (e == null) {
                    ParseObject.unpinAllInBackground(DateObject.PIN_NAME, object : DeleteCallback {
                        override fun done(e: ParseException?) {
                            ParseObject.pinAllInBackground(DateObject.PIN_NAME, list, object : SaveCallback {
                                override fun done(e: ParseException?) {
                                    getDateObjectsFromLocalDataStore(false)
                                }
                            })
                        }
                    })
                }
            }
        })
    }

    /**
     * Moves the current user from the not-going array to the going array, drops their reason and
     * stores the note under their objectId. It returns without change when the entry has no going
     * list. The save is not followed by a reload, so the in-memory entry is what the adapter
     * shows.
     */
    fun going(position: Int, note: String) {
        if (dateObjectList[position].going == null) return
        val notGoingUpgrades = ArrayList<ParseUser>()
        notGoingUpgrades.add(ParseUser.getCurrentUser())
        dateObjectList[position].removeAll(DateObject.KEY_NOT_GOING, notGoingUpgrades)
        dateObjectList[position].addUnique(DateObject.KEY_GOING, ParseUser.getCurrentUser())
        // Map minus and plus return new maps, so the property is given a fresh map rather than
        // having the stored one mutated.
        dateObjectList[position].reason = (dateObjectList[position].reason ?: HashMap())
                .minus(ParseUser.getCurrentUser().objectId)
        dateObjectList[position].goingNotes = (dateObjectList[position].goingNotes ?: HashMap())
                .plus(ParseUser.getCurrentUser().objectId to note)
        dateObjectList[position].saveInBackground()
    }

    /**
     * Mirror of going: moves the user to not-going, drops their note and records the reason under
     * their objectId.
     */
    fun notGoing(position: Int, reason: String) {
        if (dateObjectList[position].notGoing == null) return
        val goingDowngrades = ArrayList<ParseUser>()
        goingDowngrades.add(ParseUser.getCurrentUser())
        dateObjectList[position].removeAll(DateObject.KEY_GOING, goingDowngrades)
        dateObjectList[position].addUnique(DateObject.KEY_NOT_GOING, ParseUser.getCurrentUser())
        dateObjectList[position].goingNotes = (dateObjectList[position].goingNotes ?: HashMap())
                .minus(ParseUser.getCurrentUser().objectId)
        dateObjectList[position].reason = (dateObjectList[position].reason ?: HashMap())
                .plus(ParseUser.getCurrentUser().objectId to reason)
        dateObjectList[position].saveInBackground()
    }

    /**
     * Prefills the dialog with the current user's existing reason, or an empty string when the map
     * or their entry is missing. On save it calls notGoing and refreshes the adapter at once,
     * because the entry changed in memory.
     */
    override fun showWriteReasonDialog(position: Int) {
        val reasons = dateObjectList[position].reason
        var reason: String? = if (reasons != null) {
            reasons[ParseUser.getCurrentUser().objectId]
        } else ""
        if (reason == null) reason = ""
        val writeReasonDialog: WriteReasonDialog = WriteReasonDialog.newInstance(reason)
        writeReasonDialog.setListener(object : WriteReasonDialog.WriteReasonDialogListener {
            override fun saveReason(reason: String?) {
                notGoing(position, reason ?: "")
                calendarAdapter.notifyDataSetChanged()
            }
        })
        writeReasonDialog.show(fragmentManager, null)
    }

    /**
     * Same flow as the reason dialog, but for going notes: the existing note prefills the dialog
     * and saving calls going.
     */
    override fun showWriteNotesDialog(position: Int) {
        val notesList = dateObjectList[position].goingNotes
        var notes: String? = if (notesList != null) {
            notesList[ParseUser.getCurrentUser().objectId]
        } else ""
        if (notes == null) notes = ""
        val writeGoingNoteDialog: WriteGoingNoteDialog = WriteGoingNoteDialog.newInstance(notes)
        writeGoingNoteDialog.setListener(object : WriteGoingNoteDialog.WriteGoingNoteDialogListener {
            override fun saveGoingNote(goingNote: String?) {
                going(position, goingNote ?: "")
                calendarAdapter.notifyDataSetChanged()
            }
        })
        writeGoingNoteDialog.show(fragmentManager, null)
    }

    override fun showGoingMembers(position: Int) {
        val goingUsers: List<ParseUser>? = dateObjectList[position].going
        // A missing going list opens the dialog with an empty list.
        GoingUsersListDialog.newInstance(goingUsers ?: ArrayList<ParseUser>())
                .show(fragmentManager, null)
    }

    override fun showNotGoingMembers(position: Int) {
        val notGoingUsers: List<ParseUser>? = dateObjectList[position].notGoing
        // The reason map is passed along with the users so the dialog can show each user's reason,
        // with an empty map when none is stored.
        NotGoingUsersListDialog.newInstance(notGoingUsers ?: ArrayList<ParseUser>(),
                dateObjectList[position].reason ?: HashMap<String, String>())
                .show(fragmentManager, null)
    }

    override fun showOnMap(position: Int) {
        val intent = Intent(activity, MapsActivity::class.java)
        val place: Place? = dateObjectList[position].place
        // A missing place or geopoint puts null values in these extras.
        intent.putExtra("latitude", place?.geopoint?.latitude)
        intent.putExtra("longitude", place?.geopoint?.longitude)
        intent.putExtra("name", place?.name)
        startActivity(intent)
    }
}
