package com.example.androidemptyproject.ui.adapters

import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.data.local.TripEntity

/**
 * 钓点卡片展示用统计。
 * @param commonSpecies 常见鱼种名；无则为空。
 * @param avgBiteScore 平均口评分；无记录为 0。
 * @param latestBait 最近使用的饵料/配方；无则为空。
 */
data class SpotCardStats(
    val trips: Int,
    val fish: Int,
    val commonSpecies: String = "",
    val avgBiteScore: Double = 0.0,
    val latestBait: String = "",
)

/**
 * Card stats for each spot, keyed by spot id, from completed trips and their catches; the spot tab
 * and the spot list both show these.
 */
fun spotCardStats(spots: List<SpotEntity>, trips: List<TripEntity>, catches: List<CatchEntity>): Map<Long, SpotCardStats> {
    // Example: a spot has completed trips with bite scores 4 and 0, and catches of 3 X, 2
    // Y and 1 Z. That gives trips 2, fish 6, commonSpecies "X、Y" and avgBiteScore 4.0.
    return spots.associate { spot ->
        val spotTrips = trips.filter { it.spotId == spot.id }.sortedByDescending { it.dateMillis }
        val tripIds = spotTrips.map { it.id }.toSet()
        val spotCatches = catches.filter { it.tripId in tripIds }
        val totalFish = spotCatches.sumOf { it.count }
        // Species are ranked by total count, not by number of catch records. Ties keep
        // groupBy's first-seen order because the sort is stable.
        val topSpecies = spotCatches
            .groupBy { it.species }
            .entries
            .sortedByDescending { it.value.sumOf { c -> c.count } }
            .take(2)
            .joinToString("、") { it.key }
        val scored = spotTrips.filter { it.biteScore > 0 }
        // Trips with a score of zero or below are left out of the average; if none remain,
        // it is 0.0.
        val avgBite = if (scored.isNotEmpty()) scored.sumOf { it.biteScore } / scored.size.toDouble() else 0.0
        // Falls back to the spot's own bait when no trip has non-blank bait.
        val bait = spotTrips.firstNotNullOfOrNull { t -> t.bait.takeIf { b -> b.isNotBlank() } } ?: spot.bait
        spot.id to SpotCardStats(
            trips = spotTrips.size,
            fish = totalFish,
            commonSpecies = topSpecies,
            avgBiteScore = avgBite,
            latestBait = bait
        )
    }
}
