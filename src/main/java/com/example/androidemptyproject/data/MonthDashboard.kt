/*
 * One month's ended-trip figures: trip count, fish total, hours fished and fish per hour.
 */
package com.example.androidemptyproject.data

data class MonthDashboard(
    val tripCount: Int,
    val totalFish: Int,
    val hours: Double,
    val fishPerHour: Double,
)
