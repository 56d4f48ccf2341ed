// Stand-in for the VPN core library's settings: a PreferenceDataStore over the public database's
// KeyValuePair table that tells its listeners of each change, and the settings the app reads.
package com.seltetix.io.preference

import androidx.preference.PreferenceDataStore
import com.seltetix.io.database.KeyValuePair
import com.seltetix.io.database.PublicDatabase

object DataStore {
    object publicStore : PreferenceDataStore() {
        private val listeners = mutableSetOf<OnPreferenceDataStoreChangeListener>()
        fun registerChangeListener(listener: OnPreferenceDataStoreChangeListener) { listeners.add(listener) }
        fun unregisterChangeListener(listener: OnPreferenceDataStoreChangeListener) { listeners.remove(listener) }

        private fun put(pair: KeyValuePair) {
            PublicDatabase.kvPairDao.put(pair)
            listeners.toList().forEach { it.onPreferenceDataStoreChanged(this, pair.key) }
        }

        override fun getBoolean(key: String, defValue: Boolean) = PublicDatabase.kvPairDao.get(key)?.getBoolean() ?: defValue
        override fun getLong(key: String, defValue: Long) = PublicDatabase.kvPairDao.get(key)?.getLong() ?: defValue
        override fun getString(key: String, defValue: String?) = PublicDatabase.kvPairDao.get(key)?.getString() ?: defValue
        override fun putBoolean(key: String, value: Boolean) = put(KeyValuePair(key).put(value))
        override fun putLong(key: String, value: Long) = put(KeyValuePair(key).put(value))
        override fun putString(key: String, value: String?) = if (value == null) {
            PublicDatabase.kvPairDao.delete(key)
            listeners.toList().forEach { it.onPreferenceDataStoreChanged(this, key) }
        } else put(KeyValuePair(key).put(value))
    }

    var profileId: Long
        get() = publicStore.getLong("profileId", 0)
        set(value) = publicStore.putLong("profileId", value)
    var serviceMode: String
        get() = publicStore.getString("serviceMode", "vpn")!!
        set(value) = publicStore.putString("serviceMode", value)
    var directBootAware: Boolean
        get() = publicStore.getBoolean("directBootAware", false)
        set(value) = publicStore.putBoolean("directBootAware", value)
    var persistAcrossReboot: Boolean
        get() = publicStore.getBoolean("isAutoConnect", false)
        set(value) = publicStore.putBoolean("isAutoConnect", value)
}
