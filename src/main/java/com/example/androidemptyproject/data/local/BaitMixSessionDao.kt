/*
 * Data access for bait mix sessions: lists newest first by id, looks up, inserts, updates and
 * deletes, plus two targeted UPDATEs that change only the feedback or sync columns.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface BaitMixSessionDao {
    @Query("SELECT * FROM bait_mix_sessions ORDER BY id DESC")
    suspend fun getAll(): List<BaitMixSessionEntity>

    /**
     * Returns null when no session has this id.
     */
    @Query("SELECT * FROM bait_mix_sessions WHERE id = :id")
    suspend fun getById(id: Long): BaitMixSessionEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(session: BaitMixSessionEntity): Long

    @Update
    suspend fun update(session: BaitMixSessionEntity)

    @Query("DELETE FROM bait_mix_sessions WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("SELECT COUNT(*) FROM bait_mix_sessions")
    suspend fun count(): Int

    /**
     * Overwrites all four feedback columns at once; passing a null tripId clears the trip link.
     */
    @Query("UPDATE bait_mix_sessions SET linkedTripId = :tripId, biteScoreFeedback = :biteScore, hitCount = :hitCount, useCount = :useCount WHERE id = :id")
    suspend fun updateFeedback(id: Long, tripId: Long?, biteScore: Int, hitCount: Int, useCount: Int)

    /**
     * Touches only the three sync columns, so callers need only the row id, not the full entity.
     */
    @Query("UPDATE bait_mix_sessions SET syncState = :syncState, syncReceiptId = :receiptId, syncedAt = :syncedAt WHERE id = :id")
    suspend fun updateSyncState(id: Long, syncState: String, receiptId: String, syncedAt: Long)
}
