/*
 * Feeds a fixed list of Event objects into a RecyclerView, one row_event row per item. The
 * RecyclerView inflates rows through onCreateViewHolder, fills them by position in
 * onBindViewHolder and takes the row count from getItemCount. Each bind sets the title and
 * description and loads the image with Picasso, using one placeholder drawable both while loading
 * and on failure. Each bind also makes the image open FullImageActivity.
 */
package com.quatadex.shjchoirjo.adapter.list

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quatadex.shjchoirjo.R
import com.quatadex.shjchoirjo.activity.FullImageActivity
import com.quatadex.shjchoirjo.model.Event
import com.squareup.picasso.Picasso

/**
 * In this class we fill our EventListView with values.
 */

class EventAdapter(private val eventList: List<Event>) : RecyclerView.Adapter<EventAdapter.EventViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Passing parent with attachToRoot false gives the row layout params from parent while
        // leaving the RecyclerView to add the row itself.
        val rowView = inflater.inflate(R.layout.row_event, parent, false)
        return EventViewHolder(rowView)
    }

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.eventTitleTextView).text = eventList[position].title

        holder.itemView.findViewById<TextView>(R.id.eventTextView).text = eventList[position].description

        // Loading image with Picasso, showing a placeholder while loading or if the app fails to load the image
        Picasso.get()
                .load(eventList[position].imageUrl)
                .placeholder(R.drawable.event_paceholder)
                .error(R.drawable.event_paceholder)
                .into(holder.itemView.findViewById<ImageView>(R.id.eventImageView))

        // Opening the full image
        holder.itemView.findViewById<ImageView>(R.id.eventImageView).setOnClickListener {
            val imageIntent = Intent(it.context, FullImageActivity::class.java)
            imageIntent.putExtra("imageUrl", eventList[position].imageUrl)
            imageIntent.putExtra("caption", eventList[position].title)

            it.context.startActivity(imageIntent)
        }

    }

    override fun getItemCount(): Int {
        return eventList.size
    }


    /**
     * Holds no view references, so each bind looks its views up by id in itemView.
     */
    class EventViewHolder(rowView: View) : RecyclerView.ViewHolder(rowView)
}
