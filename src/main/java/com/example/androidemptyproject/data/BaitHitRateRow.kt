/*
 * Holds one bait's usage statistics: use and hit counts, whole-number hit percentage, average bite
 * score and fish total.
 */
package com.example.androidemptyproject.data

data class BaitHitRateRow(
    val name: String,
    val useCount: Int,
    val hitCount: Int,
    val hitRatePct: Int,
    val avgBiteScore: Double,
    val totalFish: Int,
    val isMixSession: Boolean
)
