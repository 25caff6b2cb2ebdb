/*
 * Own bait recipes, newest first. insert replaces a row with the same id, so it also saves edits.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface BaitRecipeDao {
    @Query("SELECT * FROM bait_recipes ORDER BY id DESC")
    suspend fun getAll(): List<BaitRecipeEntity>

    @Query("SELECT * FROM bait_recipes WHERE id = :id")
    suspend fun getById(id: Long): BaitRecipeEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(recipe: BaitRecipeEntity): Long

    @Query("SELECT COUNT(*) FROM bait_recipes")
    suspend fun count(): Int
}
