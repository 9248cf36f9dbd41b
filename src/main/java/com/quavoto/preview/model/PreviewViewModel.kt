/*
 * Exposes one stored document as a flow and deletes documents on a background coroutine tied to
 * the view model's lifetime.
 */
package com.quavoto.preview.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jallaro.data.v2.StorageRepository
import com.jallaro.data.v2.data.DocumentData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull

class PreviewViewModel(
	private val storageRepository: StorageRepository
) : ViewModel() {

	/**
	 * Null emissions from loadBy are dropped, so collectors only see loaded documents.
	 */
	fun getSessionData(id: String): Flow<DocumentData> = storageRepository.loadBy(id = id).filterNotNull()

	fun deleteSession(id: String): Job =
		viewModelScope.launch(Dispatchers.IO) {
			storageRepository.deleteById(id)
		}
}
