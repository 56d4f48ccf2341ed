// Stand-in for the VPN core library's Core (not served by any registry): remembers the app,
// reads the current profile and starts, reloads and stops the tunnel service.
package com.seltetix.io

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import androidx.core.content.ContextCompat
import com.seltetix.io.bg.BaseService
import com.seltetix.io.bg.TunnelService
import com.seltetix.io.database.Profile
import com.seltetix.io.database.ProfileManager
import com.seltetix.io.preference.DataStore
import kotlin.reflect.KClass

object Core {
    lateinit var app: Application
    lateinit var configureIntent: KClass<out Any>

    /**
     * The second profile is always null here; the library pairs a profile with its UDP fallback
     * profile, if it has one.
     */
    val currentProfile: Pair<Profile, Profile?>? get() = ProfileManager.getProfile(DataStore.profileId)?.let { it to null }

    fun init(app: Application, configureClass: KClass<out Any>) {
        this.app = app
        configureIntent = configureClass
        updateNotificationChannels()
    }

    fun updateNotificationChannels() {
        if (Build.VERSION.SDK_INT >= 26) app.getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel("service-vpn", app.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
    }

    fun switchProfile(id: Long) {
        DataStore.profileId = id
    }

    fun startService() = ContextCompat.startForegroundService(app, Intent(app, TunnelService::class.java))
    fun reloadService() = app.sendBroadcast(Intent(BaseService.Action.RELOAD).setPackage(app.packageName))
    fun stopService() = app.sendBroadcast(Intent(BaseService.Action.CLOSE).setPackage(app.packageName))
}
