package com.quavoto.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives a grid of spanCount columns the same gap, in pixels, between items and around the edges.
 */
class EqualSpacingItemDecoration(private val spanCount: Int, private val spacing: Int) :
  RecyclerView.ItemDecoration() {

  override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
    val position = parent.getChildAdapterPosition(view)
    if (position == RecyclerView.NO_POSITION) return
    val column = position % spanCount

    // Each column gives up part of its side gaps so that every gap adds up to spacing.
    outRect.left = spacing - column * spacing / spanCount
    outRect.right = (column + 1) * spacing / spanCount
    outRect.top = if (position < spanCount) spacing else 0
    outRect.bottom = spacing
  }
}
