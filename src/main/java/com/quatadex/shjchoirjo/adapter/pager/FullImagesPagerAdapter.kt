/*
 * Builds a fresh FullImageFragment from each photo's image URL and caption. As a state pager
 * adapter, it may drop far pages and rebuild them through getItem.
 */
package com.quatadex.shjchoirjo.adapter.pager

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.quatadex.shjchoirjo.fragment.FullImageFragment
import com.quatadex.shjchoirjo.model.Photo

/**
 * One full-size page per photo.
 */
class FullImagesPagerAdapter(fragmentManager: FragmentManager, private val photoList: List<Photo>)
    : FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment =
            FullImageFragment.newInstance(photoList[position].imageUrl, photoList[position].caption)

    override fun getCount(): Int = photoList.size
}
