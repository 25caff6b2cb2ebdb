/*
 * Exercises the bait tab of the main activity: preview texts for chosen chips and sliders, the
 * rest countdown shared with the home tab through JournalPrefs, saving a mix session with a sync
 * receipt, and applying a stored session, rating it and starting a trip from it. Expected numbers
 * are rebuilt from BaitMixEngine results, so they follow engine changes. The surrounding text
 * formats are fixed and must change with the screen.
 */
package com.example.androidemptyproject.ui.main

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.engine.BaitMixEngine
import com.example.androidemptyproject.data.engine.BaitMixEngine.FlowSpeed
import com.example.androidemptyproject.data.engine.BaitMixEngine.TargetFish
import com.example.androidemptyproject.data.engine.BaitMixEngine.WaterTempBand
import com.example.androidemptyproject.data.local.BaitMixSessionEntity
import com.example.androidemptyproject.settle
import com.example.androidemptyproject.util.JournalPrefs
import com.example.androidemptyproject.ui.row
import com.example.androidemptyproject.clearJournal
import com.google.android.material.slider.Slider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.example.androidemptyproject.ui.text

@RunWith(RobolectricTestRunner::class)
class BaitTabTest {

    @Before
    fun setUp() = clearJournal()

    /**
     * Callers pass enum ordinals, which relies on each chip row being laid out in enum order.
     */
    private fun View.pick(row: Int, index: Int) = findViewById<LinearLayout>(row).getChildAt(index).performClick()

    @Test
    fun previewFollowsTemperatureFlowAndSliders() {
        // get() gives the main activity; searching its decorView covers the whole screen, not only
        // the fragment.
        val bait = openTab(R.id.tab_bait).get().window.decorView
        bait.pick(R.id.chips_fish, TargetFish.CARP.ordinal)
        bait.pick(R.id.chips_temp, WaterTempBand.COLD.ordinal)
        bait.pick(R.id.chips_flow, FlowSpeed.FAST.ordinal)
        bait.findViewById<Slider>(R.id.slider_base_grams).value = 420f
        // Slider values set in code are expected to update the preview the same way a drag does.
        bait.findViewById<Slider>(R.id.slider_ratio).value = 1.1f

        val r = BaitMixEngine.calculate(BaitMixEngine.presetInputFor(TargetFish.CARP)
            .copy(waterTemp = WaterTempBand.COLD, flowSpeed = FlowSpeed.FAST, baseGrams = 420, waterRatio = 1.1f.toDouble()))
        assertEquals("鲤鱼 · ${r.stateLabel} · 建议醒饵 ${r.restMinutes} 分钟", bait.text(R.id.bait_state_pill))
        // toInt truncates, so for example 461.9 g is shown as 461g.
        assertEquals("干饵总重 ${r.totalDryGrams.toInt()}g + 清水 ${r.waterMl.toInt()}ml = 湿饵 ${r.totalWetGrams.toInt()}g",
            bait.text(R.id.mix_result_summary))
        assertEquals("${r.stateLabel} · 雾化 ${r.atomizationScore}/100 · 附钩 ${r.hookRetentionScore}/100 · 醒饵 ${r.restMinutes}分",
            bait.text(R.id.mix_result_scores))
        assertEquals("基础主饵 420g", bait.text(R.id.label_base_grams))
    }

    @Test
    fun restCountdownShowsOnHomeAndStops() {
        val main = openTab(R.id.tab_bait).get()
        main.findViewById<View>(R.id.btn_rest_toggle).performClick()
        // settle lets the start store the rest title before it is read.
        settle()
        // No fish chip was clicked, so the title starts with the default fish.
        assertTrue(JournalPrefs.baitRestTitle.startsWith("鲫鱼 · "))
        assertEquals("醒饵中 · ${JournalPrefs.baitRestTitle}", main.text(R.id.rest_timer_title))
        main.findViewById<View>(R.id.tab_home).performClick()
        settle()
        // While the countdown runs, the home card shows a fixed heading and the stored rest title.
        assertEquals(listOf("醒饵倒计时", JournalPrefs.baitRestTitle),
            listOf(main.text(R.id.home_rest_title), main.text(R.id.home_rest_sub)))

        main.findViewById<View>(R.id.tab_bait).performClick()
        // This second toggle stops the countdown; after the wait both titles must be back to their
        // idle texts.
        main.findViewById<View>(R.id.btn_rest_toggle).performClick()
        waitFor(1_100)
        assertEquals("醒饵计时台 · 待机中", main.text(R.id.rest_timer_title))
        assertEquals("快捷开饵", main.text(R.id.home_rest_title))
    }

    @Test
    fun savedSessionGetsItsReceiptAndIsListed() {
        val main = openTab(R.id.tab_bait).get()
        main.findViewById<View>(R.id.btn_save_sync_mix).performClick()
        waitFor(500)
        // single() needs exactly one stored session, which holds because the journal starts empty.
        val saved = runBlocking { repo().getMixSessions() }.single()
        assertEquals("SYNCED", saved.syncState)
        // The status line carries the receipt id stored on the entity.
        assertEquals("已本地保存 · 模拟云端已同步 · 回执 ${saved.syncReceiptId}", main.text(R.id.mix_sync_status))
        val row = main.findViewById<RecyclerView>(R.id.list).row(0)
        assertEquals(saved.title, row.text(R.id.title))
        assertEquals("已同步 · ${saved.syncReceiptId}", row.text(R.id.sync_badge))
    }

    @Test
    fun appliedSessionTakesFeedbackAndIsLinkedToTheTripItStarts() {
        val id = runBlocking {
            repo().saveMixSession(BaitMixSessionEntity(title = "鲤鱼·自存 300g", targetFish = "鲤鱼", waterTemp = ">22℃",
                flowSpeed = "急流", baseGrams = 300, conditionerPct = 10, glutenPct = 8, waterRatio = 0.7, waterMl = 210.0,
                totalWetGrams = 550.0, restMinutes = 10, atomizationScore = 50, hookRetentionScore = 60, stepsSummary = "拌匀"))
        }
        val main = openTab(R.id.tab_bait).get()
        val list = main.findViewById<RecyclerView>(R.id.list)
        // Apply copies the session into the controls; the stored ">22℃" must select
        // WaterTempBand.WARM and 鲤鱼 must select CARP.
        list.row(0).findViewById<View>(R.id.btn_apply).performClick()
        assertTrue(main.findViewById<LinearLayout>(R.id.chips_temp).getChildAt(WaterTempBand.WARM.ordinal).isSelected)
        assertTrue(main.findViewById<LinearLayout>(R.id.chips_fish).getChildAt(TargetFish.CARP.ordinal).isSelected)
        assertEquals("基础主饵 300g", main.text(R.id.label_base_grams))

        list.row(0).findViewById<View>(R.id.btn_feedback).performClick()
        // Item position 1 is the second rating entry, 4 stars per the inline note.
        latestDialog().listView.performItemClick(null, 1, 1L) // 4★
        settle()
        // One rated use gives 1/1 and 100%; startsWith leaves the text after the rating unchecked.
        assertTrue(list.row(0).text(R.id.hit_stats).startsWith("命中率 100% (1/1次) · 均口 4★"))

        // The engine input is rebuilt from the saved session's values to get the state label the
        // trip receives.
        val r = BaitMixEngine.calculate(BaitMixEngine.BaitMixInput(TargetFish.CARP, WaterTempBand.WARM, FlowSpeed.FAST,
            300, 10, 8, 0.7f.toDouble()))
        // clickOpens returns the intent of the trip editor, which carries the bait label and the
        // session id.
        val toTrip = main.clickOpens(R.id.btn_mix_to_trip)
        assertEquals("鲤鱼·${r.stateLabel} 300g", toTrip.getStringExtra("bait"))
        assertEquals(id, toTrip.getLongExtra("mix_session_id", 0L))
        val editor = launchScreen<android.app.Activity>(toTrip)
        editor.window.decorView.findViewById<EditText>(R.id.species).setText("鲤鱼")
        editor.findViewById<View>(R.id.btn_save_ended).performClick()
        settle()
        // Saving must link both ways: the trip's mixSessionId is the session id and the session's
        // linkedTripId is the trip id.
        val trip = runBlocking { repo().getTrips() }.single()
        assertEquals(id, trip.mixSessionId)
        assertEquals(trip.id, runBlocking { repo().getMixSession(id) }!!.linkedTripId)
    }
}
