/*
 * Posts the same Google Play order event twice from the main screen. The first time no product is
 * owned, so the server prepares an order but no token or membership follows. After IapConnector
 * reports the product as owned, the token reaches the server, the server user's viptype becomes 1
 * and the token is kept in the MMKV list.
 */
package com.seltetix.io

import com.aemerse.iap.IapConnector
import com.seltetix.io.AppHarness.mainScreen
import com.seltetix.io.AppHarness.server
import com.seltetix.io.AppHarness.serverUser
import com.seltetix.io.AppHarness.waitFor
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    @Test
    fun anUnpaidOrderGivesNothingAndAPaidOneIsSubmittedAndKept() {
        mainScreen()
        EventBus.getDefault().post(CreateGooglePlayOrder("inapp", "41010"))
        waitFor("order prepared") { server.orders.isNotEmpty() }
        // The fixed sleep and a wait whose condition is already true give the unpaid flow time to
        // run out before the test asserts that nothing changed.
        Thread.sleep(300)
        AppHarness.waitFor("settled") { true }
        assertEquals(0, serverUser().viptype)
        assertTrue(server.purchaseTokens.isEmpty())

        IapConnector.setOwned("google_inapp_41010", "token-abc")
        EventBus.getDefault().post(CreateGooglePlayOrder("inapp", "41010"))
        waitFor("token submitted") { server.purchaseTokens.containsKey("token-abc") }
        assertEquals(1, serverUser().viptype)
        waitFor("token kept") { MMKV.defaultMMKV().decodeString("list", "")!!.contains("token-abc") }
    }
}
