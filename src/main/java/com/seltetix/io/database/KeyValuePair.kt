/*
 * Room entity holding one value per string key as raw bytes plus a numeric type tag, with a DAO to
 * upsert, read and delete rows by key. Each put encodes its argument and sets the tag; each getter
 * decodes only for tags it knows, otherwise returning null.
 */
package com.seltetix.io.database

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import java.nio.ByteBuffer
import java.nio.charset.Charset

@Entity(tableName = "KeyValuePair")
class KeyValuePair {
    @PrimaryKey
    var key: String = ""
    var value: ByteArray = ByteArray(0)
    /**
     * Tag picks the decoder; the default 0 makes every getter return null.
     */
    var valueType: Int = 0

    constructor()

    @Ignore
    constructor(key: String) {
        this.key = key
    }

    @androidx.room.Dao
    interface Dao  {
        /**
         * REPLACE overwrites an existing row with the same key, value and tag together.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE )
        fun put(pair: KeyValuePair): Long

        @Query("SELECT * FROM KeyValuePair WHERE `key`=:key")
        fun get(key: String): KeyValuePair?

        @Query("DELETE FROM KeyValuePair WHERE `key`=:key")
        fun delete(key: String): Int
    }

    /* util function */
    fun put(flag: Boolean): KeyValuePair {
        this.valueType = 1
        // Stores one byte, 1 or 0; getBoolean treats any nonzero byte as true.
        this.value = ByteBuffer.allocate(1).put((if(flag) 1 else 0).toByte()).array()
        return this
    }

    fun put(number: Long): KeyValuePair {
        this.valueType = 4
        // Big-endian by ByteBuffer default, so 1 becomes seven zero bytes then 0x01.
        this.value = ByteBuffer.allocate(8).putLong(number).array()
        return this
    }

    fun put(text: String): KeyValuePair {
        this.valueType = 5
        this.value = text.toByteArray(Charset.forName("UTF-8"))
        return this
    }

    fun getBoolean(): Boolean? {
        return when(valueType) {
            1 -> {
                ByteBuffer.wrap(this.value).get().toInt() != 0
            }
            else -> {
                null
            }
        }
    }

    fun getLong(): Long? {
        return when(valueType) {
            3 -> {
                // Reads the first four bytes as a big-endian Int, widened to Long.
                ByteBuffer.wrap(this.value).int.toLong()
            }
            4 -> {
                ByteBuffer.wrap(this.value).long
            }
            else -> {
                null
            }
        }
    }

    fun getString(): String? {
        return when(valueType) {
            5 -> {
                String(this.value, Charset.forName("UTF-8"))
            }
            else -> {
                null
            }
        }
    }
}
