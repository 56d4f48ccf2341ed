/*
 * Room entity for a Profile row, together with its DAO. A new profile keeps the defaults below for
 * any field not set. id stays 0 until create inserts the row and autoGenerate assigns the key,
 * which create returns.
 */
package com.seltetix.io.database

import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Update

/**
 * One server profile: the node the tunnel connects to and the session info reported for it.
 */
@Entity
class Profile {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var name: String? = ""
    var host: String? = ""
    var remotePort: Int = 8388
    var password: String? = ""
    var method: String? = "aes-256-cfb"
    var route: String? = "all"
    var remoteDns: String? = "dns.google"
    var proxyApps: Boolean = false
    var bypass: Boolean = false
    var udpdns: Boolean = false
    var ipv6: Boolean = false
    var metered: Boolean = false
    var individual: String? = ""
    var tx: Long = 0
    var rx: Long = 0
    var userOrder: Long = 0
    var plugin: String? = null
    var udpFallback: Long? = null
    var userinfo: String? = null

    /**
     * With no name it shows host:port; for example, host a.b with port 8388 gives "a.b:8388".
     */
    val formattedName get() = if (name.isNullOrEmpty()) "$host:$remotePort" else name!!

    @androidx.room.Dao
    interface Dao {
        @Query("SELECT * FROM `Profile` WHERE `id` = :id")
        operator fun get(id: Long): Profile?

        @Query("SELECT * FROM `Profile`")
        fun list(): List<Profile>

        /**
         * MAX over an empty table is NULL, so nextOrder returns null before the first profile
         * exists.
         */
        @Query("SELECT MAX(`userOrder`) + 1 FROM `Profile`")
        fun nextOrder(): Long?

        @Insert
        fun create(value: Profile): Long

        /**
         * Matches on the primary key id and returns the number of rows changed, which is 0 when no
         * row has that id.
         */
        @Update
        fun update(value: Profile): Int
    }
}
