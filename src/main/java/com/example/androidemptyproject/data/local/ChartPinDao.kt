/*
 * Data access for chart_pins: lists all chart pin rows newest first and inserts one.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface ChartPinDao {
    @Query("SELECT * FROM chart_pins ORDER BY id DESC")
    suspend fun getAll(): List<ChartPinEntity>

    @Insert
    suspend fun insert(item: ChartPinEntity): Long
}
