/*
 * Robolectric tests of the spot tab over a cleared journal: each spot card sums its trips into
 * counts, catches, average score, species and latest bait, the water and bottom chip rows filter
 * the list together, and a spot opened from the list can be edited and shows its new name after
 * the tab resumes. Data is written through the repository with runBlocking before the tab is
 * opened, so the first load already sees it.
 */
package com.example.androidemptyproject.ui.main

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.SpotEntity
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
import com.example.androidemptyproject.ui.text

@RunWith(RobolectricTestRunner::class)
class SpotTabTest {

    @Before
    fun setUp() = clearJournal()

    @Test
    fun cardsShowTripStatsAndChipsFilterThem() {
        val now = System.currentTimeMillis()
        runBlocking {
            // saveSpot returns the new spot's id, which ties the trips below to this spot.
            val reef = repo().saveSpot(SpotEntity(name = "东矶", waterType = "海钓", bottom = "礁石", rating = 4))
            repo().saveSpot(SpotEntity(name = "南湖", waterType = "湖泊", bottom = "泥底"))
            // Three trips on 东矶: yesterday's with score 4 and 3+2 fish, today's with bait 虾仁 and 1
            // fish, and a draft with 5 fish; the card expects 2 trips and 3+2+1 = 6 fish, so the
            // draft is left out of the stats.
            repo().saveTrip(TripEntity(dateMillis = now - 86_400_000L, spotId = reef, biteScore = 4),
                listOf(CatchEntity(tripId = 0, species = "鲈鱼", count = 3), CatchEntity(tripId = 0, species = "黑鲷", count = 2)))
            repo().saveTrip(TripEntity(dateMillis = now, spotId = reef, bait = "虾仁"),
                listOf(CatchEntity(tripId = 0, species = "鲈鱼", count = 1)))
            repo().saveTrip(TripEntity(dateMillis = now, spotId = reef, status = "draft"),
                listOf(CatchEntity(tripId = 0, species = "黑鲷", count = 5)))
        }
        val main = openTab(R.id.tab_spot).get()
        val list = main.findViewById<RecyclerView>(R.id.list)
        fun card(i: Int) = list.row(i).let { listOf(it.text(R.id.name), it.text(R.id.stats), it.text(R.id.radar_species_bait), it.text(R.id.rating)) }
        // A spot without trips shows placeholder texts for species, bait and rating instead of
        // zeros.
        assertEquals(listOf("南湖", "出钓 0 次", "常出：待录鱼种 · 最近用饵：待录配方", "未评分"), card(0))
        assertEquals(listOf("东矶", "出钓 2 次 · 收获 6 尾 · 均口 4.0★", "常出：鲈鱼、黑鲷 · 最近用饵：虾仁", "4 星"), card(1))

        // Reads the list right after the click with no settle, so a chip must refilter the adapter
        // at once; each call returns the names then listed.
        fun pick(row: Int, index: Int): List<String> {
            main.findViewById<LinearLayout>(row).getChildAt(index).performClick()
            return (0 until list.adapter!!.itemCount).map { list.row(it).text(R.id.name) }
        }
        assertEquals(listOf("东矶"), pick(R.id.spot_water_filters, 5)) // 海钓
        // Filters stack: 海钓 still holds while 泥底 is added, and 东矶 has 礁石, so no spot is left and
        // the empty panel shows its filter message.
        assertEquals(emptyList<String>(), pick(R.id.spot_bottom_filters, 3)) // 泥底
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.empty_panel).visibility)
        assertEquals("当前筛选下暂无钓点", main.text(R.id.empty_title))
        // Resetting water to its first chip keeps the 泥底 bottom filter, so only 南湖 remains.
        assertEquals(listOf("南湖"), pick(R.id.spot_water_filters, 0)) // 全部
    }

    @Test
    fun spotOpensAndItsEditIsSavedAndListed() {
        // The spot's id is kept to compare the edited entity in full.
        val id = runBlocking { repo().saveSpot(SpotEntity(name = "北堤", waterType = "水库")) }
        val controller = openTab(R.id.tab_spot)
        val main = controller.get()
        val list = main.findViewById<RecyclerView>(R.id.list)
        list.row(0).performClick()
        settle()
        // The row click starts the detail screen, which is rebuilt here from the started intent.
        val detail = launchScreen<android.app.Activity>(org.robolectric.Shadows.shadowOf(main).nextStartedActivity)
        assertEquals("北堤", detail.text(R.id.spot_name))

        val editor = launchScreen<android.app.Activity>(detail.clickOpens(R.id.btn_edit_spot))
        val name = editor.findViewById<EditText>(R.id.spot_name)
        assertEquals("北堤", name.text.toString())
        name.setText("北堤灯塔")
        editor.findViewById<Spinner>(R.id.spot_bottom).setSelection(2) // 砂砾
        editor.findViewById<View>(R.id.btn_save_spot).performClick()
        settle()
        assertTrue(editor.isFinishing)
        // Comparing the whole list proves the edit updated the same row in place (same id, no
        // second spot), kept 水库 and left every other field at its default.
        assertEquals(listOf(SpotEntity(id, "北堤灯塔", waterType = "水库", bottom = "砂砾")), runBlocking { repo().getSpots() })

        // The list view found before is reused, so pause and resume must reload the tab's own list
        // with the new name.
        controller.pause().resume()
        settle()
        assertEquals("北堤灯塔", list.row(0).text(R.id.name))
    }
}
