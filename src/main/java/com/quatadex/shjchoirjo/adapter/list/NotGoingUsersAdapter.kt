package com.quatadex.shjchoirjo.adapter.list

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quatadex.shjchoirjo.R
import com.quatadex.shjchoirjo.library.CircularImageView
import com.parse.ParseUser
import com.squareup.picasso.Picasso

/**
 * In this class we fill our NotGoingUserList with values.
 */
class NotGoingUsersAdapter(private val memberList: List<ParseUser>?, private val reason: Map<String, String>?) : RecyclerView.Adapter<NotGoingUsersAdapter.NotGoingUserViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotGoingUserViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val rowView = inflater.inflate(R.layout.row_not_going_member, parent, false)
        return NotGoingUserViewHolder(rowView)
    }

    override fun onBindViewHolder(holder: NotGoingUserViewHolder, position: Int) {
        // A null memberList gives a count of zero, so no rows are bound. The null-safe calls still
        // allow a null user.
        val user = memberList?.get(position)

        // Checking if the user has a profile image
        if (user?.get("photo") != null) {
            // Both branches set the image, so a recycled row never keeps the previous user's
            // photo.
            Picasso.get().load(user.getParseFile("photo")?.url)
                    .error(R.drawable.user_photo_placeholder)
                    .placeholder(R.drawable.user_photo_placeholder)
                    .into(holder.itemView.findViewById<CircularImageView>(R.id.userImageView))
        } else
            holder.itemView.findViewById<CircularImageView>(R.id.userImageView).setImageResource(R.drawable.user_photo_placeholder)

        // If the user selected a reason, it shows in reason text view
        if (reason != null && reason.containsKey(user?.objectId)) {
            // The reason map is keyed by user objectId. A null map or a missing key falls through
            // to the no_reason string. Both branches write the text, so a recycled row never shows
            // another user's reason.
            holder.itemView.findViewById<TextView>(R.id.reasonTextView).text = reason[user?.objectId]
        } else
        // If the user didn't select a reason, the app shows (No reason)
            holder.itemView.findViewById<TextView>(R.id.reasonTextView).text = holder.itemView.findViewById<TextView>(R.id.reasonTextView).context.getString(R.string.no_reason)

        // Setting the user full name to the name text view
        holder.itemView.findViewById<TextView>(R.id.userFullNameTextView).text = "${user?.getString("firstName") ?: ""} ${user?.getString("lastName") ?: ""}"
    }


    override fun getItemCount(): Int {
        // A null list is treated as empty.
        return memberList?.size ?: 0
    }


    inner class NotGoingUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
