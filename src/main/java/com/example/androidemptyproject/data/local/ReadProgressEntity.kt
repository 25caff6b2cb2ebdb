/*
 * One read article, keyed by articleId; readAt is the time of the latest read.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "read_progress")
data class ReadProgressEntity(
    @PrimaryKey val articleId: String,
    val readAt: Long = System.currentTimeMillis(),
)
