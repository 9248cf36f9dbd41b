/*
 * Turns a fraction into a rounded percent, e.g. 0.256f gives 26.
 */
package com.quavoto.utils.extension

import kotlin.math.roundToInt

fun Float.toPercentage(): Int = (this * 100).roundToInt()
