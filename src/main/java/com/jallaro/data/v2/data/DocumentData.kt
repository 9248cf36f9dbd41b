package com.jallaro.data.v2.data

import java.util.Calendar
import java.util.Date

data class DocumentData(
    val id: String,
    val title: String,
    val content: String,
    val time: Date,
    val documentStatus: DocumentStatus = DocumentStatus.COMPLETED,
    val sessionData: SessionData
) {
    companion object {
        fun default(): DocumentData {
            val cal = Calendar.getInstance()
            // A fixed time of 123456 ms after the epoch makes every default() instance equal to
            // the others.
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
