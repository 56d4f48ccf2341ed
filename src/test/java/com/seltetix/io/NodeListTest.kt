/*
 * Refreshes the node list, then checks two things. A VIP node is refused to a user without SVIP by
 * a dialog while the list stays open. Picking the second normal node saves node id 2, closes the
 * list and updates the line label on Home.
 */
package com.seltetix.io

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.seltetix.io.AppHarness.mainScreen
import com.seltetix.io.AppHarness.waitFor
import com.seltetix.io.node.NormalNodeFragment
import com.seltetix.io.node.VipNodeFragment
import com.seltetix.io.utils.JSCS_DateManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NodeListTest {
    @Test
    fun aNormalNodeIsSavedAndAVipNodeIsRefusedToANonSvipUser() {
        val main = mainScreen()
        val list = Robolectric.buildActivity(JSNodeListVC::class.java).setup().get()
        // Returns the NodeAdapter of the first fragment of that type, once its RecyclerView has an
        // adapter.
        fun adapter(type: Class<*>): NodeAdapter {
            val fragment = list.supportFragmentManager.fragments.first { type.isInstance(it) }
            waitFor("${type.simpleName} list") { (fragment.view as RecyclerView).adapter != null }
            return (fragment.view as RecyclerView).adapter as NodeAdapter
        }
        // The right icon refreshes the list, and the success toast confirms it.
        list.findViewById<android.widget.ImageView>(R.id.iv_right).performClick()
        waitFor("refreshed") { org.robolectric.shadows.ShadowToast.showedToast("刷新成功") }
        val vip = adapter(VipNodeFragment::class.java)
        assertEquals(2, vip.itemCount)
        // Clicks go through the adapter's listener rather than through a laid-out row.
        vip.mClickListener!!.click(0)
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
        assertFalse(list.isFinishing)

        // Position 1 of the normal list must be the node with id 2.
        adapter(NormalNodeFragment::class.java).mClickListener!!.click(1)
        assertTrue(list.isFinishing)
        assertEquals("2", JSONObject(JSCS_DateManager.instance.preferences.currentSpeedInfo!!).getString("id"))
        waitFor("home label") { main.findViewById<android.widget.TextView>(R.id.currentSpeedLable).text == "线路2" }
    }
}
