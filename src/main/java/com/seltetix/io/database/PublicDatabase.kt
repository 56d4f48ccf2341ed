/*
 * A Room database of key-value settings, stored in config.db. It opens lazily on the first use of
 * kvPairDao and is shared through the companion. Main-thread queries are allowed, so callers can
 * use it from any thread without switching.
 */
package com.seltetix.io.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.seltetix.io.Core

/**
 * The key-value settings, in config.db.
 */
@Database(entities = [KeyValuePair::class], version = 3)
abstract class PublicDatabase : RoomDatabase() {
    companion object {
        private val instance by lazy {
            Room.databaseBuilder(Core.app, PublicDatabase::class.java, "config.db").allowMainThreadQueries().build()
        }
        val kvPairDao get() = instance.keyValuePairDao()
    }

    abstract fun keyValuePairDao(): KeyValuePair.Dao

    override fun clearAllTables() {
        // Empties only the KeyValuePair table, with a direct SQL statement.
        openHelper.writableDatabase.execSQL("DELETE FROM `KeyValuePair`")
    }
}
