/*
 * Builds a statistics screen for the fishing journal: lifetime totals, season-goal progress, a
 * this-month versus last-month comparison, bait hit rates, a current-month calendar heatmap, spot
 * rankings, record stats and time-of-day bars. onCreate wires the toolbar and the goal button,
 * then calls loadAll. loadAll loads trips, catches, mix sessions and the summary from the
 * repository once and passes the same trips and catchesByTrip to each JournalAnalytics call.
 * Saving goals calls loadAll again, so each row container is cleared with removeAllViews before it
 * is refilled.
 */
package com.example.androidemptyproject.ui.journal

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.JournalAnalytics
import com.example.androidemptyproject.util.JournalPrefs
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.progressindicator.LinearProgressIndicator
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Silences the lint warning about concatenated strings passed to setText; almost every section
 * here builds its text inline.
 */
@SuppressLint("SetTextI18n")
class StatsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stats_overview)
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        findViewById<TextView>(R.id.btn_edit_goals).setOnClickListener {
            // loadAll is the save callback, so the goal line and every other section are redrawn
            // with the new targets after confirming.
            showGoalDialog { loadAll() }
        }
        loadAll()
    }

    private fun showGoalDialog(onSaved: () -> Unit) {
        val ctx = this
        val layout = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 24, 48, 0) }
        // Both fields start with the stored goals; TYPE_CLASS_NUMBER brings up a digit keyboard,
        // but the text can still be empty or too large for an Int.
        val inputTrips = EditText(ctx).apply { hint = "目标出钓次数"; setText(JournalPrefs.seasonGoalTrips.toString()); inputType = InputType.TYPE_CLASS_NUMBER }
        val inputFish = EditText(ctx).apply { hint = "目标鱼获尾数"; setText(JournalPrefs.seasonGoalFish.toString()); inputType = InputType.TYPE_CLASS_NUMBER }
        layout.addView(inputTrips); layout.addView(inputFish)
        // Text that toIntOrNull rejects, such as an empty field or "99999999999", is saved as 12
        // trips or 60 fish, not as the previous goal.
        AlertDialog.Builder(ctx).setTitle(R.string.season_goal_edit).setView(layout)
            .setPositiveButton(R.string.common_confirm) { _, _ ->
                JournalPrefs.seasonGoalTrips = inputTrips.text.toString().toIntOrNull() ?: 12
                JournalPrefs.seasonGoalFish = inputFish.text.toString().toIntOrNull() ?: 60
                // Runs only on confirm; the cancel button has a null listener, so it just closes
                // the dialog without reloading.
                onSaved()
            }
            .setNegativeButton(R.string.common_cancel, null).show()
    }

    /**
     * Looks up every target view before launching the coroutine, which then only fills them in.
     */
    private fun loadAll() {
        val summaryHead = findViewById<TextView>(R.id.summary_head)
        val seasonGoalDetail = findViewById<TextView>(R.id.season_goal_detail)
        val compareChart = findViewById<DualPeriodComparisonView>(R.id.dual_period_chart)
        val compareDelta = findViewById<TextView>(R.id.dual_period_delta)
        val baitRowsHost = findViewById<LinearLayout>(R.id.bait_hit_rate_rows)
        val calendarDots = findViewById<JournalCalendarDotsView>(R.id.calendar_dots)
        val spotRowsHost = findViewById<LinearLayout>(R.id.spot_rank_rows)
        val recordCardsHost = findViewById<TextView>(R.id.record_cards)
        val periodBarsHost = findViewById<LinearLayout>(R.id.period_bars)

        // The coroutine is tied to the activity lifecycle and runs on the main thread, so the view
        // updates below are made directly, and an unfinished load is cancelled when the activity
        // is destroyed.
        lifecycleScope.launch {
            val repo = this@StatsActivity.journalRepository()
            val bundle = repo.loadJournalBundle()
            val mixSessions = repo.getMixSessions()
            val trips = bundle.trips
            val catchesByTrip = bundle.catchesByTrip
            val summary = repo.summary()

            // This format uses the default locale, so the decimal separator can be a comma; the
            // delta strings below pin Locale.US instead.
            summaryHead.text = "累计出钓 ${summary.tripCount} 次 · ${summary.totalFishCount} 尾 · 总重 ${"%.1f".format(summary.totalWeightKg)} kg"

            val seasonStart = JournalAnalytics.seasonStartMillis()
            // The destructured pair counts trips and fish from seasonStart onward; the goals shown
            // next to them come from JournalPrefs.
            val (seasonTrips, seasonFish) = JournalAnalytics.seasonProgress(trips, catchesByTrip, seasonStart)
            seasonGoalDetail.text = getString(
                R.string.season_goal_format,
                seasonTrips,
                JournalPrefs.seasonGoalTrips,
                seasonFish,
                JournalPrefs.seasonGoalFish,
            )

            val cmp = JournalAnalytics.dualPeriodComparison(trips, catchesByTrip)
            compareChart.setComparison(
                cmp.thisMonthLabel,
                cmp.lastMonthLabel,
                listOf(
                    DualPeriodComparisonView.MetricPair("出钓(次)", cmp.thisMonth.tripCount.toFloat(), cmp.lastMonth.tripCount.toFloat(), true),
                    DualPeriodComparisonView.MetricPair("渔获(尾)", cmp.thisMonth.totalFish.toFloat(), cmp.lastMonth.totalFish.toFloat(), true),
                    DualPeriodComparisonView.MetricPair("作钓(时)", cmp.thisMonth.hours.toFloat(), cmp.lastMonth.hours.toFloat(), false),
                ),
            )
            // Non-negative deltas get an explicit "+", so zero shows as "+0"; negative values
            // already carry "-" from toString.
            val tripDeltaText = if (cmp.tripDelta >= 0) "+${cmp.tripDelta}" else cmp.tripDelta.toString()
            val fishDeltaText = if (cmp.fishDelta >= 0) "+${cmp.fishDelta}" else cmp.fishDelta.toString()
            // Only the sign of the raw double is checked, so 0.04 shows as "+0.0" and -0.04 as
            // "-0.0".
            val hoursDeltaText = if (cmp.hoursDelta >= 0.0) {
                "+" + String.format(Locale.US, "%.1f", cmp.hoursDelta)
            } else {
                String.format(Locale.US, "%.1f", cmp.hoursDelta)
            }
            compareDelta.text = "环比变化：出钓 $tripDeltaText 次 · 渔获 $fishDeltaText 尾 · 作钓 $hoursDeltaText 小时"

            // Clearing first keeps a reload from stacking a second set of rows under the old ones.
            baitRowsHost.removeAllViews()
            val baitRows = JournalAnalytics.baitHitRates(trips, catchesByTrip, mixSessions)
            if (baitRows.isEmpty()) {
                baitRowsHost.addView(TextView(this@StatsActivity).apply {
                    text = "暂无饵方实战记录，可在开饵室保存方案并关联出钓或回写口情。"
                    setTextColor(getColor(R.color.text_gray))
                    textSize = 13f
                })
            } else {
                val inflater = LayoutInflater.from(this@StatsActivity)
                for (b in baitRows) {
                    val row = inflater.inflate(R.layout.item_stats_rank_row, baitRowsHost, false)
                    // Mix-session entries get a "[配比] " prefix. The star score appears only when
                    // avgBiteScore is above zero, e.g. 3 hits in 5 uses with 7 fish and score 4.2
                    // gives "(3/5次 · 7尾 · 4.2★)".
                    val mixPrefix = if (b.isMixSession) "[配比] " else ""
                    val scoreText = if (b.avgBiteScore > 0.0) {
                        " · " + String.format(Locale.US, "%.1f", b.avgBiteScore) + "★"
                    } else {
                        ""
                    }
                    row.findViewById<TextView>(R.id.rank_label).text =
                        "$mixPrefix${b.name} (${b.hitCount}/${b.useCount}次 · ${b.totalFish}尾$scoreText)"
                    row.findViewById<TextView>(R.id.rank_value).text = "${b.hitRatePct}%"
                    val bar = row.findViewById<LinearProgressIndicator>(R.id.rank_bar)
                    // With max 100, hitRatePct fills the bar as a plain percentage.
                    bar.max = 100
                    bar.progress = b.hitRatePct
                    baitRowsHost.addView(row)
                }
            }

            // Calendar.MONTH is zero-based (January is 0); the same year and month from one
            // Calendar instance go to both the intensity calculation and the heatmap, so they
            // always agree.
            val cal = Calendar.getInstance()
            val intensities = JournalAnalytics.calendarDayIntensities(
                trips,
                catchesByTrip,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
            )
            calendarDots.setMonthHeatmap(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), intensities)

            spotRowsHost.removeAllViews()
            // Only the first 8 entries are shown, in the order spotRankings returns them.
            val spots = JournalAnalytics.spotRankings(trips, catchesByTrip).take(8)
            if (spots.isEmpty()) {
                spotRowsHost.addView(TextView(this@StatsActivity).apply {
                    text = "暂无矶位记录"
                    setTextColor(getColor(R.color.text_gray))
                    textSize = 13f
                })
            } else {
                for ((spotName, visitCount, fishCount) in spots) {
                    // Hours fished at this spot across ended trips, for the fish-per-hour efficiency
                    val spotHours = trips
                        .filter { it.status == "ended" && it.spotNameSnapshot.ifBlank { "未标注矶位" } == spotName }
                        .sumOf { it.durationMinutes } / 60.0
                    // Example: 9 fish over ended trips totalling 180 minutes gives 3.0 hours and
                    // 3.0 fish per hour. With no ended minutes the raw fish count is shown as the
                    // efficiency. Blank spot names are matched as "未标注矶位".
                    val efficiency = if (spotHours > 0.0) fishCount / spotHours else fishCount.toDouble()
                    spotRowsHost.addView(TextView(this@StatsActivity).apply {
                        text = "$spotName · $visitCount 次 · $fishCount 尾 · 效率 ${"%.1f".format(efficiency)} 尾/时"
                        setTextColor(getColor(R.color.text_primary))
                        setPadding(0, 0, 0, 10)
                    })
                }
            }

            val stats = JournalAnalytics.recordStats(trips, catchesByTrip)
            // Longest trip, most fish in one trip and heaviest weight go into a single TextView,
            // one per line.
            recordCardsHost.text = listOf(
                getString(R.string.stats_record_longest, stats.longestMinutes),
                getString(R.string.stats_record_max_fish, stats.maxFishInTrip),
                getString(R.string.stats_record_max_weight, stats.maxWeightKg),
            ).joinToString("\n")

            // Counts ended trips per time period, with blank periods grouped as "未标注", most
            // frequent first; e.g. five dawn trips and two night trips give dawn=5 then night=2.
            val periodCounts = trips
                .filter { it.status == "ended" }
                .groupBy { it.timePeriod.ifBlank { "未标注" } }
                .mapValues { it.value.size }
                .entries
                .sortedByDescending { it.value }
            // The largest count becomes every bar's max, so the top period fills its bar: with
            // counts 6 and 3 the bars are full and half. The fallback and coerceAtLeast keep max
            // at 1 or more.
            val maxCount = periodCounts.maxOfOrNull { it.value }?.coerceAtLeast(1) ?: 1

            periodBarsHost.removeAllViews()
            if (periodCounts.isEmpty()) {
                periodBarsHost.addView(TextView(this@StatsActivity).apply {
                    text = "暂无时段分布数据"
                    setTextColor(getColor(R.color.text_gray))
                    textSize = 13f
                })
            } else {
                for ((label, count) in periodCounts) {
                    val col = LinearLayout(this@StatsActivity)
                    col.orientation = LinearLayout.VERTICAL
                    col.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    col.setPadding(0, 0, 0, 10)
                    col.addView(TextView(this@StatsActivity).apply {
                        // Periods whose label contains "夜" get a moon marker after the name.
                        text = label + (if (label.contains("夜")) " ☾" else "") + " · " + count + " 次"
                        setTextColor(getColor(R.color.text_primary))
                    })
                    // Passing the horizontal style attribute is what makes this a bar; a plain
                    // ProgressBar would draw a spinner and ignore max and progress.
                    col.addView(ProgressBar(this@StatsActivity, null, android.R.attr.progressBarStyleHorizontal).apply {
                        max = maxCount
                        progress = count
                    })
                    periodBarsHost.addView(col)
                }
            }
        }
    }
}
