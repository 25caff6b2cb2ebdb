/*
 * Room data access for the trips table. Reads return whole rows, sorted newest first by
 * date_millis unless a query says otherwise. The ended queries match only the exact status string
 * 'ended'. Writes go through the primary key.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface TripDao {

    @Query("SELECT * FROM trips ORDER BY date_millis DESC")
    suspend fun getAll(): List<TripEntity>

    @Query("SELECT * FROM trips WHERE id = :id")
    suspend fun getById(id: Long): TripEntity?

    @Query("SELECT * FROM trips WHERE spot_id = :spotId ORDER BY date_millis DESC")
    suspend fun bySpot(spotId: Long): List<TripEntity>

    /** 某混炼会话的全部行程，按结束时间（无则按日期）升序排序。 */
    @Query("SELECT * FROM trips WHERE mix_session_id = :sessionId ORDER BY COALESCE(end_millis, date_millis) ASC")
    suspend fun byMixSession(sessionId: Long): List<TripEntity>

    /** 已收杆的全部行程，按日期升序。 */
    @Query("SELECT * FROM trips WHERE status = 'ended' ORDER BY date_millis ASC")
    suspend fun getEnded(): List<TripEntity>

    /** 已收杆总数 */
    @Query("SELECT COUNT(*) FROM trips WHERE status = 'ended'")
    suspend fun endedCount(): Int

    /**
     * Returns the generated row id; pass an entity with id 0 so autoGenerate assigns one.
     */
    @Insert
    suspend fun insert(trip: TripEntity): Long

    /**
     * Matches the row by primary key, so an entity whose id is not in the table changes nothing.
     */
    @Update
    suspend fun update(trip: TripEntity)

    /**
     * An id with no row deletes nothing.
     */
    @Query("DELETE FROM trips WHERE id = :id")
    suspend fun delete(id: Long)
}
