/*
 * Room row for one trip, with camelCase properties mapped to the snake_case columns that TripDao
 * sorts and filters on. Links to a spot, bait recipe or mix session are nullable ids, and text
 * fields default to empty strings.
 */
package com.example.androidemptyproject.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * createdAt takes the clock time when the object is built, not when it is inserted. status
 * defaults to ended, so a row counts in getEnded and endedCount unless set otherwise.
 */
@Entity(tableName = "trips")
data class TripEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "date_millis") val dateMillis: Long,
    @ColumnInfo(name = "start_millis") val startMillis: Long? = null,
    @ColumnInfo(name = "end_millis") val endMillis: Long? = null,
    @ColumnInfo(name = "duration_minutes") val durationMinutes: Int = 0,
    @ColumnInfo(name = "spot_id") val spotId: Long? = null,
    // 钓点名称快照
    @ColumnInfo(name = "spot_name_snapshot") val spotNameSnapshot: String = "",
    val method: String = "",
    val bait: String = "",
    val remark: String = "",
    val tags: String = "",
    // 行程状态，默认 ended
    val status: String = "ended",
    // 时段，可为空
    @ColumnInfo(name = "time_period") val timePeriod: String = "",
    // 关联的饵料配方，可为空
    @ColumnInfo(name = "bait_recipe_id") val baitRecipeId: Long? = null,
    // 所属混炼会话，可为空
    @ColumnInfo(name = "mix_session_id") val mixSessionId: Long? = null,
    val weather: String = "",
    val tide: String = "",
    val wind: String = "",
    @ColumnInfo(name = "bite_score") val biteScore: Int = 0,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis()
)
