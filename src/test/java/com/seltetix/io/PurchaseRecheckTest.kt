package com.seltetix.io

import com.aemerse.iap.IapConnector
import com.seltetix.io.AppHarness.mainScreen
import com.seltetix.io.AppHarness.server
import com.seltetix.io.AppHarness.waitFor
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PurchaseRecheckTest {
    @Test
    fun keptTokensAreCheckedAtStartAndRestoredSubscriptionsToo() {
        AppHarness.app
        server.purchaseTokens["known"] = "P1"
        IapConnector.setOwned("google_subs_41020", "subs-token")
        MMKV.initialize(AppHarness.app)
        MMKV.defaultMMKV().encode("list", """[{"purchaseToken":"known","sku":"google_inapp_41010"},{"purchaseToken":"unknown","sku":"google_inapp_41011"},{"purchaseToken":"unknown2","sku":"google_inapp_41012"}]""")
        mainScreen()
        waitFor("rechecked") { MMKV.defaultMMKV().decodeString("list", "")!!.let { !it.contains("\"known\"") && it.contains("\"unknown\"") && it.contains("unknown2") } }
        waitFor("subscription checked") { server.requests.count { it.endsWith("/google_pay/checkToken") } >= 4 }
        assertTrue(MMKV.defaultMMKV().decodeString("list", "")!!.let { it.contains("\"unknown\"") && it.contains("unknown2") })
    }
}
