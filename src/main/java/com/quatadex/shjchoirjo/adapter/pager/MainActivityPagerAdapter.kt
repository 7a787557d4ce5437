package com.quatadex.shjchoirjo.adapter.pager

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * One page per fragment of the main screen, in the order of the list.
 */
class MainActivityPagerAdapter(fragmentManager: FragmentManager, private val fragmentList: List<Fragment>)
    : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment = fragmentList[position]

    override fun getCount(): Int = fragmentList.size
}
