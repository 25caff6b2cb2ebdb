/*
 * Data access for sea_notes: lists all sea-condition note rows newest first and inserts one.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface SeaNoteDao {
    @Query("SELECT * FROM sea_notes ORDER BY id DESC")
    suspend fun getAll(): List<SeaNoteEntity>

    @Insert
    suspend fun insert(item: SeaNoteEntity): Long
}
