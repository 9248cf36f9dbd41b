/*
 * Exercises the session-setup form end to end. It opens the form from the listing FAB, fills it,
 * starts a session, and checks the draft stored under the editor's document id. Further tests
 * check that choices survive reopening the form, that invalid fields disable Start and show
 * errors, and that untimed mode stores a word goal. The last test drives the view model directly
 * against the repositories, checking the initial load and that rapid edits are not lost. Each test
 * sets activity through launch before form is read.
 */
package com.quavoto.modeselection

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputLayout
import com.jallaro.data.v2.data.DocumentStatus
import com.jallaro.data.v2.data.ModeSelectionData
import com.jallaro.data.v2.data.Punishment
import com.jallaro.data.v2.data.SessionType
import com.jallaro.data.v2.data.Threat
import com.jallaro.data.v2.data.TimedData
import com.jallaro.data.v2.data.UnTimedData
import com.jallaro.tomatotypewriter.AppTest
import com.quavoto.editor.EditorFragmentV2
import com.quavoto.editor.EditorFragmentV2Args
import com.quavoto.editor.EditorViewModelV2
import com.quavoto.listing.ui.ListingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ModeSelectionTest : AppTest() {

    private lateinit var activity: AppCompatActivity
    /**
     * Evaluated on each access, so after navigation it returns the view of whichever fragment is
     * current; it throws if none is.
     */
    private val form get() = activity.currentFragment()!!.requireView()

    /**
     * Works only from the listing screen and returns once the form shows its loaded title.
     */
    private fun openForm() {
        waitUntil("home") { activity.currentFragment() is ListingFragment }
        form.findViewById<View>(com.quavoto.listing.R.id.createNewFab).performClick()
        waitUntil("the form") { activity.currentFragment() is ModeSelectionFragmentV1 }
        // The saved choices arrive after the screen opens; typing before would race them.
        waitUntil("the saved choices") { form.findViewById<EditText>(R.id.session_title).text.isNotEmpty() }
    }

    /**
     * Settling after setText gives the form time to react before the next field or assertion.
     */
    private fun enter(id: Int, text: String) {
        form.findViewById<EditText>(id).setText(text)
        settle()
    }

    /**
     * Five rounds of a 20 ms sleep followed by draining the main looper, about 100 ms in all. This
     * lets work finish on other threads, and lets results it posts back to the main thread be
     * handled.
     */
    private fun settle() = repeat(5) { Thread.sleep(20); idle() }

    /**
     * Returns the document id the editor was opened with, which is the key of the draft in
     * storage.
     */
    private fun start(): String {
        form.findViewById<Button>(R.id.startSession).performClick()
        waitUntil("the editor") { activity.currentFragment() is EditorFragmentV2 }
        return EditorFragmentV2Args.fromBundle(activity.currentFragment()!!.requireArguments()).docId
    }

    private fun fillTimed() {
        enter(R.id.session_title, "Morning pages")
        // Timed mode is chosen before its fields are filled; in untimed mode the timed layout is
        // GONE.
        form.findViewById<MaterialButtonToggleGroup>(R.id.timer_layout).check(R.id.timed_mode_toggle)
        settle()
        enter(R.id.session_length, "1")
        enter(R.id.break_length, "1")
        enter(R.id.session_count, "2")
        enter(R.id.max_idle_time, "20")
        form.findViewById<ChipGroup>(R.id.punishment_chip_group).check(R.id.punishment_delete_words)
        settle()
    }

    @Test
    fun timedFormStoresADraftAndOpensTheEditor() {
        activity = launch()
        openForm()
        fillTimed()
        assertTrue(form.findViewById<Button>(R.id.startSession).isEnabled)

        val id = start()
        val draft = stored(id)!!
        assertEquals("Morning pages", draft.title)
        assertEquals(DocumentStatus.DRAFT, draft.documentStatus)
        assertEquals(SessionType.TIMED, draft.sessionData.sessionType)
        assertEquals(2, draft.sessionData.timedData.sessionCount)
        // The session length and break length were both entered as 1 and are stored as 60. The
        // count and idle time are stored as entered.
        assertEquals(60L, draft.sessionData.timedData.sessionLength)
        assertEquals(60, draft.sessionData.timedData.breakLength)
        assertEquals(20L, draft.sessionData.threat.idleTime)
        assertEquals(Punishment.DELETE_WORDS, draft.sessionData.threat.punishment)

        // The editor's own thread ends when the editor is left.
        val editor = ViewModelProvider(activity.currentFragment()!!).get(EditorViewModelV2::class.java)
        // The editor's private ioDispatcher is read by reflection, and its executor is kept so its
        // termination can be polled after the editor closes.
        val thread = (EditorViewModelV2::class.java.getDeclaredField("ioDispatcher").apply { isAccessible = true }
            .get(editor) as ExecutorCoroutineDispatcher).executor as ExecutorService
        // Going back from the editor raises a dialog, and only its positive button lets the editor
        // be left.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        latestDialog().press(DialogInterface.BUTTON_POSITIVE)
        waitUntil("the editor's thread to end") { activity.currentFragment() is ListingFragment && thread.isTerminated }
    }

    @Test
    fun choicesAreRememberedAndInvalidFieldsDisableStart() {
        activity = launch()
        openForm()
        fillTimed()
        // Leaving through the toolbar and reopening shows whether the filled values were kept.
        clickNavigation(form.findViewById(R.id.modeSelectionToolbar))
        openForm()
        fun text(id: Int) = form.findViewById<EditText>(id).text.toString()
        assertEquals("1", text(R.id.session_length))
        assertEquals("1", text(R.id.break_length))
        assertEquals("2", text(R.id.session_count))
        assertEquals("20", text(R.id.max_idle_time))
        assertEquals(R.id.punishment_delete_words, form.findViewById<ChipGroup>(R.id.punishment_chip_group).checkedChipId)

        // An empty title both disables Start and sets the title layout's error text.
        enter(R.id.session_title, "")
        assertFalse(form.findViewById<Button>(R.id.startSession).isEnabled)
        assertEquals("Enter a valid document title", form.findViewById<TextInputLayout>(R.id.titleView).error)
        enter(R.id.session_title, "Again")
        assertTrue(form.findViewById<Button>(R.id.startSession).isEnabled)

        // 5 is the excluded upper bound for the session count.
        enter(R.id.session_count, "5")
        assertFalse(form.findViewById<Button>(R.id.startSession).isEnabled)
        assertEquals("Count should be between 1 and 5", form.findViewById<TextInputLayout>(R.id.session_count_layout).error)
    }

    @Test
    fun wordGoalFormStartsAnUntimedDraft() {
        activity = launch()
        openForm()
        enter(R.id.session_title, "Essay")
        // Picking untimed swaps which layout is shown, as the next two assertions check.
        form.findViewById<MaterialButtonToggleGroup>(R.id.timer_layout).check(R.id.untimed_mode_toggle)
        settle()
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.untimed_layout).visibility)
        assertEquals(View.GONE, form.findViewById<View>(R.id.timed_layout).visibility)
        enter(R.id.wordLimit, "50")

        val draft = stored(start())!!
        assertEquals(SessionType.UN_TIMED, draft.sessionData.sessionType)
        assertEquals(50, draft.sessionData.unTimedData.wordLimit)
    }

    /**
     * Covers the view model against the real choices repository. Its first state must already be
     * the saved data, not an interim default. In each of 20 rounds, a new view model gets eight
     * updates back to back, and its state must settle on edited, which holds all eight values. The
     * saved data is restored after each round so every round starts alike.
     */
    @Test
    fun savedChoicesLoadBeforeTheyAreShownAndQuickEditsAreAllKept() {
        launch()
        val choices = ModeSelectionRepository(RuntimeEnvironment.getApplication())
        val saved = ModeSelectionData.default().run { copy(sessionData = sessionData.copy(timedData = TimedData(2, 5, 25))) }
        choices.save(saved)
        val viewModel = ModeSelectionViewModel(repository(), choices)
        // Only the first emission is taken, so it must already be the saved data.
        assertEquals(saved, runBlocking { viewModel.viewState.first() })
        assertEquals(saved, runBlocking { choices.getSavedModeSelectionData() })

        val edited = ModeSelectionData("Quick", saved.sessionData.copy(SessionType.UN_TIMED,
            Threat(20, Punishment.DELETE_ALL), TimedData(3, 4, 10), UnTimedData(50)))
        // Twenty repetitions give any dropped edit that depends on timing repeated chances to
        // show.
        repeat(20) {
            val form = ModeSelectionViewModel(repository(), choices).apply {
                updateTitle("Quick"); updateUnTimedModeSessionType(); updateIdleTime(20); updatePunishmentToDeleteAll()
                updateSessionCount(3); updateBreakLength(4); updateSessionLength(10); updateWordLimit(50)
            }
            waitUntil("every edit") { runBlocking { form.viewState.first() } == edited }
            choices.save(saved)
        }
    }
}
