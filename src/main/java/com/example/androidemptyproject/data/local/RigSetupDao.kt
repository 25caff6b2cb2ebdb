/*
 * Data access for rig_setups: lists all rig setup rows newest first and inserts one.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface RigSetupDao {
    @Query("SELECT * FROM rig_setups ORDER BY id DESC")
    suspend fun getAll(): List<RigSetupEntity>

    @Insert
    suspend fun insert(item: RigSetupEntity): Long
}
