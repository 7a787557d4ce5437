/*
 * Shows a scrolling list of users in a full-width dialog, with a map of reason strings; both are
 * handed to NotGoingUsersAdapter. newInstance stores the data both in fields and in the argument
 * bundle. onActivityCreated prefers the fields and falls back to the bundle, then builds the
 * adapter and wires it to the recycler view.
 */
package com.quatadex.shjchoirjo.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quatadex.shjchoirjo.R
import com.quatadex.shjchoirjo.adapter.list.NotGoingUsersAdapter
import com.parse.ParseUser

/**
 * Create this through newInstance. The list and reason map also go into the arguments, from which
 * a dialog that the system recreates takes them back.
 */
class NotGoingUsersListDialog : DialogFragment() {
    /**
     * Null after the system recreates the dialog, until onActivityCreated refills it from the
     * arguments.
     */
    private var memberList: List<ParseUser>? = null
    private var reason: Map<String, String>? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_not_going_users_list, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }


    private var notGoingUsersAdapter: NotGoingUsersAdapter? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog.setTitle(getString(R.string.not_going_members))

        memberList = memberList ?: arguments?.getParcelableArrayList("memberList")
        // as? yields null instead of throwing when the entry is missing or is not a map, and the
        // adapter then receives a null map. The key and value types are not checked, hence the
        // suppression.
        @Suppress("UNCHECKED_CAST")
        reason = reason ?: arguments?.getSerializable("reason") as? Map<String, String>
        notGoingUsersAdapter = NotGoingUsersAdapter(memberList, reason)
        view?.findViewById<RecyclerView>(R.id.membersRecyclerView)?.layoutManager = LinearLayoutManager(activity)
        view?.findViewById<RecyclerView>(R.id.membersRecyclerView)?.itemAnimator = DefaultItemAnimator()
        view?.findViewById<RecyclerView>(R.id.membersRecyclerView)?.adapter = notGoingUsersAdapter
    }

    companion object {

        fun newInstance(memberList: List<ParseUser>, reason: Map<String, String>): NotGoingUsersListDialog {
            val frag = NotGoingUsersListDialog()
            frag.memberList = memberList
            frag.reason = reason
            frag.arguments = Bundle().apply {
                // Copies are made because the bundle takes an ArrayList of Parcelable items and a
                // Serializable map. Later changes to the caller's collections reach the fields but
                // not these copies.
                putParcelableArrayList("memberList", ArrayList(memberList))
                putSerializable("reason", HashMap(reason))
            }
            return frag
        }
    }

}
