/*
 * Each test clears the journal, reaches a tool through a main tab, launches the activity that tab
 * started, and compares what it shows with values recomputed by BaitMixEngine or read back from
 * the repository. This checks the screen and the stored state together.
 */
package com.example.androidemptyproject.ui.main

import android.widget.EditText
import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.engine.BaitMixEngine
import com.example.androidemptyproject.data.engine.BaitMixEngine.TargetFish
import com.example.androidemptyproject.settle
import com.example.androidemptyproject.ui.all
import com.example.androidemptyproject.ui.row
import com.example.androidemptyproject.clearJournal
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import com.example.androidemptyproject.ui.text

/** The mix calculator and the gear checklist, opened from the bait and mine tabs. */
@RunWith(RobolectricTestRunner::class)
class BaitToolsTest {

    @Before
    fun setUp() = clearJournal()

    @Test
    fun calculatorOpensOnTheChosenFishAndComputes() {
        val main = openTab(R.id.tab_bait).get()
        main.findViewById<LinearLayout>(R.id.chips_fish).getChildAt(TargetFish.GRASS.ordinal).performClick()
        val calc = launchScreen<android.app.Activity>(main.clickOpens(R.id.btn_open_full_calc))
        // The calculator must open with the GRASS preset but a water ratio of 0.65, widened from
        // float the same way the screen does.
        val preset = BaitMixEngine.presetInputFor(TargetFish.GRASS).copy(waterRatio = 0.65f.toDouble())
        val r = BaitMixEngine.calculate(preset)
        assertEquals("${r.stateLabel} · 雾化 ${r.atomizationScore}/100 · 附钩 ${r.hookRetentionScore}/100", calc.text(R.id.tv_state_label))
        calc.findViewById<View>(R.id.btn_base_plus).performClick()
        // The expected 330 g ties the GRASS preset base and the plus step together; changing
        // either one breaks this check.
        val more = BaitMixEngine.calculate(preset.copy(baseGrams = 330))
        assertEquals("基础主饵：330 g", calc.text(R.id.tv_base_grams))
        assertTrue(calc.text(R.id.result).contains("建议加水量：${more.waterMl.toInt()} ml · 湿饵总重：${more.totalWetGrams.toInt()} g"))
    }

    @Test
    fun gearChecklistChecksResetsAddsAndDeletes() {
        val gear = launchScreen<android.app.Activity>(openTab(R.id.tab_mine).get().clickOpens(R.id.row_gear))
        val list = gear.findViewById<RecyclerView>(R.id.list)
        // Counts checked rows of the "light" scene straight from the repository, so each assert
        // pairs screen text with stored state.
        fun checked() = runBlocking { repo().getGearChecksByScene("light") }.count { it.checked }
        list.row(0).findViewById<CheckBox>(R.id.check).performClick()
        settle()
        // 8 is the number of default rows in the scene after clearJournal.
        assertEquals("已打包 1 / 8" to 1, gear.text(R.id.progress_text) to checked())
        gear.findViewById<View>(R.id.btn_reset).performClick()
        settle()
        assertEquals("已打包 0 / 8" to 0, gear.text(R.id.progress_text) to checked())

        fun add(label: String) {
            gear.findViewById<View>(R.id.btn_add_custom).performClick()
            val dialog = latestDialog()
            dialog.window!!.decorView.all(EditText::class.java).first().setText(label)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            settle()
        }
        // An empty label is refused with a toast; the 9 after one real add shows it added nothing.
        add("")
        assertEquals("请填写装备名称", ShadowToast.getTextOfLatestToast())
        add("防风打火机")
        assertEquals("已打包 0 / 9", gear.text(R.id.progress_text))
        // The custom item lands at row 8, after the 8 defaults.
        val custom = list.row(8)
        assertEquals("防风打火机" to "自定义", custom.text(R.id.label) to custom.text(R.id.category))
        custom.findViewById<View>(R.id.btn_delete).performClick()
        settle()
        assertEquals("已打包 0 / 8", gear.text(R.id.progress_text))
        // Deleting must remove the custom row from storage as well as from the list.
        assertTrue(runBlocking { repo().getGearChecksByScene("light") }.none { it.isCustom })
    }
}
