/*
 * Drives a bait-mixing screen. Fish, temperature and flow chips plus four sliders form a
 * BaitMixEngine input, which is recalculated on every change to redraw the preview widgets. A rest
 * countdown is kept in JournalPrefs as an elapsed-realtime deadline, and a main-thread runnable
 * redraws it once a second while the fragment is resumed. The current mix can be saved through the
 * journal repository and passed to MockBaitSyncRepository, or saved and linked to a new trip. A
 * list below switches between saved sessions, the user's recipes and presets, depending on the
 * `filter` string. setupWorkbench must run before anything reads the sliders, and onResume/onPause
 * start and stop the timer tick.
 */
package com.example.androidemptyproject.ui.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.MockBaitSyncRepository
import com.example.androidemptyproject.data.engine.BaitMixEngine
import com.example.androidemptyproject.data.local.BaitMixSessionEntity
import com.example.androidemptyproject.data.local.BaitRecipeEntity
import com.example.androidemptyproject.encyclopedia.BaitPreset
import com.example.androidemptyproject.encyclopedia.BaitPresetRepository
import com.example.androidemptyproject.encyclopedia.QuizRepository
import com.example.androidemptyproject.ui.bait.BaitRecipeDetailActivity
import com.example.androidemptyproject.ui.bait.MixCalculatorActivity
import com.example.androidemptyproject.ui.journal.QuizActivity
import com.example.androidemptyproject.ui.journal.TripEditorActivity
import com.example.androidemptyproject.ui.shore.ShoreJournalActivity
import com.example.androidemptyproject.ui.widget.BaitComponentBarView
import com.example.androidemptyproject.ui.widget.BaitRestRingView
import com.example.androidemptyproject.ui.widget.BaitStateQuadrantView
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.util.JournalPrefs
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.slider.Slider
import kotlinx.coroutines.launch
import java.util.Locale

class BaitFragment : Fragment() {

    /**
     * Assigned only in setupWorkbench, which onViewCreated calls before any listener exists.
     * currentMixInput reads all four, so calling it before the view is created throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sliderBase: Slider
    private lateinit var sliderCond: Slider
    private lateinit var sliderGluten: Slider
    private lateinit var sliderRatio: Slider

    /**
     * "sessions" and "mine" pick their own branch in bindList, and any other value falls to the
     * preset branch. It is a fragment field, so it outlives a recreated view, and the filter chips
     * take their initial selection from it.
     */
    private var filter = "sessions"
    /**
     * The current chip selections. Together with the four slider values they make up every engine
     * input built by currentMixInput.
     */
    private var selectedFish = BaitMixEngine.TargetFish.CRUCIAN
    private var selectedTemp = BaitMixEngine.WaterTempBand.MILD
    private var selectedFlow = BaitMixEngine.FlowSpeed.STILL
    /**
     * Zero means no session is known for the workbench yet. It is set by saving, by the
     * mix-to-trip button, and by applying a saved session. The trip button links to this id
     * instead of inserting a new row whenever it is positive.
     */
    private var lastSavedSessionId = 0L
    /** True while the trip button's insert runs, so a second tap neither inserts nor opens again. */
    private var mixToTripPending = false
    /**
     * Lets the very first setTarget call place the quadrant marker without animation. Every later
     * call animates.
     */
    private var firstQuadrantBind = true

    /**
     * Each row button hands its session back here. Apply loads it into the workbench, feedback
     * opens the score dialog, and trip opens the editor with the session title and id prefilled.
     */
    private val sessionAdapter = MixSessionAdapter(
        onApply = { applySessionParams(it) },
        onFeedback = { showFeedbackDialog(it) },
        onToTrip = { session ->
            val ctx = requireContext()
            startActivity(TripEditorActivity.intent(ctx, presetBait = session.title, mixSessionId = session.id))
        },
    )
    private val presetAdapter = PresetAdapter { openPreset(it) }
    private val mineAdapter = MineAdapter { openMine(it) }
    /**
     * Bound to the main looper, so restTick runs on the UI thread and may touch views.
     */
    private val timerHandler = Handler(Looper.getMainLooper())
    /**
     * Redraws the ring, then reschedules itself after 1000 ms only while the deadline is still
     * ahead. Once the deadline passes, the last render takes the finished branch of
     * renderRestTimer, and the chain stops because nothing posts it again. If the view is already
     * gone, it returns without rescheduling.
     */
    private val restTick = object : Runnable {
        override fun run() {
            val root = view ?: return
            renderRestTimer(root)
            if (JournalPrefs.baitRestEndElapsed > SystemClock.elapsedRealtime()) {
                timerHandler.postDelayed(this, 1000L)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_bait, container, false)
    }

    /**
     * setupWorkbench runs first because it initialises the sliders that the chip and list
     * callbacks later read.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TabVisuals.bindBackground(view, R.drawable.bg_tab_bait)

        setupWorkbench(view)

        view.findViewById<View>(R.id.btn_shore_journal).setOnClickListener {
            startActivity(ShoreJournalActivity.intent(requireContext()))
        }
        // load must come before questionForToday, which reads what it loaded.
        QuizRepository.load(requireContext())
        view.findViewById<TextView>(R.id.quiz_preview).text =
            "今日一题：${QuizRepository.questionForToday().prompt}"
        view.findViewById<View>(R.id.btn_quiz).setOnClickListener {
            startActivity(Intent(requireContext(), QuizActivity::class.java))
        }

        // Loaded before recipes is read. The gallery adapter receives that list once and has no way to
        // refresh it later.
        BaitPresetRepository.load(requireContext())
        val presetRv = view.findViewById<RecyclerView>(R.id.preset_gallery_list)
        presetRv.layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.HORIZONTAL,
            false,
        )
        presetRv.adapter = PresetGalleryAdapter(
            BaitPresetRepository.recipes,
        ) { openPreset(it) }

        val list = view.findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(requireContext())
        // The list does not take part in nested scrolling. setHasFixedSize(false) tells
        // RecyclerView that adapter changes may alter its size, as they do when the filter swaps
        // in a different list.
        list.isNestedScrollingEnabled = false
        list.setHasFixedSize(false)
        list.adapter = sessionAdapter

        // The chips list and `filters` are filled in the same order, so index i in one matches
        // index i in the other. The click handler relies on this to move the selection.
        val chipGroup = view.findViewById<LinearLayout>(R.id.bait_filters)
        val filters = listOf(
            "实战配比" to "sessions",
            "手写配方" to "mine",
            "全部预设" to "preset",
        )
        val chips = mutableListOf<TextView>()
        for ((label, key) in filters) {
            val chip = layoutInflater.inflate(R.layout.item_filter_chip, chipGroup, false) as TextView
            chip.text = label
            chip.isSelected = key == filter
            // A click stores the key, selects only the matching chip and rebinds the list.
            // Clicking the chip that is already selected still reloads its data.
            chip.setOnClickListener {
                filter = key
                chips.forEachIndexed { i, tv ->
                    tv.isSelected = filters[i].second == key
                }
                bindList(list)
            }
            chips.add(chip)
            chipGroup.addView(chip)
        }

        // Passes the enum constant's name, not its display label, to the calculator screen.
        fun openCalc() {
            startActivity(MixCalculatorActivity.intent(requireContext(), selectedFish.name))
        }
        view.findViewById<View>(R.id.btn_open_full_calc).setOnClickListener { openCalc() }
        view.findViewById<FloatingActionButton>(R.id.fab_calc).setOnClickListener {
            openCalc()
        }

        bindList(list)
    }

    /**
     * Reloads the list each time the fragment resumes, so changes made in the launched activities
     * appear on return. Pending ticks are removed before posting so that two runnable chains never
     * run at once, which would redraw twice a second.
     */
    override fun onResume() {
        super.onResume()
        view?.let { root ->
            val list = root.findViewById<RecyclerView>(R.id.list)
            bindList(list)
            renderRestTimer(root)
            timerHandler.removeCallbacks(restTick)
            if (JournalPrefs.baitRestEndElapsed > SystemClock.elapsedRealtime()) {
                timerHandler.post(restTick)
            }
        }
    }

    /**
     * Only the redraw stops here. The deadline stays in JournalPrefs, so the countdown keeps
     * elapsing while paused and is picked up again in onResume.
     */
    override fun onPause() {
        timerHandler.removeCallbacks(restTick)
        super.onPause()
    }

    private fun setupWorkbench(root: View) {
        sliderBase = root.findViewById(R.id.slider_base_grams)
        sliderCond = root.findViewById(R.id.slider_cond)
        sliderGluten = root.findViewById(R.id.slider_gluten)
        sliderRatio = root.findViewById(R.id.slider_ratio)

        val chipFish = root.findViewById<LinearLayout>(R.id.chips_fish)
        // Picking a fish loads the engine's preset for it. This overwrites temperature, flow and
        // all four sliders, each clamped into the same fixed ranges that applySessionParams uses.
        // The slider listeners are attached further down but before any click can happen, so each
        // assignment here also triggers updateMixPreview, on top of the explicit call at the end.
        // The temp/flow rows are rebuilt because their selection changed from code.
        bindChips(
            chipFish,
            BaitMixEngine.TargetFish.entries,
            labelOf = { it.label },
            selectedOf = { it == selectedFish },
            onSelect = { fish ->
                selectedFish = fish
                val preset = BaitMixEngine.presetInputFor(fish)
                selectedTemp = preset.waterTemp
                selectedFlow = preset.flowSpeed
                sliderBase.value = preset.baseGrams.toFloat().coerceIn(50f, 500f)
                sliderCond.value = preset.conditionerPct.toFloat().coerceIn(0f, 40f)
                sliderGluten.value = preset.glutenPct.toFloat().coerceIn(0f, 34f)
                sliderRatio.value = preset.waterRatio.toFloat().coerceIn(0.5f, 1.2f)
                refreshTempFlowChips(root)
                updateMixPreview(root)
            },
        )

        // Builds the temp and flow rows from the default selections.
        refreshTempFlowChips(root)

        // One shared listener, so moving any slider recomputes the whole preview.
        val onMixChange = Slider.OnChangeListener { _, _, _ -> updateMixPreview(root) }
        sliderBase.addOnChangeListener(onMixChange)
        sliderCond.addOnChangeListener(onMixChange)
        sliderGluten.addOnChangeListener(onMixChange)
        sliderRatio.addOnChangeListener(onMixChange)

        // Acts as a toggle. A deadline still in the future means a countdown is running, so it is
        // cancelled. Otherwise a new one starts from the current mix. For example, restMinutes 15
        // stores a total of 900 s and a deadline of now + 900000 ms. elapsedRealtime is unaffected
        // by wall-clock changes and keeps counting through device sleep.
        root.findViewById<View>(R.id.btn_rest_toggle).setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (JournalPrefs.baitRestEndElapsed > now) {
                JournalPrefs.clearBaitRestTimer()
                timerHandler.removeCallbacks(restTick)
                renderRestTimer(root)
                Toast.makeText(requireContext(), "已结束醒饵计时", Toast.LENGTH_SHORT).show()
            } else {
                val result = currentMixResult()
                val title = "${selectedFish.label} · ${result.stateLabel}"
                JournalPrefs.baitRestTotalSeconds = result.restMinutes * 60
                JournalPrefs.baitRestTitle = title
                JournalPrefs.baitRestEndElapsed = now + result.restMinutes * 60_000L
                timerHandler.removeCallbacks(restTick)
                timerHandler.post(restTick)
                Toast.makeText(
                    requireContext(),
                    "已开始 ${result.restMinutes} 分钟醒饵倒计时",
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }

        root.findViewById<MaterialButton>(R.id.btn_save_sync_mix).setOnClickListener {
            saveAndSyncSession(root)
        }

        // Builds a label from fish, state and base grams, in the same format saveAndSyncSession
        // uses for titles. It reuses lastSavedSessionId when one is known, even if the sliders
        // have moved since that save. Otherwise it inserts the current mix first and links the
        // trip to the new id.
        root.findViewById<MaterialButton>(R.id.btn_mix_to_trip).setOnClickListener {
            val input = currentMixInput()
            val result = BaitMixEngine.calculate(input)
            val label = "${input.targetFish.label}·${result.stateLabel} ${input.baseGrams}g"
            if (lastSavedSessionId > 0L) {
                startActivity(
                    TripEditorActivity.intent(
                        requireContext(),
                        presetBait = label,
                        mixSessionId = lastSavedSessionId,
                    ),
                )
            } else if (!mixToTripPending) {
                // The insert runs in lifecycleScope, so it is cancelled if the fragment is
                // destroyed. Storing the id afterwards means a later tap links to the same row
                // instead of inserting again; a tap before then is ignored.
                mixToTripPending = true
                lifecycleScope.launch {
                    val repo = requireContext().journalRepository()
                    val entity = buildEntity(label, input, result)
                    val id = repo.saveMixSession(entity)
                    lastSavedSessionId = id
                    mixToTripPending = false
                    bindList(root.findViewById(R.id.list))
                    startActivity(
                        TripEditorActivity.intent(
                            requireContext(),
                            presetBait = label,
                            mixSessionId = id,
                        ),
                    )
                }
            }
        }

        // Draws the preview and the timer once so the screen is filled before any interaction.
        updateMixPreview(root)
        renderRestTimer(root)
    }

    /**
     * Rebuilds both rows from selectedTemp and selectedFlow. It is needed whenever those change
     * from code, because bindChips reads the selection only when it builds the chips.
     */
    private fun refreshTempFlowChips(root: View) {
        val tempRow = root.findViewById<LinearLayout>(R.id.chips_temp)
        bindChips(
            tempRow,
            BaitMixEngine.WaterTempBand.entries,
            labelOf = { it.label },
            selectedOf = { it == selectedTemp },
            onSelect = { temp ->
                selectedTemp = temp
                updateMixPreview(root)
            },
        )
        val flowRow = root.findViewById<LinearLayout>(R.id.chips_flow)
        bindChips(
            flowRow,
            BaitMixEngine.FlowSpeed.entries,
            labelOf = { it.label },
            selectedOf = { it == selectedFlow },
            onSelect = { flow ->
                selectedFlow = flow
                updateMixPreview(root)
            },
        )
    }

    /**
     * Removes existing children first, so calling it again replaces the row instead of appending
     * to it. On click, only the chip whose item equals the clicked item is marked selected. This
     * relies on chips and items sharing indexes, and onSelect runs after the visual update.
     */
    private fun <T> bindChips(
        container: LinearLayout,
        items: List<T>,
        labelOf: (T) -> String,
        selectedOf: (T) -> Boolean,
        onSelect: (T) -> Unit,
    ) {
        container.removeAllViews()
        val chips = mutableListOf<TextView>()
        for (item in items) {
            val chip = layoutInflater.inflate(R.layout.item_filter_chip, container, false) as TextView
            chip.text = labelOf(item)
            chip.isSelected = selectedOf(item)
            chip.setOnClickListener {
                chips.forEachIndexed { i, tv -> tv.isSelected = items[i] == item }
                onSelect(item)
            }
            chips.add(chip)
            container.addView(chip)
        }
    }

    /**
     * Slider floats are truncated by toInt, so 123.9 becomes 123 grams. The water ratio keeps its
     * fractional part as a Double.
     */
    private fun currentMixInput(): BaitMixEngine.BaitMixInput =
        BaitMixEngine.BaitMixInput(
            targetFish = selectedFish,
            waterTemp = selectedTemp,
            flowSpeed = selectedFlow,
            baseGrams = sliderBase.value.toInt(),
            conditionerPct = sliderCond.value.toInt(),
            glutenPct = sliderGluten.value.toInt(),
            waterRatio = sliderRatio.value.toDouble(),
        )

    private fun currentMixResult() = BaitMixEngine.calculate(currentMixInput())

    /**
     * Computes the result and its quadrant point once, then pushes them to every preview widget.
     * The slider labels show the raw input, except the ratio label, which uses the result's
     * formatted value.
     */
    private fun updateMixPreview(root: View) {
        val input = currentMixInput()
        val result = BaitMixEngine.calculate(input)
        val point = BaitMixEngine.quadrantOf(result)

        root.findViewById<TextView>(R.id.bait_state_pill).text =
            "${input.targetFish.label} · ${result.stateLabel} · 建议醒饵 ${result.restMinutes} 分钟"

        root.findViewById<BaitStateQuadrantView>(R.id.bait_quadrant_view).apply {
            setTarget(
                quadrant = point,
                atomization = result.atomizationScore,
                hookRetention = result.hookRetentionScore,
                animated = !firstQuadrantBind,
            )
            // Cleared after the first call, so only the initial placement skips the animation.
            firstQuadrantBind = false
        }
        root.findViewById<TextView>(R.id.bait_quadrant_hint).text =
            "当前落点【${point.quadrant.label}】：${point.quadrant.hint}"

        root.findViewById<BaitComponentBarView>(R.id.bait_component_bar).setMixBreakdown(
            base = result.baseGrams,
            cond = result.conditionerGrams,
            gluten = result.glutenGrams,
            water = result.waterMl,
        )

        root.findViewById<TextView>(R.id.label_base_grams).text =
            "基础主饵 ${input.baseGrams}g"
        root.findViewById<TextView>(R.id.label_cond_pct).text =
            "状态粉 ${input.conditionerPct}%"
        root.findViewById<TextView>(R.id.label_gluten_pct).text =
            "拉丝粉 ${input.glutenPct}%"
        root.findViewById<TextView>(R.id.label_ratio).text =
            "水比 ${result.waterRatioFormatted}"

        // Totals are truncated with toInt for display only. The entity built from the result keeps
        // the unrounded values.
        root.findViewById<TextView>(R.id.mix_result_summary).text =
            "干饵总重 ${result.totalDryGrams.toInt()}g + 清水 ${result.waterMl.toInt()}ml = 湿饵 ${result.totalWetGrams.toInt()}g"

        root.findViewById<TextView>(R.id.mix_result_scores).text =
            "${result.stateLabel} · 雾化 ${result.atomizationScore}/100 · 附钩 ${result.hookRetentionScore}/100 · 醒饵 ${result.restMinutes}分"
    }

    /**
     * The status line appears immediately. The save, the sync and the receipt text follow once the
     * coroutine finishes. The list is rebound afterwards so the new session shows with its sync
     * badge.
     */
    private fun saveAndSyncSession(root: View) {
        val input = currentMixInput()
        val result = BaitMixEngine.calculate(input)
        val title = "${input.targetFish.label}·${result.stateLabel} ${input.baseGrams}g"
        val status = root.findViewById<TextView>(R.id.mix_sync_status)
        status.visibility = View.VISIBLE
        status.text = "正在本地落盘并模拟云端同步…"

        lifecycleScope.launch {
            val repo = requireContext().journalRepository()
            val id = repo.saveMixSession(buildEntity(title, input, result))
            // Kept so that the trip button afterwards links to this saved row instead of inserting
            // a duplicate.
            lastSavedSessionId = id
            // A new MockBaitSyncRepository is built on the session DAO for each save and given the
            // new id and title. Its receipt supplies both the status text and the toast.
            val mock = MockBaitSyncRepository(repo.baitMixSessionDao())
            val receipt = mock.syncSession(id, title)
            status.text = "${receipt.statusText} · 回执 ${receipt.receiptId}"
            bindList(root.findViewById(R.id.list))
            Toast.makeText(
                requireContext(),
                "已保存 · 回执 ${receipt.receiptId}",
                Toast.LENGTH_SHORT,
            ).show()
        }
    }

    /**
     * Arguments are positional, so their order must match the BaitMixSessionEntity constructor
     * exactly. Fish, temperature and flow are stored by label, and applySessionParams later maps
     * them back to enums by comparing those labels.
     */
    internal fun buildEntity(
        title: String,
        input: BaitMixEngine.BaitMixInput,
        result: BaitMixEngine.BaitMixResult,
    ) = BaitMixSessionEntity(
        0L,
        title,
        input.targetFish.label,
        input.waterTemp.label,
        input.flowSpeed.label,
        input.baseGrams,
        input.conditionerPct,
        input.glutenPct,
        input.waterRatio,
        result.waterMl,
        result.totalWetGrams,
        result.restMinutes,
        result.atomizationScore,
        result.hookRetentionScore,
        result.mixingAdvice,
    )

    /**
     * Shows one of three states from the stored deadline: running, just finished, or idle. For
     * example, a deadline 125400 ms away gives remaining 125 s, shown as 02:05. With a total of
     * 900 s, progress is 125/900 ≈ 0.14, so the ring shrinks from 1 toward 0. The total is coerced
     * to at least 1, so a zero stored total cannot divide by zero.
     */
    private fun renderRestTimer(root: View) {
        val end = JournalPrefs.baitRestEndElapsed
        val now = SystemClock.elapsedRealtime()
        val ring = root.findViewById<BaitRestRingView>(R.id.bait_rest_ring)
        val title = root.findViewById<TextView>(R.id.rest_timer_title)
        val sub = root.findViewById<TextView>(R.id.rest_timer_sub)
        val btn = root.findViewById<TextView>(R.id.btn_rest_toggle)

        when {
            end > now -> {
                val remaining = ((end - now) / 1000L).toInt().coerceAtLeast(0)
                val total = JournalPrefs.baitRestTotalSeconds.coerceAtLeast(1)
                val progress = (remaining.toFloat() / total).coerceIn(0f, 1f)
                val min = remaining / 60
                val sec = remaining % 60
                ring.setState(progress, String.format(Locale.US, "%02d:%02d", min, sec), true)
                title.text = "醒饵中 · ${JournalPrefs.baitRestTitle}"
                sub.text = "静置吸水出丝阶段，倒计时结束即可揉团试水"
                btn.text = "提前结束"
            }
            // A deadline that is set but already passed. The stored timer is cleared here, so the
            // finished state is drawn only on this render, and the next render falls to idle.
            end > 0L -> {
                JournalPrefs.clearBaitRestTimer()
                ring.setState(1f, "完成", false)
                title.text = "醒饵完成！可揉团试水"
                sub.text = "可点击右侧重新启动下一轮醒饵计时"
                btn.text = "开始醒饵"
            }
            else -> {
                ring.setState(0f, "待机", false)
                title.text = "醒饵计时台 · 待机中"
                sub.text = "配好下方克数与水比后，一键开始醒饵倒计时"
                btn.text = "开始醒饵"
            }
        }
    }

    /**
     * Loads a saved session into the workbench. Stored labels are matched back to enum entries,
     * and an unknown label falls back to CRUCIAN, MILD or STILL. The session id becomes
     * lastSavedSessionId, so the trip button links to this row. Slider values are clamped to the
     * same ranges as the fish preset path, and each assignment also fires the slider listeners. It
     * does nothing if the view is already gone.
     */
    private fun applySessionParams(session: BaitMixSessionEntity) {
        val root = view ?: return
        selectedFish = BaitMixEngine.TargetFish.entries.find { it.label == session.targetFish }
            ?: BaitMixEngine.TargetFish.CRUCIAN
        selectedTemp = BaitMixEngine.WaterTempBand.entries.find { it.label == session.waterTemp }
            ?: BaitMixEngine.WaterTempBand.MILD
        selectedFlow = BaitMixEngine.FlowSpeed.entries.find { it.label == session.flowSpeed }
            ?: BaitMixEngine.FlowSpeed.STILL
        lastSavedSessionId = session.id
        sliderBase.value = session.baseGrams.coerceIn(50, 500).toFloat()
        sliderCond.value = session.conditionerPct.coerceIn(0, 40).toFloat()
        sliderGluten.value = session.glutenPct.coerceIn(0, 34).toFloat()
        sliderRatio.value = session.waterRatio.toFloat().coerceIn(0.5f, 1.2f)
        val fishRow = root.findViewById<LinearLayout>(R.id.chips_fish)
        BaitMixEngine.TargetFish.entries.forEachIndexed { i, fish -> fishRow.getChildAt(i).isSelected = fish == selectedFish }
        refreshTempFlowChips(root)
        updateMixPreview(root)
        Toast.makeText(
            requireContext(),
            "已套用「${session.title}」到配比台",
            Toast.LENGTH_SHORT,
        ).show()
    }

    /**
     * Items are listed from best to worst, so `which` 0..4 maps to a bite score of 5..1. A score
     * of 3 or more counts as a hit. For example, which = 3 gives score 2, which is recorded as a
     * miss.
     */
    private fun showFeedbackDialog(session: BaitMixSessionEntity) {
        val ctx = requireContext()
        val scores = arrayOf(
            "5★ 爆护连竿（命中）",
            "4★ 口情良好（命中）",
            "3★ 正常有口（命中）",
            "2★ 零星轻口（未达预期）",
            "1★ 几乎无口（未达预期）",
        )
        AlertDialog.Builder(ctx)
            .setTitle("回写实战口情 · ${session.title}")
            .setItems(scores) { _, which ->
                val biteScore = 5 - which
                val hit = biteScore >= 3
                lifecycleScope.launch {
                    recordFeedbackAndRefresh(ctx, session, biteScore, hit)
                }
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    /**
     * Swaps in the adapter for the current filter. Sessions and recipes load asynchronously, while
     * presets come synchronously from the already loaded repository. Sessions are sorted newest
     * first by createdAt. The empty hint can appear only for sessions and is hidden in every other
     * branch. A late load still submits to its own adapter, even if another adapter has been
     * attached since.
     */
    internal fun bindList(list: RecyclerView) {
        val hint = view?.findViewById<TextView>(R.id.empty_mix_hint)
        when (filter) {
            "sessions" -> {
                list.adapter = sessionAdapter
                lifecycleScope.launch {
                    val sessions = requireContext().journalRepository().getMixSessions()
                        .sortedByDescending { it.createdAt }
                    sessionAdapter.submit(sessions)
                    hint?.isVisible = sessions.isEmpty()
                }
            }
            "mine" -> {
                hint?.isVisible = false
                list.adapter = mineAdapter
                lifecycleScope.launch {
                    mineAdapter.submit(requireContext().journalRepository().getBaitRecipes())
                }
            }
            else -> {
                hint?.isVisible = false
                list.adapter = presetAdapter
                presetAdapter.submit(BaitPresetRepository.recipes)
            }
        }
    }

    private fun openPreset(p: BaitPreset) {
        startActivity(
            BaitRecipeDetailActivity.preset(requireContext(), p.id),
        )
    }

    private fun openMine(e: BaitRecipeEntity) {
        startActivity(BaitRecipeDetailActivity.mine(requireContext(), e.id))
    }

    /**
     * Lists the user's own recipes. submit replaces all rows and redraws the whole list with
     * notifyDataSetChanged, and tapping a row passes that recipe to the click callback.
     */
    private class MineAdapter(
        private val onClick: (BaitRecipeEntity) -> Unit,
    ) : RecyclerView.Adapter<MineAdapter.VH>() {
        private var rows: List<BaitRecipeEntity> = emptyList()

        fun submit(list: List<BaitRecipeEntity>) {
            rows = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_bait_recipe, parent, false))

        override fun onBindViewHolder(holder: VH, position: Int) {
            val r = rows[position]
            holder.name.text = r.name
            holder.meta.text = "${r.targetFish} · ${r.season} · 比 ${r.waterRatio}"
            holder.steps.text = r.steps
            holder.itemView.setOnClickListener { onClick(r) }
        }

        override fun getItemCount() = rows.size

        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val name: TextView = v.findViewById(R.id.name)
            val meta: TextView = v.findViewById(R.id.meta)
            val steps: TextView = v.findViewById(R.id.steps)
        }
    }

    /**
     * Same row layout as MineAdapter but for presets. The summary is shown when it is not blank,
     * otherwise the steps.
     */
    private class PresetAdapter(
        private val onClick: (BaitPreset) -> Unit,
    ) : RecyclerView.Adapter<PresetAdapter.VH>() {
        private var rows: List<BaitPreset> = emptyList()

        fun submit(list: List<BaitPreset>) {
            rows = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_bait_recipe, parent, false))

        override fun onBindViewHolder(holder: VH, position: Int) {
            val r = rows[position]
            holder.name.text = r.name
            holder.meta.text = "${r.targetFish} · ${r.season} · 饵水比 ${r.waterRatio}"
            holder.steps.text = r.summary.ifBlank { r.steps }
            holder.itemView.setOnClickListener { onClick(r) }
        }

        override fun getItemCount() = rows.size

        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val name: TextView = v.findViewById(R.id.name)
            val meta: TextView = v.findViewById(R.id.meta)
            val steps: TextView = v.findViewById(R.id.steps)
        }
    }

    /**
     * A horizontal card strip over a list fixed at construction. It has no submit, so it never
     * changes after onViewCreated.
     */
    private class PresetGalleryAdapter(
        private val items: List<BaitPreset>,
        private val onClick: (BaitPreset) -> Unit,
    ) : RecyclerView.Adapter<PresetGalleryAdapter.VH>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_bait_preset_card, parent, false))

        override fun onBindViewHolder(holder: VH, position: Int) {
            val p = items[position]
            holder.fishTag.text = "${p.targetFish} · ${p.season}"
            holder.ratioTag.text = "水比 ${p.waterRatio}"
            holder.name.text = p.name
            holder.steps.text = p.summary.ifBlank { p.steps }
            holder.itemView.setOnClickListener { onClick(p) }
        }

        override fun getItemCount() = items.size

        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val fishTag: TextView = v.findViewById(R.id.fish_tag)
            val ratioTag: TextView = v.findViewById(R.id.ratio_tag)
            val name: TextView = v.findViewById(R.id.name)
            val steps: TextView = v.findViewById(R.id.steps)
        }
    }

    /**
     * Session rows, each with three buttons wired to the fragment callbacks for the row's entity.
     */
    private class MixSessionAdapter(
        private val onApply: (BaitMixSessionEntity) -> Unit,
        private val onFeedback: (BaitMixSessionEntity) -> Unit,
        private val onToTrip: (BaitMixSessionEntity) -> Unit,
    ) : RecyclerView.Adapter<MixSessionAdapter.VH>() {
        private var rows: List<BaitMixSessionEntity> = emptyList()

        fun submit(list: List<BaitMixSessionEntity>) {
            rows = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(
                LayoutInflater.from(parent.context).inflate(R.layout.item_mix_session, parent, false),
            )

        override fun onBindViewHolder(holder: VH, position: Int) {
            val r = rows[position]
            holder.title.text = r.title
            // A non-blank receipt id marks the session as synced. Otherwise the row is labelled
            // local only.
            holder.syncBadge.text = if (r.syncReceiptId.isNotBlank()) {
                "已同步 · ${r.syncReceiptId}"
            } else {
                "仅本地"
            }
            holder.meta.text = "${r.waterTemp} · ${r.flowSpeed} · 状态粉${r.conditionerPct}% · 拉丝${r.glutenPct}% · 水${r.waterMl.toInt()}ml"
            // Uses integer division, so 7 hits out of 9 uses gives 700 / 9 = 77%, then clamped to
            // 0–100. The bite score appears only when it is positive. With zero uses the rate is
            // skipped, which also avoids dividing by zero.
            holder.hitStats.text = if (r.useCount > 0) {
                val rate = (r.hitCount * 100 / r.useCount).coerceIn(0, 100)
                val bite = if (r.biteScoreFeedback > 0) " · 均口 ${r.biteScoreFeedback}★" else ""
                "命中率 $rate% (${r.hitCount}/${r.useCount}次)$bite · 雾化${r.atomizationScore}/附钩${r.hookRetentionScore}"
            } else {
                "尚未关联出钓 · 雾化 ${r.atomizationScore} · 附钩 ${r.hookRetentionScore}"
            }
            holder.steps.text = r.stepsSummary
            holder.btnApply.setOnClickListener { onApply(r) }
            holder.btnFeedback.setOnClickListener { onFeedback(r) }
            holder.btnToTrip.setOnClickListener { onToTrip(r) }
        }

        override fun getItemCount() = rows.size

        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val title: TextView = v.findViewById(R.id.title)
            val syncBadge: TextView = v.findViewById(R.id.sync_badge)
            val meta: TextView = v.findViewById(R.id.meta)
            val hitStats: TextView = v.findViewById(R.id.hit_stats)
            val steps: TextView = v.findViewById(R.id.steps)
            val btnApply: TextView = v.findViewById(R.id.btn_apply)
            val btnFeedback: TextView = v.findViewById(R.id.btn_feedback)
            val btnToTrip: TextView = v.findViewById(R.id.btn_to_trip)
        }
    }
}
