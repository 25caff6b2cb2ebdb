/*
 * Tests the log tab's list, filters, calendar panel and stats against trips saved straight through
 * the repository, and one trip entered in TripEditorActivity. shown() turns the list into one
 * string per row. Header rows (view type 0) give their title and trip rows give their catch
 * summary, so each expected list reads a header and then its trips.
 */
package com.example.androidemptyproject.ui.main

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.settle
import com.example.androidemptyproject.ui.row
import com.example.androidemptyproject.clearJournal
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import com.example.androidemptyproject.ui.text

@RunWith(RobolectricTestRunner::class)
class LogTabTest {

    @Before
    fun setUp() = clearJournal()

    /**
     * Trips dated with now fall in the current month for the month filter and summaries.
     */
    private val now = System.currentTimeMillis()

    private fun save(trip: TripEntity, vararg catches: CatchEntity) = runBlocking { repo().saveTrip(trip, catches.toList()) }

    /**
     * row lays out each position before reading it; view type 0 is taken to be a header.
     */
    private fun RecyclerView.shown() = (0 until adapter!!.itemCount).map { row(it).text(if (adapter!!.getItemViewType(it) == 0) R.id.header_title else R.id.catches_summary) }

    @Test
    fun filtersViewsDashboardAndGroupsFollowSavedTrips() {
        save(TripEntity(dateMillis = now, spotNameSnapshot = "东矶", durationMinutes = 90, bait = "红虫", tide = "涨潮"),
            CatchEntity(tripId = 0, species = "鲈鱼", count = 3, singleWeightKg = 0.5))
        save(TripEntity(dateMillis = now, status = "draft"))
        save(TripEntity(dateMillis = now - 40 * 86_400_000L, spotNameSnapshot = "东矶"), CatchEntity(tripId = 0, species = "黑鲷", count = 2))
        val main = openTab(R.id.tab_log).get()
        val list = main.findViewById<RecyclerView>(R.id.list)
        assertEquals(listOf("东矶", "3 尾 · 1.5 kg · 计时 90 分", "2 尾 · 0.0 kg", "未标注钓点", "0 尾 · 0.0 kg"), list.shown())
        assertEquals("饵方：红虫 · 涨潮", list.row(1).text(R.id.bait_tide_tags))
        assertEquals("时段 未标注 · 草稿", list.row(4).text(R.id.meta))

        fun filter(i: Int): List<String> {
            main.findViewById<LinearLayout>(R.id.filters).getChildAt(i).performClick()
            return list.shown()
        }
        // Child 1 keeps this month's trips, so the 40-day-old trip drops out.
        assertEquals(listOf("东矶", "3 尾 · 1.5 kg · 计时 90 分", "未标注钓点", "0 尾 · 0.0 kg"), filter(1)) // 本月
        // Child 2 drops the draft.
        assertEquals(listOf("东矶", "3 尾 · 1.5 kg · 计时 90 分", "2 尾 · 0.0 kg"), filter(2)) // 已结束
        // Child 3 keeps only the draft.
        assertEquals(listOf("未标注钓点", "0 尾 · 0.0 kg"), filter(3)) // 草稿

        main.findViewById<View>(R.id.btn_view_calendar).performClick()
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.view_log_timeline_panel, R.id.view_log_calendar_panel)
            .map { main.findViewById<View>(it).visibility })
        // 1 trip with the draft left out, 3 fish, 90 min = 1.5 h, and 3 / 1.5 = 2.0 fish per hour.
        assertEquals("本月出钓 1 次 · 3 尾 · 1.5 小时 · 2.0 尾/小时", main.text(R.id.month_summary))
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.charts_empty_hint, R.id.chart_species)
            .map { main.findViewById<View>(it).visibility })
    }

    @Test
    fun tripAddedInTheEditorKeepsNamedCatchesAndShowsInTheLog() {
        val controller = openTab(R.id.tab_log)
        val editor = launchScreen<android.app.Activity>(controller.get().clickOpens(R.id.fab))
        editor.findViewById<EditText>(R.id.spot_name).setText("西湾")
        editor.findViewById<EditText>(R.id.duration).setText("120")
        val rows = editor.findViewById<LinearLayout>(R.id.catches_container)
        // The first row is complete, the second has a blank count and weight, and the third has a
        // count but no species.
        listOf(listOf("鲈鱼", "2", "1.2"), listOf("黑鲷", "", ""), listOf("", "5", "")).forEachIndexed { i, (species, count, weight) ->
            if (i > 0) editor.findViewById<View>(R.id.btn_add_catch).performClick()
            val row = rows.getChildAt(i)
            row.findViewById<EditText>(R.id.species).setText(species)
            row.findViewById<EditText>(R.id.count).setText(count)
            row.findViewById<EditText>(R.id.weight).setText(weight)
        }
        editor.findViewById<View>(R.id.btn_save_ended).performClick()
        settle()
        assertTrue(editor.isFinishing)
        val trip = runBlocking { repo().getTrips() }.single()
        val catches = runBlocking { repo().getTripWithCatches(trip.id) }!!.catches
        // A blank count is saved as 1, a blank weight as null, and the row without a species is
        // not saved.
        assertEquals(listOf(Triple("鲈鱼", 2, 1.2), Triple("黑鲷", 1, null)), catches.map { Triple(it.species, it.count, it.totalWeightKg) })

        // Pausing and resuming must reload the list from the repository.
        controller.pause().resume()
        settle()
        // 2 + 1 = 3 fish, 1.2 kg since the null weight adds nothing, and 120 minutes.
        assertEquals(listOf("西湾", "3 尾 · 1.2 kg · 计时 120 分"), controller.get().findViewById<RecyclerView>(R.id.list).shown())
    }

    @Test
    fun statsCompareTheMonthsAndRankSpotsAndBaits() {
        // This is one calendar month back, so the third trip falls in the previous period for the
        // delta.
        val lastMonth = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }.timeInMillis
        save(TripEntity(dateMillis = now, spotNameSnapshot = "东矶", durationMinutes = 120, bait = "红虫"),
            CatchEntity(tripId = 0, species = "鲈鱼", count = 3))
        save(TripEntity(dateMillis = now, spotNameSnapshot = "西湾"), CatchEntity(tripId = 0, species = "黑鲷", count = 1))
        save(TripEntity(dateMillis = lastMonth, spotNameSnapshot = "东矶", durationMinutes = 60), CatchEntity(tripId = 0, species = "鲈鱼", count = 5))
        val stats = launchScreen<android.app.Activity>(openTab(R.id.tab_log).get().clickOpens(R.id.btn_open_stats_detail))

        // 3 + 1 + 5 = 9 fish; no weights were given, so the total is 0.0 kg.
        assertEquals("累计出钓 3 次 · 9 尾 · 总重 0.0 kg", stats.text(R.id.summary_head))
        // This month has 2 trips, 4 fish and 120 min, against 1 trip, 5 fish and 60 min last
        // month, giving +1, −1 and +1.0 h.
        assertEquals("环比变化：出钓 +1 次 · 渔获 -1 尾 · 作钓 +1.0 小时", stats.text(R.id.dual_period_delta))
        val spots = stats.findViewById<LinearLayout>(R.id.spot_rank_rows)
        // 东矶: 2 trips, 8 fish, 180 min = 3 h, and 8 / 3 ≈ 2.67 is shown as 2.7. 西湾 has no duration
        // yet shows 1.0, equal to its one fish.
        assertEquals(listOf("东矶 · 2 次 · 8 尾 · 效率 2.7 尾/时", "西湾 · 1 次 · 1 尾 · 效率 1.0 尾/时"),
            (0 until spots.childCount).map { (spots.getChildAt(it) as TextView).text.toString() })
        val bait = stats.findViewById<LinearLayout>(R.id.bait_hit_rate_rows).getChildAt(0)
        // Only one trip names a bait: 1 of 1 trips with 3 fish, 100%.
        assertEquals("红虫 (1/1次 · 3尾)" to "100%", bait.text(R.id.rank_label) to bait.text(R.id.rank_value))
    }
}
