/*
 * Checks that with the main API host down, startup switches API_DOMAIN to the backup host, logs
 * the device in through it, and still fetches the app config from the user host.
 */
package com.seltetix.io

import com.seltetix.io.AppHarness.server
import com.seltetix.io.utils.AppRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirstContactTest {
    @Test
    fun theBackupHostIsUsedWhenTheMainOneDoesNotAnswer() {
        server.down.add("api-main.example")
        AppHarness.mainScreen()
        // The switch is kept in the shared AppRequest instance.
        assertEquals("http://api-backup.example", AppRequest.getInstance().API_DOMAIN)
        assertTrue(server.requests.contains("api-backup.example/user/uinlogin"))
        assertTrue(server.requests.contains("user-main.example/appconfig/info"))
    }
}
