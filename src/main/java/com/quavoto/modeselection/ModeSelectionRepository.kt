/*
 * Persists the session setup choices to the default shared preferences and reads them back on top
 * of ModeSelectionData.default(). Each value has its own key. Enum values are stored by ordinal
 * and restored by indexing values(), so reordering those enum constants changes what stored
 * numbers mean. The title is not among the stored keys, so a restored configuration carries the
 * default title.
 */
package com.quavoto.modeselection

import android.content.Context
import androidx.preference.PreferenceManager
import com.quavoto.utils.extension.getValueFromPreference
import com.quavoto.utils.extension.putValue
import com.jallaro.data.v2.data.ModeSelectionData
import com.jallaro.data.v2.data.Punishment
import com.jallaro.data.v2.data.SessionType
import com.jallaro.data.v2.data.Threat
import com.jallaro.data.v2.data.TimedData
import com.jallaro.data.v2.data.UnTimedData
import kotlinx.coroutines.coroutineScope

/**
 * These key strings are what is stored; renaming one leaves earlier saved values unread, and reads
 * then fall back to the default.
 */
private const val PREFKEY_SESSION_TYPE = "sessionType"
private const val PREFKEY_BREAK_LENGTH = "breakLength"
private const val PREFKEY_SESSION_COUNT = "sessionCount"
private const val PREFKEY_SESSION_LENGTH = "sessionLength"
private const val PREFKEY_WORD_LIMIT = "wordLimit"
private const val PREFKEY_IDLE_TIME_LIMIT = "idleTimeLimit"
private const val PREFKEY_PUNISHMENT_TYPE = "punishmentType"

class ModeSelectionRepository(private val context: Context) {

    /**
     * All seven values go into one editor and are applied together. apply() updates the in-memory
     * preferences at once and writes to disk in the background, so a read right after save sees
     * the new values.
     */
    fun save(modeSelectionData: ModeSelectionData) {
        val editor = PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
        // Stored as an ordinal because the read side indexes SessionType.values() with this
        // number.
        editor.putValue(PREFKEY_SESSION_TYPE, modeSelectionData.sessionData.sessionType.ordinal)
        editor.putValue(PREFKEY_BREAK_LENGTH, modeSelectionData.sessionData.timedData.breakLength)
        editor.putValue(PREFKEY_SESSION_COUNT, modeSelectionData.sessionData.timedData.sessionCount)
        editor.putValue(PREFKEY_SESSION_LENGTH, modeSelectionData.sessionData.timedData.sessionLength)
        editor.putValue(PREFKEY_WORD_LIMIT, modeSelectionData.sessionData.unTimedData.wordLimit)
        editor.putValue(PREFKEY_IDLE_TIME_LIMIT, modeSelectionData.sessionData.threat.idleTime)
        editor.putValue(PREFKEY_PUNISHMENT_TYPE, modeSelectionData.sessionData.threat.punishment.ordinal)
        editor.apply()
    }

    /**
     * The result is a copy of the default configuration in which only sessionData is replaced, so
     * every other top-level field, the title included, comes from default().
     */
    suspend fun getSavedModeSelectionData(): ModeSelectionData = coroutineScope {

        // Each lookup falls back to this default's own value. For example, if only sessionCount
        // was ever saved, every other restored field equals the default, and both ordinals index
        // back to the default enum constants.
        val defaultConfig = ModeSelectionData.default()

        // Stored values override the defaults; anything not stored keeps its default.
        defaultConfig.copy(
            sessionData = defaultConfig.sessionData.copy(
                sessionType = SessionType.values()[getValueFromPreference(
                    context = context,
                    prefKey = PREFKEY_SESSION_TYPE,
                    defaultValue = defaultConfig.sessionData.sessionType.ordinal)
                ],
                threat = Threat(
                    idleTime = getValueFromPreference(
                        context = context,
                        prefKey = PREFKEY_IDLE_TIME_LIMIT,
                        defaultValue = defaultConfig.sessionData.threat.idleTime),
                    punishment = Punishment.values()[getValueFromPreference(
                        context = context,
                        prefKey = PREFKEY_PUNISHMENT_TYPE,
                        defaultValue = defaultConfig.sessionData.threat.punishment.ordinal
                    )]
                ),
                timedData = TimedData(
                    sessionCount = getValueFromPreference(
                        context = context,
                        prefKey = PREFKEY_SESSION_COUNT,
                        defaultValue = defaultConfig.sessionData.timedData.sessionCount
                    ),
                    breakLength = getValueFromPreference(
                        context = context,
                        prefKey = PREFKEY_BREAK_LENGTH,
                        defaultValue = defaultConfig.sessionData.timedData.breakLength
                    ),
                    sessionLength = getValueFromPreference<Long>(
                        context = context,
                        prefKey = PREFKEY_SESSION_LENGTH,
                        defaultValue = defaultConfig.sessionData.timedData.sessionLength
                    )
                ),
                unTimedData = UnTimedData(
                    wordLimit = getValueFromPreference(
                        context = context,
                        prefKey = PREFKEY_WORD_LIMIT,
                        defaultValue = defaultConfig.sessionData.unTimedData.wordLimit
                    )
                )
            )
        )
    }
}
