/*
 * Applies a Settings read from the broadcast bundle through Core. An unknown or missing profile id
 * leaves the current profile in place.
 */
package com.seltetix.io.tasker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.seltetix.io.Core
import com.seltetix.io.database.ProfileManager

/**
 * Receives the plugin action: switches to the requested profile if it exists, then starts or stops the service.
 */
class ActionListener : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val settings = Settings.fromIntent(intent)
        // True only when the profile exists and has been switched to.
        val reload = ProfileManager.getProfile(settings.profileId)?.also {
            Core.switchProfile(settings.profileId)
        } != null
        if (settings.switchOn) {
            Core.startService()
            // With no valid profile only start is called; otherwise a reload follows so the
            // switched profile takes effect.
            if (reload) Core.reloadService()
        } else {
            Core.stopService()
        }
    }
}
