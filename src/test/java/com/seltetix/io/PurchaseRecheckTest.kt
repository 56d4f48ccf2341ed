/*
 * Seeds three purchase tokens kept on the device under the MMKV key list, and only one of them is
 * known to the server. IapConnector also reports an owned subscription. MainActivity then starts
 * past the privacy agreement. The start-up recheck must drop the known token from the kept list
 * and keep the two that the server doesn't know. At least four checkToken calls must be sent:
 * three for the kept tokens and one for the subscription.
 */
package com.seltetix.io

import android.os.Looper
import com.aemerse.iap.IapConnector
import com.seltetix.io.AppHarness.server
import com.seltetix.io.AppHarness.waitFor
import com.seltetix.io.ui.MainActivity
import com.tencent.mmkv.MMKV
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PurchaseRecheckTest {
    @Test
    fun keptTokensAreCheckedAtStartAndRestoredSubscriptionsToo() {
        AppHarness.tunnel()
        AppHarness.picasso()
        server.purchaseTokens["known"] = "P1"
        IapConnector.setOwned("google_subs_41020", "subs-token")
        MMKV.defaultMMKV().encode("privacy_4.0.0", "1")
        MMKV.defaultMMKV().encode("list", """[{"purchaseToken":"known","sku":"google_inapp_41010"},{"purchaseToken":"unknown","sku":"google_inapp_41011"},{"purchaseToken":"unknown2","sku":"google_inapp_41012"}]""")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The three checks go out 200 ms apart, all before the first reply is back, as on a slow network.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The quotes around known keep the match off unknown and unknown2, which both contain it
        // as a substring.
        waitFor("rechecked") { MMKV.defaultMMKV().decodeString("list", "")!!.let { !it.contains("\"known\"") && it.contains("\"unknown\"") && it.contains("unknown2") } }
        waitFor("subscription checked") { server.requests.count { it.endsWith("/google_pay/checkToken") } >= 4 }
        assertTrue(MMKV.defaultMMKV().decodeString("list", "")!!.let { it.contains("\"unknown\"") && it.contains("unknown2") })
    }
}
