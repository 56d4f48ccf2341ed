/*
 * Checks that when both API hosts refuse, the repeated device-login tries at startup never leave
 * more than one MaterialDialog showing at a time.
 */
package com.seltetix.io

import com.afollestad.materialdialogs.MaterialDialog
import com.seltetix.io.AppHarness.server
import com.seltetix.io.AppHarness.waitFor
import com.seltetix.io.ui.MainActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AutoLoginTest {
    @Test
    fun aFailedDeviceLoginHidesItsDialogBeforeTryingAgain() {
        // Both hosts are down, so every uinlogin request fails.
        server.down.addAll(listOf("api-main.example", "api-backup.example"))
        AppHarness.tunnel()
        AppHarness.picasso()
        MMKV.defaultMMKV().encode("privacy_4.0.0", "1")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Counted over both hosts, three uinlogin requests mean the app has tried again after
        // failing.
        waitFor("three tries") { server.requests.count { it.endsWith("/user/uinlogin") } >= 3 }
        // Only dialogs still showing are counted, so dismissed dialogs from earlier tries do not
        // fail the test.
        assertTrue(ShadowDialog.getShownDialogs().count { it is MaterialDialog && it.isShowing } <= 1)
    }
}
