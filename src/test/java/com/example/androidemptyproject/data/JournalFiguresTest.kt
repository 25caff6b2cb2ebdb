package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.BaitMixSessionEntity
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.ReadProgressEntity
import com.example.androidemptyproject.data.local.TripEntity
import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test

class JournalFiguresTest {
    private fun mid(year: Int, month: Int) = Calendar.getInstance().apply { clear(); set(year, month, 15, 12, 0) }.timeInMillis

    @Test
    fun monthDashboardComparesThisMonthWithTheOneBefore() {
        val trips = listOf(
            TripEntity(id = 1, dateMillis = mid(2024, 0), durationMinutes = 90),
            TripEntity(id = 2, dateMillis = mid(2024, 0), durationMinutes = 60, status = "ongoing"),
            TripEntity(id = 3, dateMillis = mid(2023, 11)),
            TripEntity(id = 4, dateMillis = mid(2022, 11), durationMinutes = 30),
        )
        val catches = listOf(1L to 3, 2L to 7, 3L to 1, 4L to 2)
            .associate { (trip, n) -> trip to listOf(CatchEntity(tripId = trip, species = "鲷", count = n)) }
        assertEquals(MonthDashboard(1, 3, 1.5, 2.0), JournalAnalytics.monthDashboard(trips, catches, 2024, 0))

        val cmp = JournalAnalytics.dualPeriodComparison(trips, catches, mid(2024, 0))
        assertEquals(MonthDashboard(1, 1, 0.0, 0.0), cmp.lastMonth)
        assertEquals(
            listOf("1月", "12月", 0, 2, 1.5),
            listOf(cmp.thisMonthLabel, cmp.lastMonthLabel, cmp.tripDelta, cmp.fishDelta, cmp.hoursDelta),
        )
    }

    @Test
    fun badgesUnlockAtTheirThresholdsOnly() {
        fun read(id: String, day: Long) = ReadProgressEntity(id, day * 86_400_000L + 1_000L)
        fun unlocked(n: Int, released: Boolean, reads: List<ReadProgressEntity>) = BadgeCalculator.compute(
            endedTrips = List(n) { TripEntity(dateMillis = 0L) },
            catches = listOf(CatchEntity(tripId = 1, species = "鲷", released = released)),
            spotCount = n,
            readHistory = reads,
            baitRecipeCount = n - 2,
            articleCategoryMap = mapOf("a" to " rumen ", "jiqiao-2" to " "),
        ).filter { it.unlocked }.map { it.id }
        // Three categories ("x" has none, blank mapping falls back to "jiqiao"); days 10, 9, 7 run 2.
        val reads = listOf(read("a", 10), read("jiqiao-1", 9), read("jiqiao-2", 9), read("chaoxi-1", 7), read("x", 7))
        assertEquals(emptyList<String>(), unlocked(2, false, reads))
        assertEquals(
            listOf("bait_start", "season_bait", "recipe_pro", "explorer", "reader", "release"),
            unlocked(3, true, reads + read("daquan-1", 8)),
        )
        // Reads at 07:00 and 20:00 on one Shanghai day and 09:00 the next span two local days.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        try {
            val localDayStart = 20 * 86_400_000L - 8 * 3_600_000L
            val twoDays = listOf(7, 20, 33).map { ReadProgressEntity("a", localDayStart + it * 3_600_000L) }
            assertEquals(emptyList<String>(), unlocked(2, false, twoDays))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun aSessionTripIsRankedOnlyInItsSessionRow() {
        val session = BaitMixSessionEntity(
            id = 5, title = "鲫鱼·适中 500g", targetFish = "鲫鱼", waterTemp = "", flowSpeed = "", baseGrams = 500,
            conditionerPct = 0, glutenPct = 0, waterRatio = 1.0, waterMl = 0.0, totalWetGrams = 0.0, restMinutes = 0,
            atomizationScore = 0, hookRetentionScore = 0, stepsSummary = "", hitCount = 1, useCount = 1,
        )
        val trip = TripEntity(id = 1, dateMillis = 0L, bait = "鲫鱼·适中 500g ", mixSessionId = 5)
        val catches = mapOf(1L to listOf(CatchEntity(tripId = 1, species = "鲫鱼", count = 4)))
        val rows = JournalAnalytics.baitHitRates(listOf(trip), catches, listOf(session))
        assertEquals(listOf("鲫鱼·适中 500g" to 4), rows.map { it.name to it.totalFish })
    }
}
