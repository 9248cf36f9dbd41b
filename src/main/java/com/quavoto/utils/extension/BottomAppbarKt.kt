/*
 * Gives a bottom app bar a BottomAppBarCutCornersTopEdge built from the bar's cradle settings and
 * the fab.
 */
package com.quavoto.utils.extension

import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.shape.MaterialShapeDrawable
import com.quavoto.utils.BottomAppBarCutCornersTopEdge

fun BottomAppBar.drawDiamondCutFab(fab: FloatingActionButton) {
	val cutCornersTopEdge = BottomAppBarCutCornersTopEdge (
		fabCradleMargin,
		fabCradleRoundedCornerRadius,
		cradleVerticalOffset, fab
	)

	// Throws ClassCastException if the background is not a MaterialShapeDrawable.
	val background: MaterialShapeDrawable = this.background as MaterialShapeDrawable

	// toBuilder starts from the current shape, so only the top edge is replaced.
	background.shapeAppearanceModel = background.shapeAppearanceModel
		.toBuilder()
		.setTopEdge(cutCornersTopEdge)
		.build()
}
