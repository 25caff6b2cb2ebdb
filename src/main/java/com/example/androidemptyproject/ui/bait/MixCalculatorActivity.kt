/*
 * A bait-mix calculator screen: three chip rows choose target fish, water temperature band and
 * flow speed, and four sliders set base grams, conditioner and gluten percentages and water ratio.
 * currentInput gathers the three selection fields and the slider values, and BaitMixEngine
 * recomputes the shown result on every change. A rest countdown keeps its end time in JournalPrefs
 * as an elapsed-realtime value, and a main-thread Runnable redraws it each second while the screen
 * is resumed. Saving stores a mix session and a recipe through journalRepository, runs a mock sync
 * and shows its receipt, and the trip editor reuses the stored session id.
 */
package com.example.androidemptyproject.ui.bait

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.MockBaitSyncRepository
import com.example.androidemptyproject.data.engine.BaitMixEngine
import com.example.androidemptyproject.data.local.BaitMixSessionEntity
import com.example.androidemptyproject.data.local.BaitRecipeEntity
import com.example.androidemptyproject.ui.journal.TripEditorActivity
import com.example.androidemptyproject.util.JournalPrefs
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.slider.Slider
import kotlinx.coroutines.launch
import java.util.Locale

class MixCalculatorActivity : AppCompatActivity() {

    /**
     * These three selections start at fixed defaults. applyPreset overwrites temperature and flow
     * whenever a fish is chosen, either from the launch extra or from a chip tap.
     */
    private var selectedFish: BaitMixEngine.TargetFish = BaitMixEngine.TargetFish.CRUCIAN
    private var selectedTemp: BaitMixEngine.WaterTempBand = BaitMixEngine.WaterTempBand.MILD
    private var selectedFlow: BaitMixEngine.FlowSpeed = BaitMixEngine.FlowSpeed.STILL

    private lateinit var sliderBase: Slider
    private lateinit var sliderCond: Slider
    private lateinit var sliderGluten: Slider
    private lateinit var sliderRatio: Slider

    /**
     * Zero means no session has been stored by this activity yet. saveAndSync and
     * bringToTripEditor set it, and once it is positive bringToTripEditor reuses it without saving
     * again.
     */
    private var savedSessionId: Long = 0L
    /** True while bringToTripEditor's insert runs, so a second tap neither inserts nor opens again. */
    private var toTripPending = false

    /**
     * Bound to the main looper, so restTick runs on the UI thread and may touch views directly.
     */
    private val timerHandler = Handler(Looper.getMainLooper())
    /**
     * Each tick redraws the countdown and reschedules itself only while the end time is still
     * ahead. On the first tick after the end, renderCountdown shows completion, and the chain then
     * stops.
     */
    private val restTick = object : Runnable {
        override fun run() {
            renderCountdown()
            // elapsedRealtime keeps counting through device sleep and ignores wall-clock changes,
            // so the stored end time stays comparable across pauses.
            if (JournalPrefs.baitRestEndElapsed > SystemClock.elapsedRealtime()) {
                timerHandler.postDelayed(this, 1000L)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mix_calculator)

        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        sliderBase = findViewById(R.id.slider_base)
        sliderCond = findViewById(R.id.slider_cond)
        sliderGluten = findViewById(R.id.slider_gluten)
        sliderRatio = findViewById(R.id.slider_ratio)

        // The extra may carry either the enum name (any case) or the display label.
        intent.getStringExtra(EXTRA_FISH)?.let { raw ->
            BaitMixEngine.TargetFish.entries.firstOrNull { it.name.equals(raw, true) || it.label == raw }?.let {
                selectedFish = it
                // The preset is applied before the chip rows are bound, so the temperature and
                // flow rows below start on the preset's selection. The slider listeners are not
                // attached yet, so no recalculation happens here.
                applyPreset(BaitMixEngine.presetInputFor(it))
            }
        }

        // Picking a fish resets temperature, flow and sliders from that fish's preset. The
        // temperature and flow rows are then rebound to show the new selection, and recalculate
        // runs at the end even if no slider value changed.
        bindChipRow(
            findViewById(R.id.chips_fish),
            BaitMixEngine.TargetFish.values().toList(),
            labelOf = { it.label },
            isSelected = { it == selectedFish },
            onSelect = { fish ->
                selectedFish = fish
                applyPreset(BaitMixEngine.presetInputFor(fish))
                refreshTempFlowChips()
                recalculate()
            },
        )

        refreshTempFlowChips()

        findViewById<View>(R.id.btn_base_minus).setOnClickListener {
            // Steps by 10 g within the same 50..600 range that applyPreset uses; for example, 55
            // becomes 45, which is raised to 50. Setting the value fires the shared listener,
            // which recalculates.
            sliderBase.value = (sliderBase.value - 10).coerceAtLeast(50f)
        }
        findViewById<View>(R.id.btn_base_plus).setOnClickListener {
            sliderBase.value = (sliderBase.value + 10).coerceAtMost(600f)
        }

        // One listener serves all four sliders and fires for programmatic changes as well as
        // drags.
        val sliderListener = Slider.OnChangeListener { _, _, _ -> recalculate() }
        sliderBase.addOnChangeListener(sliderListener)
        sliderCond.addOnChangeListener(sliderListener)
        sliderGluten.addOnChangeListener(sliderListener)
        sliderRatio.addOnChangeListener(sliderListener)

        // The button toggles: while a rest is running it cancels it; otherwise it starts a new one
        // from the current calculation.
        findViewById<MaterialButton>(R.id.btn_start_rest).setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (JournalPrefs.baitRestEndElapsed > now) {
                JournalPrefs.clearBaitRestTimer()
                timerHandler.removeCallbacks(restTick)
                renderCountdown()
            } else {
                val result = BaitMixEngine.calculate(currentInput())
                // For a 25-minute rest: total 1500 s, end = now + 1,500,000 ms.
                JournalPrefs.baitRestTotalSeconds = result.restMinutes * 60
                JournalPrefs.baitRestTitle = "${selectedFish.label} · ${result.stateLabel}"
                JournalPrefs.baitRestEndElapsed = now + result.restMinutes * 60_000L
                // Removing first keeps a single tick chain, so repeated starts cannot run several
                // countdowns at once.
                timerHandler.removeCallbacks(restTick)
                timerHandler.post(restTick)
                Toast.makeText(
                    this,
                    "开始 ${result.restMinutes} 分钟醒饵计时",
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }

        findViewById<MaterialButton>(R.id.btn_save).setOnClickListener { saveAndSync() }
        findViewById<MaterialButton>(R.id.btn_to_trip).setOnClickListener { bringToTripEditor() }

        // Fills in the result and countdown text once, because nothing has fired the slider
        // listener yet.
        recalculate()
        renderCountdown()
    }

    /**
     * A rest may have ended or started while the screen was away, so the countdown is redrawn at
     * once. Ticking restarts only if time remains, after any pending tick is removed.
     */
    override fun onResume() {
        super.onResume()
        renderCountdown()
        timerHandler.removeCallbacks(restTick)
        if (JournalPrefs.baitRestEndElapsed > SystemClock.elapsedRealtime()) {
            timerHandler.post(restTick)
        }
    }

    /**
     * Only the redraw stops here. The end time stays in JournalPrefs, so the countdown carries on
     * and resumes correctly.
     */
    override fun onPause() {
        timerHandler.removeCallbacks(restTick)
        super.onPause()
    }

    /**
     * Temperature and flow are set before the sliders, because each slider change triggers
     * recalculate, which reads them. Values are clamped to each slider's range; for example, a
     * ratio of 1.4 becomes 1.25.
     */
    private fun applyPreset(preset: BaitMixEngine.BaitMixInput) {
        selectedTemp = preset.waterTemp
        selectedFlow = preset.flowSpeed
        sliderBase.value = preset.baseGrams.toFloat().coerceIn(50f, 600f)
        sliderCond.value = preset.conditionerPct.toFloat().coerceIn(0f, 40f)
        sliderGluten.value = preset.glutenPct.toFloat().coerceIn(0f, 35f)
        sliderRatio.value = preset.waterRatio.toFloat().coerceIn(0.5f, 1.25f)
    }

    /**
     * Rebuilds both rows from the current selectedTemp and selectedFlow.
     */
    private fun refreshTempFlowChips() {
        bindChipRow(
            findViewById(R.id.chips_temp),
            BaitMixEngine.WaterTempBand.values().toList(),
            labelOf = { it.label },
            isSelected = { it == selectedTemp },
            onSelect = {
                selectedTemp = it
                recalculate()
            },
        )
        bindChipRow(
            findViewById(R.id.chips_flow),
            BaitMixEngine.FlowSpeed.values().toList(),
            labelOf = { it.label },
            isSelected = { it == selectedFlow },
            onSelect = {
                selectedFlow = it
                recalculate()
            },
        )
    }

    /**
     * Clears the container and inflates one chip per item. Highlighting comes from isSelected at
     * bind time; a tap re-highlights every chip whose item equals the tapped one, then calls
     * onSelect.
     */
    private fun <T> bindChipRow(
        container: LinearLayout,
        items: List<T>,
        labelOf: (T) -> String,
        isSelected: (T) -> Boolean,
        onSelect: (T) -> Unit,
    ) {
        container.removeAllViews()
        val chips = mutableListOf<TextView>()
        items.forEach { item ->
            val chip = layoutInflater.inflate(R.layout.item_filter_chip, container, false) as TextView
            chip.text = labelOf(item)
            chip.isSelected = isSelected(item)
            chip.setOnClickListener {
                // Chips are added in item order, so the index maps each chip to its item.
                chips.forEachIndexed { i, c -> c.isSelected = items[i] == item }
                onSelect(item)
            }
            chips += chip
            container.addView(chip)
        }
    }

    /**
     * Slider floats are truncated to Int, so 12.9 % becomes 12 %. The water ratio keeps its
     * fraction.
     */
    private fun currentInput() = BaitMixEngine.BaitMixInput(
        targetFish = selectedFish,
        waterTemp = selectedTemp,
        flowSpeed = selectedFlow,
        baseGrams = sliderBase.value.toInt(),
        conditionerPct = sliderCond.value.toInt(),
        glutenPct = sliderGluten.value.toInt(),
        waterRatio = sliderRatio.value.toDouble(),
    )

    /**
     * The percentage and base lines echo the input, while gram amounts, ratio text, scores and
     * advice come from the engine result.
     */
    private fun recalculate() {
        val input = currentInput()
        val r = BaitMixEngine.calculate(input)

        findViewById<TextView>(R.id.tv_base_grams).text = "基础主饵：${input.baseGrams} g"
        findViewById<TextView>(R.id.tv_cond_pct).text =
            "状态粉占比：${input.conditionerPct}%（约 ${r.conditionerGrams.toInt()} g）"
        findViewById<TextView>(R.id.tv_gluten_pct).text =
            "拉丝粉占比：${input.glutenPct}%（约 ${r.glutenGrams.toInt()} g）"
        findViewById<TextView>(R.id.tv_water_ratio).text =
            "目标饵水比：${r.waterRatioFormatted}"

        findViewById<TextView>(R.id.tv_state_label).text =
            "${r.stateLabel} · 雾化 ${r.atomizationScore}/100 · 附钩 ${r.hookRetentionScore}/100"

        findViewById<TextView>(R.id.result).text = buildString {
            appendLine("干粉总重：${r.totalDryGrams.toInt()} g（主饵 ${r.baseGrams.toInt()}g + 状态粉 ${r.conditionerGrams.toInt()}g + 拉丝粉 ${r.glutenGrams.toInt()}g）")
            appendLine("建议加水量：${r.waterMl.toInt()} ml · 湿饵总重：${r.totalWetGrams.toInt()} g")
            appendLine("建议醒饵时长：${r.restMinutes} 分钟")
            appendLine()
            append(r.mixingAdvice)
        }
    }

    /**
     * The session, recipe and receipt all use the title and values computed here at tap time, so
     * slider moves during the coroutine do not affect what is stored.
     */
    private fun saveAndSync() {
        val input = currentInput()
        val result = BaitMixEngine.calculate(input)
        val title = "${input.targetFish.label}·${result.stateLabel} ${input.baseGrams}g"
        val receiptView = findViewById<TextView>(R.id.tv_sync_receipt)
        receiptView.visibility = View.VISIBLE
        receiptView.text = "已本地保存，正在模拟云端同步…"

        // lifecycleScope runs on the main dispatcher, so the receipt view and toast can be updated
        // after the awaited calls. The work is cancelled if the activity is destroyed.
        lifecycleScope.launch {
            val journalRepository = journalRepository()
            val session = BaitMixSessionEntity(
                title = title,
                targetFish = input.targetFish.label,
                waterTemp = input.waterTemp.label,
                flowSpeed = input.flowSpeed.label,
                baseGrams = input.baseGrams,
                conditionerPct = input.conditionerPct,
                glutenPct = input.glutenPct,
                waterRatio = input.waterRatio,
                waterMl = result.waterMl,
                totalWetGrams = result.totalWetGrams,
                restMinutes = result.restMinutes,
                atomizationScore = result.atomizationScore,
                hookRetentionScore = result.hookRetentionScore,
                stepsSummary = result.mixingAdvice,
            )
            // The session is stored first, because its id is needed for the sync call and for a
            // later trip-editor handoff.
            val id = journalRepository.saveMixSession(session)
            savedSessionId = id
            journalRepository.saveBaitRecipe(
                BaitRecipeEntity(
                    name = title,
                    targetFish = input.targetFish.label,
                    waterRatio = result.waterRatioFormatted,
                    steps = result.mixingAdvice,
                ),
            )

            // The sync helper is built on the session DAO, and the returned receipt's status and
            // id are shown to the user.
            val sync = MockBaitSyncRepository(journalRepository.baitMixSessionDao())
            val receipt = sync.syncSession(id, title)
            receiptView.text = "${receipt.statusText}（回执单号：${receipt.receiptId}）"
            Toast.makeText(
                this@MixCalculatorActivity,
                "已保存并同步：${receipt.receiptId}",
                Toast.LENGTH_SHORT,
            ).show()
        }
    }

    /**
     * Opens the trip editor with a mix session id. A session saved earlier by this activity is
     * reused; otherwise only a session is stored, with no recipe or sync, before navigating.
     */
    private fun bringToTripEditor() {
        val input = currentInput()
        val result = BaitMixEngine.calculate(input)
        val title = "${input.targetFish.label}·${result.stateLabel} ${input.baseGrams}g"
        if (savedSessionId > 0) {
            startActivity(TripEditorActivity.intent(this, presetBait = title, mixSessionId = savedSessionId))
            return
        }
        if (toTripPending) return
        toTripPending = true
        lifecycleScope.launch {
            val id = journalRepository().saveMixSession(
                BaitMixSessionEntity(
                    title = title,
                    targetFish = input.targetFish.label,
                    waterTemp = input.waterTemp.label,
                    flowSpeed = input.flowSpeed.label,
                    baseGrams = input.baseGrams,
                    conditionerPct = input.conditionerPct,
                    glutenPct = input.glutenPct,
                    waterRatio = input.waterRatio,
                    waterMl = result.waterMl,
                    totalWetGrams = result.totalWetGrams,
                    restMinutes = result.restMinutes,
                    atomizationScore = result.atomizationScore,
                    hookRetentionScore = result.hookRetentionScore,
                    stepsSummary = result.mixingAdvice,
                ),
            )
            savedSessionId = id
            toTripPending = false
            startActivity(TripEditorActivity.intent(this@MixCalculatorActivity, presetBait = title, mixSessionId = id))
        }
    }

    /**
     * Three states: running shows mm:ss and "停止"; an end time that has passed clears the stored
     * timer and reports completion; no timer shows standby. For example, 125,400 ms remaining
     * gives 125 s, shown as 02:05.
     */
    private fun renderCountdown() {
        val tv = findViewById<TextView>(R.id.tv_countdown)
        val btn = findViewById<MaterialButton>(R.id.btn_start_rest)
        val end = JournalPrefs.baitRestEndElapsed
        val now = SystemClock.elapsedRealtime()
        if (end > now) {
            val sec = ((end - now) / 1000L).toInt().coerceAtLeast(0)
            tv.text = String.format(
                Locale.US,
                "醒饵倒计时：%02d:%02d",
                sec / 60,
                sec % 60,
            )
            btn.text = "停止"
        } else {
            // A positive end that has already passed marks a finished rest. Clearing it means
            // later redraws show standby instead of the completion message again.
            if (end > 0L) {
                JournalPrefs.clearBaitRestTimer()
                tv.text = "醒饵完成！可揉团试水"
            } else {
                tv.text = "醒饵计时待机"
            }
            btn.text = "开始醒饵"
        }
    }

    companion object {
        private const val EXTRA_FISH = "fish"

        /**
         * Builds the launch intent; the fish text may be the enum name or the display label.
         */
        fun intent(context: Context, fish: String? = null): Intent =
            Intent(context, MixCalculatorActivity::class.java).apply {
                // A null or blank fish adds no extra, so the screen opens with the crucian default
                // and no preset applied.
                if (!fish.isNullOrBlank()) putExtra(EXTRA_FISH, fish)
            }
    }
}
