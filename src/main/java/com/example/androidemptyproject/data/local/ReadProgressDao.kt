/*
 * Read history: mark replaces the article's row, so readAt moves to the latest read; getAll lists
 * the latest read first.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ReadProgressDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun mark(progress: ReadProgressEntity)

    @Query("SELECT * FROM read_progress ORDER BY readAt DESC")
    suspend fun getAll(): List<ReadProgressEntity>

    @Query("SELECT COUNT(*) FROM read_progress")
    suspend fun count(): Int
}
