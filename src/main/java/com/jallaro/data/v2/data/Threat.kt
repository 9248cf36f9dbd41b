/*
 * Pairs an idle time with a punishment; defaults: 100, NOISE.
 */
package com.jallaro.data.v2.data

data class Threat(
    val idleTime: Long = 100,
    val punishment: Punishment = Punishment.NOISE
)
