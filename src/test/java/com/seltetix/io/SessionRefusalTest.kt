/*
 * Connects a paid user from Home, then sets the server user's vipendtime to 0 and reloads the
 * service. The server must stop the tunnel, and a dialog must show the offline reason. The MMKV
 * key last_offline must read empty afterwards, which is how this test checks that the reason is
 * shown only once. After refreshUser, Home must show the expired account title.
 */
package com.seltetix.io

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
class SessionRefusalTest {
    @Test
    fun anExpiredSessionIsStoppedAndItsRefusalShownOnce() {
        val main = paidMain()
        AppHarness.connectFromHome(main)
        serverUser().vipendtime = 0
        // Restarts the connection while the server side now holds vipendtime 0.
        Core.reloadService()
        waitFor("stopped by the server") { tunnel().state == BaseService.State.Stopped }
        waitFor("offline message") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvContent)?.text?.contains("过期") == true }
        assertEquals("", MMKV.defaultMMKV().decodeString("last_offline"))
        JSCS_DateManager.instance.refreshUser()
        waitFor("expired on Home") { main.findViewById<TextView>(R.id.account_type_title).text == "会员已过期" }
    }
}
