/*
 * Validates the mode selection form. Each field check tests a value against a half-open range
 * built from the bounds below. Each paired message function reuses that check and returns an empty
 * string when the value passes. areAllStatesValid combines only the checks that apply to the
 * chosen session type, so a timed session ignores the word limit and an untimed one ignores
 * session count, length and break.
 */
package com.quavoto.modeselection

import com.jallaro.data.v2.data.ModeSelectionData
import com.jallaro.data.v2.data.SessionType
import com.jallaro.data.v2.data.Threat
import com.jallaro.data.v2.data.TimedData
import com.jallaro.data.v2.data.UnTimedData

const val MIN_SESSION_COUNT = 1
const val MAX_SESSION_COUNT = 5
const val MIN_BREAK_LENGTH = 1
const val MAX_BREAK_LENGTH = 15
const val MIN_SESSION_LENGTH = 1
const val MAX_SESSION_LENGTH = 50
const val MIN_WORD_LIMIT = 10
const val MAX_WORD_LIMIT = 9999
const val MIN_IDLE_TIME = 10
const val MAX_IDLE_TIME = 300

/**
 * Stops at the first failing check, and both branches require a non-empty title and a valid idle
 * time.
 */
internal fun ModeSelectionData.areAllStatesValid(): Boolean {
    val threat = sessionData.threat
    return when (sessionData.sessionType) {
        SessionType.TIMED -> {
            val timedData = sessionData.timedData
            isDocumentTitleValid() && timedData.isSessionCountValid() &&
                    timedData.isEachSessionLengthValid() &&
                    timedData.isBreakLengthValid() && threat.isPunishmentLengthValid()
        }
        SessionType.UN_TIMED -> {
            val unTimedData = sessionData.unTimedData
            isDocumentTitleValid() && unTimedData.isWordLimitValid() && threat.isPunishmentLengthValid()
        }
    }
}

internal fun ModeSelectionData.isDocumentTitleValid(): Boolean {
    return title.isNotEmpty()
}

internal fun ModeSelectionData.documentTitleErrorMessage(): String {
    return if (isDocumentTitleValid()) {
        ""
    } else {
        "Enter a valid document title"
    }
}

internal fun TimedData.isSessionCountValid(): Boolean {
    // Because until excludes the upper bound, counts 1 to 4 pass and 5 fails. The same half-open
    // rule holds for every range check here, so an idle time of 299 passes and 300 fails.
    return sessionCount in MIN_SESSION_COUNT until MAX_SESSION_COUNT
}

internal fun TimedData.sessionCountErrorMessage(): String {
    // An empty string means valid, so callers can show the result directly as field error text.
    return if (isSessionCountValid()) {
        ""
    } else {
        "Count should be between 1 and 5"
    }
}

internal fun TimedData.isBreakLengthValid(): Boolean {
    return breakLength in MIN_BREAK_LENGTH until MAX_BREAK_LENGTH
}

internal fun TimedData.breakLengthErrorMessage(): String {
    return if (isBreakLengthValid()) {
        ""
    } else {
        "Break should be between 1 and 15"
    }
}

internal fun TimedData.isEachSessionLengthValid(): Boolean {
    return sessionLength in MIN_SESSION_LENGTH until MAX_SESSION_LENGTH
}

internal fun TimedData.sessionLengthErrorMessage(): String {
    return if (isEachSessionLengthValid()) {
        ""
    } else {
        "Session should be between 1 and 50"
    }
}

internal fun UnTimedData.isWordLimitValid(): Boolean {
    return wordLimit in MIN_WORD_LIMIT until MAX_WORD_LIMIT
}

internal fun UnTimedData.wordLimitErrorMessage(): String {
    return if (isWordLimitValid()) {
        ""
    } else {
        "Limit should be between 10 and 9999"
    }
}

internal fun Threat.isPunishmentLengthValid(): Boolean {
    return idleTime in MIN_IDLE_TIME until MAX_IDLE_TIME
}

internal fun Threat.errorMessage(): String {
    return if (isPunishmentLengthValid()) {
        ""
    } else {
        "Idle time should be between 10 and 300"
    }
}
