/*
 * Splits stored documents by status and tracks a selection of ids for bulk deletion.
 * completedSessions and draftSessions each filter the list flow from loadAll; onSelectionChanged
 * replaces the selection in state, clearSelection empties it, and deleteSessions consumes it.
 */
package com.quavoto.listing.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jallaro.data.v2.StorageRepository
import com.jallaro.data.v2.data.DocumentData
import com.jallaro.data.v2.data.DocumentStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class ListingViewModel(
    private val storageRepository: StorageRepository
) : ViewModel() {

    val state: MutableStateFlow<ListingState> = MutableStateFlow(ListingState(listOf()))

    private val sessionList: Flow<List<DocumentData>> = storageRepository.loadAll()

    private fun state(): ListingState = state.value

    /**
     * For statuses COMPLETED, DRAFT, COMPLETED, this emits two items and draftSessions one; any
     * other status appears in neither.
     */
    fun completedSessions(): Flow<List<DocumentData>> = sessionList.map { listOfDocumentData ->
        listOfDocumentData.filter { documentData -> documentData.documentStatus == DocumentStatus.COMPLETED }
    }

    fun draftSessions(): Flow<List<DocumentData>> = sessionList.map { listOfDocumentData ->
        listOfDocumentData.filter { documentData -> documentData.documentStatus == DocumentStatus.DRAFT }
    }

    fun deleteSessions(): Job = viewModelScope.launch(Dispatchers.IO) {
        // Read before the reset so the ids to delete are not lost when state is emptied.
        val selectedThumbnail = state().selectedThumbnail
        state.value = state().copy(selectedThumbnail = listOf())
        storageRepository.deleteByIdList(selectedThumbnail)
    }

    fun onSelectionChanged(selection: List<String>) {
        // Replaces the previous selection rather than merging with it.
        state.value = state().copy(selectedThumbnail = selection)
    }

    fun clearSelection() {
        state.value = state().copy(selectedThumbnail = listOf())
    }
}
