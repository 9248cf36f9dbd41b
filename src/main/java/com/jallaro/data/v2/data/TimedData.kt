/*
 * Holds the count and lengths that make up a timed session.
 */
package com.jallaro.data.v2.data

data class TimedData(
    val sessionCount: Int = 1,
    val breakLength: Int = 0,
    val sessionLength: Long = 10,
) {
    // Finds the total time in seconds
    val totalTimeInSeconds: Long
        get() {
            // Breaks fall only between sessions, so there are count − 1 of them: 4×25 + 5×3 = 115.
            return sessionLength * sessionCount + breakLength * (sessionCount - 1)
        }
}
