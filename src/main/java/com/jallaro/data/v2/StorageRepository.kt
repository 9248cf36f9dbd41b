/*
 * Implements Repository for DocumentData by passing document reads, writes and deletes through to
 * a SessionDAO. It reads UI display settings from the app's default shared preferences through the
 * held Context. loadAll returns the DAO's own flow unchanged, while loadBy wraps a single DAO
 * lookup in a new cold flow. Only deleteByIdList switches dispatcher itself; the other calls run
 * on the caller's context.
 */
package com.jallaro.data.v2

import android.content.Context
import androidx.preference.PreferenceManager
import com.jallaro.data.v2.data.DocumentData
import com.jallaro.data.v2.data.UIPreferences
import com.jallaro.data.v2.data.database.SessionDAO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

class StorageRepository(
   private val sessionDAO: SessionDAO,
   val context: Context,
 ) : Repository<DocumentData> {

    override suspend fun insert(document: DocumentData) {
        sessionDAO.insert(document)
    }

    override fun loadAll(): Flow<List<DocumentData>> {
        return sessionDAO.loadAll()
    }

    /**
     * Each collector triggers a fresh loadById call and gets exactly one value, which may be null,
     * before the flow completes, so later changes to that row are never emitted.
     */
    override fun loadBy(id: String): Flow<DocumentData?> {
        return flow {
            emit(sessionDAO.loadById(id))
        }
    }

    override suspend fun insertAll(documentList: List<DocumentData>) {
        sessionDAO.insertAll(documentList)
    }

    override suspend fun deleteById(id: String) {
        sessionDAO.deleteById(id)
    }

    override suspend fun deleteByIdList(ids: List<String>) {
        // The DAO's list delete blocks, so it runs on IO whatever dispatcher the caller is on.
        withContext(Dispatchers.IO) { sessionDAO.deleteByIds(ids) }
    }

    /**
     * Missing keys fall back to defaults: false for all three flags, ROBOTO for the font name
     * (also when a null string is stored), and 24 for the size.
     */
    override suspend fun getUIPreferences(): UIPreferences {
       val preferences = PreferenceManager.getDefaultSharedPreferences(context)

        val showWordCount = preferences.getBoolean("showWordCount", false)
        val showTimeLeft = preferences.getBoolean("showTimeLeft", false)
        val showThreatWarning = preferences.getBoolean("showThreatWarning", false)
        val fontName = preferences.getString("fontName", null) ?: "ROBOTO"
        val fontSize = preferences.getInt("fontSize", 24)

        return UIPreferences(
            showWordCount,
            showTimeLeft,
            showThreatWarning,
            fontName,
            fontSize
        )
    }
}
