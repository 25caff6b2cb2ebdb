/*
 * Tests the log-tab screens: a saved trip opened from the log list with its edit button, the
 * outing timer driven by Robolectric's looper clock, and season goals entered through
 * StatsActivity's dialog. Every test clears the journal first. app is the Robolectric Application,
 * used both for the repository and for running JournalPrefs.init again.
 */
package com.example.androidemptyproject.ui.journal

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.settle
import com.example.androidemptyproject.ui.all
import com.example.androidemptyproject.clearJournal
import com.example.androidemptyproject.ui.clickRow
import com.example.androidemptyproject.ui.launchStarted
import com.example.androidemptyproject.ui.openTab
import com.example.androidemptyproject.util.JournalPrefs
import com.example.androidemptyproject.util.journalRepository
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class JournalScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun clean() = clearJournal()

    @Test
    fun tripFromLogShowsItsCatchesAndEditOpensTheEditor() {
        // saveTrip returns the new trip id. The catch is passed with tripId 0 but still shows
        // under the trip, so saveTrip ties the catches to the id it returns.
        val id = runBlocking {
            app.journalRepository().saveTrip(
                TripEntity(dateMillis = System.currentTimeMillis(), spotNameSnapshot = "东湖"),
                listOf(CatchEntity(tripId = 0, species = "鲫鱼", count = 3, totalWeightKg = 1.2)),
            )
        }
        val log = openTab(R.id.tab_log)
        log.requireView().findViewById<RecyclerView>(R.id.list).clickRow(1) // row 0 is the "东湖" header
        val detail = log.launchStarted(TripDetailActivity::class.java)
        // The expected format is species × count · weight kg, built from the saved 3 fish and 1.2
        // kg.
        assertEquals("鲫鱼 × 3 · 1.2 kg", detail.findViewById<TextView>(R.id.trip_catches).text.toString())
        // Only the end of the title is fixed; whatever comes before the spot name is left
        // unchecked.
        assertTrue(detail.findViewById<TextView>(R.id.trip_title).text.endsWith("东湖"))

        detail.findViewById<View>(R.id.btn_edit).performClick()
        // The editor is not launched; the started intent is enough to check its target and extra.
        val editor = shadowOf(detail).nextStartedActivity
        assertEquals(TripEditorActivity::class.java.name, editor.component?.className)
        // With a default of 0L, a missing extra cannot match the real id.
        assertEquals(id, editor.getLongExtra("trip_id", 0L))
    }

    @Test
    fun outingTimerRunsWithTheClockAndStops() {
        val log = openTab(R.id.tab_log)
        log.requireView().findViewById<View>(R.id.btn_timer).performClick()
        val timer = log.launchStarted(OutingTimerActivity::class.java)
        val shown = timer.findViewById<TextView>(R.id.timer_elapsed)
        val toggle = timer.findViewById<TextView>(R.id.btn_timer_toggle)
        assertEquals("00:00:00", shown.text.toString())

        toggle.performClick()
        // 65.5 seconds of looper time pass; with one redraw a second the display reads 64 or 65
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65_500))
        // Redrawn once a second, so the shown time may trail the clock by up to one tick.
        assertTrue(shown.text.toString() in setOf("00:01:04", "00:01:05"))
        assertEquals("结束出钓", toggle.text.toString())

        // The stop redraws the final elapsed time, so it reads exactly 00:01:05 even if the
        // running display trailed. The next 30 seconds must leave it unchanged.
        toggle.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals("00:01:05", shown.text.toString())
        assertEquals("开始出钓", toggle.text.toString())
    }

    @Test
    fun seasonGoalsSetInStatsAreKeptAcrossReinit() {
        val log = openTab(R.id.tab_log)
        log.requireView().findViewById<View>(R.id.btn_open_stats_detail).performClick()
        val stats = log.launchStarted(StatsActivity::class.java)
        stats.findViewById<View>(R.id.btn_edit_goals).performClick()
        // The goals editor is taken as the latest dialog shown.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The first EditText in view order is the trips goal and the second is the fish goal, so
        // the dialog layout fixes which is which.
        val (trips, fish) = dialog.window!!.decorView.all(EditText::class.java)
        trips.setText("20")
        fish.setText("150")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        // The journal is empty, so both progress counts are 0.
        val expected = "本季目标：出钓 0 / 20 次 · 收获 0 / 150 尾"
        assertEquals(expected, stats.findViewById<TextView>(R.id.season_goal_detail).text.toString())

        // A new init and a fresh StatsActivity mean the goal text must come from stored prefs, not
        // from the first activity's state.
        JournalPrefs.init(app)
        val again = Robolectric.buildActivity(StatsActivity::class.java).setup().get()
        settle()
        assertEquals(expected, again.findViewById<TextView>(R.id.season_goal_detail).text.toString())
    }
}
