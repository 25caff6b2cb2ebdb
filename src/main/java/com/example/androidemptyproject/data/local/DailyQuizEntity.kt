/*
 * The answer given to one day's quiz question, keyed by the day ("yyyy-MM-dd"), so each day keeps
 * one answer.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "daily_quiz")
data class DailyQuizEntity(
    @PrimaryKey val dayKey: String,
    val questionId: String,
    val chosenIndex: Int,
    val correct: Boolean,
    val answeredAt: Long = System.currentTimeMillis(),
)
