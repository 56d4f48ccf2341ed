/*
 * Calls AppRequest methods directly once the main screen is up, and checks what they read from the
 * harness server. The helper call wraps each request in a MyInterface that stores either the reply
 * or, on failure, an object with failed set to true. It then waits until one of them arrives. A
 * second test gives the server clock an hour of skew and expects apiTimeLimit to fall within ten
 * seconds of 3600.
 */
package com.seltetix.io

import com.seltetix.io.AppHarness.mainScreen
import com.seltetix.io.AppHarness.server
import com.seltetix.io.AppHarness.waitFor
import com.seltetix.io.utils.AppRequest
import com.seltetix.io.utils.JSCS_DateManager
import com.seltetix.io.utils.MyInterface
import com.seltetix.io.utils.MyPayInterface
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerCallsTest {
    /**
     * A failure never throws here; it only comes back as a reply with failed true. So the 404
     * check below passes only when the server's answer arrives through resultData, because getInt
     * on a failed reply would throw.
     */
    private fun call(request: (MyInterface) -> Unit): JSONObject {
        var reply: JSONObject? = null
        request(object : MyInterface {
            override fun resultData(data: JSONObject) { reply = data }
            override fun onFailure(data: JSONObject?) { reply = JSONObject().put("failed", true) }
        })
        waitFor("reply") { reply != null }
        return reply!!
    }

    @Test
    fun theOtherCallsReachTheServerAndReadItsAnswers() {
        mainScreen()
        val api = AppRequest.getInstance()
        assertEquals(2, call { api.appPackages(0, it) }.getJSONArray("data").length())
        assertEquals("4.2.0", call { api.versionInfo(0, it) }.getJSONObject("data").getString("version"))
        var order: JSONObject? = null
        api.wxOrAlipayCreateOrder(41010, 1, 0, object : MyPayInterface {
            override fun resultData(data: JSONObject, channelType: Int) { order = data.getJSONObject("data").put("channel", channelType) }
            override fun onFailure(data: JSONObject?) {}
        })
        waitFor("order") { order != null }
        val payno = order!!.getString("payno")
        assertEquals(0, call { api.xypaySyncAndroid(payno, 0, it) }.getJSONObject("data").getInt("status"))
        assertEquals(404, call { api.xypaysyncGooglePlayApi("nope", 0, it) }.getInt("code"))
        val uid = JSCS_DateManager.instance.uid!!
        // Both web URLs must start on the web host and carry the current device uid as a query
        // value.
        for (url in listOf(api.getFaqWebUrl(), api.getNoticeWebUrl())) assertTrue(url, url.startsWith("http://web.example/") && url.contains("uid=$uid"))
    }

    @Test
    fun aStaleClockIsCorrectedThroughTheServerTime() {
        mainScreen()
        server.clockSkew = 3600
        val reply = call { AppRequest.getInstance().refreshUserByid(JSCS_DateManager.instance.uid!!, 0, it) }
        assertEquals(200, reply.getInt("code"))
        assertTrue(AppRequest.getInstance().apiTimeLimit in 3590..3610)
        // Sets the skew back to zero, so later requests to this server see no clock difference.
        server.clockSkew = 0
    }
}
