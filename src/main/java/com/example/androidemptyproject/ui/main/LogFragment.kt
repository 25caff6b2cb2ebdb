/*
 * Runs the fishing-journal tab. On every resume it loads trips, catches and bait-mix sessions from
 * the journal repository and builds a summary line for each trip. It then fills a current-month
 * dashboard with charts and a list of trips grouped by spot name. The fields allTrips,
 * catchesByTrip, tripMeta and mixTitleById are written by load() and read by bindDashboard() and
 * applyFilter(), so those two must run after load has refilled them. The adapter is created in
 * onViewCreated, which runs before onResume starts the first load. The timeline/calendar toggle
 * only changes which panel is visible.
 */
package com.example.androidemptyproject.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.JournalAnalytics
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.ui.bait.SpotListActivity
import com.example.androidemptyproject.ui.journal.JournalBarChartView
import com.example.androidemptyproject.ui.journal.JournalCalendarDotsView
import com.example.androidemptyproject.ui.journal.JournalHorizontalBarView
import com.example.androidemptyproject.ui.journal.OutingTimerActivity
import com.example.androidemptyproject.ui.journal.StatsActivity
import com.example.androidemptyproject.ui.journal.TripDetailActivity
import com.example.androidemptyproject.ui.journal.TripEditorActivity
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.util.JournalPrefs
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import kotlinx.coroutines.launch

/** 钓鱼日志：快速动作 + 复盘筛选（按钓点分组，进入「单次出钓详情」） */
class LogFragment : Fragment() {

    /**
     * Unfiltered trips from the last load. Every filter is derived from this list, and it alone
     * decides the "completely empty" state.
     */
    private var allTrips: List<TripEntity> = emptyList()
    /**
     * Holds one of "all", "month", "ended" or "draft". Any other value falls into the else branch
     * of applyFilter and shows every trip.
     */
    private var filter: String = "all"
    /**
     * Maps a trip id to its summary text, such as "5 尾 · 2.7 kg · 计时 90 分". It is rebuilt in load
     * and copied into the adapter through setMeta.
     */
    private val tripMeta = LinkedHashMap<Long, String>()
    /**
     * Maps a mix session id to its title. The adapter shows this title in preference to a trip's
     * own bait text.
     */
    private val mixTitleById = LinkedHashMap<Long, String>()
    private lateinit var adapter: GroupedTripAdapter
    /**
     * Catches keyed by trip id. A trip with no entry is treated as having no catches via
     * orEmpty().
     */
    private var catchesByTrip: Map<Long, List<CatchEntity>> = emptyMap()
    /**
     * Starts false, so the timeline panel is shown first on each new view.
     */
    private var isCalendarMode: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_log, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TabVisuals.bindBackground(view, R.drawable.bg_tab_log)
        // The empty panel's primary action opens the trip editor, the same as the FAB. Its
        // secondary action is null.
        TabVisuals.setupEmptyState(
            view.findViewById(R.id.empty_panel),
            R.drawable.img_empty_log,
            getString(R.string.empty_log_title),
            getString(R.string.empty_log_message),
            listOf("行程时长", "饵方联动", "双期复盘"),
            getString(R.string.empty_log_primary),
            null,
            { openEditor() },
        )

        val btnViewTimeline = view.findViewById<TextView>(R.id.btn_view_timeline)
        val btnViewCalendar = view.findViewById<TextView>(R.id.btn_view_calendar)
        btnViewTimeline.setOnClickListener {
            isCalendarMode = false
            applyViewMode(view)
        }
        btnViewCalendar.setOnClickListener {
            isCalendarMode = true
            applyViewMode(view)
        }
        // Applies the initial mode once, so button selection and panel visibility match
        // isCalendarMode before any tap.
        applyViewMode(view)

        view.findViewById<View>(R.id.btn_open_stats_detail).setOnClickListener {
            startActivity(Intent(requireContext(), StatsActivity::class.java))
        }

        val rv = view.findViewById<RecyclerView>(R.id.list)
        // The adapter starts with no rows until load submits data. Tapping a trip card opens its
        // detail screen by trip id.
        adapter = GroupedTripAdapter(emptyList()) { trip ->
            startActivity(TripDetailActivity.intent(requireContext(), trip.id))
        }
        rv.layoutManager = LinearLayoutManager(requireContext())
        // With nested scrolling off and no fixed size assumed, the list's height can change with
        // its content whenever rows are resubmitted.
        rv.isNestedScrollingEnabled = false
        rv.setHasFixedSize(false)
        rv.adapter = adapter

        // 筛选
        val filters = view.findViewById<LinearLayout>(R.id.filters)
        // Each label is paired with its filter key. Chips are added to chipViews in this same
        // order, so filterOptions[index] and chipViews[index] refer to the same chip.
        val filterOptions = listOf("全部" to "all", "本月" to "month", "已结束" to "ended", "草稿" to "draft")
        val chipViews = ArrayList<TextView>()
        filterOptions.forEach { (label, key) ->
            val t = layoutInflater.inflate(R.layout.item_filter_chip, filters, false) as TextView
            t.text = label
            // Only the chip whose key equals the current filter starts selected; on first creation
            // that is "all".
            t.isSelected = (key == filter)
            t.setOnClickListener {
                filter = key
                // Redraws selection across all chips by index, so exactly the tapped chip stays
                // highlighted.
                chipViews.forEachIndexed { index, chip ->
                    chip.isSelected = (filterOptions[index].second == key)
                }
                // Refilters the cached allTrips without reloading from the repository.
                applyFilter()
            }
            chipViews += t
            filters.addView(t)
        }

        // 快速动作
        setupQuickAction(view, R.id.btn_spots, getString(R.string.log_spots)) {
            startActivity(Intent(requireContext(), SpotListActivity::class.java))
        }
        setupQuickAction(view, R.id.btn_stats, "双期复盘") {
            startActivity(Intent(requireContext(), StatsActivity::class.java))
        }
        setupQuickAction(view, R.id.btn_timer, getString(R.string.outing_timer_short)) {
            startActivity(OutingTimerActivity.intent(requireContext()))
        }

        view.findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { openEditor() }
    }

    /**
     * Reloads on every resume, so edits made in the editor or detail screens appear when the user
     * returns.
     */
    override fun onResume() {
        super.onResume()
        load()
    }

    /**
     * Looks the views up from root on each call and sets selection and visibility from the current
     * isCalendarMode.
     */
    private fun applyViewMode(root: View) {
        val btnViewTimeline = root.findViewById<TextView>(R.id.btn_view_timeline)
        val btnViewCalendar = root.findViewById<TextView>(R.id.btn_view_calendar)
        val timelinePanel = root.findViewById<View>(R.id.view_log_timeline_panel)
        val calendarPanel = root.findViewById<View>(R.id.view_log_calendar_panel)

        btnViewTimeline.isSelected = !isCalendarMode
        btnViewCalendar.isSelected = isCalendarMode
        timelinePanel.visibility = if (isCalendarMode) View.GONE else View.VISIBLE
        calendarPanel.visibility = if (isCalendarMode) View.VISIBLE else View.GONE
    }

    private fun openEditor() = startActivity(TripEditorActivity.intent(requireContext()))

    /**
     * Sets the label and the click handler of one quick-action button. A tap clears selection on
     * the three fixed buttons (spots, stats, timer), highlights the tapped one for 280 ms as brief
     * feedback, then runs action.
     */
    private fun setupQuickAction(root: View, id: Int, label: String, action: () -> Unit) {
        val button = root.findViewById<TextView>(id)
        button.text = label
        button.setOnClickListener {
            root.findViewById<TextView>(R.id.btn_spots).isSelected = false
            root.findViewById<TextView>(R.id.btn_stats).isSelected = false
            root.findViewById<TextView>(R.id.btn_timer).isSelected = false
            button.isSelected = true
            button.postDelayed({ button.isSelected = false }, 280L)
            action()
        }
    }

    private fun load() {
        // Runs in lifecycleScope, tied to the fragment's lifecycle. requireContext() throws if the
        // fragment is no longer attached when this body runs.
        lifecycleScope.launch {
            val repo = requireContext().journalRepository()
            val bundle = repo.loadJournalBundle()
            allTrips = bundle.trips
            catchesByTrip = bundle.catchesByTrip
            // Cleared before refilling so that deleted mix sessions do not leave stale titles
            // behind.
            mixTitleById.clear()
            repo.getMixSessions().forEach { mixTitleById[it.id] = it.title }

            tripMeta.clear()
            allTrips.forEach { t ->
                val list = catchesByTrip[t.id].orEmpty()
                val fishCount = list.sumOf { it.count }
                // Each catch uses totalWeightKg if set, otherwise singleWeightKg × count,
                // otherwise 0. Example: catches (count 3, single 0.5) and (count 2, total 1.2)
                // give 1.5 + 1.2 = 2.7 kg and a fish count of 5.
                val weight = list.sumOf { catch ->
                    catch.totalWeightKg ?: (catch.singleWeightKg?.times(catch.count) ?: 0.0)
                }
                // The timing suffix appears only for a positive duration, so untimed trips show
                // just the count and weight.
                val durationPart = if (t.durationMinutes > 0) " · 计时 ${t.durationMinutes} 分" else ""
                tripMeta[t.id] = "$fishCount 尾 · ${"%.1f".format(weight)} kg$durationPart"
            }

            // The dashboard is bound before the list. Both return early if the view has already
            // been destroyed.
            bindDashboard()
            applyFilter()
        }
    }

    private fun bindDashboard() {
        val root = view ?: return
        // Calendar.MONTH is zero-based: January gives 0, and the title adds 1 to show "1月".
        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        root.findViewById<TextView>(R.id.log_calendar_title).text =
            "${year}年${month + 1}月 出钓热力打点"
        val intensities = JournalAnalytics.calendarDayIntensities(allTrips, catchesByTrip, year, month)
        root.findViewById<JournalCalendarDotsView>(R.id.log_calendar_dots).setMonthHeatmap(year, month, intensities)

        val dash = JournalAnalytics.monthDashboard(allTrips, catchesByTrip)
        // Charts are drawn only when at least one trip has status "ended". Drafts alone lead to
        // the placeholder branch below.
        val hasEnded = allTrips.any { it.status == "ended" }
        
        root.findViewById<View>(R.id.journal_dashboard).visibility = View.VISIBLE

        root.findViewById<TextView>(R.id.month_summary).text = getString(
            R.string.month_summary_format,
            dash.tripCount,
            dash.totalFish,
            "%.1f".format(dash.hours),
            "%.1f".format(dash.fishPerHour),
        )
        // Counts trips and fish from seasonStart onward, and shows them against the goals stored
        // in JournalPrefs.
        val seasonStart = JournalAnalytics.seasonStartMillis()
        val (sTrips, sFish) = JournalAnalytics.seasonProgress(allTrips, catchesByTrip, seasonStart)
        root.findViewById<TextView>(R.id.season_goal_line).text = getString(
            R.string.season_goal_format,
            sTrips,
            JournalPrefs.seasonGoalTrips,
            sFish,
            JournalPrefs.seasonGoalFish,
        )

        val chartHint = root.findViewById<TextView>(R.id.charts_empty_hint)
        val chartTrips = root.findViewById<JournalBarChartView>(R.id.chart_trips_6m)
        val chartSpecies = root.findViewById<JournalHorizontalBarView>(R.id.chart_species)
        val chartPeriod = root.findViewById<JournalBarChartView>(R.id.chart_period)
        val emptyTrips = root.findViewById<TextView>(R.id.chart_trips_empty)
        val emptySpecies = root.findViewById<TextView>(R.id.chart_species_empty)
        val emptyPeriod = root.findViewById<TextView>(R.id.chart_period_empty)

        // Charts become INVISIBLE, keeping their layout space, and the empty labels are shown.
        // Returning here means no chart data is set on this pass.
        if (!hasEnded) {
            chartHint.visibility = View.VISIBLE
            listOf(chartTrips, chartSpecies, chartPeriod).forEach { it.visibility = View.INVISIBLE }
            listOf(emptyTrips, emptySpecies, emptyPeriod).forEach { it.visibility = View.VISIBLE }
            return
        }

        chartHint.visibility = View.GONE
        listOf(chartTrips, chartSpecies, chartPeriod).forEach { it.visibility = View.VISIBLE }
        listOf(emptyTrips, emptySpecies, emptyPeriod).forEach { it.visibility = View.GONE }

        // Each series element is rebuilt as a plain pair of its first and second values for
        // setData.
        chartTrips.setData(
            JournalAnalytics.last6MonthTripCounts(allTrips).map { it.first to it.second },
        )
        // Species use the catches of all trips, whatever their status.
        val allCatches = catchesByTrip.values.flatten()
        chartSpecies.setData(JournalAnalytics.speciesComposition(allCatches))
        chartPeriod.setData(
            JournalAnalytics.periodEfficiency(allTrips, catchesByTrip).map { it.first to it.second },
        )
    }

    /**
     * Filters allTrips by the current key, groups the result by spot name, hands it to the
     * adapter, and then chooses between the list and the empty panel.
     */
    private fun applyFilter() {
        val root = view ?: return
        val grouped = when (filter) {
            "ended" -> allTrips.filter { it.status == "ended" }
            "draft" -> allTrips.filter { it.status == "draft" }
            "month" -> {
                val c = Calendar.getInstance()
                val y = c.get(Calendar.YEAR)
                val m = c.get(Calendar.MONTH)
                allTrips.filter {
                    // Each trip's dateMillis is converted with a fresh Calendar in the default
                    // time zone and compared by year and month to now.
                    val cal = Calendar.getInstance().apply { timeInMillis = it.dateMillis }
                    cal.get(Calendar.YEAR) == y && cal.get(Calendar.MONTH) == m
                }
            }
            else -> allTrips
        }
            .groupBy { if (it.spotNameSnapshot.isBlank()) getString(R.string.log_group_unlabeled) else it.spotNameSnapshot }
            .toSortedMap()

        // Meta is set before submit, because submit's notifyDataSetChanged rebinds rows, which
        // then read the new maps.
        adapter.setMeta(tripMeta, mixTitleById)
        adapter.submit(grouped)

        // 空状态：只在「完全为空」或者 filter 后无匹配才显示
        val isCompletelyEmpty = allTrips.isEmpty()
        val isFilteredEmpty = grouped.isEmpty() && allTrips.isNotEmpty()

        root.findViewById<RecyclerView>(R.id.list).visibility =
            if (isCompletelyEmpty || isFilteredEmpty) View.GONE else View.VISIBLE

        val empty = root.findViewById<View>(R.id.empty_panel)
        if (isCompletelyEmpty) {
            empty.visibility = View.VISIBLE
            // The nullable lookup with ?. tolerates an empty panel that has no message view.
            empty.findViewById<TextView?>(R.id.empty_message)?.text =
                getString(R.string.empty_log_message)
        } else if (isFilteredEmpty) {
            empty.visibility = View.VISIBLE
            empty.findViewById<TextView?>(R.id.empty_message)?.text =
                getString(R.string.log_list_no_data)
        } else {
            empty.visibility = View.GONE
        }
    }

    /** 分组标题 + 行程卡片 */
    private class GroupedTripAdapter(
        private var groups: List<Pair<String, List<TripEntity>>>,
        private val onClick: (TripEntity) -> Unit,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Flattened row model. A Header carries a group title; a Trip carries one entity. submit
         * always passes "" as meta, and the bound summary is read from metaMap instead.
         */
        private sealed class Row {
            data class Header(val title: String) : Row()
            data class Trip(val entity: TripEntity, val meta: String) : Row()
        }

        /**
         * Adapter positions index this flattened list directly.
         */
        private var rows: List<Row> = emptyList()
        private val metaMap = LinkedHashMap<Long, String>()
        private val mixMap = LinkedHashMap<Long, String>()

        /**
         * Each group becomes its header followed by its trips. For example, {"A": [t1, t2], "B":
         * [t3]} yields five rows: A, t1, t2, B, t3. The whole list is refreshed at once.
         */
        fun submit(grouped: Map<String, List<TripEntity>>) {
            val r = ArrayList<Row>()
            grouped.forEach { (title, trips) ->
                r += Row.Header(title)
                trips.forEach { r += Row.Trip(it, "") }
            }
            rows = r
            notifyDataSetChanged()
        }

        /**
         * Copies entries into the adapter's own maps, so later clears of the fragment's maps do
         * not change what is bound until setMeta is called again.
         */
        fun setMeta(m: Map<Long, String>, mixes: Map<Long, String>) {
            metaMap.clear()
            metaMap.putAll(m)
            mixMap.clear()
            mixMap.putAll(mixes)
        }

        /**
         * View type 0 is a header and 1 is a trip card. onCreateViewHolder relies on these same
         * codes.
         */
        override fun getItemViewType(position: Int): Int =
            if (rows[position] is Row.Header) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inf = LayoutInflater.from(parent.context)
            return if (viewType == 0) HeaderVH(inf.inflate(R.layout.item_log_header, parent, false))
            else TripVH(inf.inflate(R.layout.item_trip_shore, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val row = rows[position]) {
                is Row.Header -> (holder as HeaderVH).title.text = row.title
                is Row.Trip -> {
                    val h = holder as TripVH
                    val t = row.entity
                    // Shown as yyyy-MM-dd through fmt, using the default locale.
                    h.date.text = fmt.format(Date(t.dateMillis))
                    h.spot.text = t.spotNameSnapshot.ifBlank { "—" }
                    h.catchesSummary.text = metaMap[t.id].orEmpty()

                    // 口情评分大于 0 时显示徽标
                    if (t.biteScore > 0) {
                        h.biteBadge.visibility = View.VISIBLE
                        h.biteBadge.text = "口情 ${t.biteScore}/5★"
                    } else {
                        h.biteBadge.visibility = View.GONE
                    }

                    // 标签：饵方 / 潮汐 / 天气 / 风力
                    val baitVal = t.mixSessionId?.let { mixMap[it]?.takeIf { title -> title.isNotBlank() } } ?: t.bait.takeIf { b -> b.isNotBlank() }
                    val tideVal = t.tide.takeIf { tide -> tide.isNotBlank() }
                    val weatherVal = t.weather.takeIf { weather -> weather.isNotBlank() }
                    val windVal = t.wind.takeIf { wind -> wind.isNotBlank() }

                    // Absent tags are dropped and the rest are joined with " · ". The line is
                    // hidden when no tag remains.
                    val tags = listOfNotNull(
                        baitVal?.let { "饵方：$it" },
                        tideVal,
                        weatherVal,
                        windVal
                    )
                    if (tags.isNotEmpty()) {
                        h.baitTideTags.visibility = View.VISIBLE
                        h.baitTideTags.text = tags.joinToString(" · ")
                    } else {
                        h.baitTideTags.visibility = View.GONE
                    }

                    // Any status other than "ended" is labelled as a draft.
                    val statusTxt = if (t.status == "ended") "已结束" else "草稿"
                    val period = t.timePeriod.ifBlank { "未标注" }
                    h.meta.text = "时段 $period · $statusTxt"

                    // The listener is set on every bind because holders are recycled across trips.
                    h.itemView.setOnClickListener { onClick(t) }
                }
            }
        }

        override fun getItemCount(): Int = rows.size

        /**
         * Initialized when the adapter is constructed, so it is ready before any bind even though
         * it is declared below.
         */
        private val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        /**
         * Finds the title view once per inflated header, so binding does no lookup.
         */
        class HeaderVH(v: View) : RecyclerView.ViewHolder(v) {
            val title: TextView = v.findViewById(R.id.header_title)
        }

        /**
         * Caches the card's child views once per inflated card for reuse on every rebind.
         */
        class TripVH(v: View) : RecyclerView.ViewHolder(v) {
            val date: TextView = v.findViewById(R.id.date)
            val biteBadge: TextView = v.findViewById(R.id.bite_badge)
            val spot: TextView = v.findViewById(R.id.spot)
            val catchesSummary: TextView = v.findViewById(R.id.catches_summary)
            val baitTideTags: TextView = v.findViewById(R.id.bait_tide_tags)
            val meta: TextView = v.findViewById(R.id.meta)
        }
    }
}
