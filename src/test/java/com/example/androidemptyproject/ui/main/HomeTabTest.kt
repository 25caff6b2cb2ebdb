/*
 * Checks the home tab. The tide-window chips are compared with TideWindowEngine and with the
 * choices saved in JournalPrefs, the stats cards with trips saved in the repository, and the
 * shortcuts and cards with the screens they start. Each test clears the journal, and home is the
 * main activity from openTab(...).get().
 */
package com.example.androidemptyproject.ui.main

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.engine.TideWindowEngine
import com.example.androidemptyproject.data.engine.TideWindowEngine.PressureTrend
import com.example.androidemptyproject.data.engine.TideWindowEngine.TidePhase
import com.example.androidemptyproject.data.engine.TideWindowEngine.WaterZone
import com.example.androidemptyproject.data.engine.TideWindowEngine.WindLevel
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.encyclopedia.BaitSeasonRepository
import com.example.androidemptyproject.settle
import com.example.androidemptyproject.util.JournalPrefs
import com.example.androidemptyproject.ui.row
import com.example.androidemptyproject.clearJournal
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.example.androidemptyproject.ui.text

@RunWith(RobolectricTestRunner::class)
class HomeTabTest {

    @Before
    fun setUp() = clearJournal()

    @Test
    fun pickedTideWindowShowsTheEnginesScoreAndIsKept() {
        val home = openTab(R.id.tab_home).get()
        // Chip rows follow the engine enums' order, so an ordinal is a child index.
        fun pick(row: Int, index: Int) =
            home.findViewById<LinearLayout>(row).getChildAt(index).performClick()
        pick(R.id.chips_tide_phase, TidePhase.SPRING.ordinal)
        pick(R.id.chips_wind, WindLevel.STRONG.ordinal)
        pick(R.id.chips_pressure, PressureTrend.FALLING.ordinal)
        pick(R.id.chips_water_zone, WaterZone.REEF.ordinal)

        val expected = TideWindowEngine.evaluate(
            TideWindowEngine.TideWindowInput(TidePhase.SPRING, WindLevel.STRONG, PressureTrend.FALLING, WaterZone.REEF),
        )
        assertEquals("${expected.grade} · ${expected.score}分", home.text(R.id.tide_score_badge))
        assertEquals(expected.summary, home.text(R.id.tide_summary))
        assertEquals("最佳下竿：${expected.bestPeriod}", home.text(R.id.tide_best_period))
        // Each choice is stored as its enum name.
        assertEquals(listOf("SPRING", "STRONG", "FALLING", "REEF"),
            listOf(JournalPrefs.tidePhase, JournalPrefs.tideWind, JournalPrefs.tidePressure, JournalPrefs.tideWater))
        // The recommendation button must pass the article id from the same evaluation.
        val article = home.clickOpens(R.id.btn_tide_rec_article)
        assertEquals(expected.recommendedArticleId, article.getStringExtra("id"))
    }

    @Test
    fun statsCardsReflectSavedTrips() {
        // This is one day in milliseconds; 40 days back puts the second trip outside the current
        // month.
        val day = 86_400_000L
        runBlocking {
            repo().saveTrip(
                TripEntity(dateMillis = System.currentTimeMillis(), spotNameSnapshot = "东矶", bait = "红虫"),
                listOf(CatchEntity(tripId = 0, species = "鲈鱼", count = 3, totalWeightKg = 2.4),
                    CatchEntity(tripId = 0, species = "黑鲷", count = 1, totalWeightKg = 0.6)),
            )
            repo().saveTrip(
                TripEntity(dateMillis = System.currentTimeMillis() - 40 * day, spotNameSnapshot = "西湾"),
                listOf(CatchEntity(tripId = 0, species = "黑鲷", count = 1)),
            )
        }
        val home = openTab(R.id.tab_home).get()
        // 2 trips; fish 3 + 1 + 1 = 5; weight 2.4 + 0.6 = 3.0, since the second trip's catch has
        // no weight.
        assertEquals(listOf("2", "5", "3.0"),
            listOf(home.text(R.id.stat_trips), home.text(R.id.stat_fish), home.text(R.id.stat_weight)))
        assertTrue(home.text(R.id.recent_trip).startsWith("最近一次：东矶 · "))
        // Only the current-month trip counts here: 3 + 1 = 4.
        assertEquals("本月收获 4 尾", home.text(R.id.home_month_catch))
        // 鲈鱼 has 3 and 黑鲷 has 1 + 1 = 2, so 鲈鱼 leads whether the count covers the month or all
        // trips.
        assertEquals("主力鱼种：鲈鱼 · 3尾", home.text(R.id.home_top_species))
        val rate = home.findViewById<LinearLayout>(R.id.home_winrate_list).getChildAt(0) as LinearLayout
        assertEquals("1. 红虫", rate.cell(0))
        // Only the first trip names a bait and it caught fish, so the rate is 100%.
        assertEquals("100%", rate.cell(1))
    }

    private fun LinearLayout.cell(i: Int) = (getChildAt(i) as android.widget.TextView).text.toString()

    @Test
    fun cardsAndShortcutsOpenTheirScreens() {
        val controller = openTab(R.id.tab_home)
        val home = controller.get()
        // Each click's intent is kept in order, so the launched class names line up with the
        // expected list below.
        val opened = listOf(
            R.id.shortcut_wiki_hub, R.id.shortcut_chart, R.id.shortcut_log, R.id.shortcut_calc,
            R.id.shortcut_timer, R.id.shortcut_gear, R.id.btn_home_quiz, R.id.btn_tide_rec_bait,
        ).map { home.clickOpens(it) }
        val wiki = home.findViewById<RecyclerView>(R.id.home_wiki_strip).row(0)
        wiki.performClick()
        settle()
        // The wiki strip row is clicked directly, so its intent is read from the shadow and added
        // last.
        val screens = (opened + org.robolectric.Shadows.shadowOf(home).nextStartedActivity).map {
            launchScreen<android.app.Activity>(it).javaClass.simpleName
        }
        assertEquals(listOf("WikiHubActivity", "ShoreChartActivity", "TripEditorActivity", "MixCalculatorActivity",
            "OutingTimerActivity", "GearChecklistActivity", "QuizActivity", "BaitRecipeDetailActivity",
            "ArticleDetailActivity"), screens)

        val water = home.findViewById<MaterialAutoCompleteTextView>(R.id.memo_water)
        water.setText("水库", false)
        // Calling the listener with position 2 chooses the third entry, which must store
        // "reservoir" in memoWater.
        water.onItemClickListener.onItemClick(null, null, 2, 2L)
        // The tip is looked up for the current season, so the test holds in any season.
        val tip = BaitSeasonRepository.tip(BaitSeasonRepository.currentSeasonId(), "reservoir")
        assertTrue(home.text(R.id.memo_tip).startsWith(tip.message))
        assertEquals("reservoir", JournalPrefs.memoWater)

        // The win-rate card switches the visible fragment to BaitFragment in place instead of
        // starting an activity.
        home.findViewById<View>(R.id.card_home_bait_winrate).performClick()
        settle()
        assertEquals(BaitFragment::class.java,
            home.supportFragmentManager.fragments.single { it.isVisible }.javaClass)
    }
}
