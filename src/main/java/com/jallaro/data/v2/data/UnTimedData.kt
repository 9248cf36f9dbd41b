/*
 * Carries the word limit for an untimed session, defaulting to 100 words.
 */
package com.jallaro.data.v2.data

data class UnTimedData(
    val wordLimit: Int = 100
)
