/*
 * Drives the editor screen end to end under Robolectric. Each test writes preferences, stores a
 * document and opens the editor through Router. open swaps in an EditorViewModelV2 built on a test
 * dispatcher. After that, advance moves session, break and idle timers one second at a time and
 * runs the main looper after each step. type sets text and waits until the repository holds it, so
 * later time steps start after the save. The tests cover the chosen font, timed and untimed
 * completion, idle warnings and each punishment, and leaving a draft versus a completed document.
 */
package com.quavoto.editor

import android.content.DialogInterface
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.findNavController
import androidx.preference.PreferenceManager
import com.airbnb.lottie.LottieAnimationView
import com.jallaro.data.v2.data.DocumentStatus
import com.jallaro.data.v2.data.Punishment
import com.jallaro.data.v2.data.SessionData
import com.jallaro.data.v2.data.SessionType
import com.jallaro.data.v2.data.Threat
import com.jallaro.data.v2.data.TimedData
import com.jallaro.data.v2.data.UnTimedData
import com.jallaro.tomatotypewriter.AppTest
import com.quavoto.listing.ui.ListingFragment
import com.quavoto.router.Router
import kotlinx.coroutines.test.TestCoroutineDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLegacyTypeface

@RunWith(RobolectricTestRunner::class)
class EditorTest : AppTest() {

    /**
     * One dispatcher shared by the view model and advance, so virtual time moves only when a test
     * advances it.
     */
    private val clock = TestCoroutineDispatcher()
    private lateinit var activity: AppCompatActivity
    private val editor get() = activity.currentFragment()!!.requireView()
    private val content get() = editor.findViewById<ZestEditText>(R.id.documentContent)
    private val progress get() = editor.findViewById<ProgressBar>(R.id.progressBar)

    private fun preferences(vararg values: Pair<String, Any>) {
        // Written to the default shared preferences before the editor opens, so the editor reads
        // them when it starts; commit writes synchronously.
        val editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        values.forEach { (key, value) ->
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                else -> editor.putString(key, value.toString())
            }
        }
        editor.commit()
    }

    /** Opens the editor on a stored draft the way the new-session screen does, on a clock the test moves. */
    private fun open(session: SessionData, id: String = "doc", title: String = "Title", status: DocumentStatus = DocumentStatus.DRAFT, text: String = "") {
        activity = launch()
        // Loaded after launch but before the editor exists, so the override is in place when the
        // editor's view model is first made.
        loadKoinModules(module(override = true) {
            viewModel(override = true) { EditorViewModelV2(get(), clock) }
        })
        store(document(id, title, text, status, session))
        waitUntil("home") { activity.currentFragment() is ListingFragment }
        val router = GlobalContext.get().koin.get<Router>()
        router.startEditor(activity.currentFragment()!!.findNavController(), id)
        // content.layout is non-null only once the text view has been laid out, so setText and
        // setSelection later act on a measured view.
        waitUntil("the editor") { activity.currentFragment() is EditorFragmentV2 && content.layout != null }
        waitUntil("the document") { editor.findViewById<TextView>(R.id.documentTitle).text == title }
    }

    private fun advance(seconds: Long) {
        // One-second steps with the looper run between them let each tick's main-thread work
        // finish before the next tick.
        repeat(seconds.toInt()) {
            clock.advanceTimeBy(1_000)
            idle()
        }
    }

    private fun type(text: String, id: String = "doc") {
        content.setText(text)
        content.setSelection(text.length)
        // Waits on the stored copy rather than the view, so the save has reached the database
        // before time moves on.
        waitUntil("the save") { stored(id)?.content == text }
    }

    /**
     * The two 60s are the session and break lengths in seconds, as the timed test's numbers show;
     * count is the number of sessions.
     */
    private fun timed(count: Int, punishment: Punishment = Punishment.NOISE, idle: Long = 300) =
        SessionData(SessionType.TIMED, Threat(idle, punishment), TimedData(count, 60, 60))

    @Test
    fun typedTextIsSavedAndShownInTheChosenFont() {
        preferences("fontName" to "GARAMOND", "fontSize" to 30)
        open(timed(1), title = "My title", text = "Hello")
        waitUntil("the stored text") { content.text.toString() == "Hello" }
        type("Hello world")
        assertEquals(30f, content.textSize)
        // The typeface is read through its shadow, whose family name is the font file that
        // GARAMOND selects.
        assertEquals("EBGaramond-Regular.ttf",
            (shadowOf(content.typeface) as ShadowLegacyTypeface).fontDescription.familyName)
    }

    @Test
    fun timedSessionsRunWithABreakAndComplete() {
        preferences("showTimeLeft" to true)
        open(timed(2))
        // Two 60-second sessions make 120 seconds of writing; 30 seconds in, progress is 30 / 120
        // = 25.
        advance(30)
        waitUntil("progress") { progress.progress == 25 }
        assertEquals(View.VISIBLE, progress.visibility)

        advance(30)
        // At 60 seconds the first session ends and the break dialog opens.
        waitUntil("the break") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val breakDialog = ShadowDialog.getLatestDialog()
        advance(30)
        // 30 seconds into a 60-second break, the dialog's own bar reads 50.
        assertEquals(50, breakDialog.findViewById<ProgressBar>(R.id.progressBar).progress)
        advance(30)
        waitUntil("the break's end") { !breakDialog.isShowing }
        // Still a draft after the break, because only one of the two sessions is done.
        assertEquals(DocumentStatus.DRAFT, stored("doc")!!.documentStatus)

        // The second 60-second session brings the total to 120 of 120, so progress reaches 100 and
        // the document is marked COMPLETED.
        advance(60)
        waitUntil("completion") { stored("doc")?.documentStatus == DocumentStatus.COMPLETED }
        assertEquals(100, progress.progress)
        val done = latestDialog()
        assertEquals("Continue writing without the idle threat?", done.findViewById<TextView>(android.R.id.message)!!.text.toString())
        done.press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.currentFragment() is EditorFragmentV2)
    }

    @Test
    fun untimedSessionCompletesAtItsWordGoal() {
        preferences("showWordCount" to true)
        open(SessionData(SessionType.UN_TIMED, Threat(300), unTimedData = UnTimedData(10)))
        type("one two three ")
        // Three words against a goal of ten give 30.
        waitUntil("progress") { progress.progress == 30 }
        // Eleven words pass the goal of ten, which completes the session.
        type("one two three four five six seven eight nine ten eleven")
        waitUntil("completion") { stored("doc")?.documentStatus == DocumentStatus.COMPLETED }
        assertEquals(100, progress.progress)
        // The negative answer to the completion question leaves the editor for home.
        latestDialog().press(DialogInterface.BUTTON_NEGATIVE)
        waitUntil("leaving") { activity.currentFragment() is ListingFragment }
    }

    @Test
    fun idlingWarnsThenPunishes() {
        preferences("showThreatWarning" to true)
        open(timed(1, Punishment.DELETE_WORDS, idle = 30))
        type("hello brave\nworld")
        val warning = editor.findViewById<LottieAnimationView>(R.id.idleTimerView)
        // After 10 idle seconds there is no warning; one second more shows it, well before the
        // 30-second limit.
        advance(10)
        assertEquals(View.GONE, warning.visibility)
        advance(1)
        assertEquals(View.VISIBLE, warning.visibility)
        advance(20)
        // Past the limit, DELETE_WORDS removes only the last word, world after the newline.
        waitUntil("the last word deleted") { content.text.toString() == "hello brave" }

        // Moving the cursor counts as activity: the warning hides, and 30 more seconds, one short
        // of the 31 that punished above, leave the text as it is.
        content.setSelection(2)
        idle()
        assertEquals(View.GONE, warning.visibility)
        advance(30)
        assertEquals("hello brave", content.text.toString())
    }

    @Test
    fun otherPunishmentsDeleteEverythingOrSoundTheAlarm() {
        open(timed(1, Punishment.DELETE_ALL, idle = 30))
        type("all of this")
        // 31 seconds passes the 30-second idle limit, and DELETE_ALL empties the text.
        advance(31)
        waitUntil("everything deleted") { content.text.isNullOrEmpty() }

        // A second open launches a new activity; a separate id keeps this document apart from the
        // first one.
        open(timed(1, Punishment.NOISE, idle = 30), id = "noise")
        type("noise", "noise")
        advance(31)
        val fragment = activity.currentFragment()!!
        // The fragment's player is reached through its private getter by reflection.
        val player = EditorFragmentV2::class.java.getDeclaredMethod("getMediaPlayer").apply { isAccessible = true }
            .invoke(fragment) as android.media.MediaPlayer
        waitUntil("the alarm") { player.isPlaying }
    }

    @Test
    fun leavingADraftAsksAndDeletesItButACompletedDocumentCloses() {
        open(timed(1))
        // On a draft, the toolbar's navigation button asks first, and the negative answer keeps
        // the editor open.
        clickNavigation(editor.findViewById(R.id.editorToolbar))
        latestDialog().press(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(activity.currentFragment() is EditorFragmentV2)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // After the back press, the positive answer leaves and deletes the draft.
        latestDialog().press(DialogInterface.BUTTON_POSITIVE)
        waitUntil("leaving") { activity.currentFragment() is ListingFragment }
        assertNull(stored("doc"))

        open(timed(1), id = "done", status = DocumentStatus.COMPLETED)
        // The count taken before the back press shows that a completed document closes without any
        // new dialog.
        val dialogs = ShadowDialog.getShownDialogs().size
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil("leaving") { activity.currentFragment() is ListingFragment }
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        assertFalse(stored("done") == null)
    }
}
