/*
 * Room row for one hand-written bait recipe: name, target fish, season, water ratio text and
 * steps. An id of 0 lets Room generate the key.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bait_recipes")
data class BaitRecipeEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val targetFish: String = "",
    val season: String = "",
    val waterRatio: String = "",
    val steps: String = "",
)
