/*
 * Robolectric test that walks a spot from creation to display: the spot tab's add button opens the
 * editor, which refuses an empty name and saves a trimmed one, a trip saved for that spot then
 * shows on the log tab's spot list, and the row opens a detail screen with the saved fields. The
 * journal is cleared first, so the saved spot is the only one.
 */
package com.example.androidemptyproject.ui.spot

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.settle
import com.example.androidemptyproject.ui.bait.SpotListActivity
import com.example.androidemptyproject.clearJournal
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.ui.clickRow
import com.example.androidemptyproject.ui.row
import com.example.androidemptyproject.ui.text
import com.example.androidemptyproject.ui.main.repo
import kotlinx.coroutines.runBlocking
import com.example.androidemptyproject.ui.launchStarted
import com.example.androidemptyproject.ui.openTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SpotScreensTest {

    @Before
    fun clean() = clearJournal()

    @Test
    fun spotAddedFromSpotTabShowsInListAndDetail() {
        val tab = openTab(R.id.tab_spot)
        tab.requireView().findViewById<View>(R.id.fab).performClick()
        val editor = tab.launchStarted(SpotEditorActivity::class.java)
        val save = editor.findViewById<View>(R.id.btn_save_spot)
        // An empty name shows a toast and keeps the editor open.
        save.performClick()
        assertEquals("请填写钓点名称", ShadowToast.getTextOfLatestToast())
        assertFalse(editor.isFinishing)

        // The surrounding spaces are trimmed: the detail screen shows 西堤.
        editor.findViewById<EditText>(R.id.spot_name).setText(" 西堤 ")
        editor.findViewById<EditText>(R.id.spot_depth).setText("3 米")
        // Spinner positions 2 and 4 pick water and rating; the detail text below expects 水库 and 4
        // 星 from them.
        editor.findViewById<Spinner>(R.id.spot_water).setSelection(2)
        editor.findViewById<Spinner>(R.id.spot_rating).setSelection(4)
        save.performClick()
        settle()
        assertTrue(editor.isFinishing)

        runBlocking {
            val repo = repo()
            // single fails unless exactly one spot was saved, so a save adds no duplicate.
            repo.saveTrip(TripEntity(dateMillis = 1L, spotId = repo.getSpots().single().id, bait = "红虫"),
                listOf(CatchEntity(tripId = 0, species = "鲫鱼", count = 2)))
        }
        val log = openTab(R.id.tab_log)
        log.requireView().findViewById<View>(R.id.btn_spots).performClick()
        val list = log.launchStarted(SpotListActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.list)
        assertEquals(1, rows.adapter!!.itemCount)
        // The list row's species and bait come from the trip saved above.
        assertEquals("常出：鲫鱼 · 最近用饵：红虫", rows.row(0).text(R.id.radar_species_bait))
        rows.clickRow(0)
        val detail = list.launchStarted(SpotDetailActivity::class.java)
        assertEquals("西堤", detail.findViewById<TextView>(R.id.spot_name).text.toString())
        // The detail lists water, depth as typed and rating, one per line.
        assertEquals("水域：水库\n水深：3 米\n评分：4 星", detail.findViewById<TextView>(R.id.spot_info).text.toString())
    }
}
