/*
 * Turns a user's ended trips, catches, saved spot count, read history and saved recipe count into
 * a fixed list of six badges, each unlocked when its threshold is met. Two helpers supply the
 * reading-based conditions: distinct categories read and consecutive reading days. unlockedCount
 * tallies the unlocked entries of a list compute returned.
 */
package com.example.androidemptyproject.data

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.ReadProgressEntity
import com.example.androidemptyproject.data.local.TripEntity
import java.util.TimeZone

object BadgeCalculator {
    fun compute(
        endedTrips: List<TripEntity>,
        catches: List<CatchEntity>,
        spotCount: Int,
        readHistory: List<ReadProgressEntity>,
        baitRecipeCount: Int = 0,
        articleCategoryMap: Map<String, String> = emptyMap()
    ): List<Badge> {
        val tripCount = endedTrips.size
        val released = catches.any { it.released }
        val consecutiveReadDays = readStreak(readHistory)
        // Mapped categories are trimmed and blank ones ignored; unmapped ids "lure-1" and "lure-2"
        // both count as "lure", giving 1, while an id with no '-' adds nothing.
        val uniqueCategories = countDistinctCategories(readHistory, articleCategoryMap)
        return listOf(
            Badge("bait_start", "初开饵", "保存 1 条我的配方", baitRecipeCount >= 1, R.drawable.ic_badge_first_trip),
            Badge("season_bait", "四季饵", "阅读 4 个百科分类各 1 篇", uniqueCategories >= 4, R.drawable.ic_badge_variety),
            Badge("recipe_pro", "配方达人", "完成 3 次出钓", tripCount >= 3, R.drawable.ic_badge_regular),
            Badge("explorer", "识途", "保存 3 个钓点", spotCount >= 3, R.drawable.ic_badge_explorer),
            Badge("reader", "手不释卷", "连续 3 天阅读", consecutiveReadDays >= 3, R.drawable.ic_badge_reader),
            Badge("release", "轻放", "有一条放流记录", released, R.drawable.ic_badge_release)
        )
    }

    // Without a mapped category, the part of the article id before the first '-' serves as the category.
    internal fun countDistinctCategories(
        readHistory: List<ReadProgressEntity>,
        articleCategoryMap: Map<String, String>
    ): Int = readHistory
        .mapNotNull { rp ->
            articleCategoryMap[rp.articleId]?.trim()?.takeIf { it.isNotEmpty() }
                ?: rp.articleId.indexOf('-').takeIf { it > 0 }?.let { rp.articleId.substring(0, it) }
        }
        .distinct()
        .size

    // Number of consecutive days counted back from the most recent read day.
    private fun readStreak(readHistory: List<ReadProgressEntity>): Int {
        if (readHistory.isEmpty()) return 0
        // Treating readAt as milliseconds, this yields whole day numbers in the device's time zone;
        // distinct merges several reads on one day, so reads on days 100, 100, 99 give [100, 99].
        val zone = TimeZone.getDefault()
        val days = readHistory.map { (it.readAt + zone.getOffset(it.readAt)) / 86_400_000L }.distinct().sortedDescending()
        var streak = 1
        for (i in 0 until days.size - 1) {
            // Stops at the first gap, so days [10, 9, 7] give 2; the run counts back from the
            // latest read day, not from today.
            if (days[i] - days[i + 1] == 1L) streak++ else break
        }
        return streak
    }

    fun unlockedCount(badges: List<Badge>): Int = badges.count { it.unlocked }
}
