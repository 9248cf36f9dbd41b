/*
 * Pairs a title with SessionData; default() fills every setting from the DEFAULT_ constants.
 */
package com.jallaro.data.v2.data

data class ModeSelectionData(
    val title: String,
    val sessionData: SessionData
) {
    companion object {
        /**
         * Gives a TIMED session: 4 sessions of 25 with breaks of 5, idle time 15 punished by
         * NOISE, and a word limit of 100 kept even though the type is TIMED.
         */
        fun default() = ModeSelectionData("Untitled Document",
            SessionData(
                SessionType.TIMED,
                Threat(
                    idleTime = DEFAULT_IDLE_TIME.toLong(),
                    punishment = Punishment.NOISE),
                timedData = TimedData(
                    sessionCount = DEFAULT_SESSION_COUNT,
                    breakLength = DEFAULT_BREAK_LENGTH,
                    sessionLength = DEFAULT_SESSION_LENGTH.toLong()
                ),
                unTimedData = UnTimedData(
                    wordLimit = DEFAULT_WORD_LIMIT
                )
            ))
    }
}
