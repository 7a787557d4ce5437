/*
 * Lists Parse users in a RecyclerView, one row_birthday row each. A row shows the user's full name
 * with capitals, the birthday formatted like "Mar 05 1990", and a photo. onBindViewHolder reads
 * the firstName, lastName, birthday and photo fields of the ParseUser at that position. The whole
 * list comes in through the constructor and the adapter never changes it.
 */
package com.quatadex.shjchoirjo.adapter.list

import android.support.v7.widget.RecyclerView
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quatadex.shjchoirjo.R
import com.parse.ParseUser
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.row_birthday.view.*

class BirthdayAdapter(private val birthdayList: List<ParseUser>)
    : RecyclerView.Adapter<BirthdayAdapter.BirthdayViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BirthdayViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)

        return BirthdayViewHolder(inflater.inflate(
                R.layout.row_birthday, parent, false))
    }

    override fun onBindViewHolder(holder: BirthdayViewHolder, position: Int) {
        val user = birthdayList[position]
        // The trailing space separates the two names and keeps firstName at least one character
        // long, so substring(0, 1) below cannot fail when the field is missing.
        val firstName = "${user.getString("firstName") ?: ""} "
        val lastName = user.getString("lastName") ?: ""
        // For example "anna" and "smith" become "Anna Smith"; take and drop leave an empty last
        // name empty instead of failing.
        val fullName = "${firstName.substring(0, 1).toUpperCase()}${firstName.substring(1)}" +
                "${lastName.take(1).toUpperCase()}${lastName.drop(1)}"
        holder.itemView.nameBirthdayView.text = fullName
        holder.itemView.dateOfBirthView.text =
                DateFormat.format("MMM dd yyyy", user.getDate("birthday"))
        user.run {
            // A user without a photo gets the placeholder set directly, which also replaces any
            // image left over from another user when the row is reused.
            if (get("photo") != null) {
                Picasso.get().load(getParseFile("photo")?.url)
                        .error(R.drawable.user_photo_placeholder)
                        .placeholder(R.drawable.user_photo_placeholder)
                        .into(holder.itemView.birthdayImageView)
            } else {
                holder.itemView.birthdayImageView.setImageResource(R.drawable.user_photo_placeholder)
            }
        }
    }

    override fun getItemCount(): Int = birthdayList.size

    class BirthdayViewHolder(rowView: View) : RecyclerView.ViewHolder(rowView)
}
