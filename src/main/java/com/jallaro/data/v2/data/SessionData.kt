package com.jallaro.data.v2.data

data class SessionData(
    val sessionType: SessionType,

    val threat: Threat,

    val timedData: TimedData = TimedData(),

    val unTimedData: UnTimedData = UnTimedData()
){
    companion object {
        /**
         * Uses the class defaults: one session, no break, length 10, idle 100.
         */
        fun default() = SessionData(SessionType.TIMED, threat = Threat())
    }
}
