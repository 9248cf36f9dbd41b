/*
 * Builds the session setup screen as a loop. Every input change is pushed to the view model, and
 * the view model's state stream is rendered back into the same inputs. Before writing, rendering
 * compares each field with the current text or checked id, so programmatic updates do not
 * needlessly re-fire listeners or overwrite what the user is typing. A separate effect stream
 * carries the one-off start request, which logs the chosen session type and count and opens the
 * editor for the effect's document id.
 */
package com.quavoto.modeselection

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.quavoto.router.Router
import com.quavoto.utils.eventlogger.Event
import com.quavoto.utils.eventlogger.EventLogger
import com.jallaro.data.v2.data.ModeSelectionData
import com.jallaro.data.v2.data.Punishment
import com.jallaro.data.v2.data.SessionData
import com.jallaro.data.v2.data.SessionType
import com.jallaro.data.v2.data.Threat
import com.jallaro.data.v2.data.TimedData
import com.jallaro.data.v2.data.UnTimedData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Logged when the view model emits a StartEditor effect, not on the raw button tap.
 */
const val START_SESSION_CLICKED = "start_session_clicked"

class ModeSelectionFragmentV1 : Fragment(R.layout.fragment_mode_selection_v1) {

    private val modeSelectionViewModel by viewModel<ModeSelectionViewModel>()

    /**
     * Resolved from Koin's root scope on first use, which is in onViewCreated or later.
     */
    private val router: Router by lazy { getKoin().rootScope.get() }
    private val eventLogger:EventLogger by lazy { getKoin().rootScope.get() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        eventLogger.setCurrentScreen(requireActivity(),this.javaClass.simpleName)
        // Launching on Dispatchers.Main posts the collection, so the first state is rendered after
        // all the listeners below are attached, and that render can fire them.
        setupStateCollector()
        setupViewStateCollector()
        setupToolbar()
        setupCreateButton()
        setTitleListener()
        setSessionTypeListener()
        setTimedListeners()
        setUnTimedListeners()
        setPunishmentListeners()
    }

    private fun setupStateCollector() {
        lifecycleScope.launch(Dispatchers.Main) {
            // distinctUntilChanged drops emissions equal to the previous one, so only real state
            // changes reach the views.
            modeSelectionViewModel.viewState
                    .distinctUntilChanged()
                    .collect() {
                        // Enablement is recomputed on every state, so the button turns off as soon
                        // as any section becomes invalid.
                        requireView().findViewById<MaterialButton>(R.id.startSession)
                                .isEnabled = it.areAllStatesValid()
                        loadTitle(it)
                        loadSessionType(it.sessionData)
                        loadPunishment(it.sessionData.threat)
                    }
        }
    }

    private fun setupViewStateCollector() {
        // launchWhenStarted suspends collection while the fragment is below STARTED, so navigation
        // from an effect does not run while the fragment is stopped.
        lifecycleScope.launchWhenStarted {
            modeSelectionViewModel.viewEffects.collect() {
                when (it) {
                    is Effects.StartEditor -> {
                        eventLogger.logEvent(
                                Event(
                                        START_SESSION_CLICKED,
                                        mapOf(
                                                "sessionType" to it.sessionType.name,
                                                "sessionCount" to it.sessionCount
                                        )
                                )
                        )
                        // Navigation uses this fragment's own NavController and the document id
                        // carried by the effect.
                        router.startEditor(findNavController(), it.docId)
                    }
                }
            }
        }
    }

    private fun setupToolbar() {
        requireView().findViewById<MaterialToolbar>(R.id.modeSelectionToolbar)
                .setNavigationOnClickListener {
                    findNavController().navigateUp()
                }
    }

    private fun setupCreateButton() {
        requireView().findViewById<MaterialButton>(R.id.startSession)
                .setOnClickListener {
                    // The click only notifies the view model; the effect collector above does the
                    // logging and navigation.
                    modeSelectionViewModel.startSessionButtonClicked()
                }
    }

    private fun setTitleListener() {
        requireView().findViewById<TextInputEditText>(R.id.session_title)
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // Every edit sends the whole text, and clearing the field sends an empty
                        // title.
                        modeSelectionViewModel.updateTitle(s.toString())
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }
                })
    }

    private fun setSessionTypeListener() {
        requireView().findViewById<MaterialButtonToggleGroup>(R.id.timer_layout)
                .addOnButtonCheckedListener(object : MaterialButtonToggleGroup.OnButtonCheckedListener {
                    // Only the checked transition acts. The mode is read from the group's current
                    // checked button rather than from checkedId, and ids other than the two
                    // toggles are ignored.
                    override fun onButtonChecked(group: MaterialButtonToggleGroup?, checkedId: Int, isChecked: Boolean) {
                        when (requireView().findViewById<MaterialButtonToggleGroup>(R.id.timer_layout).checkedButtonId) {
                            R.id.untimed_mode_toggle -> {
                                if (isChecked) {
                                    modeSelectionViewModel.updateUnTimedModeSessionType()
                                }
                            }
                            R.id.timed_mode_toggle -> {
                                if (isChecked) {
                                    modeSelectionViewModel.updateTimedModeSessionType()
                                }
                            }
                        }
                    }

                })

    }

    private fun setTimedListeners() {
        requireView().findViewById<TextInputEditText>(R.id.session_length)
                .addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Empty text maps to 0, so clearing the field sends 0L. Session length is
                        // parsed as Long, while break length and session count below are parsed as
                        // Int.
                        modeSelectionViewModel.updateSessionLength(if (s.toString().isEmpty()) 0 else s.toString().toLong())
                    }
                })

        requireView().findViewById<TextInputEditText>(R.id.break_length)
                .addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    override fun afterTextChanged(s: Editable?) {
                        modeSelectionViewModel.updateBreakLength(if (s.toString().isEmpty()) 0 else s.toString().toInt())
                    }
                })

        requireView().findViewById<TextInputEditText>(R.id.session_count)
                .addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    override fun afterTextChanged(s: Editable?) {
                        modeSelectionViewModel.updateSessionCount(if (s.toString().isEmpty()) 0 else s.toString().toInt())
                    }
                })
    }

    private fun setUnTimedListeners() {
        requireView().findViewById<TextInputEditText>(R.id.wordLimit)
                .addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Same empty-to-0 rule as the timed fields, parsed as Int.
                        modeSelectionViewModel.updateWordLimit(if (s.toString().isEmpty()) 0 else s.toString().toInt())
                    }
                })

    }

    private fun setPunishmentListeners() {
        requireView().findViewById<TextInputEditText>(R.id.max_idle_time)
                .addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Idle time is parsed as Long, and empty text sends 0.
                        modeSelectionViewModel.updateIdleTime(if (s.toString().isEmpty()) 0 else s.toString().toLong())
                    }
                })

        // Only the three punishment chips map to updates; a cleared selection matches no branch
        // and makes no view model call.
        requireView().findViewById<ChipGroup>(R.id.punishment_chip_group)
                .setOnCheckedChangeListener { group, checkedId ->
                    when (checkedId) {
                        R.id.punishment_noise -> modeSelectionViewModel.updatePunishmentToNoise()

                        R.id.punishment_delete_words -> modeSelectionViewModel.updatePunishmentDeleteWords()

                        R.id.punishment_delete_all -> modeSelectionViewModel.updatePunishmentToDeleteAll()
                    }
                }
    }

    private fun loadTitle(it: ModeSelectionData) {
        // Text is written only when it differs. setText would fire the title watcher again and
        // replace text mid-edit, and the watcher would then send the same title back.
        if (requireView().findViewById<TextInputEditText>(R.id.session_title)
                        .text.toString() != it.title
        ) {
            requireView().findViewById<TextInputEditText>(R.id.session_title)
                    .setText(it.title)
        }

        // The error flag and message are recomputed from the data's own checks on every state.
        requireView().findViewById<TextInputLayout>(R.id.titleView)
                .also { layout ->
                    layout.isErrorEnabled = it.isDocumentTitleValid()
                    layout.error = it.documentTitleErrorMessage()
                }
    }

    private fun loadSessionType(sessionData: SessionData) {

        // Session types other than these two leave both layouts as they are.
        when (sessionData.sessionType) {

            SessionType.UN_TIMED -> {
                loadUnTimedSettings(sessionData.unTimedData)
            }

            SessionType.TIMED -> {
                loadTimedSettings(sessionData.timedData)
            }

            else -> {

            }

        }

    }

    private fun loadUnTimedSettings(unTimedData: UnTimedData) {
        // check() fires the toggle listener, so it is called only when the group is not already on
        // this mode.
        if (requireView().findViewById<MaterialButtonToggleGroup>(R.id.timer_layout).checkedButtonId != R.id.untimed_mode_toggle) {
            requireView().findViewById<MaterialButtonToggleGroup>(R.id.timer_layout).check(R.id.untimed_mode_toggle)
        }
        // Only one settings block is visible at a time.
        requireView().findViewById<View>(R.id.timed_layout).visibility = View.GONE
        requireView().findViewById<View>(R.id.untimed_layout).visibility = View.VISIBLE

        // A zero word limit is not written back. Clearing the field sends 0, the state comes back
        // with wordLimit 0, and the field stays blank instead of showing "0".
        if (unTimedData.wordLimit != 0) {
            if (requireView().findViewById<View>(R.id.untimed_layout).findViewById<TextInputEditText>(R.id.wordLimit)
                            .text.toString() != unTimedData.wordLimit.toString()
            ) {
                requireView().findViewById<View>(R.id.untimed_layout).findViewById<TextInputEditText>(R.id.wordLimit)
                        .setText(unTimedData.wordLimit.toString())
            }
        }

        requireView().findViewById<View>(R.id.untimed_layout).findViewById<TextInputLayout>(R.id.wordLimitView)
                .also {
                    it.isErrorEnabled = unTimedData.isWordLimitValid()
                    it.error = unTimedData.wordLimitErrorMessage()
                }

    }

    private fun loadTimedSettings(timedData: TimedData) {
        if (requireView().findViewById<MaterialButtonToggleGroup>(R.id.timer_layout).checkedButtonId != R.id.timed_mode_toggle) {
            requireView().findViewById<MaterialButtonToggleGroup>(R.id.timer_layout).check(R.id.timed_mode_toggle)
        }
        requireView().findViewById<View>(R.id.timed_layout).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.untimed_layout).visibility = View.GONE

        // Every timed field follows the same zero rule. A nonzero value is written only when the
        // text differs; for example, a restored sessionLength of 25 with an empty field sets "25",
        // while text already reading "25" is left alone.
        if (timedData.sessionLength != 0L) {
            if (requireView().findViewById<View>(R.id.timed_layout).findViewById<TextInputEditText>(R.id.session_length)
                            .text.toString() != timedData.sessionLength.toString()
            ) {
                requireView().findViewById<View>(R.id.timed_layout).findViewById<TextInputEditText>(R.id.session_length)
                        .setText(timedData.sessionLength.toString())
            }
        }
        requireView().findViewById<View>(R.id.timed_layout).findViewById<TextInputLayout>(R.id.session_length_layout)
                .also {
                    it.isErrorEnabled = timedData.isEachSessionLengthValid()
                    it.error = timedData.sessionLengthErrorMessage()
                }

        if (timedData.breakLength != 0) {
            if (requireView().findViewById<View>(R.id.timed_layout).findViewById<TextInputEditText>(R.id.break_length)
                            .text.toString() != timedData.breakLength.toString()
            ) {
                requireView().findViewById<View>(R.id.timed_layout).findViewById<TextInputEditText>(R.id.break_length)
                        .setText(timedData.breakLength.toString())
            }
        }
        requireView().findViewById<View>(R.id.timed_layout).findViewById<TextInputLayout>(R.id.break_length_layout)
                .also {
                    it.isErrorEnabled = timedData.isBreakLengthValid()
                    it.error = timedData.breakLengthErrorMessage()
                }

        if (timedData.sessionCount != 0) {
            if (requireView().findViewById<View>(R.id.timed_layout).findViewById<TextInputEditText>(R.id.session_count)
                            .text.toString() != timedData.sessionCount.toString()
            ) {
                requireView().findViewById<View>(R.id.timed_layout).findViewById<TextInputEditText>(R.id.session_count)
                        .setText(timedData.sessionCount.toString())
            }
        }
        requireView().findViewById<View>(R.id.timed_layout).findViewById<TextInputLayout>(R.id.session_count_layout)
                .also {
                    it.isErrorEnabled = timedData.isSessionCountValid()
                    it.error = timedData.sessionCountErrorMessage()
                }

    }

    private fun loadPunishment(threat: Threat) {
        // Each branch checks its chip only if another one is checked, because check() fires the
        // chip group listener, which would send the same punishment back.
        when (threat.punishment) {
            Punishment.NOISE -> {
                if (requireView().findViewById<ChipGroup>(R.id.punishment_chip_group)
                                .checkedChipId != R.id.punishment_noise
                ) {
                    requireView().findViewById<ChipGroup>(R.id.punishment_chip_group)
                            .check(R.id.punishment_noise)
                }
            }

            Punishment.DELETE_WORDS -> {
                if (requireView().findViewById<ChipGroup>(R.id.punishment_chip_group)
                                .checkedChipId != R.id.punishment_delete_words
                ) {
                    requireView().findViewById<ChipGroup>(R.id.punishment_chip_group)
                            .check(R.id.punishment_delete_words)
                }
            }

            Punishment.DELETE_ALL -> {
                if (requireView().findViewById<ChipGroup>(R.id.punishment_chip_group)
                                .checkedChipId != R.id.punishment_delete_all
                ) {
                    requireView().findViewById<ChipGroup>(R.id.punishment_chip_group)
                            .check(R.id.punishment_delete_all)
                }
            }
        }

        // A zero idle time leaves the field untouched, like the timed fields.
        if (threat.idleTime != 0L) {
            if (
                    requireView().findViewById<TextInputEditText>(R.id.max_idle_time)
                            .text.toString() != threat.idleTime.toString()
            ) {
                requireView().findViewById<TextInputEditText>(R.id.max_idle_time)
                        .setText(threat.idleTime.toString())
            }
        }
        requireView().findViewById<TextInputLayout>(R.id.max_idleTime_text)
                .also {
                    it.isErrorEnabled = threat.isPunishmentLengthValid()
                    it.error = threat.errorMessage()
                }
    }

}
