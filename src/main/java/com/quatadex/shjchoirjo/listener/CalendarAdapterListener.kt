/*
 * Declares callbacks that each receive an item position, covering reason and notes dialogs, going
 * and not-going member lists, and map display.
 */
package com.quatadex.shjchoirjo.listener

interface CalendarAdapterListener {
    fun showWriteReasonDialog(position: Int)
    fun showWriteNotesDialog(position: Int)
    fun showGoingMembers(position: Int)
    fun showNotGoingMembers(position: Int)
    fun showOnMap(position: Int)
}
