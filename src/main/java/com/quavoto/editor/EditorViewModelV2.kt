/*
 * Runs one writing session in the editor. It loads a document and exposes it as a state flow,
 * sends one-shot UI effects, and applies the session's goal. Timed sessions advance through rounds
 * separated by breaks. Untimed sessions complete when the word count reaches the limit. An idle
 * timer restarts on every selection change and, once the threat's idle time passes, emits the
 * configured punishment. onStart must run and deliver a document first, because the preferences
 * used by later calls are only set there.
 */
package com.quavoto.editor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavoto.editor.Effects.CloseEditor
import com.quavoto.editor.Effects.DeleteEntireContent
import com.quavoto.editor.Effects.DeleteLastWord
import com.quavoto.editor.Effects.HideBreakTimer
import com.quavoto.editor.Effects.HideIdleTimer
import com.quavoto.editor.Effects.SessionCompleted
import com.quavoto.editor.Effects.ShowBreakTimer
import com.quavoto.editor.Effects.ShowIdleTimer
import com.quavoto.editor.Effects.ShowQuitSessionDialog
import com.quavoto.editor.Effects.StartAnnoyingSound
import com.quavoto.editor.Effects.UpdateBreakTimer
import com.quavoto.utils.extension.toPercentage
import com.quavoto.utils.intervalTicker
import com.jallaro.data.v2.StorageRepository
import com.jallaro.data.v2.data.DocumentStatus.COMPLETED
import com.jallaro.data.v2.data.DocumentStatus.DRAFT
import com.jallaro.data.v2.data.Punishment
import com.jallaro.data.v2.data.SessionType.TIMED
import com.jallaro.data.v2.data.SessionType.UN_TIMED
import com.jallaro.data.v2.data.UIPreferences
import java.util.concurrent.TimeUnit.SECONDS
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel.Factory.BUFFERED
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

internal class EditorViewModelV2(
    private val storageRepository: StorageRepository,
    private val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {

    /**
     * Assigned on every document emission in onStart, so reading it before the first one arrives
     * throws. That includes selectionChanged, the idle ticks and startBreakTimer.
     */
    private lateinit var uiPreferences: UIPreferences
    private val _stateFlow = MutableStateFlow(EditorState.default())
    val stateFlow: Flow<EditorState> = _stateFlow

    /**
     * Effects are fanned out to every current collector. A collector that subscribes later does
     * not receive effects sent before it started.
     */
    private val _effects = BroadcastChannel<Effects>(BUFFERED)
    val effects: Flow<Effects> = _effects.asFlow()

    /**
     * Starts as a bare job so that cancel() is valid before any idle timer has been launched.
     * startIdleTimer replaces it with each launch.
     */
    private var idleTimerJob: Job = SupervisorJob()

    /**
     * Keeps collecting, so every later emission of the document refreshes the state and
     * preferences as well.
     */
    fun onStart(docId: String) {
        viewModelScope.launch(ioDispatcher) {
            storageRepository.loadBy(docId)
                .filterNotNull()
                .collect { data ->
                    uiPreferences = storageRepository.getUIPreferences()
                    val showTimeCount =
                        if (data.sessionData.sessionType == TIMED) uiPreferences.showTimeLeft
                        else uiPreferences.showWordCount

                    // Captured before the state is replaced so that the id comparison sees the old
                    // document. Later emissions with the same id therefore leave running timers
                    // alone.
                    val previousData = documentData()
                    _stateFlow.value = _stateFlow.value.copy(
                        false,
                        documentData = data,
                        shouldShowProgress = showTimeCount,
                        fontSize = uiPreferences.fontSize,
                        fontFamily = uiPreferences.fontFamily,
                    )
                    if (previousData.id != data.id) {
                        setupTimer()
                    }
                }
        }
    }

    /**
     * Each selection change counts as activity: it hides the warning and restarts the idle
     * countdown from zero.
     */
    fun selectionChanged() {
        if (documentData().documentStatus != COMPLETED) {
            // hide any idle timer if any
            if (uiPreferences.showThreatWarning) {
                _effects.offer(HideIdleTimer)
            }
            // restart the idle timer
            startIdleTimer()
        }
    }

    /**
     * The state is updated before persisting, because checkForWordLimit reads the new content back
     * from the state.
     */
    fun onTextChanged(content: String) {
        viewModelScope.launch(ioDispatcher) {
            val data = documentData().copy(
                content = content,
            )
            _stateFlow.value = _stateFlow.value.copy(
                documentData = data,
            )
            storageRepository.insert(data)
            checkForWordLimit()
        }
    }

    /**
     * An unfinished session needs confirmation to quit, while a completed one closes directly.
     */
    fun onCloseClicked() {
        if (documentData().documentStatus != COMPLETED) {
            _effects.offer(ShowQuitSessionDialog)
        } else {
            _effects.offer(CloseEditor)
        }
    }

    /**
     * Only stops idle tracking. The next selectionChanged starts it again.
     */
    fun continueEditing() {
        idleTimerJob.cancel()
    }

    /**
     * The stored document is deleted before CloseEditor is offered, so the editor closes only
     * after the removal returns.
     */
    fun cancelEditing() = viewModelScope.launch(ioDispatcher) {
        storageRepository.deleteById(documentData().id)
        _effects.offer(CloseEditor)
    }

    /**
     * The dispatcher belongs to this view model alone, so its thread ends with it.
     */
    override fun onCleared() {
        (ioDispatcher as? ExecutorCoroutineDispatcher)?.close()
    }

    /**
     * The helpers below read the latest state snapshot, so they see changes made by other
     * coroutines.
     */
    private fun documentData() = _stateFlow.value.documentData

    private fun isTimedMode() = documentData().sessionData.sessionType == TIMED

    private fun timedData() = documentData().sessionData.timedData

    private fun threat() = documentData().sessionData.threat

    private fun setupTimer() {
        startTimer()
        startIdleTimer()
    }

    /**
     * Ticks once a second, from 1 up to sessionLength, for the current round. Untimed sessions
     * start nothing here.
     */
    private fun startTimer() {
        if (isTimedMode()) {
            viewModelScope.launch(ioDispatcher) {
                intervalTicker(1, timedData().sessionLength, SECONDS)
                    .collect { time ->
                        triggerElapsedDuration(time)
                    }
            }
        }
    }

    /**
     * Progress covers all rounds. With sessionLength 600, sessionCount 3, one round done and time
     * 300, the elapsed time is 300 + 600 = 900 and the ratio is 900 / 1800 = 0.5.
     */
    private suspend fun triggerElapsedDuration(time: Long) {
        val data = documentData().sessionData.timedData
        val previousCompletion = _stateFlow.value.elapsedSessionCount * data.sessionLength
        val elapsedSeconds = time + previousCompletion
        val ratio = elapsedSeconds.toFloat() / (data.sessionLength * data.sessionCount)
        _stateFlow.value = _stateFlow.value.copy(
            progressPercentage = ratio.toPercentage(),
        )

        // The final tick of a round ends it. After the last round the document is completed and
        // saved; otherwise a break begins.
        if (time == data.sessionLength) {
            _stateFlow.value = _stateFlow.value.copy(
                elapsedSessionCount = _stateFlow.value.elapsedSessionCount + 1,
            )
            if (_stateFlow.value.elapsedSessionCount == data.sessionCount) {
                val completedData = documentData().copy(
                    documentStatus = COMPLETED,
                )
                _stateFlow.value = _stateFlow.value.copy(
                    documentData = completedData
                )
                _effects.offer(SessionCompleted)
                storageRepository.insert(completedData)
            } else {
                startBreakTimer()
            }
        }
    }

    /**
     * Cancelling the job and setting isBreakInProgress together keep idle punishments off during
     * the break. The flag makes startIdleTimer refuse to launch.
     */
    private suspend fun startBreakTimer() {
        idleTimerJob.cancel()
        _stateFlow.value = _stateFlow.value.copy(isBreakInProgress = true)
        if (uiPreferences.showThreatWarning) {
            _effects.offer(HideIdleTimer)
        }
        _effects.offer(ShowBreakTimer)
        val timedData = documentData().sessionData.timedData
        viewModelScope.launch(ioDispatcher) {
            intervalTicker(1, timedData.breakLength, SECONDS)
                .collect {
                    // With breakLength 300, tick 150 gives 0.5.
                    val ratio = it.toFloat() / timedData.breakLength
                    // send suspends when the buffer is full instead of dropping the update, which
                    // is how offer behaves elsewhere.
                    _effects.send(UpdateBreakTimer(ratio.toPercentage()))
                    if (it == timedData.breakLength) {
                        _effects.send(HideBreakTimer)
                        _stateFlow.value = _stateFlow.value.copy(isBreakInProgress = false)
                        // The flag is cleared first so the idle timer can start again. The next
                        // round's ticker restarts at 1, and earlier rounds are counted through
                        // elapsedSessionCount.
                        setupTimer()
                    }
                }
        }
    }

    /**
     * Synchronized so that callers on the main and io threads cannot interleave the cancel and the
     * reassignment, which would leave a running timer no longer referenced.
     */
    @Synchronized
    private fun startIdleTimer() {
        idleTimerJob.cancel()
        if (documentData().documentStatus != COMPLETED
            && !_stateFlow.value.isBreakInProgress) {
            idleTimerJob = viewModelScope.launch(ioDispatcher) {
                intervalTicker(1, timeUnit = SECONDS)
                    .collect {
                        // Both checks run on every tick, so once a threshold is crossed its effect
                        // is offered again on each later tick. With idleTime 30, the warning
                        // starts at tick 11 (30 / 3 = 10) and the punishment at tick 31.
                        if (it > documentData().sessionData.threat.idleTime / 3) {
                            if (uiPreferences.showThreatWarning) {
                                _effects.offer(ShowIdleTimer)
                            }
                        }
                        if (it > documentData().sessionData.threat.idleTime) {
                            _effects.offer(
                                when (threat().punishment) {
                                    Punishment.NOISE -> StartAnnoyingSound
                                    Punishment.DELETE_WORDS -> DeleteLastWord
                                    Punishment.DELETE_ALL -> DeleteEntireContent
                                }
                            )
                        }
                    }
            }

        }
    }

    private suspend fun checkForWordLimit() {
        val data = documentData()
        if (data.sessionData.sessionType == UN_TIMED) {
            // Counts the runs of characters between spaces and line breaks, so empty content has
            // no words and a trailing space adds none.
            val count = data.content.split(Regex("\\s+")).count { it.isNotEmpty() }
            // With a wordLimit of 500 and 250 words counted, progress is 0.5.
            val ratio = count.toFloat() / data.sessionData.unTimedData.wordLimit
            _stateFlow.value = _stateFlow.value.copy(
                progressPercentage = ratio.toPercentage(),
            )
            // Completion fires once the count reaches the limit, and the DRAFT check keeps it from
            // repeating.
            if (count >= data.sessionData.unTimedData.wordLimit) {
                if (data.documentStatus == DRAFT) {
                    // Stops idle punishments once the session is done.
                    idleTimerJob.cancel()
                    val completedData = documentData().copy(
                        documentStatus = COMPLETED,
                    )
                    _stateFlow.value = _stateFlow.value.copy(
                        documentData = completedData
                    )
                    _effects.offer(SessionCompleted)
                    // Saved after the state update, so the UI already shows completion while the
                    // write runs.
                    storageRepository.insert(completedData)
                }
            }
        }
    }
}
