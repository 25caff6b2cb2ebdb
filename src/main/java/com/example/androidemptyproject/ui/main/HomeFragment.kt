/*
 * Home tab screen that loads the content repositories first and then builds several cards from
 * them. The tide card keeps four enum selections, persists them in JournalPrefs and passes them to
 * TideWindowEngine; each change redraws the wave curve, gauge, texts and recommendation targets.
 * While the fragment is resumed, a main-looper Handler ticks a bait rest countdown once a second
 * from an end time stored in JournalPrefs. Each onResume also starts a coroutine that reloads the
 * journal statistics and the bait hit-rate card. The wiki strip, quiz preview, bait tip and
 * shortcut buttons are bound once, in onViewCreated.
 */
package com.example.androidemptyproject.ui.main

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.JournalAnalytics
import com.example.androidemptyproject.data.engine.TideWindowEngine
import com.example.androidemptyproject.data.local.BaitMixSessionEntity
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.encyclopedia.Article
import com.example.androidemptyproject.encyclopedia.BaitPresetRepository
import com.example.androidemptyproject.encyclopedia.BaitSeasonRepository
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.encyclopedia.QuizRepository
import com.example.androidemptyproject.ui.bait.BaitRecipeDetailActivity
import com.example.androidemptyproject.ui.bait.GearChecklistActivity
import com.example.androidemptyproject.ui.bait.MixCalculatorActivity
import com.example.androidemptyproject.ui.journal.OutingTimerActivity
import com.example.androidemptyproject.ui.journal.QuizActivity
import com.example.androidemptyproject.ui.journal.TripEditorActivity
import com.example.androidemptyproject.ui.shore.ShoreChartActivity
import com.example.androidemptyproject.ui.widget.BaitRestRingView
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.ui.widget.TideWaveCurveView
import com.example.androidemptyproject.ui.widget.TideWindowGaugeView
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.example.androidemptyproject.ui.wiki.WikiHubActivity
import com.example.androidemptyproject.util.JournalPrefs
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HomeFragment : Fragment() {

    /**
     * Initial selections come from the names stored in JournalPrefs when the fragment is
     * constructed. A stored name that matches no constant falls back to the given default through
     * enumValueOrDefault.
     */
    private var selectedTide = enumValueOrDefault(JournalPrefs.tidePhase, TideWindowEngine.TidePhase.MODERATE)
    private var selectedWind = enumValueOrDefault(JournalPrefs.tideWind, TideWindowEngine.WindLevel.BREEZE)
    private var selectedPressure = enumValueOrDefault(JournalPrefs.tidePressure, TideWindowEngine.PressureTrend.RISING)
    private var selectedWaterZone = enumValueOrDefault(JournalPrefs.tideWater, TideWindowEngine.WaterZone.SHALLOW)

    /**
     * These hold default IDs until the first refreshTideWindow overwrites them. The two
     * recommendation buttons read them only at click time, so they always open the latest result.
     */
    private var currentRecArticleId = "jiqiao-04"
    private var currentRecPresetId = "p01"
    /**
     * Lets the first setWaveProfile call draw without animation and every later one animate.
     */
    private var firstWaveBind = true

    private val timerHandler = Handler(Looper.getMainLooper())
    /**
     * Reschedules itself each second only while the stored end time is still ahead. The last run
     * sees the timer expired, so updateRestTimerBar switches to the idle state and the chain ends.
     * It also stops if the view is gone.
     */
    private val restTick = object : Runnable {
        override fun run() {
            val root = view ?: return
            updateRestTimerBar(root)
            if (JournalPrefs.baitRestEndElapsed > SystemClock.elapsedRealtime()) {
                timerHandler.postDelayed(this, 1000L)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home, container, false)

    /**
     * The four repository loads must come before the setup calls. refreshTideWindow, the wiki
     * strip, the quiz card and the bait tip all read data from those repositories.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TabVisuals.bindBackground(view, R.drawable.bg_tab_home)
        val ctx = requireContext()
        BaitSeasonRepository.load(ctx)
        BaitPresetRepository.load(ctx)
        EncyclopediaRepository.load(ctx)
        QuizRepository.load(ctx)

        // With Locale.CHINA the EEEE pattern gives the Chinese weekday name after the month and
        // day.
        val fmt = SimpleDateFormat("M月d日 EEEE", Locale.CHINA)
        view.findViewById<TextView>(R.id.greeting).text =
            "${fmt.format(Date())} · ${JournalPrefs.nickname} · 实时潮况窗口推演"

        setupTideWindowHero(view)
        setupWikiStrip(view)
        setupBaitTip(view)
        setupQuizCard(view)
        setupShortcuts(view)
    }

    /**
     * Stats reload on every resume, so data changed in editor activities shows up on return. The
     * tick is removed before posting so two chains never run at once and double the update rate.
     */
    override fun onResume() {
        super.onResume()
        refreshStats()
        view?.let {
            updateRestTimerBar(it)
            timerHandler.removeCallbacks(restTick)
            if (JournalPrefs.baitRestEndElapsed > SystemClock.elapsedRealtime()) {
                timerHandler.post(restTick)
            }
        }
    }

    /**
     * Stops the countdown updates while the fragment is not visible; onResume restarts them if
     * time remains.
     */
    override fun onPause() {
        timerHandler.removeCallbacks(restTick)
        super.onPause()
    }

    /**
     * Every chip row follows the same pattern: store the new value in its field, persist its enum
     * name, then recompute the whole tide window. The final refreshTideWindow renders the saved or
     * default state once at startup.
     */
    private fun setupTideWindowHero(root: View) {
        bindChipRow(
            root.findViewById(R.id.chips_tide_phase),
            TideWindowEngine.TidePhase.values().toList(),
            { it.label },
            { it == selectedTide },
        ) {
            selectedTide = it
            JournalPrefs.tidePhase = it.name
            refreshTideWindow(root)
        }

        bindChipRow(
            root.findViewById(R.id.chips_wind),
            TideWindowEngine.WindLevel.values().toList(),
            { it.label },
            { it == selectedWind },
        ) {
            selectedWind = it
            JournalPrefs.tideWind = it.name
            refreshTideWindow(root)
        }

        bindChipRow(
            root.findViewById(R.id.chips_pressure),
            TideWindowEngine.PressureTrend.values().toList(),
            { it.label },
            { it == selectedPressure },
        ) {
            selectedPressure = it
            JournalPrefs.tidePressure = it.name
            refreshTideWindow(root)
        }

        bindChipRow(
            root.findViewById(R.id.chips_water_zone),
            TideWindowEngine.WaterZone.values().toList(),
            { it.label },
            { it == selectedWaterZone },
        ) {
            selectedWaterZone = it
            JournalPrefs.tideWater = it.name
            refreshTideWindow(root)
        }

        root.findViewById<View>(R.id.btn_tide_rec_article).setOnClickListener {
            startActivity(ArticleDetailActivity.intent(requireContext(), currentRecArticleId))
        }
        root.findViewById<View>(R.id.btn_tide_rec_bait).setOnClickListener {
            startActivity(BaitRecipeDetailActivity.preset(requireContext(), currentRecPresetId))
        }

        refreshTideWindow(root)
    }

    /**
     * Builds a single-select row of chips with one chip per item. The container is cleared first,
     * so binding again does not duplicate chips. Clicking a chip that is already selected still
     * calls onSelect.
     */
    private fun <T> bindChipRow(
        container: LinearLayout,
        items: List<T>,
        labelOf: (T) -> String,
        selectedOf: (T) -> Boolean,
        onSelect: (T) -> Unit,
    ) {
        container.removeAllViews()
        val views = mutableListOf<TextView>()
        items.forEach { item ->
            val view = layoutInflater.inflate(R.layout.item_filter_chip, container, false) as TextView
            view.text = labelOf(item)
            view.isSelected = selectedOf(item)
            view.setOnClickListener {
                // views and items are filled in the same order, so views[idx] always belongs to
                // items[idx]. This marks only the clicked chip as selected.
                views.forEachIndexed { idx, v -> v.isSelected = items[idx] == item }
                onSelect(item)
            }
            views.add(view)
            container.addView(view)
        }
    }

    /**
     * Called on every chip change and once at setup. The same input feeds both the score
     * evaluation and the 24-hour wave.
     */
    private fun refreshTideWindow(root: View) {
        val input = TideWindowEngine.TideWindowInput(
            tidePhase = selectedTide,
            windLevel = selectedWind,
            pressureTrend = selectedPressure,
            waterZone = selectedWaterZone,
        )
        val result = TideWindowEngine.evaluate(input)
        val waveData = TideWindowEngine.generate24hWave(input)

        root.findViewById<TideWaveCurveView>(R.id.tide_wave_view).setWaveProfile(
            waveData,
            animate = !firstWaveBind,
        )
        // Cleared after the first bind so that later selections animate the curve.
        firstWaveBind = false

        root.findViewById<TideWindowGaugeView>(R.id.tide_gauge_view)
            .setWindowScore(result.score, result.grade)

        root.findViewById<TextView>(R.id.tide_score_badge).text =
            "${result.grade} · ${result.score}分"

        root.findViewById<TextView>(R.id.tide_summary).text = result.summary
        root.findViewById<TextView>(R.id.tide_best_period).text =
            "最佳下竿：${result.bestPeriod}"
        root.findViewById<TextView>(R.id.tide_depth_tip).text =
            "推荐水深：${result.recommendedDepth}"
        root.findViewById<TextView>(R.id.tide_position_tip).text =
            "站位提示：${result.positionTip}"

        // Saved for the two recommendation buttons bound in setupTideWindowHero.
        currentRecArticleId = result.recommendedArticleId
        currentRecPresetId = result.recommendedPresetId

        // If the recommended ID is not found in the loaded data, a fixed fallback title is shown
        // instead.
        val article = EncyclopediaRepository.byId(currentRecArticleId)
        root.findViewById<TextView>(R.id.tide_rec_article_title).text =
            article?.title ?: "岸矶实战要点"

        val preset = BaitPresetRepository.recipes.firstOrNull { it.id == currentRecPresetId }
        root.findViewById<TextView>(R.id.tide_rec_bait_title).text =
            preset?.name ?: "经典拉饵配方"
    }

    private fun setupWikiStrip(root: View) {
        // Takes the first article of each category, in category order; mapNotNull skips categories
        // that have no articles.
        val articles = EncyclopediaRepository.categories.mapNotNull { cat ->
            EncyclopediaRepository.byCategory(cat.id).firstOrNull()
        }
        root.findViewById<RecyclerView>(R.id.home_wiki_strip).apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = HomeWikiStripAdapter(articles) { article ->
                startActivity(ArticleDetailActivity.intent(requireContext(), article.id))
            }
        }
    }

    /**
     * Shows either the idle card or the live countdown, depending on the end time stored in
     * JournalPrefs. It is called from onResume and from every restTick.
     */
    private fun updateRestTimerBar(root: View) {
        val endAt = JournalPrefs.baitRestEndElapsed
        val now = SystemClock.elapsedRealtime()
        val ringView = root.findViewById<BaitRestRingView>(R.id.home_rest_ring)
        val titleView = root.findViewById<TextView>(R.id.home_rest_title)
        val subView = root.findViewById<TextView>(R.id.home_rest_sub)
        val actionView = root.findViewById<TextView>(R.id.home_rest_action)

        // Covers both the no-timer case (end time 0 or earlier) and an expired timer. Prefs are
        // cleared only when a timer was actually set, so the idle state does not write repeatedly.
        if (endAt <= now) {
            if (endAt > 0L) JournalPrefs.clearBaitRestTimer()
            ringView.setState(0f, "待机", false)
            titleView.text = "快捷开饵"
            subView.text = "阶梯算水量 · 醒饵计时"
            actionView.text = "去开饵室"
            root.findViewById<View>(R.id.card_rest_timer_bar).setOnClickListener {
                (activity as? MainActivity)?.switchToTab(R.id.tab_bait)
            }
            actionView.setOnClickListener {
                (activity as? MainActivity)?.switchToTab(R.id.tab_bait)
            }
            return
        }

        // Example: total 600 s and 125,400 ms left give sec 125, progress 125/600 ≈ 0.21 and the
        // text "02:05". Integer division truncates, so the last 999 ms show "00:00".
        // coerceAtLeast(1) on total prevents division by zero.
        val remainMs = endAt - now
        val sec = (remainMs / 1000L).toInt().coerceAtLeast(0)
        val total = JournalPrefs.baitRestTotalSeconds.coerceAtLeast(1)
        val progress = (sec.toFloat() / total).coerceIn(0f, 1f)
        val m = sec / 60
        val s = sec % 60
        val timeText = String.format(Locale.US, "%02d:%02d", m, s)
        val restTitle = JournalPrefs.baitRestTitle.ifBlank { "当前开饵" }
        ringView.setState(progress, timeText, true)
        titleView.text = "醒饵倒计时"
        subView.text = restTitle
        actionView.text = "查看开饵"
        // Both the card and the action text switch to the bait tab. If the host is not
        // MainActivity, the safe cast yields null and the click does nothing.
        root.findViewById<View>(R.id.card_rest_timer_bar).setOnClickListener {
            (activity as? MainActivity)?.switchToTab(R.id.tab_bait)
        }
        actionView.setOnClickListener {
            (activity as? MainActivity)?.switchToTab(R.id.tab_bait)
        }
    }

    /**
     * The preview shows the prompt of today's question; the button opens the full quiz.
     */
    private fun setupQuizCard(root: View) {
        val ctx = requireContext()
        root.findViewById<TextView>(R.id.home_quiz_preview).text =
            QuizRepository.questionForToday().prompt
        root.findViewById<View>(R.id.btn_home_quiz).setOnClickListener {
            startActivity(Intent(ctx, QuizActivity::class.java))
        }
    }

    /**
     * The host is cast once at setup; if it is not MainActivity, the two bait-tab clicks do
     * nothing.
     */
    private fun setupShortcuts(root: View) {
        val ctx = requireContext()
        val main = activity as? MainActivity
        root.findViewById<View>(R.id.shortcut_wiki_hub).setOnClickListener {
            startActivity(WikiHubActivity.intent(ctx))
        }
        root.findViewById<View>(R.id.shortcut_chart).setOnClickListener {
            startActivity(ShoreChartActivity.intent(ctx))
        }
        root.findViewById<View>(R.id.shortcut_log).setOnClickListener {
            startActivity(TripEditorActivity.intent(ctx))
        }
        root.findViewById<View>(R.id.shortcut_calc).setOnClickListener {
            startActivity(Intent(ctx, MixCalculatorActivity::class.java))
        }
        root.findViewById<View>(R.id.shortcut_timer).setOnClickListener {
            startActivity(OutingTimerActivity.intent(ctx))
        }
        root.findViewById<View>(R.id.shortcut_gear).setOnClickListener {
            startActivity(Intent(ctx, GearChecklistActivity::class.java))
        }
        root.findViewById<View>(R.id.card_home_bait_winrate).setOnClickListener {
            main?.switchToTab(R.id.tab_bait)
        }
        root.findViewById<MaterialButton>(R.id.btn_open_bait_tab).setOnClickListener {
            main?.switchToTab(R.id.tab_bait)
        }
    }

    /**
     * Captures the root before launching. All repository reads run in the coroutine, and views are
     * filled as each result arrives.
     */
    private fun refreshStats() {
        val root = view ?: return
        lifecycleScope.launch {
            val repo = requireContext().journalRepository()
            val summary = repo.summary()
            root.findViewById<TextView>(R.id.stat_trips).text = summary.tripCount.toString()
            root.findViewById<TextView>(R.id.stat_fish).text = summary.totalFishCount.toString()
            // One decimal place in the default locale, e.g. 12.345 shows as "12.3".
            root.findViewById<TextView>(R.id.stat_weight).text =
                "%.1f".format(summary.totalWeightKg)

            val recentView = root.findViewById<TextView>(R.id.recent_trip)
            // Uses the first trip the repository returns, with a placeholder when the spot name is
            // blank. The line is hidden when there are no trips.
            val recent = repo.getTrips(endedOnly = false).firstOrNull()
            if (recent != null) {
                recentView.visibility = View.VISIBLE
                recentView.text = "最近一次：${recent.spotNameSnapshot.ifBlank { "未命名钓点" }} " +
                    "· ${SimpleDateFormat("M月d日", Locale.CHINA).format(Date(recent.dateMillis))}"
            } else {
                recentView.visibility = View.GONE
            }

            val bundle = repo.loadJournalBundle()
            val mixSessions = repo.getMixSessions()
            // The month total comes from the monthly dashboard. The top species is the first entry
            // of the composition over all catches, a pair of name and count.
            val month = JournalAnalytics.monthDashboard(bundle.trips, bundle.catchesByTrip)
            root.findViewById<TextView>(R.id.home_month_catch).text =
                getString(R.string.home_month_catch_format, month.totalFish)
            val topSpecies = JournalAnalytics.speciesComposition(
                bundle.catchesByTrip.values.flatten(),
            ).firstOrNull()
            root.findViewById<TextView>(R.id.home_top_species).text =
                topSpecies?.let {
                    getString(R.string.home_top_species_format, it.first) + " · ${it.second}尾"
                } ?: getString(R.string.home_top_species_none)
            bindWinrateCard(root, bundle.trips, bundle.catchesByTrip, mixSessions)
        }
    }

    /**
     * Rebuilds the list on each call by clearing it first, then shows up to the three best bait
     * hit rates.
     */
    private fun bindWinrateCard(
        root: View,
        trips: List<TripEntity>,
        catchesByTrip: Map<Long, List<CatchEntity>>,
        mixSessions: List<BaitMixSessionEntity>,
    ) {
        val container = root.findViewById<LinearLayout>(R.id.home_winrate_list)
        container.removeAllViews()
        val ranking = JournalAnalytics.baitHitRates(trips, catchesByTrip, mixSessions).take(3)
        val ctx = requireContext()
        // With no ranking, up to two preset recipes are shown as plain lines with their water
        // ratio, and the ranking rows are skipped.
        if (ranking.isEmpty()) {
            // No hit-rate data yet: list the first preset recipes instead
            BaitPresetRepository.recipes.take(2).forEach { preset ->
                container.addView(
                    TextView(ctx).apply {
                        text = "• ${preset.name} (${preset.waterRatio})"
                        setTextColor(ContextCompat.getColor(ctx, R.color.text_primary))
                        textSize = 11.5f
                        maxLines = 1
                        ellipsize = TextUtils.TruncateAt.END
                        setPadding(0, 4, 0, 4)
                    },
                )
            }
            return
        }
        // Each row shows a 1-based rank and name on the left and the hit percentage on the right.
        ranking.forEachIndexed { index, row ->
            val line = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                setPadding(0, 4, 0, 4)
            }
            line.addView(
                TextView(ctx).apply {
                    // Zero width with weight 1 makes the name take the leftover space and
                    // ellipsize, so the percentage always stays visible.
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1f,
                    )
                    text = "${index + 1}. ${row.name}"
                    setTextColor(ContextCompat.getColor(ctx, R.color.text_dark))
                    textSize = 11.5f
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                },
            )
            line.addView(
                TextView(ctx).apply {
                    text = "${row.hitRatePct}%"
                    setTextColor(ContextCompat.getColor(ctx, R.color.tide_good))
                    textSize = 11.5f
                    paint.isFakeBoldText = true
                },
            )
            container.addView(line)
        }
    }

    /**
     * Keys are persisted and labels are displayed. The stored key maps to a label; an unknown key
     * gives index -1, which is coerced to 0, the first option.
     */
    private fun setupBaitTip(root: View) {
        val ctx = requireContext()
        val waterInput = root.findViewById<MaterialAutoCompleteTextView>(R.id.memo_water)
        val waterOptions = listOf(
            "wild" to "野钓",
            "pit" to "黑坑",
            "reservoir" to "水库",
            "river" to "江河",
        )
        val waterLabels = waterOptions.map { it.second }
        waterInput.setAdapter(
            ArrayAdapter(ctx, android.R.layout.simple_list_item_1, waterLabels),
        )
        val savedWaterIdx = waterOptions.indexOfFirst { it.first == JournalPrefs.memoWater }
        // Passing false as the filter argument sets the text without filtering the dropdown list.
        waterInput.setText(waterLabels[savedWaterIdx.coerceAtLeast(0)], false)

        val tipView = root.findViewById<TextView>(R.id.memo_tip)
        // Maps the shown label back to its key, falling back to the first option when the text
        // matches no label. It then persists the key and shows the tip for the current season and
        // that water type.
        fun refreshTip() {
            val label = waterInput.text?.toString().orEmpty()
            val idx = waterLabels.indexOf(label).coerceAtLeast(0)
            val water = waterOptions[idx].first
            JournalPrefs.memoWater = water
            val tip = BaitSeasonRepository.tip(BaitSeasonRepository.currentSeasonId(), water)
            tipView.text = "${tip.message}\n${getString(R.string.home_bait_state)}：${tip.baitState}"
        }
        // Only choosing an item from the dropdown refreshes the tip; the call below shows the
        // initial one.
        waterInput.setOnItemClickListener { _, _, _, _ -> refreshTip() }
        refreshTip()
    }

    /**
     * enumValueOf throws for a name with no matching constant; runCatching turns that into the
     * fallback value.
     */
    private inline fun <reified T : Enum<T>> enumValueOrDefault(name: String, fallback: T): T =
        runCatching { enumValueOf<T>(name) }.getOrDefault(fallback)

    /**
     * Fixed list supplied at construction; items are never changed afterwards.
     */
    private class HomeWikiStripAdapter(
        private val items: List<Article>,
        private val onClick: (Article) -> Unit,
    ) : RecyclerView.Adapter<HomeWikiStripAdapter.VH>() {

        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val cover: ImageView = v.findViewById(R.id.cover)
            val category: TextView = v.findViewById(R.id.category)
            val title: TextView = v.findViewById(R.id.title)
            val summary: TextView = v.findViewById(R.id.summary)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_home_wiki_strip, parent, false),
        )

        override fun onBindViewHolder(holder: VH, position: Int) {
            val a = items[position]
            holder.category.text = a.category
            holder.title.text = a.title
            holder.summary.text = a.summary
            // The cover is read from an assets path and decoded on the main thread during binding.
            // Any failure is ignored, and the cover image is left unchanged.
            runCatching {
                holder.itemView.context.assets.open(a.cover).use { input ->
                    holder.cover.setImageBitmap(BitmapFactory.decodeStream(input))
                }
            }
            // The listener is set again on every bind, so a reused holder opens the article it
            // currently shows.
            holder.itemView.setOnClickListener { onClick(a) }
        }

        override fun getItemCount() = items.size
    }
}
