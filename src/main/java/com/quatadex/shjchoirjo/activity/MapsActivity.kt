package com.quatadex.shjchoirjo.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * Hands the place of the "latitude", "longitude" and "name" extras to the device's map app, then
 * closes. Without a position there is nothing to show.
 */
class MapsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val latitude = intent.getSerializableExtra("latitude") as Double?
        val longitude = intent.getSerializableExtra("longitude") as Double?
        if (latitude != null && longitude != null) {
            val name = Uri.encode(intent.getStringExtra("name") ?: "")
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude($name)")))
        }
        finish()
    }
}
