package com.example.androidemptyproject.ui.adapters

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
