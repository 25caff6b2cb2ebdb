/*
 * Gear checklist storage grouped by scene; both list queries order by sortOrder and then by id, so
 * items with equal sortOrder keep a stable order.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface GearCheckDao {
    @Query("SELECT * FROM gear_checks ORDER BY sortOrder ASC, id ASC")
    suspend fun getAll(): List<GearCheckEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: GearCheckEntity): Long

    @Update
    suspend fun update(item: GearCheckEntity)

    @Query("UPDATE gear_checks SET checked = :checked WHERE id = :id")
    suspend fun setChecked(id: Long, checked: Boolean)

    @Query("DELETE FROM gear_checks WHERE id = :id")
    suspend fun delete(id: Long)

    /**
     * Unchecks every item in one scene in a single statement; items in other scenes keep their
     * checked state.
     */
    @Query("UPDATE gear_checks SET checked = 0 WHERE scene = :scene")
    suspend fun resetScene(scene: String)

    @Query("SELECT * FROM gear_checks WHERE scene = :scene ORDER BY sortOrder ASC, id ASC")
    suspend fun byScene(scene: String): List<GearCheckEntity>
}
