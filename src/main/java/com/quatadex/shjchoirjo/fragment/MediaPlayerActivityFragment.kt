/*
 * Streams one tune from the "tuneUrl" intent extra, shows the "tuneImageUrl" artwork, and offers
 * play/pause, 5-second skip buttons and a seek bar. onActivityCreated creates and configures the
 * MediaPlayer, wires the buttons and starts asynchronous preparation. onPrepared then hides the
 * spinner, sizes the seek bar and starts both playback and a 100 ms polling loop driven by
 * seekHandler and run. Completion or any player error finishes the host activity, and the shared
 * mediaPlayer field is nulled in onDestroy.
 */
package com.quatadex.shjchoirjo.fragment

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.quatadex.shjchoirjo.R
import com.squareup.picasso.Picasso

import java.io.IOException

class MediaPlayerActivityFragment : Fragment(), MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Null before onActivityCreated and after onDestroy, which is why every handler checks it
     * before use.
     */
    private var mediaPlayer: MediaPlayer? = null

    private val seekForwardTime = 5000 // 5000 milliseconds = 5 seconds
    private val seekBackwardTime = 5000 // 5000 milliseconds = 5 seconds

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, and it runs the
     * seekUpdate polling loop.
     */
    private val seekHandler = Handler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_media_player, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mediaPlayer = MediaPlayer()
        mediaPlayer?.setScreenOnWhilePlaying(true)

        mediaPlayer?.setOnCompletionListener(this)
        mediaPlayer?.setOnErrorListener(this)
        mediaPlayer?.setOnPreparedListener(this)

        view?.findViewById<SeekBar>(R.id.seekBar)?.setOnSeekBarChangeListener(this)

        // Play stays disabled until onPrepared, because calling start or pause on an unprepared
        // player is an invalid state.
        view?.findViewById<ImageButton>(R.id.playButton)?.isEnabled = false
        view?.findViewById<ImageButton>(R.id.playButton)?.setOnClickListener {
            // Toggles playback and swaps the icon to show what the next tap will do.
            if (mediaPlayer != null){
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.pause()
                    if (view != null) view?.findViewById<ImageButton>(R.id.playButton)?.setImageResource(android.R.drawable.ic_media_play)
                }
                else {
                    mediaPlayer!!.start()
                    if (view != null) view?.findViewById<ImageButton>(R.id.playButton)?.setImageResource(android.R.drawable.ic_media_pause)
                }
            }
        }

        view?.findViewById<ImageButton>(R.id.closeImageButton)?.setOnClickListener { activity?.finish() }

        view?.findViewById<ImageButton>(R.id.backwardButton)?.setOnClickListener {
            if (mediaPlayer != null){
                // For example, at 3200 ms, 3200 - 5000 is negative, so the player seeks to 0.
                val currentTime = mediaPlayer!!.currentPosition
                // check if seeking backward stays at or after 0 sec
                if(currentTime - seekBackwardTime >= 0){
                    mediaPlayer!!.seekTo(currentTime - seekBackwardTime)
                }else{
                    // backward to starting position
                    mediaPlayer!!.seekTo(0)
                }
            }

        }

        view?.findViewById<ImageButton>(R.id.forwardButton)?.setOnClickListener {
            if (mediaPlayer != null){

                // For example, with a duration of 60000 and a position of 57000, 62000 exceeds the
                // duration, so the player seeks to 60000.
                val currentTime = mediaPlayer!!.currentPosition
                // check if seeking forward stays within the duration
                if(currentTime + seekForwardTime <= mediaPlayer!!.duration){
                    mediaPlayer!!.seekTo(currentTime + seekForwardTime)
                }else{
                    mediaPlayer!!.seekTo(mediaPlayer!!.duration)
                }
            }
        }

        // The placeholder drawable appears while the artwork loads and also replaces it if loading
        // fails.
        Picasso.get().load(activity?.intent?.getStringExtra("tuneImageUrl")).placeholder(R.drawable.tune_placeholder).error(R.drawable.tune_placeholder).into(view?.findViewById<ImageView>(R.id.tuneImageView))

        // Puts the player in the idle state, where attributes and a data source may be set before
        // prepare.
        mediaPlayer?.reset()

        // AudioAttributes exists only from Lollipop, so older versions fall back to the music
        // stream type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mediaPlayer?.setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build())
        else
            mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)

        // If setDataSource throws, the tune can't play: onError shows the message and closes.
        try {
            Log.d("TUNE_URL", activity?.intent?.getStringExtra("tuneUrl"))
            mediaPlayer?.setDataSource(activity?.intent?.getStringExtra("tuneUrl"))
            // Returns at once, and onPrepared or onError follows later; the spinner stays visible
            // until onPrepared.
            mediaPlayer?.prepareAsync()
            view?.findViewById<ProgressBar>(R.id.playerProgressBar)?.visibility = View.VISIBLE
        } catch (e: IOException) {
            e.printStackTrace()
            // Reuses onError with MEDIA_ERROR_IO so that a bad source gets the same toast and the
            // activity closes.
            mediaPlayer?.let { onError(it, MediaPlayer.MEDIA_ERROR_IO, 0) }
        }

    }

    /**
     * Pauses when the fragment stops and does not resume later; the user must tap play again.
     */
    override fun onStop() {
        if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
            mediaPlayer!!.pause()
            view?.findViewById<ImageButton>(R.id.playButton)?.setImageResource(android.R.drawable.ic_media_play)
        }
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mediaPlayer != null){
            // Removes the pending run callback so the self-rescheduling loop stops with the
            // fragment.
            seekHandler.removeCallbacks(run)
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        activity?.finish()
        Toast.makeText(activity, getString(R.string.error_playing_this_tune), Toast.LENGTH_LONG).show()
        // Returning false tells MediaPlayer to also call onCompletion, which finishes the activity
        // as well.
        return false
    }

    override fun onCompletion(mp: MediaPlayer) {
        activity?.finish()
    }

    /**
     * Duration is only valid once the player is prepared, so startSync sizes the seek bar here.
     */
    override fun onPrepared(mp: MediaPlayer) {
        view?.findViewById<ProgressBar>(R.id.playerProgressBar)?.visibility = View.INVISIBLE
        startSync()
        mp.start()
        view?.findViewById<ImageButton>(R.id.playButton)?.isEnabled = true
        view?.findViewById<ImageButton>(R.id.playButton)?.setImageResource(android.R.drawable.ic_media_pause)
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Only user drags seek the player; progress set by seekUpdate has fromUser false, so it
        // causes no feedback loop.
        if (fromUser && mediaPlayer != null) mediaPlayer!!.seekTo(seekBar.progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) { }
    override fun onStopTrackingTouch(seekBar: SeekBar) { }

    /**
     * Hours are dropped: 3725000 ms leaves 125000 after the hour modulo, which gives "02:05".
     */
    private fun getTimeString(millis: Long): String {
        val minutes = (millis % (1000 * 60 * 60) / (1000 * 60)).toInt()
        val seconds = (millis % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()
        return String.format("%02d", minutes) + ":" + String.format("%02d", seconds)
    }

    /**
     * Kept as one instance so onDestroy can remove the same Runnable that seekUpdate posts.
     */
    internal var run: Runnable = object : Runnable {
        override fun run() {
            seekUpdate()
        }
    }

    /**
     * Reschedules itself every 100 ms, and only removeCallbacks in onDestroy ends the loop.
     */
    private fun seekUpdate() {
        view?.findViewById<SeekBar>(R.id.seekBar)?.progress = mediaPlayer?.currentPosition ?: 0
        view?.findViewById<TextView>(R.id.currentTimeTextView)?.text = getTimeString(mediaPlayer?.currentPosition?.toLong() ?: 0)
        seekHandler.postDelayed(run, 100)
    }

    private fun startSync() {
        // The seek bar max is the duration in milliseconds, so progress values pass straight to
        // seekTo.
        view?.findViewById<SeekBar>(R.id.seekBar)?.max = mediaPlayer?.duration ?: 0
        view?.findViewById<TextView>(R.id.totalTimeTextView)?.text = getTimeString(mediaPlayer?.duration?.toLong() ?: 0)
        mediaPlayer?.start()
        seekUpdate()
    }
}
