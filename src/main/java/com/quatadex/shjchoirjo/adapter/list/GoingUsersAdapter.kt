/*
 * Shows a nullable list of ParseUser members as RecyclerView rows, each with a circular photo and
 * a full name. A null list gives zero rows from getItemCount, so onBindViewHolder is never called
 * for it. Users with a "photo" field set get it loaded by Picasso, with a placeholder for loading
 * and for failure. Other users get the placeholder drawable set directly.
 */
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
 * In this class we fill our GoingUserList with values.
 */
class GoingUsersAdapter(private val memberList: List<ParseUser>?) : RecyclerView.Adapter<GoingUsersAdapter.GoingUserViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoingUserViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val rowView = inflater.inflate(R.layout.row_going_member, parent, false)
        return GoingUserViewHolder(rowView)
    }

    /**
     * A missing first or last name becomes an empty string, so a user with only firstName "Ann"
     * shows as "Ann " with a trailing space.
     */
    override fun onBindViewHolder(holder: GoingUserViewHolder, position: Int) {
        val user = memberList?.get(position)

        // Checking if the user has a profile image
        if (user?.get("photo") != null) {
            // If the field yields no file URL, Picasso gets a null path, makes no request and
            // shows the placeholder.
            Picasso.get().load(user.getParseFile("photo")?.url)
                    .error(R.drawable.user_photo_placeholder)
                    .placeholder(R.drawable.user_photo_placeholder)
                    .into(holder.itemView.findViewById<CircularImageView>(R.id.userImageView))
        } else
            holder.itemView.findViewById<CircularImageView>(R.id.userImageView).setImageResource(R.drawable.user_photo_placeholder)

        // Setting the user full name to the name text view
        holder.itemView.findViewById<TextView>(R.id.userFullNameTextView).text = "${user?.getString("firstName") ?: ""} ${user?.getString("lastName") ?: ""}"
    }

    override fun getItemCount(): Int {
        return memberList?.size ?: 0
    }


    inner class GoingUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
