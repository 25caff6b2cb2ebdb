/*
 * Saved spots, newest first. insert replaces a row with the same id, so it also saves edits.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SpotDao {
    @Query("SELECT * FROM spots ORDER BY id DESC")
    suspend fun getAll(): List<SpotEntity>

    @Query("SELECT * FROM spots WHERE id = :id")
    suspend fun getById(id: Long): SpotEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(spot: SpotEntity): Long

    @Query("DELETE FROM spots WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("SELECT COUNT(*) FROM spots")
    suspend fun count(): Int
}
