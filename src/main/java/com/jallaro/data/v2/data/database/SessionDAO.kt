/*
 * Room data-access interface for DocumentData rows in the SessionMetaData table: a Flow that
 * re-emits the full list whenever the table changes, a single-row lookup by id, replacing inserts,
 * and deletes by id.
 */
package com.jallaro.data.v2.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.jallaro.data.v2.data.DocumentData
import kotlinx.coroutines.flow.Flow

@Dao
interface SessionDAO {
    @Query("Select * from SessionMetaData")
    fun loadAll(): Flow<List<DocumentData>>

    @Query("Select * from SessionMetaData where id = :id")
    suspend fun loadById(id: String): DocumentData

    /**
     * An existing id overwrites its row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(documentData: DocumentData)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(documentData: List<DocumentData>)

    /**
     * This is a blocking call, not suspend; it removes every row whose id is in the list in one
     * statement.
     */
    @Query("Delete From SessionMetaData Where id in (:idList)")
    fun deleteByIds(idList : List<String>)

    @Query("Delete From SessionMetaData Where id = :id")
    suspend fun deleteById(id: String)
}
