/*
 * Declares a RecyclerView item decoration that overrides nothing, so it keeps the default
 * behaviour.
 */
package com.quatadex.shjchoirjo.library

import android.support.v7.widget.RecyclerView

class PinnedHeaderItemDecoration : RecyclerView.ItemDecoration() {

}
