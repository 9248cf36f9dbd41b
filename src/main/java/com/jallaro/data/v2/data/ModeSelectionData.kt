package com.jallaro.data.v2.data

data class ModeSelectionData(
    val title: String,
    val sessionData: SessionData
) {
    companion object {
        /**
         * These repeat the DEFAULT_* constants (4, 5, 25, 15, 100); keep them in sync.
         */
        fun default() = ModeSelectionData("Untitled Document",
            SessionData(
                SessionType.TIMED,
                Threat(
                    idleTime = 15L,
                    punishment = Punishment.NOISE),
                timedData = TimedData(
                    sessionCount = 4,
                    breakLength = 5,
                    sessionLength = 25
                ),
                unTimedData = UnTimedData(
                    wordLimit = 100
                )
            ))
    }
}
