package com.quavoto.utils.extension

import android.content.res.Resources
import android.view.View

fun View.show() {
	visibility = View.VISIBLE
}

fun View.hide() {
	visibility = View.GONE
}

/**
 * Reads this number as density-independent pixels and gives the pixels it covers on this screen.
 */
fun Int.toDp(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
