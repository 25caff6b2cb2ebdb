/*
 * Drives the bait tab through the shared screen helpers. One test saves a hand-written recipe,
 * then opens the first preset and that recipe from their lists and checks what
 * BaitRecipeDetailActivity shows. The other picks a target fish and compares the preview widgets
 * and the rest ring with BaitMixEngine output. Each test starts from an emptied journal, so row 0
 * of the own-recipe list is the recipe saved here.
 */
package com.example.androidemptyproject.ui.bait

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.engine.BaitMixEngine
import com.example.androidemptyproject.data.local.BaitRecipeEntity
import com.example.androidemptyproject.encyclopedia.BaitPresetRepository
import com.example.androidemptyproject.settle
import com.example.androidemptyproject.clearJournal
import com.example.androidemptyproject.ui.clickRow
import com.example.androidemptyproject.ui.launchStarted
import com.example.androidemptyproject.ui.openTab
import com.example.androidemptyproject.ui.widget.BaitComponentBarView
import com.example.androidemptyproject.ui.widget.BaitRestRingView
import com.example.androidemptyproject.ui.widget.BaitStateQuadrantView
import com.example.androidemptyproject.util.journalRepository
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.example.androidemptyproject.ui.text

@RunWith(RobolectricTestRunner::class)
class BaitScreensTest {

    @Before
    fun clean() = clearJournal()

    @Test
    fun presetAndOwnRecipeOpenTheirDetail() {
        // runBlocking lets the save finish before the tab opens, so the list is built with the
        // recipe already stored.
        runBlocking {
            RuntimeEnvironment.getApplication().journalRepository()
                .saveBaitRecipe(BaitRecipeEntity(name = "自配鲫饵", targetFish = "鲫鱼", steps = "先拌后醒"))
        }
        val tab = openTab(R.id.tab_bait)
        val root = tab.requireView()
        // Row 0 of the preset gallery is expected to match BaitPresetRepository.recipes.first(),
        // and the next asserts depend on that order.
        root.findViewById<RecyclerView>(R.id.preset_gallery_list).clickRow(0)
        val preset = tab.launchStarted(BaitRecipeDetailActivity::class.java)
        val first = BaitPresetRepository.recipes.first()
        assertEquals(first.name, preset.text(R.id.recipe_name))
        // A preset with blank steps shows the fallback text, so the expected value applies the
        // same ifBlank.
        assertEquals(first.steps.ifBlank { "未填写步骤" }, preset.text(R.id.recipe_steps))

        // settle lets the list rebind to the filtered data before row 0 is clicked.
        root.findViewById<ViewGroup>(R.id.bait_filters).getChildAt(1).performClick() // 手写配方
        settle()
        root.findViewById<RecyclerView>(R.id.list).clickRow(0)
        val mine = tab.launchStarted(BaitRecipeDetailActivity::class.java)
        assertEquals("自配鲫饵", mine.text(R.id.recipe_name))
        // The meta line is a fixed label followed by targetFish from the saved entity.
        assertEquals("对象鱼 鲫鱼", mine.text(R.id.recipe_meta))
        assertEquals("先拌后醒", mine.text(R.id.recipe_steps))
    }

    @Test
    fun mixPreviewFollowsTheEngineAndRestRingCountsDown() {
        val root = openTab(R.id.tab_bait).requireView()
        val fish = BaitMixEngine.TargetFish.TOPFIN
        // The fish chips follow TargetFish order, so the enum ordinal is the child index.
        root.findViewById<ViewGroup>(R.id.chips_fish).getChildAt(fish.ordinal).performClick()
        // The expected values come from the engine run on the fish's preset input, so the test
        // checks that the screen uses that preset and holds no fixed numbers.
        val result = BaitMixEngine.calculate(BaitMixEngine.presetInputFor(fish))
        assertEquals(
            listOf(result.baseGrams, result.conditionerGrams, result.glutenGrams, result.waterMl),
            root.findViewById<BaitComponentBarView>(R.id.bait_component_bar).parts,
        )
        // quadrantOf turns the same result into the target point that the quadrant view draws.
        assertEquals(BaitMixEngine.quadrantOf(result), root.findViewById<BaitStateQuadrantView>(R.id.bait_quadrant_view).target)

        val ring = root.findViewById<BaitRestRingView>(R.id.bait_rest_ring)
        assertEquals("待机", ring.text)
        root.findViewById<View>(R.id.btn_rest_toggle).performClick()
        // idleFor moves the paused main looper's clock forward 90.5 seconds and runs every
        // callback that falls due, so the countdown ticks as if that time had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(90_500))
        // Seconds left, e.g. restMinutes 10 gives 600 − 90 = 510, shown as 8:30; the extra half
        // second falls inside the ±1 window below.
        val left = result.restMinutes * 60 - 90
        // Redrawn once a second, so the ring may be one tick off the clock.
        val (m, s) = ring.text.split(":").map { it.toInt() }
        // The ring text is the failure message, so a failed run shows what was drawn.
        assertTrue(ring.text, m * 60 + s in left - 1..left + 1)
        // progress stays below 1 while time is left on the countdown.
        assertTrue(ring.running && ring.progress < 1f)
    }
}
