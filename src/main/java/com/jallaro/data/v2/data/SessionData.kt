/*
 * Groups session type, threat and timed and untimed settings; @Embedded flattens them into the
 * owning entity's columns.
 */
package com.jallaro.data.v2.data

import androidx.room.Embedded

data class SessionData(
    val sessionType: SessionType,

    @Embedded val threat: Threat,

    @Embedded val timedData: TimedData = TimedData(),

    @Embedded val unTimedData: UnTimedData = UnTimedData()
){
    /**
     * default() keeps class defaults: one session, idle 100, NOISE.
     */
    companion object {
        fun default() = SessionData(SessionType.TIMED, threat = Threat())
    }
}
