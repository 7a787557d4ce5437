/*
 * Checks the tune player screen with Robolectric's ShadowMediaPlayer. Before each test a fake
 * source of known length is registered, and the create listener stores the player and its shadow
 * so tests can read the playback state and inject errors. play() opens MediaPlayerActivity on that
 * source and waits until it plays.
 */
package com.quatadex.shjchoirjo

import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.quatadex.shjchoirjo.activity.MediaPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class MediaPlayerTest : ServerTest() {

    private val url = "http://localhost:1337/amazing-grace.mp3"
    private lateinit var player: MediaPlayer
    private lateinit var shadow: ShadowMediaPlayer

    @Before
    fun tune() {
        // The source lasts 61000 ms and has no preparation delay, so the seek bar max is 61000 and
        // the total time reads 01:01.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(61000, 0))
        ShadowMediaPlayer.setCreateListener { mediaPlayer, shadowMediaPlayer ->
            player = mediaPlayer
            shadow = shadowMediaPlayer
        }
    }

    private fun play(): MediaPlayerActivity {
        val activity = start(MediaPlayerActivity::class.java, Intent().putExtra("tuneUrl", url))
        waitUntil { player.isPlaying }
        return activity
    }

    @Test
    fun theTunePlaysAndPausesAndShowsItsTimes() {
        val activity = play()
        assertEquals(61000, activity.findViewById<SeekBar>(R.id.seekBar).max)
        assertEquals("01:01", activity.findViewById<TextView>(R.id.totalTimeTextView).text)
        activity.findViewById<View>(R.id.playButton).performClick()
        assertFalse(player.isPlaying)
        activity.findViewById<View>(R.id.playButton).performClick()
        assertTrue(player.isPlaying)
        activity.findViewById<View>(R.id.closeImageButton).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fiveSecondStepsStopAtTheStartAndAtTheEnd() {
        val activity = play()
        // The tune is paused first, so the position stays still between the seek and the button's
        // step.
        activity.findViewById<View>(R.id.playButton).performClick()
        // step seeks to a start point, waits until the player reports it, clicks the button, and
        // returns the new position.
        val step = { from: Int, button: Int ->
            player.seekTo(from)
            waitUntil { player.currentPosition == from }
            activity.findViewById<View>(button).performClick()
            waitUntil { true }
            player.currentPosition
        }
        // Each button moves five seconds and clamps to the tune: 3000 back gives 0, 20000 back
        // gives 15000, 20000 forward gives 25000, and 58000 forward would reach 63000, so it stops
        // at the 61000 end.
        assertEquals(0, step(3000, R.id.backwardButton))
        assertEquals(15000, step(20000, R.id.backwardButton))
        assertEquals(25000, step(20000, R.id.forwardButton))
        assertEquals(61000, step(58000, R.id.forwardButton))
    }

    @Test
    fun aTuneThatFailsToPlayShowsAMessageAndCloses() {
        val activity = play()
        // Firing the shadow's error listener acts as a failed playback, which must show the toast
        // and finish the activity.
        shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        assertTrue(activity.isFinishing)
        assertEquals("This tune could not be played", ShadowToast.getTextOfLatestToast())
    }
}
