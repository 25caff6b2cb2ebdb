/*
 * Turns saved trips and their catches into dashboard figures: monthly totals, month-over-month
 * deltas, six-month trip counts, species, spot and bait rankings, bait hit rates, calendar heat,
 * personal records and season progress. Most functions keep only trips whose status is "ended" and
 * total fish by looking up each trip.id in catchesByTrip, where a missing entry counts as zero.
 * Months follow Calendar's zero-based MONTH in the device's default time zone. The two formatters
 * are single instances shared by every call on this object.
 */
package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.BaitMixSessionEntity
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.TripEntity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt

/** 钓鱼统计分析 */
object JournalAnalytics {
    /**
     * Produces "yyyy-MM" keys; last6MonthTripCounts relies on the month digits starting at index 5
     * of this pattern.
     */
    private val monthFmt = SimpleDateFormat("yyyy-MM", Locale.getDefault())
    private val dayFmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    /**
     * Takes month as a zero-based Calendar month; a null year or month falls back to the current
     * one. For example, 12 fish over 180 minutes gives hours 3.0 and fishPerHour 4.0, and zero
     * minutes gives 0.0 instead of dividing by zero.
     */
    fun monthDashboard(
        trips: List<TripEntity>,
        catchesByTrip: Map<Long, List<CatchEntity>>,
        year: Int? = null,
        month: Int? = null,
    ): MonthDashboard {
        val cal = Calendar.getInstance()
        val y = year ?: cal.get(Calendar.YEAR)
        val m = month ?: cal.get(Calendar.MONTH)
        val filtered = trips.filter { trip ->
            val c = Calendar.getInstance().apply { timeInMillis = trip.dateMillis }
            c.get(Calendar.YEAR) == y && c.get(Calendar.MONTH) == m && trip.status == "ended"
        }
        val fish = filtered.sumOf { trip ->
            catchesByTrip[trip.id]?.sumOf { it.count } ?: 0
        }
        // Minutes are summed as whole numbers and then divided by 60.0, so 90 minutes becomes 1.5
        // hours rather than 1.
        val hours = filtered.sumOf { it.durationMinutes } / 60.0
        val fishPerHour = if (hours > 0) fish / hours else 0.0
        return MonthDashboard(
            tripCount = filtered.size,
            totalFish = fish,
            hours = hours,
            fishPerHour = fishPerHour,
        )
    }

    /** 本月 vs 上月核心指标（出钓 / 鱼获 / 时长） */
    fun dualPeriodComparison(
        trips: List<TripEntity>,
        catchesByTrip: Map<Long, List<CatchEntity>>,
        nowMillis: Long = System.currentTimeMillis(),
    ): DualPeriodComparison {
        val nowCal = Calendar.getInstance().apply { timeInMillis = nowMillis }
        // Works on a clone so nowCal keeps the current month. Adding -1 in January (MONTH 0) rolls
        // to MONTH 11 of the previous year, so the previous-year trips are matched.
        val prevCal = (nowCal.clone() as Calendar).apply { add(Calendar.MONTH, -1) }
        val thisMonth = monthDashboard(
            trips,
            catchesByTrip,
            nowCal.get(Calendar.YEAR),
            nowCal.get(Calendar.MONTH),
        )
        val lastMonth = monthDashboard(
            trips,
            catchesByTrip,
            prevCal.get(Calendar.YEAR),
            prevCal.get(Calendar.MONTH),
        )
        // Labels add 1 to turn the zero-based month into 1 to 12. Each delta is current minus
        // previous, so a negative value means the current month is lower.
        return DualPeriodComparison(
            thisMonthLabel = "${nowCal.get(Calendar.MONTH) + 1}月",
            lastMonthLabel = "${prevCal.get(Calendar.MONTH) + 1}月",
            thisMonth = thisMonth,
            lastMonth = lastMonth,
            tripDelta = thisMonth.tripCount - lastMonth.tripCount,
            fishDelta = thisMonth.totalFish - lastMonth.totalFish,
            hoursDelta = thisMonth.hours - lastMonth.hours,
        )
    }

    /** 近 6 月出钓次数 */
    fun last6MonthTripCounts(trips: List<TripEntity>): List<Pair<String, Int>> {
        val cal = Calendar.getInstance()
        // Builds the window oldest first: back = 5 yields index 0, five months ago, and back = 0
        // yields the last slot, the current month. Calendar.add clamps the day of month, so a
        // start on the 31st still lands in the intended month.
        val keys = (5 downTo 0).map { back ->
            val c = (cal.clone() as Calendar).apply {
                add(Calendar.MONTH, -back)
            }
            monthFmt.format(c.time) to 0
        }.toMutableList()
        // Maps each month key to its slot so every trip is placed with one lookup.
        val monthIndex = keys.mapIndexed { i, p -> p.first to i }.toMap()
        trips.filter { it.status == "ended" }.forEach { trip ->
            val key = monthFmt.format(trip.dateMillis)
            // Trips outside the six-month window have no slot and are skipped.
            val idx = monthIndex[key] ?: return@forEach
            // Pairs are immutable, so the slot is replaced with an incremented copy.
            keys[idx] = keys[idx].first to keys[idx].second + 1
        }
        // substring(5) drops the "yyyy-" prefix, so labels keep the leading zero, e.g. "03月".
        // dualPeriodComparison labels have no leading zero.
        return keys.map { (k, v) ->
            val m = k.substring(5)
            "${m}月" to v
        }
    }

    /** 按鱼种汇总尾数占比 */
    fun speciesComposition(catches: List<CatchEntity>, limit: Int = 6): List<Pair<String, Int>> {
        // Works on whatever catches it is given, without any trip-status filter. Blank species
        // share one placeholder bucket. Because the sort is stable, equal totals keep their
        // first-seen order before take(limit).
        return catches.groupBy { it.species.ifBlank { "未命名" } }
            .mapValues { (_, list) -> list.sumOf { it.count } }
            .entries
            .sortedByDescending { it.value }
            .take(limit)
            .map { it.key to it.value }
    }

    /** 时段效率：按 timePeriod 聚合 fish/hour */
    fun periodEfficiency(
        trips: List<TripEntity>,
        catchesByTrip: Map<Long, List<CatchEntity>>,
    ): List<Pair<String, Double>> {
        // Trips with a blank timePeriod are pooled under one placeholder label.
        val grouped = trips.filter { it.status == "ended" }.groupBy { it.timePeriod.ifBlank { "未标注" } }
        return grouped.map { (period, list) ->
            val fish = list.sumOf { trip ->
                catchesByTrip[trip.id]?.sumOf { it.count } ?: 0
            }
            val hours = list.sumOf { it.durationMinutes } / 60.0
            // When a period has zero recorded minutes, the raw fish count is used as its rate.
            // Three fish with no duration score 3.0, unlike monthDashboard, which returns 0.0.
            val fishPerHour = if (hours > 0) fish / hours else fish.toDouble()
            period to fishPerHour
        }.sortedByDescending { it.second }
    }

    /** 钓点丰收榜：出钓次数 + 总尾数 */
    fun spotRankings(
        trips: List<TripEntity>,
        catchesByTrip: Map<Long, List<CatchEntity>>,
    ): List<Triple<String, Int, Int>> {
        // Ranks by number of trips first and uses total fish only to break ties.
        return trips.filter { it.status == "ended" }
            .groupBy { it.spotNameSnapshot.ifBlank { "未标注矶位" } }
            .map { (name, list) ->
                val fish = list.sumOf { trip ->
                    catchesByTrip[trip.id]?.sumOf { it.count } ?: 0
                }
                Triple(name, list.size, fish)
            }
            .sortedWith(compareByDescending<Triple<String, Int, Int>> { it.second }.thenByDescending { it.third })
    }

    /** 饵料命中榜：按当次使用饵料汇总尾数 */
    fun baitRankings(
        trips: List<TripEntity>,
        catchesByTrip: Map<Long, List<CatchEntity>>,
    ): List<Pair<String, Int>> {
        // Groups by the bait text exactly as stored, without trimming, and keeps the top 8 by
        // fish.
        return trips.filter { it.status == "ended" }
            .groupBy { it.bait.ifBlank { "未填写饵料" } }
            .map { (bait, list) ->
                val fish = list.sumOf { trip ->
                    catchesByTrip[trip.id]?.sumOf { it.count } ?: 0
                }
                bait to fish
            }
            .sortedByDescending { it.second }
            .take(8)
    }

    /** 配方命中率：优先按 mixSessionId 关联，其次旧案例按饵料文案回退 */
    fun baitHitRates(
        trips: List<TripEntity>,
        catchesByTrip: Map<Long, List<CatchEntity>>,
        mixSessions: List<BaitMixSessionEntity> = emptyList(),
    ): List<BaitHitRateRow> {
        // Works in two passes. The first adds one row per mix session; the second groups the
        // remaining ended trips by their free-text bait. Both kinds of row are then ranked
        // together.
        val rows = mutableListOf<BaitHitRateRow>()
        val ended = trips.filter { it.status == "ended" }
        val sessionTripIds = mutableSetOf<Long>()

        // A session counts if it was used at least once or has bite feedback, even with zero uses.
        mixSessions.filter { it.useCount > 0 || it.biteScoreFeedback > 0 }.forEach { session ->
            val linked = ended.filter { it.mixSessionId == session.id }
            sessionTripIds += linked.map { it.id }
            val totalFish = linked.sumOf { trip ->
                catchesByTrip[trip.id]?.sumOf { it.count } ?: 0
            }
            // Sessions with feedback but zero uses are counted as one use to avoid dividing by
            // zero.
            val uses = session.useCount.coerceAtLeast(1)
            // For example, 3 hits over 4 uses gives 75. coerceIn caps the result at 100 if
            // hitCount exceeds useCount.
            val hitPct = (session.hitCount.toDouble() / uses * 100).roundToInt().coerceIn(0, 100)
            rows += BaitHitRateRow(
                name = session.title,
                useCount = uses,
                hitCount = session.hitCount,
                hitRatePct = hitPct,
                avgBiteScore = session.biteScoreFeedback.toDouble(),
                totalFish = totalFish,
                isMixSession = true,
            )
        }

        // Trips counted in a session row, or whose bait text equals a session title, are left out
        // of the second pass so their fish are not counted twice. The title match uses the
        // untrimmed bait text, while grouping below trims it.
        val linkedNames = rows.map { it.name }.toSet()
        val legacyTrips = ended.filter { it.bait.isNotBlank() && it.id !in sessionTripIds && it.bait !in linkedNames }
        legacyTrips.groupBy { it.bait.trim() }.forEach { (bait, list) ->
            val totalFish = list.sumOf { trip ->
                catchesByTrip[trip.id]?.sumOf { it.count } ?: 0
            }
            // A trip counts as a hit if it caught any fish or scored 3 or more on biteScore.
            val hits = list.count { trip ->
                val fish = catchesByTrip[trip.id]?.sumOf { it.count } ?: 0
                fish > 0 || trip.biteScore >= 3
            }
            // Scores of 0 are treated as unrated and excluded, so a bait with no rated trips
            // averages 0.0.
            val avgBite = list.filter { it.biteScore > 0 }.map { it.biteScore }.let { scores ->
                if (scores.isEmpty()) 0.0 else scores.sum().toDouble() / scores.size
            }
            // For example, 2 hits across 5 trips gives 40.
            val hitPct = (hits.toDouble() / list.size * 100).roundToInt().coerceIn(0, 100)
            rows += BaitHitRateRow(
                name = bait,
                useCount = list.size,
                hitCount = hits,
                hitRatePct = hitPct,
                avgBiteScore = avgBite,
                totalFish = totalFish,
                isMixSession = false,
            )
        }

        // Ranks by hit rate, then total fish, then use count, and keeps 8 rows across both kinds.
        return rows
            .sortedWith(
                compareByDescending<BaitHitRateRow> { it.hitRatePct }
                    .thenByDescending { it.totalFish }
                    .thenByDescending { it.useCount },
            )
            .take(8)
    }

    /** 当月出钓日集合（day of month） */
    fun calendarDaysWithTrips(trips: List<TripEntity>, year: Int, month: Int): Set<Int> {
        // Returns 1-based day numbers; several trips on one day collapse into a single entry.
        return trips.filter { it.status == "ended" }.mapNotNull { trip ->
            val c = Calendar.getInstance().apply { timeInMillis = trip.dateMillis }
            if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) == month) {
                c.get(Calendar.DAY_OF_MONTH)
            } else null
        }.toSet()
    }

    /** 当月按日出钓强度：1 单次、2 尾数≥2、3 多次出钓或尾数≥5 */
    fun calendarDayIntensities(
        trips: List<TripEntity>,
        catchesByTrip: Map<Long, List<CatchEntity>>,
        year: Int,
        month: Int,
    ): Map<Int, Int> {
        // Buckets ended trips of the requested year and zero-based month by day of month.
        val byDay = mutableMapOf<Int, MutableList<TripEntity>>()
        for (trip in trips.filter { it.status == "ended" }) {
            val c = Calendar.getInstance().apply { timeInMillis = trip.dateMillis }
            if (c.get(Calendar.YEAR) != year || c.get(Calendar.MONTH) != month) continue
            val day = c.get(Calendar.DAY_OF_MONTH)
            byDay.getOrPut(day) { mutableListOf() }.add(trip)
        }
        return byDay.mapValues { (_, dayTrips) ->
            val dayFish = dayTrips.sumOf { catchesByTrip[it.id]?.sumOf { c -> c.count } ?: 0 }
            when {
                // Two or more trips, or five or more fish, give level 3. One trip with 5 fish → 3,
                // one trip with 4 fish → 2, one trip with 1 fish → 1. Days without trips get no
                // key at all.
                dayTrips.size >= 2 || dayFish >= 5 -> 3
                dayFish >= 2 -> 2
                else -> 1
            }
        }
    }

    /**
     * Each record is the best single ended trip, not a total. With no ended trips, all three
     * values are 0.
     */
    fun recordStats(
        trips: List<TripEntity>,
        catchesByTrip: Map<Long, List<CatchEntity>>,
    ): TripRecordStats {
        val ended = trips.filter { it.status == "ended" }
        val longest = ended.maxOfOrNull { it.durationMinutes } ?: 0
        var maxCatch = 0
        var maxWeight = 0.0
        ended.forEach { trip ->
            val catches = catchesByTrip[trip.id].orEmpty()
            maxCatch = maxOf(maxCatch, catches.sumOf { it.count })
            // Elvis binds looser than multiplication, so totalWeightKg wins when present;
            // otherwise singleWeightKg × count is used. For example, 0.5 kg × 4 gives 2.0, and a
            // catch with neither weight gives 0.0.
            val w = catches.sumOf { (it.totalWeightKg ?: (it.singleWeightKg ?: 0.0) * it.count) }
            maxWeight = maxOf(maxWeight, w)
        }
        return TripRecordStats(longest, maxCatch, maxWeight)
    }

    /** 当前钓季进度：出钓次数与总尾数 */
    fun seasonProgress(
        trips: List<TripEntity>,
        catchesByTrip: Map<Long, List<CatchEntity>>,
        seasonStartMillis: Long,
    ): Pair<Int, Int> {
        // The start is inclusive: a trip exactly at seasonStartMillis counts.
        val seasonTrips = trips.filter { it.status == "ended" && it.dateMillis >= seasonStartMillis }
        val fish = seasonTrips.sumOf { trip ->
            catchesByTrip[trip.id]?.sumOf { it.count } ?: 0
        }
        return seasonTrips.size to fish
    }

    /** 简单季节起点：3、6、9、12 月 */
    fun seasonStartMillis(): Long {
        val cal = Calendar.getInstance()
        // Zero-based months: 2–4 map to March, 5–7 to June, 8–10 to September, and 11, 0 and 1 to
        // December.
        val m = cal.get(Calendar.MONTH)
        val startMonth = when (m) {
            in Calendar.MARCH..Calendar.MAY -> Calendar.MARCH
            in Calendar.JUNE..Calendar.AUGUST -> Calendar.JUNE
            in Calendar.SEPTEMBER..Calendar.NOVEMBER -> Calendar.SEPTEMBER
            Calendar.DECEMBER -> Calendar.DECEMBER
            else -> Calendar.DECEMBER
        }
        // In January or February (m < 2) the season began in December of the previous year, so the
        // year steps back by one.
        val yearOffset = if (startMonth == Calendar.DECEMBER && m < Calendar.MARCH) -1 else 0
        // Starts from the current instant and resets the fields to midnight on the 1st of the
        // season's start month, in local time.
        return Calendar.getInstance().apply {
            add(Calendar.YEAR, yearOffset)
            set(Calendar.MONTH, startMonth)
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    /**
     * Formats as "yyyy-MM-dd" in the default time zone, the same zone the calendar functions use
     * for grouping.
     */
    fun formatDayKey(millis: Long): String = dayFmt.format(millis)
}
