/*
 * Binds each Photo to a grid cell that shows its caption and the image at its imageUrl, loaded
 * through Picasso, with one cell per entry of photoList. Tapping a cell opens
 * FullImagePagerActivity and passes only the cell's index, under the "imagePosition" extra.
 */
package com.quatadex.shjchoirjo.adapter.grid

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.quatadex.shjchoirjo.R
import com.quatadex.shjchoirjo.activity.FullImagePagerActivity
import com.quatadex.shjchoirjo.model.Photo
import com.squareup.picasso.Picasso

class PhotosAdapter(private val photoList: List<Photo>) :
    RecyclerView.Adapter<PhotosAdapter.PhotoViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_photo, parent, false)
        return PhotoViewHolder(view)
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.captionTextView).text =
            photoList[position].caption
        // image_placeholder shows while loading and stays if the load fails.
        Picasso.get().load(photoList[position].imageUrl).error(R.drawable.image_placeholder)
            .placeholder(R.drawable.image_placeholder)
            .into(holder.itemView.findViewById<ImageView>(R.id.photoImageView))

        // Set on every bind, replacing the listener a recycled view had for its earlier position.
        holder.itemView.setOnClickListener {
            val intent = Intent(it.context, FullImagePagerActivity::class.java)
            // Only the index is sent; the list itself is not passed to the activity.
            intent.putExtra("imagePosition", position)
            it.context.startActivity(intent)
        }

    }

    override fun getItemCount(): Int {
        return photoList.size
    }

    class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
