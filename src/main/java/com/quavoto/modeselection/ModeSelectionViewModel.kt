/*
 * Keeps an editable ModeSelectionData in a state flow and turns it into a stored draft document
 * when a session starts. At construction the saved selection is loaded from
 * ModeSelectionRepository in loadJob. Every update and the start action run on Dispatchers.IO and
 * join loadJob first. Start snapshots the state, inserts a DRAFT DocumentData through
 * StorageRepository, then sends a StartEditor effect on viewEffects. Values collected from
 * viewState are written back through the mode-selection repository.
 */
package com.quavoto.modeselection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jallaro.data.v2.StorageRepository
import com.jallaro.data.v2.data.DocumentData
import com.jallaro.data.v2.data.DocumentStatus
import com.jallaro.data.v2.data.ModeSelectionData
import com.jallaro.data.v2.data.Punishment
import com.jallaro.data.v2.data.SessionData
import com.jallaro.data.v2.data.SessionType
import com.jallaro.data.v2.data.TimedData
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State is changed only through _viewState on background coroutines. One-shot navigation goes
 * through the broadcast channel rather than the state.
 */
@Suppress("EXPERIMENTAL_API_USAGE")
internal class ModeSelectionViewModel(
        private val storageRepository: StorageRepository,
        private val modeSelectionRepository: ModeSelectionRepository
) : ViewModel() {

    /**
     * Sends suspend only when the buffer is full. Each collection of viewEffects opens its own
     * subscription, so effects sent before a collector subscribes are not delivered to it.
     */
    private val _viewEffects: BroadcastChannel<Effects> = BroadcastChannel(Channel.BUFFERED)
    val viewEffects: Flow<Effects> = _viewEffects.asFlow()

    /**
     * A StateFlow skips values equal to the current one and conflates fast changes. So a slow
     * collector saves only the latest value, not every intermediate edit.
     */
    private val _viewState: MutableStateFlow<ModeSelectionData> = MutableStateFlow(
            ModeSelectionData.default())

    // Every emitted state is persisted as it is collected; collection starts once the load is done.
    val viewState: Flow<ModeSelectionData> = _viewState
            .onStart { loadJob.join() }
            .onEach { data -> modeSelectionRepository.save(data) }

    /**
     * viewState refers to this only inside onStart, which runs at collection time, after init has
     * assigned it.
     */
    private val loadJob: Job

    /**
     * Loads the saved selection off the main thread and replaces the default. Because viewState
     * saves every value it collects, the loaded value is also written back once it is collected.
     * Updates and start wait for it, so the load never overwrites an edit.
     */
    init {
        // Reading on IO keeps storage access off the main thread; setting a StateFlow value from
        // any thread is allowed.
        loadJob = viewModelScope.launch(context = Dispatchers.IO) {
            _viewState.value = modeSelectionRepository.getSavedModeSelectionData()
        }
    }

    /**
     * Edits launched before this call but still waiting on loadJob may or may not land before the
     * snapshot below, since the coroutines run in parallel on IO.
     */
    fun startSessionButtonClicked() {

        viewModelScope.launch(context = Dispatchers.IO) {
            loadJob.join()
            val currentViewState = _viewState.value
            val timedData = currentViewState.sessionData.timedData

            // The arguments are, in order: a fresh random id, the current title, an empty string
            // and the current time, with the status set to DRAFT. The state holds lengths in
            // minutes and the draft holds them in seconds. For example, breakLength 5 becomes 300
            // and sessionLength 25 becomes 1500. sessionCount, threat and unTimedData are copied
            // unchanged.
            val draft = DocumentData(
                    UUID.randomUUID().toString(),
                    currentViewState.title,
                    "",
                    Date(),
                    DocumentStatus.DRAFT,
                    SessionData(
                            sessionType = currentViewState.sessionData.sessionType,
                            threat = currentViewState.sessionData.threat,
                            timedData = TimedData(
                                    sessionCount = timedData.sessionCount,
                                    breakLength = TimeUnit.MINUTES
                                            .toSeconds(timedData.breakLength.toLong())
                                            .toInt(),
                                    sessionLength = TimeUnit.MINUTES
                                            .toSeconds(timedData.sessionLength)
                            ),
                            unTimedData = currentViewState.sessionData.unTimedData
                    )
            )

            // The insert comes before the send, so the receiver of StartEditor gets the id of a
            // document that has already been handed to storage.
            storageRepository.insert(draft)
            _viewEffects.send(
                    Effects.StartEditor(
                            docId = draft.id,
                            sessionType = draft.sessionData.sessionType,
                            sessionCount = draft.sessionData.timedData.sessionCount
                    )
            )
        }
    }

    /**
     * Each setter launches its own coroutine, so two quick calls have no guaranteed order once
     * loadJob has finished.
     */
    fun updateTitle(title: String) {
        viewModelScope.launch(context = Dispatchers.IO) {
            loadJob.join()
            // update retries its lambda if another writer changed the value meanwhile. Copying
            // from it keeps concurrent edits to other fields.
            _viewState.update { it.copy(
                    title = title) }
        }
    }

    /**
     * The count is copied to the draft as is, and is also sent in StartEditor.
     */
    fun updateSessionCount(sessionCount: Int) {
        viewModelScope.launch(context = Dispatchers.IO) {
            loadJob.join()
            _viewState.update { it.copy(
                    sessionData = it.sessionData.copy(
                            timedData = it.sessionData.timedData.copy(
                                    sessionCount = sessionCount
                            )
                    )
            ) }
        }
    }

    /**
     * Taken in minutes; the start action multiplies it by 60 when building the draft.
     */
    fun updateBreakLength(breakLength: Int) {
        viewModelScope.launch(context = Dispatchers.IO) {
            loadJob.join()
            _viewState.update { it.copy(
                    sessionData = it.sessionData.copy(
                            timedData = it.sessionData.timedData.copy(
                                    breakLength = breakLength
                            )
                    )
            ) }
        }
    }

    /**
     * Taken in minutes as a Long; converted to seconds only in the draft.
     */
    fun updateSessionLength(sessionLength: Long) {
        viewModelScope.launch(context = Dispatchers.IO) {
            loadJob.join()
            _viewState.update { it.copy(
                    sessionData = it.sessionData.copy(
                            timedData = it.sessionData.timedData.copy(
                                    sessionLength = sessionLength
                            )
                    )
            ) }
        }
    }

    /**
     * The word limit is stored in the untimed settings, which the draft copies without conversion.
     */
    fun updateWordLimit(wordLimit: Int) {
        viewModelScope.launch(context = Dispatchers.IO) {
            loadJob.join()
            _viewState.update { it.copy(
                    sessionData = it.sessionData.copy(
                            unTimedData = it.sessionData.unTimedData.copy(
                                    wordLimit = wordLimit
                            )
                    )
            ) }
        }
    }

    /**
     * Idle time is stored in the threat settings and reaches the draft unconverted, unlike the
     * timed lengths.
     */
    fun updateIdleTime(idleTime: Long) {
        viewModelScope.launch(context = Dispatchers.IO) {
            loadJob.join()
            _viewState.update { it.copy(
                    sessionData = it.sessionData.copy(
                            threat = it.sessionData.threat.copy(
                                    idleTime = idleTime
                            )
                    )
            ) }
        }
    }

    /**
     * Only the type changes; the untimed values stay in state and are still copied into the draft.
     */
    fun updateTimedModeSessionType() {
        viewModelScope.launch(context = Dispatchers.IO) {
            loadJob.join()
            _viewState.update { it.copy(
                    sessionData = it.sessionData.copy(
                            sessionType = SessionType.TIMED
                    )
            ) }
        }
    }

    /**
     * Only the type changes; the timed values remain in state.
     */
    fun updateUnTimedModeSessionType() {
        viewModelScope.launch(context = Dispatchers.IO) {
            loadJob.join()
            _viewState.update { it.copy(
                    sessionData = it.sessionData.copy(
                            sessionType = SessionType.UN_TIMED
                    )
            ) }
        }
    }

    /**
     * Each punishment setter overwrites the previous choice, so the last call to finish wins.
     */
    fun updatePunishmentToNoise() {
        viewModelScope.launch(context = Dispatchers.IO) {
            loadJob.join()
            _viewState.update { it.copy(
                    sessionData = it.sessionData.copy(
                            threat = it.sessionData.threat.copy(
                                    punishment = Punishment.NOISE
                            )
                    )
            ) }
        }
    }

    /**
     * Selects DELETE_WORDS in the threat settings and leaves idleTime as it is.
     */
    fun updatePunishmentDeleteWords() {
        viewModelScope.launch(context = Dispatchers.IO) {
            loadJob.join()
            _viewState.update { it.copy(
                    sessionData = it.sessionData.copy(
                            threat = it.sessionData.threat.copy(
                                    punishment = Punishment.DELETE_WORDS
                            )
                    )
            ) }
        }
    }

    /**
     * Selects DELETE_ALL in the threat settings and leaves idleTime as it is.
     */
    fun updatePunishmentToDeleteAll() {
        viewModelScope.launch(context = Dispatchers.IO) {
            loadJob.join()
            _viewState.update { it.copy(
                    sessionData = it.sessionData.copy(
                            threat = it.sessionData.threat.copy(
                                    punishment = Punishment.DELETE_ALL
                            )
                    )
            ) }
        }
    }
}
