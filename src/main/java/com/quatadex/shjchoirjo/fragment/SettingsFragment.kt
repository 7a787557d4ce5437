/*
 * Shows a settings screen whose rows open the login, profile and about screens or start an email
 * chooser for feedback. The click handlers are attached in onActivityCreated, after onCreateView
 * has inflated the layout, so the synthetic view lookups can find the rows. onResume then shows
 * either the login row or the profile row, depending on whether a Parse user is signed in, so
 * returning from the login screen updates the list.
 */
package com.quatadex.shjchoirjo.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quatadex.shjchoirjo.R
import com.quatadex.shjchoirjo.activity.AboutActivity
import com.quatadex.shjchoirjo.activity.LoginActivity
import com.quatadex.shjchoirjo.activity.ProfileActivity
import com.parse.ParseConfig
import com.parse.ParseUser
import kotlinx.android.synthetic.main.fragment_settings.view.*

class SettingsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view?.membersLoginView?.setOnClickListener {
            startActivity(Intent(activity, LoginActivity::class.java))
        }

        view?.profileView?.setOnClickListener {
            startActivity(Intent(activity, ProfileActivity::class.java))
        }

        view?.feedbackView?.setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND).apply {
                // This MIME type limits the chooser to apps that handle email.
                type = "message/rfc822"
                // The recipient comes from the locally held Parse config, so it reflects whatever
                // config was last fetched rather than a fresh network read.
                putExtra(Intent.EXTRA_EMAIL, arrayOf(ParseConfig.getCurrentConfig().getString("feedbackEmail")))
                putExtra(Intent.EXTRA_SUBJECT, "Feedback \"SHJ Choir Jo Application\"")
            }

            startActivity(Intent.createChooser(intent, "Send email..."))
        }

        view?.aboutView?.setOnClickListener {
            startActivity(Intent(activity, AboutActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()

        // Exactly one of the two rows is visible at a time, and this check runs on every resume,
        // not only the first.
        if (ParseUser.getCurrentUser() == null) {
            view?.membersLoginView?.visibility = View.VISIBLE
            view?.profileView?.visibility = View.GONE
        } else {
            view?.membersLoginView?.visibility = View.GONE
            view?.profileView?.visibility = View.VISIBLE
        }
    }
}
