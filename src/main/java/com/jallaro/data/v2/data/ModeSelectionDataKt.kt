@file:JvmName("ModeSelectionDataKt")

package com.jallaro.data.v2.data

/**
 * The starting choices that ModeSelectionData.default() gives.
 */
const val DEFAULT_SESSION_COUNT = 4
const val DEFAULT_BREAK_LENGTH = 5
const val DEFAULT_SESSION_LENGTH = 25
const val DEFAULT_IDLE_TIME = 15
const val DEFAULT_WORD_LIMIT = 100
