package com.quatadex.shjchoirjo.adapter.list

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quatadex.shjchoirjo.R
import com.quatadex.shjchoirjo.library.CircularImageView
import com.quatadex.shjchoirjo.library.LinkTransformationMethod
import com.quatadex.shjchoirjo.library.RelativeTimeTextView
import com.quatadex.shjchoirjo.model.Post
import com.squareup.picasso.Picasso
import java.util.HashMap

/**
 * In this class we fill our PostListView with values.
 */

class PostAdapter(private val postList: List<Post>) : RecyclerView.Adapter<PostAdapter.PostViewHolder>() {

    /**
     * This holds each post's seen state as it was at first bind, keyed by objectId, for the life
     * of the adapter. A post marked seen later still shows red until a new adapter is created.
     */
    private val seen = HashMap<String, Boolean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val rowView = inflater.inflate(R.layout.row_post, parent, false)
        return PostViewHolder(rowView)
    }

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        val post = postList[position]
        // This makes links in the post text respond to taps.
        holder.itemView.findViewById<TextView>(R.id.postTextView).movementMethod = LinkMovementMethod.getInstance() // Activate link on click

        // Remembering whether the post was seen when first bound
        post.objectId?.let { if (!seen.containsKey(it)) seen.put(it, post.isSeen() ?: false) }

        // If the post is seen, change text color to the date view's color, else to red
        if (seen[post.objectId] == true) {
            // Seen posts copy the date view's current color. This code never recolors the date
            // view, so it keeps its layout color.
            holder.itemView.findViewById<TextView>(R.id.postTitleView).setTextColor(holder.itemView.findViewById<RelativeTimeTextView>(R.id.postDateView).currentTextColor)
            holder.itemView.findViewById<TextView>(R.id.postWriterView).setTextColor(holder.itemView.findViewById<RelativeTimeTextView>(R.id.postDateView).currentTextColor)
            holder.itemView.findViewById<TextView>(R.id.postTextView).setTextColor(holder.itemView.findViewById<RelativeTimeTextView>(R.id.postDateView).currentTextColor)
        } else {
            // Unread posts are red. Both branches set all three views, so a recycled row never
            // keeps another post's colors. A post with a null objectId is never stored, so the
            // lookup gives null and it always shows red.
            holder.itemView.findViewById<TextView>(R.id.postTitleView).setTextColor(Color.RED)
            holder.itemView.findViewById<TextView>(R.id.postWriterView).setTextColor(Color.RED)
            holder.itemView.findViewById<TextView>(R.id.postTextView).setTextColor(Color.RED)
        }

        // Checking if the writer has a profile photo
        if (postList[position].user?.get("photo") != null)
            // The else branch resets the photo, so a recycled row never shows another writer's
            // image.
            Picasso.get().load(postList[position].user?.getParseFile("photo")?.url).error(R.drawable.user_photo_placeholder).placeholder(R.drawable.user_photo_placeholder).into(holder.itemView.findViewById<CircularImageView>(R.id.writerImageView))
        else
            holder.itemView.findViewById<CircularImageView>(R.id.writerImageView).setImageResource(R.drawable.user_photo_placeholder)

        // Getting the first name and last name of the post writer
        holder.itemView.findViewById<TextView>(R.id.postWriterView).text = "${postList[position].user?.getString("firstName") ?: ""} ${postList[position].user?.getString("lastName") ?: ""}"

        // Filling the post title text view with the post title
        holder.itemView.findViewById<TextView>(R.id.postTitleView).text = postList[position].title

        // Filling post text view with post text
        holder.itemView.findViewById<TextView>(R.id.postTextView).text = postList[position].description

        // Transforming link
        holder.itemView.findViewById<TextView>(R.id.postTextView).transformationMethod = LinkTransformationMethod()

        // Filling date view with post date
        holder.itemView.findViewById<RelativeTimeTextView>(R.id.postDateView).setReferenceTime(postList[position].createdAt.time)
    }

    /**
     * The count follows postList directly. Entries in seen are never removed.
     */
    override fun getItemCount(): Int {
        return postList.size
    }


    class PostViewHolder(rowView: View) : RecyclerView.ViewHolder(rowView)
}
