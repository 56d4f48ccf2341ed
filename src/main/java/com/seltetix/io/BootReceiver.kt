/*
 * Starts the service after the device boots, using the direct-boot preference to pick which
 * broadcast acts. Through its enabled property, the receiver turns its own manifest component on
 * or off in the package manager.
 */
package com.seltetix.io

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.UserManager

import androidx.core.content.ContextCompat

import com.seltetix.io.preference.DataStore

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Disabling the component keeps later broadcasts away until something sets enabled back to
        // true.
        if (!DataStore.persistAcrossReboot) {
            enabled = false
            return
        }
        // Only one of the two boot broadcasts starts the service: the locked one in direct-boot
        // mode, the normal one outside it.
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED -> if (!DataStore.directBootAware) {
                Core.startService()
            }
            Intent.ACTION_LOCKED_BOOT_COMPLETED -> if (DataStore.directBootAware) {
                Core.startService()
            }
            else -> if (DataStore.directBootAware || Build.VERSION.SDK_INT >= 24 &&
                    // we should start because we're unlocked by direct boot
                    ContextCompat.getSystemService(Core.app, UserManager::class.java)?.isUserUnlocked != false) {
                // Any other action starts the service if direct boot is on, or on API 24+ unless
                // UserManager reports the user as still locked; a null reading counts as unlocked.
                Core.startService()
            }
        }
    }

    companion object {
        private val componentName by lazy { ComponentName(Core.app, BootReceiver::class.java) }
        var enabled: Boolean
            get() = Core.app.packageManager.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            set(value) {
                Core.app.packageManager.setComponentEnabledSetting(componentName,
                        if (value) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP)
            }
    }
}
