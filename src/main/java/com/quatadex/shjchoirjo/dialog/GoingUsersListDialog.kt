/*
 * Shows a RecyclerView of members through GoingUsersAdapter. The list reaches the dialog either
 * through the field that newInstance sets or, after recreation leaves that field null, from the
 * arguments. onActivityCreated sets the title and the list once the view exists, and onStart sizes
 * the window.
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
import com.quatadex.shjchoirjo.adapter.list.GoingUsersAdapter
import com.parse.ParseUser

/**
 * Lists the members going to a date. Create it through newInstance, which hands it the list and
 * puts it in the arguments, from which a dialog that the system recreates takes it back.
 */
class GoingUsersListDialog : DialogFragment() {
    /**
     * Null in a recreated dialog until onActivityCreated fills it.
     */
    private var memberList: List<ParseUser>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_not_going_users_list, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart, once the dialog's window exists, so the dialog spans the screen width
        // and its height follows the list.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog.setTitle(getString(R.string.going_members))
        // The field takes precedence; when neither the field nor the arguments hold a list, the
        // adapter receives null.
        memberList = memberList ?: arguments?.getParcelableArrayList("memberList")
        view?.findViewById<RecyclerView>(R.id.membersRecyclerView)?.layoutManager = LinearLayoutManager(activity)
        view?.findViewById<RecyclerView>(R.id.membersRecyclerView)?.itemAnimator = DefaultItemAnimator()
        view?.findViewById<RecyclerView>(R.id.membersRecyclerView)?.adapter = GoingUsersAdapter(memberList)
    }

    companion object {

        fun newInstance(memberList: List<ParseUser>): GoingUsersListDialog {
            val frag = GoingUsersListDialog()
            frag.memberList = memberList
            // Copied into an ArrayList, which is the type the Bundle method takes; this compiles
            // only because ParseUser is Parcelable.
            frag.arguments = Bundle().apply { putParcelableArrayList("memberList", ArrayList(memberList)) }
            return frag
        }
    }
}
