/*
 * Checks the mode-selection validity rules without a device. It probes the bounds of each limit,
 * and tests that areAllStatesValid weighs the title, the threat and only the fields of the chosen
 * session type.
 */
package com.quavoto.modeselection

import com.jallaro.data.v2.data.ModeSelectionData
import com.jallaro.data.v2.data.SessionType
import com.jallaro.data.v2.data.Threat
import com.jallaro.data.v2.data.TimedData
import com.jallaro.data.v2.data.UnTimedData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ModeSelectionRulesTest {

    @Test
    fun eachLimitTakesItsLowerBoundAndRefusesItsUpperBound() {
        // Each row probes below the lower bound, at the lower bound, one under the upper bound and
        // at the upper bound. The true, true in the middle shows the upper bound is excluded: a
        // session count of 4 passes and 5 fails.
        assertEquals(listOf(false, true, true, false), listOf(0, 1, 4, 5).map { TimedData(sessionCount = it).isSessionCountValid() })
        assertEquals(listOf(false, true, true, false), listOf(0, 1, 14, 15).map { TimedData(breakLength = it).isBreakLengthValid() })
        assertEquals(listOf(false, true, true, false), listOf(0L, 1L, 49L, 50L).map { TimedData(sessionLength = it).isEachSessionLengthValid() })
        assertEquals(listOf(false, true, true, false), listOf(9, 10, 9998, 9999).map { UnTimedData(it).isWordLimitValid() })
        assertEquals(listOf(false, true, true, false), listOf(9L, 10L, 299L, 300L).map { Threat(idleTime = it).isPunishmentLengthValid() })
        // An invalid value gives the message, while a valid one gives an empty string.
        assertEquals("Idle time should be between 10 and 300", Threat(idleTime = 300).errorMessage())
        assertEquals("", Threat(idleTime = 10).errorMessage())
    }

    @Test
    fun onlyTheChosenModesFieldsCount() {
        val valid = ModeSelectionData.default()
        assertTrue(valid.areAllStatesValid())
        assertFalse(valid.copy(title = "").areAllStatesValid())

        // A session count of 9 is outside 1 to 4, so the default mode must be timed for this to
        // fail.
        val badTimed = valid.copy(sessionData = valid.sessionData.copy(timedData = TimedData(sessionCount = 9)))
        assertFalse(badTimed.areAllStatesValid())
        // Switching to untimed makes the bad timed data irrelevant.
        assertTrue(badTimed.copy(sessionData = badTimed.sessionData.copy(sessionType = SessionType.UN_TIMED)).areAllStatesValid())

        // A word goal of 5 is below 10, yet it is ignored while the timed type is chosen.
        val badGoal = valid.copy(sessionData = valid.sessionData.copy(unTimedData = UnTimedData(5)))
        assertTrue(badGoal.areAllStatesValid())
        assertFalse(badGoal.copy(sessionData = badGoal.sessionData.copy(sessionType = SessionType.UN_TIMED)).areAllStatesValid())
        // The threat's idle time counts even in the default timed mode.
        assertFalse(valid.copy(sessionData = valid.sessionData.copy(threat = Threat(idleTime = 5))).areAllStatesValid())
    }
}
