package com.quavoto.utils

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * Emits 1, 2, 3, ... one each period, the first after one period, and ends after emitting count.
 * Without a count it ticks until its collector is cancelled.
 */
fun intervalTicker(period: Long, count: Long = Long.MAX_VALUE, timeUnit: TimeUnit): Flow<Long> = flow {
  for (tick in 1..count) {
    delay(timeUnit.toMillis(period))
    emit(tick)
  }
}

fun intervalTicker(period: Long, count: Int, timeUnit: TimeUnit): Flow<Int> =
  intervalTicker(period, count.toLong(), timeUnit).map { it.toInt() }
