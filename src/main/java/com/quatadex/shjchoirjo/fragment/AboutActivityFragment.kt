/*
 * Renders the HTML held under the Parse config key "about" in a WebView, first from the locally
 * cached current config and then again once a background config fetch succeeds.
 */
package com.quatadex.shjchoirjo.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import com.quatadex.shjchoirjo.R
import com.parse.ParseConfig

class AboutActivityFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loading the cached value right away gives the page content before the network answers,
        // and the "" default covers a missing key.
        this.view?.findViewById<WebView>(R.id.aboutWebView)?.loadData(
                ParseConfig.getCurrentConfig().getString("about", ""),
                "text/html", null)
        ParseConfig.getInBackground {
            config, e ->
            if (!this@AboutActivityFragment.isAdded) {
                // The fetch can finish after the fragment has left its activity, so nothing is
                // touched then.
                return@getInBackground
            }
            if (e == null) {
                this@AboutActivityFragment.view?.findViewById<WebView>(R.id.aboutWebView)?.loadData(
                        ParseConfig.getCurrentConfig().getString("about")
                        , "text/html", null)
            }
        }
    }
}
