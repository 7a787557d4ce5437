/*
 * Binds a fixed list of tunes to rows that show the tune's name, one album name shared by all
 * rows, and the tune's image loaded by Picasso. Tapping a row starts MediaPlayerActivity with that
 * tune's URLs. The album name is read only at bind time.
 */
package com.quatadex.shjchoirjo.adapter.list

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quatadex.shjchoirjo.R
import com.quatadex.shjchoirjo.activity.MediaPlayerActivity
import com.quatadex.shjchoirjo.model.Tune
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.row_tune.view.*

class TunesAdapter(private val tuneList: List<Tune>)
    : RecyclerView.Adapter<TunesAdapter.TunesViewHolder>() {

    /**
     * The album's name, shown under each tune's name.
     */
    private var albumName: String? = null

    // Inflated against the parent without attaching it, because RecyclerView adds the row itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TunesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_tune, parent, false)
        return TunesViewHolder(view)
    }

    override fun onBindViewHolder(holder: TunesViewHolder, position: Int) {
        // A tune without a name shows an empty line.
        holder.itemView.tuneNameView.text = tuneList[position].name ?: ""
        holder.itemView.tuneAlbumNameView.text = albumName ?: ""
        // The placeholder shows while the image loads and again if loading fails.
        Picasso.get().load(tuneList[position].imageUrl)
                .error(R.drawable.tune_placeholder)
                .placeholder(R.drawable.tune_placeholder)
                .into(holder.itemView.tuneImageView)
        // Opens the player, which reads the "tuneUrl" and "tuneImageUrl" extras.
        holder.itemView.setOnClickListener {
            val intent = Intent(it.context, MediaPlayerActivity::class.java)
            // The listener captures the position it was bound at.
            intent.putExtra("tuneUrl", tuneList[position].tuneUrl)
            intent.putExtra("tuneImageUrl", tuneList[position].imageUrl)
            it.context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int = tuneList.size

    // Rows that are already bound keep the old name until they are bound again; this does not
    // notify the adapter.
    fun setAlbumName(albumName: String?) {
        this.albumName = albumName
    }

    class TunesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
