/*
 * Room type converters. Dates are stored as their epoch-millisecond string, and each enum is
 * stored as its ordinal and decoded by indexing values(). An ordinal outside the enum's range
 * throws on read, and reordering an enum changes how stored rows decode.
 */
package com.jallaro.data.v2.data.database

import androidx.room.TypeConverter
import com.jallaro.data.v2.data.DocumentStatus
import com.jallaro.data.v2.data.Punishment
import com.jallaro.data.v2.data.SessionType
import java.util.Date

internal class TomatoTypeConverters {
    @TypeConverter
    fun dateToString(date: Date): String = date.time.toString()

    @TypeConverter
    fun stringToDate(string: String): Date = Date(string.toLong())

    @TypeConverter
    fun sessionTypeToOrdinal(sessionType: SessionType): Int = sessionType.ordinal

    @TypeConverter
    fun ordinalToSessionType(ordinal: Int): SessionType = SessionType.values()[ordinal]

    @TypeConverter
    fun docStatusToOrdinal(docStatus: DocumentStatus): Int = docStatus.ordinal

    @TypeConverter
    fun ordinalToDocStatus(ordinal: Int): DocumentStatus = DocumentStatus.values()[ordinal]

    @TypeConverter
    fun punishmentToOrdinal(punishment: Punishment): Int = punishment.ordinal

    @TypeConverter
    fun ordinalToPunishment(ordinal: Int): Punishment = Punishment.values()[ordinal]
}
