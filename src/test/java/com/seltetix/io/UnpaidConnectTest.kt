/*
 * Checks that an account without membership cannot connect. Once the main screen has node info,
 * tapping connect must show the expired-membership message in a dialog. The tunnel must get no
 * node and stay Idle.
 */
package com.seltetix.io

import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.seltetix.io.AppHarness.mainScreen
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
class UnpaidConnectTest {
    @Test
    fun anUnpaidAccountGetsNoNodeCredentials() {
        val main = mainScreen()
        // The click happens only after speedInfo is set, so the refusal follows from the account
        // and not from a missing node.
        waitFor("node") { JSCS_DateManager.instance.speedInfo != null }
        main.findViewById<ImageView>(R.id.connectbutton).performClick()
        // Searches all shown dialogs rather than the latest one, so a dialog opened after the
        // refusal cannot hide it.
        waitFor("refusal") { ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(android.R.id.message)?.text == "会员已过期，请续费后使用" } }
        assertNull(tunnel().node)
        assertEquals(BaseService.State.Idle, tunnel().state)
    }
}
