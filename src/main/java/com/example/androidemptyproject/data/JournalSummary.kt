/*
 * Journal-wide totals over ended trips: trip count, fish count and total weight in kg.
 */
package com.example.androidemptyproject.data

data class JournalSummary(
    val tripCount: Int,
    val totalFishCount: Int,
    val totalWeightKg: Double,
)
