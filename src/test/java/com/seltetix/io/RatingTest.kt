/*
 * Checks the rating prompt. With the privacy flag set and the last rating check stored about 23
 * days back, MainActivity queries checkComment and shows a dialog whose confirm button opens the
 * store listing. The app is then stopped and restarted after more than six seconds. The server
 * user must be marked as commented and the MMKV flag evaluation set.
 */
package com.seltetix.io

import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ActivityInfo
import android.net.Uri
import android.widget.TextView
import com.seltetix.io.AppHarness.server
import com.seltetix.io.AppHarness.serverUser
import com.seltetix.io.AppHarness.waitFor
import com.seltetix.io.ui.MainActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RatingTest {
    @Test
    fun afterTheIntervalTheStoreIsOpenedAndAReturnAfterSixSecondsSubmits() {
        AppHarness.server; AppHarness.tunnel(); AppHarness.picasso()
        MMKV.initialize(AppHarness.app)
        MMKV.defaultMMKV().encode("privacy_4.0.0", "1")
        // The value is in seconds, not milliseconds: 2,000,000 s before now is about 23 days,
        // which the test relies on being past the prompt interval.
        MMKV.defaultMMKV().encode("lastCheckEvalutation", System.currentTimeMillis() / 1000 - 2_000_000)
        // Registers an activity for the market intent, so the confirm click has something to start
        // and nextStartedActivity is not null.
        shadowOf(AppHarness.app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.seltetix.io")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } })
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("rating prompt") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.btnConfirm)?.text == "去五星好评" }
        assertTrue(server.requests.any { it.endsWith("/user/checkComment") })
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btnConfirm).performClick()
        assertTrue(shadowOf(controller.get()).nextStartedActivity.data.toString().startsWith("market://"))
        controller.pause().stop()
        // 6.2 s of real time, just over the six seconds that the absence must exceed before the
        // return counts.
        Thread.sleep(6200)
        controller.restart().start().resume()
        waitFor("comment submitted") { serverUser().commented && MMKV.defaultMMKV().decodeBool("evaluation") }
    }
}
