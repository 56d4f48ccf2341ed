/*
 * Opens profile.db once, lazily, on first access to profileDao. Main-thread queries are allowed,
 * so Profile.Dao calls can run on the UI thread. clearAllTables empties only the Profile table.
 */
package com.seltetix.io.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.seltetix.io.Core

/**
 * The profiles, in profile.db.
 */
@Database(entities = [Profile::class], version = 1)
abstract class PrivateDatabase : RoomDatabase() {
    companion object {
        private val instance by lazy {
            Room.databaseBuilder(Core.app, PrivateDatabase::class.java, "profile.db").allowMainThreadQueries().build()
        }
        val profileDao get() = instance.profileDao()
    }

    abstract fun profileDao(): Profile.Dao

    override fun clearAllTables() {
        openHelper.writableDatabase.execSQL("DELETE FROM `Profile`")
    }
}
