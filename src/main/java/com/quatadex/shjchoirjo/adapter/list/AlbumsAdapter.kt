/*
 * Shows albums in a RecyclerView, one row_album row per Album with its name and a cover image that
 * Picasso loads. onCreateViewHolder inflates an empty row and onBindViewHolder fills it from
 * albumList at that position. Tapping a row opens TunesActivity and passes the album's objectId
 * and name as extras. The list is set once in the constructor and never changed here.
 */
package com.quatadex.shjchoirjo.adapter.list

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quatadex.shjchoirjo.R
import com.quatadex.shjchoirjo.activity.TunesActivity
import com.quatadex.shjchoirjo.model.Album
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.row_album.view.*

class AlbumsAdapter(private val albumList: List<Album>)
    : RecyclerView.Adapter<AlbumsAdapter.AlbumsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R
                .layout.row_album, parent, false)
        return AlbumsViewHolder(view)
    }

    override fun onBindViewHolder(holder: AlbumsViewHolder, position: Int) {
        // A null album name shows as empty text rather than the word null.
        holder.itemView.albumNameView.text = albumList[position].name ?: ""
        // The same placeholder drawable appears while the image loads and stays if loading fails.
        Picasso.get().load(albumList[position].imageUrl)
                .error(R.drawable.tune_placeholder)
                .placeholder(R.drawable.tune_placeholder)
                .into(holder.itemView.albumImageView)
        holder.itemView.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(it: View) {
                        val intent = Intent(it.context, TunesActivity::class.java)
                        // Whatever reads these extras must use the same keys, albumId and
                        // albumName.
                        intent.putExtra("albumId", albumList[position].objectId)
                        intent.putExtra("albumName", albumList[position].name)
                        it.context.startActivity(intent)
                    }
                }
        )
    }

    override fun getItemCount(): Int = albumList.size

    class AlbumsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
