/*
 * Tests the two receivers that start the service without the UI: the boot receiver and the plugin
 * action receiver. started() takes the next queued startService intent, or null when none is
 * queued, so each check also clears the queue.
 */
package com.seltetix.io

import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.os.bundleOf
import com.seltetix.io.AppHarness.app
import com.seltetix.io.bg.BaseService
import com.seltetix.io.database.Profile
import com.seltetix.io.database.ProfileManager
import com.seltetix.io.preference.DataStore
import com.seltetix.io.tasker.ActionListener
import com.seltetix.io.tasker.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HandlersTest {
    private fun started() = shadowOf(app).nextStartedService

    @Test
    fun bootStartsTheServiceOnlyWhenTheSettingSaysSo() {
        // With persistAcrossReboot off, nothing starts and the receiver's own component ends up
        // disabled.
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertNull(started())
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            app.packageManager.getComponentEnabledSetting(android.content.ComponentName(app, BootReceiver::class.java)))
        DataStore.persistAcrossReboot = true
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertNotNull(started())
        // Once directBootAware is set, a normal BOOT_COMPLETED starts nothing and only
        // LOCKED_BOOT_COMPLETED does.
        DataStore.directBootAware = true
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertNull(started())
        BootReceiver().onReceive(app, Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED))
        assertNotNull(started())
    }

    @Test
    fun thePluginSwitchesProfileAndStartsReloadsOrStops() {
        // createProfile writes the new id back into the profile, so profile.id can be used below.
        val profile = ProfileManager.createProfile(Profile().apply { name = "Tokyo" })
        // The blurb must name the profile it switches to and starts.
        val fire = Settings(bundleOf("profile_id" to profile.id)).toIntent(app)
        assertEquals("切换到 Tokyo 并启动", fire.getStringExtra(com.twofortyfouram.locale.api.Intent.EXTRA_STRING_BLURB))
        assertEquals(profile.id, Settings.fromIntent(fire).profileId)
        // Firing must switch DataStore.profileId, start the service and broadcast RELOAD.
        ActionListener().onReceive(app, fire)
        assertEquals(profile.id, DataStore.profileId)
        assertNotNull(started())
        assertEquals(BaseService.Action.RELOAD, shadowOf(app).broadcastIntents.last().action)
        // switch_on set to false must broadcast CLOSE instead.
        ActionListener().onReceive(app, Settings(bundleOf("switch_on" to false)).toIntent(app))
        assertEquals(BaseService.Action.CLOSE, shadowOf(app).broadcastIntents.last().action)
    }
}
