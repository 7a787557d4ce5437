/*
 * Hosts one FullImageFragment in the activity's content area and passes both string extras through
 * as the fragment's arguments.
 */
package com.quatadex.shjchoirjo.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.quatadex.shjchoirjo.fragment.FullImageFragment

/**
 * Shows the image of the "imageUrl" extra with the "caption" extra under it.
 */
class FullImageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and replacing it again would build a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, FullImageFragment.newInstance(
                            intent.getStringExtra("imageUrl"), intent.getStringExtra("caption")))
                    .commit()
        }
    }
}
