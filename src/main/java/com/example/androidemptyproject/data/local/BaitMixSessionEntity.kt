package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 拌饵配方会话：记录混合比例、推算值与出钩反馈。
 */
@Entity(tableName = "bait_mix_sessions")
data class BaitMixSessionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    // 配方标题
    val title: String,
    val targetFish: String,
    val waterTemp: String,
    val flowSpeed: String,
    // 参数
    val baseGrams: Int,              // 基础粉末克数
    val conditionerPct: Int,         // 气味激活剂%
    val glutenPct: Int,              // 增稠剂（面筋粉）%
    val waterRatio: Double,
    // 推算
    val waterMl: Double,
    val totalWetGrams: Double,
    val restMinutes: Int,
    val atomizationScore: Int,
    val hookRetentionScore: Int,
    val stepsSummary: String,
    // 关联（可选）
    val linkedTripId: Long? = null,
    val biteScoreFeedback: Int = 0,
    val hitCount: Int = 0,
    val useCount: Int = 0,
    // 同步状态
    val syncState: String = "LOCAL_ONLY",
    val syncReceiptId: String = "",
    val syncedAt: Long = 0L,
    val createdAt: Long = System.currentTimeMillis(),
)
