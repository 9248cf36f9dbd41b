/*
 * Actions a Threat can carry; Threat defaults to NOISE.
 */
package com.jallaro.data.v2.data

enum class Punishment {
    NOISE,
    DELETE_WORDS,
    DELETE_ALL
}
