/*
 * Personal records, each the best single ended trip: longest minutes, most fish, heaviest kg.
 */
package com.example.androidemptyproject.data

data class TripRecordStats(
    val longestMinutes: Int,
    val maxFishInTrip: Int,
    val maxWeightKg: Double,
)
