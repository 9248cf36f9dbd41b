package com.quavoto.utils

import com.google.android.material.bottomappbar.BottomAppBarTopEdgeTreatment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.shape.ShapePath

/**
 * Top edge treatment for a bottom app bar that cuts a V-shaped notch under the FAB
 * instead of the default rounded cradle.
 */
class BottomAppBarCutCornersTopEdge(private val fabMargin: Float,
                                    roundedCornerRadius: Float,
                                    private val cradleVerticalOffset: Float,
                                    private val fab: FloatingActionButton) :
    BottomAppBarTopEdgeTreatment(fabMargin, roundedCornerRadius, cradleVerticalOffset) {

  override fun getEdgePath(length: Float, center: Float, interpolation: Float, shapePath: ShapePath) {

    val fabDiameter = fab.measuredHeight.toFloat()

    // The FAB has not been measured yet; draw a flat edge.
    if (fabDiameter == 0F) {
      shapePath.lineTo(length, 0F)
      return
    }

    val horizontalOffset = fabDiameter / 2F
    // Follows the FAB when it is shifted sideways, not only the bar centre.
    val fabCenter = center + fab.translationX

    // A vertical offset at or above the FAB radius would give a notch of zero or negative depth.
    val ratio = cradleVerticalOffset / horizontalOffset
    if (ratio >= 1) {
      // The offset is too large for a notch; draw a flat edge.
      shapePath.lineTo(length, 0F)
      return
    }

    // Notch starts this far left of the FAB centre. Example: diameter 56, offset 8, margin 4 gives
    // 28, a start 24 left and a depth 24, so both sides slope at 45 degrees.
    shapePath.lineTo(fabCenter - (fabMargin + horizontalOffset - cradleVerticalOffset), 0f)

    // interpolation scales only the depth, so the notch flattens in place as it animates out.
    shapePath.lineTo(fabCenter, (horizontalOffset - cradleVerticalOffset + fabMargin) * interpolation)
    shapePath.lineTo(fabCenter + (fabMargin + horizontalOffset - cradleVerticalOffset), 0f)

    shapePath.lineTo(length, 0F)
  }
}
