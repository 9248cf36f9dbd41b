/*
 * Defines the Room entity stored in the sessionMetaData table, keyed by id, with the session
 * settings embedded as extra columns beside title, content, time and status.
 */
package com.jallaro.data.v2.data

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Calendar
import java.util.Date

@Entity(tableName = "sessionMetaData")
data class DocumentData(
    @PrimaryKey val id: String,
    val title: String,
    val content: String,
    val time: Date,
    val documentStatus: DocumentStatus = DocumentStatus.COMPLETED,
    @Embedded val sessionData: SessionData
) {
    companion object {
        /**
         * Builds a placeholder with empty strings, COMPLETED status and default SessionData; time
         * is fixed at 123456 ms after the epoch, so repeated calls return equal values.
         */
        fun default(): DocumentData {
            val cal = Calendar.getInstance()
            cal.timeInMillis = 123456L

            return DocumentData(
                id = "",
                title = "",
                content = "",
                time = cal.time,
                sessionData = SessionData.default()
            )
        }
    }
}
