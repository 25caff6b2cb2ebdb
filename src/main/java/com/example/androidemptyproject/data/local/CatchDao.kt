/*
 * Room data access for the catches table: reads by trip or all, bulk insert, delete by trip, and
 * the fish and weight totals over ended trips. A catch's weight is its totalWeightKg, else
 * singleWeightKg × count; the sums are null when no row counts.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface CatchDao {
    @Query("SELECT * FROM catches ORDER BY id ASC")
    suspend fun getAll(): List<CatchEntity>

    @Query("SELECT * FROM catches WHERE tripId = :tripId ORDER BY id ASC")
    suspend fun byTrip(tripId: Long): List<CatchEntity>

    @Insert
    suspend fun insertAll(catches: List<CatchEntity>)

    @Query("DELETE FROM catches WHERE tripId = :tripId")
    suspend fun deleteByTrip(tripId: Long)

    @Query("SELECT SUM(count) FROM catches WHERE tripId IN (SELECT id FROM trips WHERE status = 'ended')")
    suspend fun totalCount(): Int?

    @Query("SELECT SUM(COALESCE(totalWeightKg, singleWeightKg * count)) FROM catches WHERE tripId IN (SELECT id FROM trips WHERE status = 'ended')")
    suspend fun totalWeight(): Double?
}
