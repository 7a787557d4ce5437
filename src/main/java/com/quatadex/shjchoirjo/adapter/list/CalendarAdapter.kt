/*
 * Shows calendar entries as a single list of section headers and event cards, and picks the row
 * type by whether a DateObject has a title. Event cards show the day, the time range, the title,
 * the description and a card colour. The current user's going or not-going answer is marked by
 * tinting that button in the card colour. Taps on the buttons and on the more menu do no work
 * here; they pass the row position to CalendarAdapterListener, which shows the dialogs, the map
 * and the member lists. The adapter keeps no state beyond the list, the listener and three date
 * formats.
 */
package com.quatadex.shjchoirjo.adapter.list

import android.annotation.SuppressLint
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.quatadex.shjchoirjo.R
import com.quatadex.shjchoirjo.listener.CalendarAdapterListener
import com.quatadex.shjchoirjo.model.DateObject
import com.parse.ParseUser
import kotlinx.android.synthetic.main.header_calendar.view.*
import kotlinx.android.synthetic.main.row_calendar.view.*
import java.text.SimpleDateFormat

class CalendarAdapter(
        private val dateObjectList: List<DateObject>,
        private val mListener: CalendarAdapterListener
) : RecyclerView.Adapter<CalendarAdapter.CalendarViewHolder>() {
    /**
     * The newline splits the weekday name and the day/month over two lines, such as Mon above
     * 05/03.
     */
    @SuppressLint("SimpleDateFormat")
    private val fmtDate = SimpleDateFormat("EEE \n dd/MM")
    /**
     * Start and end times share the same 12-hour pattern, so a row reads like 09:30 AM - 11:00 AM.
     */
    @SuppressLint("SimpleDateFormat")
    private val fmtStartTime = SimpleDateFormat("hh:mm a")
    @SuppressLint("SimpleDateFormat")
    private val fmtEndTime = SimpleDateFormat("hh:mm a")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        // Type 0 is a header and type 1 an event; any other value falls back to the header layout.
        val view: View = when (viewType) {
            0 ->
                inflater.inflate(R.layout.header_calendar, parent, false)
            1 ->
                inflater.inflate(R.layout.row_calendar, parent, false)
            else ->
                inflater.inflate(R.layout.header_calendar, parent, false)
        }

        return CalendarViewHolder(view)
    }

    override fun onBindViewHolder(holder: CalendarViewHolder, position: Int) {
        if (getItemViewType(position) == 0)
            // Header rows show only the text stored under KEY_HEADER_TITLE; none of the event
            // views or listeners are touched.
            holder.itemView.headerTextView.text =
                    dateObjectList[position].getString(DateObject.KEY_HEADER_TITLE)
        else {
            val dateObject = dateObjectList[position]

            // goingView is shown only for events whose attendance is not optional.
            if (!dateObject.isGoingOptional) holder.itemView.goingView.visibility = View.VISIBLE
            else holder.itemView.goingView.visibility = View.GONE

            val formattedTime = "${fmtStartTime.format(dateObject.startAt)} - " +
                    fmtEndTime.format(dateObject.finishAt)

            holder.itemView.dateOfEventView.text = fmtDate.format(dateObject.startAt)
            holder.itemView.eventTitleView.text = dateObject.title
            holder.itemView.eventDescriptionView.text = dateObject.description
            holder.itemView.eventTimeTextView.text = formattedTime

            // Events without their own hex colour use colorPrimary, and the chosen colour also
            // tints the selected answer button below.
            val backgroundColor =
                    if (dateObject.hexColor != null) Color.parseColor(dateObject.hexColor)
                    else ContextCompat.getColor(holder.itemView.context, R.color.colorPrimary)
            holder.itemView.rowLayout.setCardBackgroundColor(backgroundColor)
            // Every branch sets both button colours because a reused holder may still carry
            // colours from another row; the colour that isn't a highlight is copied from the date
            // view's text.
            if (dateObject.going?.contains(ParseUser.getCurrentUser()) == true) {
                holder.itemView.notGoingButtonView.setTextColor(
                        holder.itemView.dateOfEventView.currentTextColor
                )
                holder.itemView.goingButtonView.setTextColor(backgroundColor)
            } else if (dateObject.notGoing?.contains(ParseUser.getCurrentUser()) == true) {
                holder.itemView.notGoingButtonView.setTextColor(backgroundColor)
                holder.itemView.goingButtonView.setTextColor(
                        holder.itemView.dateOfEventView.currentTextColor
                )
            } else {
                holder.itemView.goingButtonView.setTextColor(
                        holder.itemView.dateOfEventView.currentTextColor
                )
                holder.itemView.notGoingButtonView.setTextColor(
                        holder.itemView.dateOfEventView.currentTextColor
                )
            }

            holder.itemView.goingButtonView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Tapping an answer the user already gave does nothing; otherwise the listener
                    // opens the notes dialog and every row is bound again.
                    if (dateObject.going?.contains(ParseUser.getCurrentUser()) != true) {
                        mListener.showWriteNotesDialog(position)
                        notifyDataSetChanged()
                    }
                }
            })

            holder.itemView.notGoingButtonView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Unlike the going button, this one leaves rebinding the list to the listener.
                    if (dateObject.notGoing?.contains(ParseUser.getCurrentUser()) != true) {
                        mListener.showWriteReasonDialog(position)
                    }
                }
            })

            holder.itemView.moreImageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    PopupMenu(view.context, view).apply {
                        setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                            override fun onMenuItemClick(item: MenuItem): Boolean {
                                if (item.itemId == R.id.map)
                                    mListener.showOnMap(position)
                                else if (item.itemId == R.id.not_going)
                                    mListener.showNotGoingMembers(position)
                                else if (item.itemId == R.id.going)
                                    mListener.showGoingMembers(position)

                                // Returning false reports the click as not handled after the
                                // listener has been called.
                                return false
                            }
                        })
                        // Items are removed only after the menu is inflated. For optional events,
                        // non-admins lose not_going. For events that are not optional, both
                        // member-list items go and any other items in the menu stay.
                        inflate(R.menu.popup_menu_admin_calendar)
                        if (dateObject.isGoingOptional) {
                            if (!ParseUser.getCurrentUser().getBoolean("isAdmin"))
                                menu.removeItem(R.id.not_going)
                        } else {
                            menu.removeItem(R.id.not_going)
                            menu.removeItem(R.id.going)
                        }
                    }.show()
                }
            })
        }
    }

    override fun getItemCount(): Int = dateObjectList.size

    // Entries without a title are section headers (0), the rest are events (1)
    override fun getItemViewType(position: Int): Int = if (dateObjectList[position].title==null) 0 else 1

    class CalendarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
