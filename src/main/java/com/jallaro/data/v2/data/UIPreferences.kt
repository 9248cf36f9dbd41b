/*
 * Holds display settings: which counters and warnings show, plus font family and size.
 */
package com.jallaro.data.v2.data

data class UIPreferences(
    val showWordCount: Boolean,
    val showTimeLeft: Boolean,
    val showThreatWarning: Boolean,
    val fontFamily: String,
    val fontSize: Int
)
