/*
 * Reads and saves the day's quiz answer; save replaces an earlier answer of the same day.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DailyQuizDao {
    @Query("SELECT * FROM daily_quiz WHERE dayKey = :dayKey")
    suspend fun get(dayKey: String): DailyQuizEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(answer: DailyQuizEntity)
}
