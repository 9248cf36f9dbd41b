/*
 * Robolectric tests for the storage layer and analytics logging. The first two work through
 * StorageRepository on the real Room file. One writes documents, closes and reopens the database,
 * and checks that documents survive, are listed newest first and stay until deleted. The other
 * builds a version 1 file by hand and checks that the upgrade fills new fields with defaults. The
 * last two launch MainActivity and read messages logged under the analytics tag, once normally and
 * once with the test lab setting on.
 */
package com.jallaro.data

import android.database.sqlite.SQLiteDatabase
import android.provider.Settings
import android.view.View
import com.jallaro.data.v2.StorageRepository
import com.jallaro.data.v2.data.DocumentStatus
import com.jallaro.data.v2.data.Punishment
import com.jallaro.data.v2.data.SessionType
import com.jallaro.data.v2.data.database.TomatoDatabase
import com.jallaro.tomatotypewriter.AppTest
import com.quavoto.listing.ui.ListingFragment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StorageTest : AppTest() {

    private val context get() = RuntimeEnvironment.getApplication()

    /** A new database instance on the same file, as after a restart. */
    private fun reopen(): StorageRepository {
        // Closing first drops the cached instance, so getInstance builds a new one that reads the
        // file from disk.
        closeDatabase()
        return StorageRepository(TomatoDatabase.getInstance(context).sessionDao(), context)
    }

    @Test
    fun documentsAreKeptAcrossRestartsUntilDeleted() {
        val repository = reopen()
        runBlocking {
            repository.insert(document("old", "Old", "first", time = 1_000))
            repository.insertAll(listOf(document("new", "New", "second", time = 5_000), document("mid", "Mid", "third", time = 3_000)))
        }
        var again = reopen()
        runBlocking {
            assertEquals("second", again.loadBy("new").first()!!.content)
            // Times 5_000, 3_000 and 1_000 give new, mid, old: loadAll orders by time, newest
            // first, whatever the insert order.
            assertEquals(listOf("new", "mid", "old"), again.loadAll().first().map { it.id })
            again.deleteById("mid")
            // Called on the main thread: the repository moves the DAO's blocking delete off it.
            again.deleteByIdList(listOf("old"))
        }
        // Reopened again so the two deletions are checked against the file.
        again = reopen()
        runBlocking {
            assertEquals(listOf("new"), again.loadAll().first().map { it.id })
            assertNull(again.loadBy("old").first())
        }
    }

    @Test
    fun aVersionOneFileIsUpgradedAndKeepsItsDocuments() {
        // Built with plain SQLite under the file name TomatoDatabase opens: the old three-column
        // table, before Room ever touches it.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("sessionMetaData"), null).use { db ->
            db.execSQL("CREATE TABLE SessionMetaData (id TEXT NOT NULL PRIMARY KEY, content TEXT NOT NULL, time TEXT NOT NULL)")
            db.execSQL("INSERT INTO SessionMetaData VALUES (?, ?, ?)", arrayOf("one", "first words", "1000"))
            db.execSQL("INSERT INTO SessionMetaData VALUES (?, ?, ?)", arrayOf("two", "second words", "2000"))
            // user_version 1 is what makes Room upgrade the file instead of creating the table.
            db.version = 1
        }
        val documents = runBlocking { StorageRepository(TomatoDatabase.getInstance(context).sessionDao(), context).loadAll().first() }
        // Stored times "2000" and "1000" come back newest first: two, then one.
        assertEquals(listOf("two", "one"), documents.map { it.id })
        assertEquals(listOf("second words", "first words"), documents.map { it.content })
        documents.forEach {
            // Each field the old table lacked takes its default from the upgrade: empty title,
            // COMPLETED, TIMED, NOISE and a word limit of 100.
            assertEquals("", it.title)
            assertEquals(DocumentStatus.COMPLETED, it.documentStatus)
            assertEquals(SessionType.TIMED, it.sessionData.sessionType)
            assertEquals(Punishment.NOISE, it.sessionData.threat.punishment)
            assertEquals(100, it.sessionData.unTimedData.wordLimit)
        }
        // The file now carries version 2, so the next open runs no upgrade.
        assertEquals(2, TomatoDatabase.getInstance(context).openHelper.readableDatabase.version)
    }

    /**
     * Messages logged under the analytics tag, in order; the checks below match on their text.
     */
    private fun analytics() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

    @Test
    fun screensAndClicksReachTheAnalyticsStandIn() {
        val activity = launch()
        waitUntil("home") { activity.currentFragment() is ListingFragment }
        assertTrue(analytics().any { it.startsWith("screen ListingFragment") })
        activity.currentFragment()!!.requireView().findViewById<View>(com.quavoto.listing.R.id.createNewFab).performClick()
        idle()
        assertTrue(analytics().contains("event new_document_clicked {}"))
    }

    @Test
    fun aTestLabDeviceLogsNothing() {
        // With this system setting on, the same screen and click as the test above log no messages
        // at all.
        Settings.System.putString(context.contentResolver, "firebase.test.lab", "true")
        val activity = launch()
        waitUntil("home") { activity.currentFragment() is ListingFragment }
        activity.currentFragment()!!.requireView().findViewById<View>(com.quavoto.listing.R.id.createNewFab).performClick()
        idle()
        assertEquals(emptyList<String>(), analytics())
    }
}
