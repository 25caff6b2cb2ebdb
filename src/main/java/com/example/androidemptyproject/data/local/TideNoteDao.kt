/*
 * Data access for tide_notes: lists all tide note rows newest first and inserts one.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface TideNoteDao {
    @Query("SELECT * FROM tide_notes ORDER BY id DESC")
    suspend fun getAll(): List<TideNoteEntity>

    @Insert
    suspend fun insert(item: TideNoteEntity): Long
}
