package com.jallaro.data.v2

import com.jallaro.data.v2.data.UIPreferences
import kotlinx.coroutines.flow.Flow

/**
 * Document store contract: reads return Flows, while writes, deletes and the preferences lookup
 * are suspend functions.
 */
interface Repository<T> {

    /**
     * Insert the data in the repo
     */
    suspend fun insert(document: T)

    /**
     * Get all the data entries from repository
     */
    fun loadAll() : Flow<List<T>>

    /**
     * Get the data for corresponding id
     */
    fun loadBy(id: String) : Flow<T?>

    /**
     * Save a list of documents
     */
    suspend fun insertAll(documentList: List<T>)

    /**
     * Delete a document by id
     */
    suspend fun deleteById(id: String)

    /**
     * Delete the documents with the given ids
     */
    suspend fun deleteByIdList(ids: List<String>)

    /**
     * Get the preferences of UI
     */
    suspend fun getUIPreferences(): UIPreferences
}
