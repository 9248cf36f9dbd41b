/*
 * Session kinds; both default() builders in this package pick TIMED.
 */
package com.jallaro.data.v2.data

enum class SessionType {
    TIMED,
    UN_TIMED
}
