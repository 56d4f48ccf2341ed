/*
 * Checks that picking row 1 in the mode list changes the route from china-list to bypass-lan,
 * stores the mode info, closes the list and updates the mode label on Home.
 */
package com.seltetix.io

import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.seltetix.io.AppHarness.mainScreen
import com.seltetix.io.AppHarness.waitFor
import com.seltetix.io.utils.JSCS_DateManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModeTest {
    @Test
    fun choosingGlobalModeIsSavedShownOnHomeAndChangesTheRoute() {
        val main = mainScreen()
        assertEquals("china-list", JSCS_DateManager.instance.getRouter())
        val modes = Robolectric.buildActivity(JSModelVC::class.java).setup().get()
        val rv = modes.findViewById<RecyclerView>(R.id.section_mine_list)
        @Suppress("UNCHECKED_CAST") val adapter = rv.adapter as RecyclerView.Adapter<ModelCellView>
        val holder = adapter.onCreateViewHolder(FrameLayout(modes), 0)
        // Row 1 is the global mode. The holder is bound by hand instead of being laid out.
        adapter.onBindViewHolder(holder, 1)
        holder.rootLayout.performClick()
        assertTrue(modes.isFinishing)
        assertEquals("bypass-lan", JSCS_DateManager.instance.getRouter())
        // The saved mode info is a string that must contain the mode name.
        assertTrue(JSCS_DateManager.instance.preferences.currentModeInfo!!.contains("全局模式"))
        waitFor("home label") { main.findViewById<android.widget.TextView>(R.id.currentmodelLable).text == "全局模式" }
    }
}
