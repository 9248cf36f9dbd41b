/*
 * Checks intervalTicker on runBlockingTest's virtual time, where each delay only moves currentTime
 * forward.
 */
package com.quavoto.editor

import com.quavoto.utils.intervalTicker
import java.util.concurrent.TimeUnit.SECONDS
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.test.runBlockingTest
import org.junit.Assert.assertEquals
import org.junit.Test

class IntervalTickerTest {

    @Test
    fun ticksOncePerPeriodFromOneAndEndsAtItsCount() = runBlockingTest {
        val times = intervalTicker(2, 3L, SECONDS).map { it to currentTime }.toList()
        // With a 2-second period, ticks 1, 2 and 3 arrive at 2000, 4000 and 6000 ms, and the flow
        // then ends at its count of 3.
        assertEquals(listOf(1L to 2_000L, 2L to 4_000L, 3L to 6_000L), times)
        assertEquals(listOf(1, 2), intervalTicker(1, 2, SECONDS).toList())
    }

    @Test
    fun withoutACountItTicksUntilStopped() = runBlockingTest {
        // take(5) cancels the ticker, which has no count, after five one-second ticks, at 5000 ms.
        assertEquals(listOf(1L, 2L, 3L, 4L, 5L), intervalTicker(1, timeUnit = SECONDS).take(5).toList())
        assertEquals(5_000L, currentTime)
    }
}
