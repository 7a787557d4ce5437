/*
 * Takes its image URL and caption only from its arguments, which newInstance fills, so a fragment
 * the system recreates shows the same picture. The views are filled in onActivityCreated, after
 * onCreateView has inflated them, and Picasso loads the image into the image view.
 */
package com.quatadex.shjchoirjo.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quatadex.shjchoirjo.R
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.fragment_full_image.view.*

/**
 * Shows one image, from the "imageUrl" argument, over its "caption".
 */
class FullImageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_full_image, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing caption sets null, and the text view then shows nothing.
        view?.fullImageCaptionView?.text = arguments?.getString("caption")
        Picasso.get().load(arguments?.getString("imageUrl"))
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_placeholder)
                .into(view?.fullImageView)
    }

    companion object {
        /**
         * Either value may be null; both are stored in the arguments as they are.
         */
        fun newInstance(imageUrl: String?, caption: String?): FullImageFragment {
            val fragment = FullImageFragment()
            fragment.arguments = Bundle().apply {
                putString("imageUrl", imageUrl)
                putString("caption", caption)
            }
            return fragment
        }
    }
}
