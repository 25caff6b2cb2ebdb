/*
 * Robolectric tests of MainActivity's bottom tabs: each tab click shows exactly one visible
 * fragment of the expected type and marks its tab selected, the picked tab survives recreation,
 * and back on another tab returns home while back on home asks before exiting. Each test builds
 * its own activity and calls settle after every click so posted fragment work has run before the
 * fragment manager is read.
 */
package com.example.androidemptyproject.ui.main

import androidx.appcompat.app.AlertDialog
import com.example.androidemptyproject.R
import com.example.androidemptyproject.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun tabsShowTheirFragmentsAndBackOnHomeAsksToExit() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        val expected = listOf(
            R.id.tab_home to HomeFragment::class.java,
            R.id.tab_bait to BaitFragment::class.java,
            R.id.tab_spot to SpotFragment::class.java,
            R.id.tab_log to LogFragment::class.java,
            R.id.tab_mine to MineFragment::class.java
        )
        // Clicks bait, spot, log and mine, then home last, so home is reached by a click away from
        // another tab and the loop ends on home, which the back step below needs.
        for ((tabId, type) in expected.drop(1) + expected.first()) {
            activity.findViewById<android.view.View>(tabId).performClick()
            settle()
            // single fails on zero or on two or more visible fragments, so every tab not picked
            // must be hidden, not just covered.
            val shown = activity.supportFragmentManager.fragments.single { it.isVisible }
            assertEquals(type, shown.javaClass)
            assertTrue(activity.findViewById<android.view.View>(tabId).isSelected)
        }

        // Back on the home tab must open a confirmation dialog and leave the activity running.
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun recreationKeepsTheTabPickedAfterAStartOnAnotherTab() {
        // The start extra opens bait, but after recreation the tab picked later (log) must win
        // over that extra.
        val controller = openTab(R.id.tab_bait)
        controller.get().findViewById<android.view.View>(R.id.tab_log).performClick()
        settle()
        controller.recreate()
        settle()
        val shown = controller.get().supportFragmentManager.fragments.single { it.isVisible }
        assertEquals(LogFragment::class.java, shown.javaClass)
    }

    @Test
    fun backOnAnotherTabReturnsHome() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.tab_log).performClick()
        settle()
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        val shown = activity.supportFragmentManager.fragments.single { it.isVisible }
        assertEquals(HomeFragment::class.java, shown.javaClass)
        // Back from log only switches to home, so no dialog is shown.
        assertEquals(null, ShadowDialog.getLatestDialog())
    }
}
