/*
 * Orders bait mix sessions by whole-number percentage hit rate, from highest to lowest.
 */
package com.example.androidemptyproject.ui.main

import com.example.androidemptyproject.data.local.BaitMixSessionEntity

import kotlin.comparisons.compareValues

private class HitRateDescComparator : Comparator<BaitMixSessionEntity> {
    override fun compare(a: BaitMixSessionEntity, b: BaitMixSessionEntity): Int {
        // Integer division truncates, so 2 hits in 3 uses gives 66, and two sessions with equal
        // truncated rates compare as 0.
        val rateA = if (a.useCount > 0) a.hitCount * 100 / a.useCount else -1
        val rateB = if (b.useCount > 0) b.hitCount * 100 / b.useCount else -1
        // Highest hit rate first; unused sessions (-1) sort last
        return compareValues(rateB, rateA)
    }
}
