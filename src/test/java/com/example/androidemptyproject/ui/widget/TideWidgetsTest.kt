/*
 * Robolectric test that the home tab's tide gauge and wave curve show what TideWindowEngine
 * computes for the conditions picked in the tide phase and water zone chip rows. For each input,
 * the matching chips are clicked and the views' score, grade, golden windows and wave points are
 * compared with the engine's own results.
 */
package com.example.androidemptyproject.ui.widget

import android.view.ViewGroup
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.engine.TideWindowEngine
import com.example.androidemptyproject.data.engine.TideWindowEngine.TidePhase
import com.example.androidemptyproject.data.engine.TideWindowEngine.WaterZone
import com.example.androidemptyproject.ui.openTab
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TideWidgetsTest {

    @Test
    fun gaugeAndWaveShowTheEnginesWindowForThePickedConditions() {
        val root = openTab(R.id.tab_home).requireView()
        val gauge = root.findViewById<TideWindowGaugeView>(R.id.tide_gauge_view)
        val wave = root.findViewById<TideWaveCurveView>(R.id.tide_wave_view)
        // The default input and a NEAP/STILL input give two sets of conditions, so the views must
        // update on each chip click.
        for (input in listOf(
            TideWindowEngine.TideWindowInput(),
            TideWindowEngine.TideWindowInput(tidePhase = TidePhase.NEAP, waterZone = WaterZone.STILL),
        )) {
            // The child index is the enum ordinal, so the chips must be laid out in enum order.
            root.findViewById<ViewGroup>(R.id.chips_tide_phase).getChildAt(input.tidePhase.ordinal).performClick()
            root.findViewById<ViewGroup>(R.id.chips_water_zone).getChildAt(input.waterZone.ordinal).performClick()
            val result = TideWindowEngine.evaluate(input)
            // The engine is called here with the same input, so the views must hold exactly its
            // score and grade.
            assertEquals(result.score to result.grade, gauge.score to gauge.grade)
            val profile = TideWindowEngine.generate24hWave(input)
            // profile must be set after the chip clicks, or the !! fails.
            assertEquals(profile.goldenWindows, wave.profile!!.goldenWindows)
            assertEquals(profile.points, wave.profile!!.points)
        }
    }
}
