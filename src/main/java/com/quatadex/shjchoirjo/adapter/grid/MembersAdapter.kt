/*
 * Shows choir members in a sectioned RecyclerView: one section lists every ParseUser in
 * memberList, and a header shows the member of the week. The header starts blank with a
 * placeholder photo and is filled once setMemberOfTheWeek stores a user and requests a rebind.
 * Both bind paths read the firstName, lastName and photo fields, loading photos with Picasso and
 * falling back to a placeholder drawable.
 */
package com.quatadex.shjchoirjo.adapter.grid

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.quatadex.shjchoirjo.R
import com.quatadex.shjchoirjo.library.CircularImageView
import com.quatadex.shjchoirjo.library.SectionedRecyclerViewAdapter
import com.parse.ParseUser
import com.squareup.picasso.Picasso

class MembersAdapter(private val memberList: List<ParseUser>) :
    SectionedRecyclerViewAdapter<MembersAdapter.MemberViewHolder>() {
    /**
     * Null until setMemberOfTheWeek runs; while it is null the header binds to empty texts and the
     * placeholder photo.
     */
    private var memberOfTheWeek: ParseUser? = null

    /**
     * The header and the member cells use different layouts but the same holder class, since every
     * view is looked up by id at bind time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
        // Header view showing the member of the week
        if (viewType == VIEW_TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.header_member_of_the_week, parent, false)
            return MemberViewHolder(view)
        }
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_member, parent, false)

        return MemberViewHolder(view)
    }


    /**
     * Every section reports the whole list, and with a single section relativePosition in
     * onBindViewHolder indexes memberList directly.
     */
    override fun getItemCount(section: Int): Int {
        // Return the number of items in the section
        return memberList.size
    }

    override fun getSectionCount(): Int {
        // Return the number of sections
        return 1
    }

    override fun onBindHeaderViewHolder(holder: MemberViewHolder, section: Int) {
        if (memberOfTheWeek != null) {

            /* If the first or last name of the member of the week is null use an empty
            string*/

            val firstName = memberOfTheWeek?.getString("firstName") ?: ""
            val lastName = memberOfTheWeek?.getString("lastName") ?: ""

            // Capitalises only the first letter of each name, e.g. "anna" gives "A" plus "nna" =
            // "Anna"; an empty name stays empty, so a user with neither name shows a single space.
            val firstNameFirstLetter = firstName.take(1).toUpperCase()
            val firstNameRest = firstName.drop(1)

            val lastNameFirstLetter = lastName.take(1).toUpperCase()
            val lastNameRest = lastName.drop(1)

            val fullName = "$firstNameFirstLetter$firstNameRest $lastNameFirstLetter$lastNameRest"

            holder.itemView.findViewById<TextView>(R.id.memberOfTheWeekNameView).text = fullName

            holder.itemView.findViewById<TextView>(R.id.userCaptionTextView).text =
                memberOfTheWeek?.getString("caption")

            // Tests the raw photo field; getParseFile returns a nullable result, so the url is
            // read with a safe call.
            if (memberOfTheWeek?.get("photo") != null) {
                Picasso.get().load(memberOfTheWeek?.getParseFile("photo")?.url)
                    .error(R.drawable.user_photo_placeholder)
                    .placeholder(R.drawable.user_photo_placeholder)
                    .into(holder.itemView.findViewById<CircularImageView>(R.id.memberOfTheWeekImageView))
            } else {
                // Set explicitly so a reused header view does not keep an earlier photo.
                holder.itemView.findViewById<CircularImageView>(R.id.memberOfTheWeekImageView)
                    .setImageResource(R.drawable.user_photo_placeholder)
            }
        } else {
            holder.itemView.findViewById<TextView>(R.id.memberOfTheWeekNameView).text = ""
            holder.itemView.findViewById<TextView>(R.id.userCaptionTextView).text = ""
            holder.itemView.findViewById<CircularImageView>(R.id.memberOfTheWeekImageView)
                .setImageResource(R.drawable.user_photo_placeholder)
        }
    }

    override fun onBindViewHolder(
        holder: MemberViewHolder,
        section: Int,
        relativePosition: Int,
        absolutePosition: Int
    ) {
        /* If the first or last name of the member is null use an empty
        string*/
        val member = memberList[relativePosition]

        val firstName = member.getString("firstName") ?: ""
        val lastName = member.getString("lastName") ?: ""

        // Unlike the header, list names are shown as stored, e.g. "anna smith" stays lowercase.
        val fullName = "$firstName $lastName"

        holder.itemView.findViewById<TextView>(R.id.memberNameView).text = fullName

        holder.itemView.findViewById<TextView>(R.id.memberVoiceView).text =
            member.getString("voice")

        if (member.get("photo") != null) {
            Picasso.get().load(member.getParseFile("photo")?.url)
                .error(R.drawable.user_photo_placeholder)
                .placeholder(R.drawable.user_photo_placeholder)
                .into(holder.itemView.findViewById<ImageView>(R.id.memberImageView))
        } else {
            // Resets the image so a recycled cell does not show the previous member's photo.
            holder.itemView.findViewById<ImageView>(R.id.memberImageView)
                .setImageResource(R.drawable.user_photo_placeholder)
        }
    }

    /**
     * Rebinds the header, which may already show, so that the member appears at once.
     */
    fun setMemberOfTheWeek(memberOfTheWeek: ParseUser) {
        this.memberOfTheWeek = memberOfTheWeek
        notifyItemChanged(0)
    }

    class MemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
