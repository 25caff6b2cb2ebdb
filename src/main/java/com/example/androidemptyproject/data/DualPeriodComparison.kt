/*
 * Pairs two labeled month dashboards with precomputed trip, fish and hour differences; only the
 * hour difference is fractional.
 */
package com.example.androidemptyproject.data

data class DualPeriodComparison(
    val thisMonthLabel: String,
    val lastMonthLabel: String,
    val thisMonth: MonthDashboard,
    val lastMonth: MonthDashboard,
    val tripDelta: Int,
    val fishDelta: Int,
    val hoursDelta: Double
)
