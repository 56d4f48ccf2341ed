/*
 * Walks a paid user through the whole connect cycle. It connects from Home and checks the node the
 * tunnel got and the profile saved, then stops by pressing the button again. It reconnects with
 * Ctrl+G, then switches to global mode and expects a reconnect with the new route.
 */
package com.seltetix.io

import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.seltetix.io.AppHarness.paidMain
import com.seltetix.io.AppHarness.server
import com.seltetix.io.AppHarness.serverUser
import com.seltetix.io.AppHarness.tunnel
import com.seltetix.io.AppHarness.waitFor
import com.seltetix.io.bg.BaseService
import com.seltetix.io.database.PrivateDatabase
import com.seltetix.io.preference.DataStore
import com.seltetix.io.utils.JSCS_DateManager
import com.tencent.mmkv.MMKV
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    @Test
    fun connectWritesTheNodeIntoTheProfileAndPressingAgainStops() {
        val main = paidMain()
        AppHarness.connectFromHome(main)
        val node = tunnel().node!!
        // The tunnel's node must carry the backend's address, port, cipher and password.
        assertEquals(listOf("localhost", 8380, "aes-256-gcm", "node-secret-1"), listOf(node.host, node.remotePort, node.method, node.password))
        // The default mode gives the china-list route.
        assertEquals("china-list", node.route)
        // The current profile, found by DataStore.profileId, must hold the node password and the
        // logged-in user's info as JSON.
        val saved = PrivateDatabase.profileDao[DataStore.profileId]!!
        assertEquals("node-secret-1", saved.password)
        assertEquals(JSCS_DateManager.instance.uid, JSONObject(saved.userinfo!!).getString("uid"))
        waitFor("home shows connected") { main.findViewById<TextView>(R.id.connectButtonText).text == "关闭" }
        // The connect must also have reported to /user/tr on the main host.
        assertTrue(server.requests.contains("api-main.example/user/tr"))

        // A second press while connected stops the tunnel.
        main.findViewById<ImageView>(R.id.connectbutton).performClick()
        waitFor("stopped") { tunnel().state == BaseService.State.Stopped }
        waitFor("home shows start") { main.findViewById<TextView>(R.id.connectButtonText).text == "启动" }

        // Ctrl+G on the activity starts a connect again, which asks for VPN consent again.
        main.onKeyShortcut(android.view.KeyEvent.KEYCODE_G, android.view.KeyEvent(0, 0, android.view.KeyEvent.ACTION_DOWN,
            android.view.KeyEvent.KEYCODE_G, 0, android.view.KeyEvent.META_CTRL_ON))
        AppHarness.consentVpn(main)
        waitFor("ctrl+g connects") { tunnel().state == BaseService.State.Connected }

        // Mode 1 is global. Changing mode while connected must bring the tunnel back up, after a
        // new consent, with route bypass-lan.
        JSCS_DateManager.instance.changeModeInfo(1)
        AppHarness.consentVpn(main)
        waitFor("reconnected in global mode") { tunnel().state == BaseService.State.Connected && tunnel().node?.route == "bypass-lan" }
    }
}
