/*
 * Room database holding DocumentData rows, converting enums and dates through TomatoTypeConverters
 * and exposing a SessionDAO. One lazily built instance is shared process-wide and is created under
 * a lock. Opening a version 1 file runs MIGRATION_1_2, which adds the newer columns with defaults
 * so that old rows stay readable.
 */
package com.jallaro.data.v2.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.jallaro.data.v2.data.DocumentData
import com.jallaro.data.v2.data.DocumentStatus
import com.jallaro.data.v2.data.Punishment
import com.jallaro.data.v2.data.SessionType

/**
 * A version bump needs a matching Migration registered in getInstance.
 */
@Database(entities = [DocumentData::class], version = 2)
@TypeConverters(TomatoTypeConverters::class)
abstract class TomatoDatabase : RoomDatabase() {
    abstract fun sessionDao(): SessionDAO

    companion object {
        /**
         * Volatile, so a thread reading outside the lock sees a fully published instance.
         */
        @Volatile
        private var db: TomatoDatabase? = null

        fun getInstance(context: Context): TomatoDatabase {
            if (db == null) {
                synchronized(this) {
                    // This second null check inside the lock stops two threads that both passed
                    // the first check from building two databases.
                    if (db == null) db = Room.databaseBuilder(
                        context,
                        TomatoDatabase::class.java,
                        "sessionMetaData"
                    ).addMigrations(MIGRATION_1_2)
                        .build()
                }
            }
            return db!!
        }

        /**
         * Enum columns default to ordinals, matching the ordinal mapping in TomatoTypeConverters;
         * reordering those enums would change what old rows decode to.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE SessionMetaData ADD COLUMN title TEXT NOT NULL DEFAULT ''")
                database.execSQL(
                    "ALTER TABLE SessionMetaData ADD COLUMN documentStatus INT NOT NULL DEFAULT ${DocumentStatus.COMPLETED.ordinal}"
                )
                database.execSQL(
                    "ALTER TABLE SessionMetaData ADD COLUMN sessionType INT NOT NULL DEFAULT ${SessionType.TIMED.ordinal}"
                )
                database.execSQL(
                    "ALTER TABLE SessionMetaData ADD COLUMN punishment INT NOT NULL DEFAULT ${Punishment.NOISE.ordinal}"
                )
                database.execSQL("ALTER TABLE SessionMetaData ADD COLUMN idleTime INT NOT NULL DEFAULT 10")
                database.execSQL("ALTER TABLE SessionMetaData ADD COLUMN sessionCount INT NOT NULL DEFAULT 1")
                database.execSQL("ALTER TABLE SessionMetaData ADD COLUMN sessionLength INT NOT NULL DEFAULT 10")
                database.execSQL("ALTER TABLE SessionMetaData ADD COLUMN breakLength INT NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE SessionMetaData ADD COLUMN wordLimit INT NOT NULL DEFAULT 100")
            }
        }

    }

}
