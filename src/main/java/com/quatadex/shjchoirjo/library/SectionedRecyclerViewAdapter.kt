package com.quatadex.shjchoirjo.library

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * A RecyclerView adapter whose rows come in sections, each led by a header row of view type
 * [VIEW_TYPE_HEADER]; item rows have [VIEW_TYPE_ITEM]. Given a GridLayoutManager, a header spans
 * the whole row.
 */
abstract class SectionedRecyclerViewAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    abstract fun getSectionCount(): Int

    abstract fun getItemCount(section: Int): Int

    abstract fun onBindHeaderViewHolder(holder: VH, section: Int)

    abstract fun onBindViewHolder(holder: VH, section: Int, relativePosition: Int, absolutePosition: Int)

    fun setLayoutManager(layoutManager: GridLayoutManager) {
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int =
                    if (isHeader(position)) layoutManager.spanCount else 1
        }
    }

    fun isHeader(position: Int): Boolean = sectionAndRelativePosition(position)[1] < 0

    override fun getItemCount(): Int {
        var count = 0
        for (section in 0 until getSectionCount()) count += getItemCount(section) + 1
        return count
    }

    override fun getItemViewType(position: Int): Int =
            if (isHeader(position)) VIEW_TYPE_HEADER else VIEW_TYPE_ITEM

    override fun onBindViewHolder(holder: VH, position: Int) {
        val (section, relativePosition) = sectionAndRelativePosition(position)
        if (relativePosition < 0) onBindHeaderViewHolder(holder, section)
        else onBindViewHolder(holder, section, relativePosition, position)
    }

    /**
     * The section of an absolute position and the position inside it, -1 for the header.
     */
    private fun sectionAndRelativePosition(position: Int): IntArray {
        var start = 0
        for (section in 0 until getSectionCount()) {
            val end = start + getItemCount(section)
            if (position <= end) return intArrayOf(section, position - start - 1)
            start = end + 1
        }
        return intArrayOf(-1, -1)
    }

    companion object {
        const val VIEW_TYPE_HEADER = -2
        const val VIEW_TYPE_ITEM = -1
    }
}
