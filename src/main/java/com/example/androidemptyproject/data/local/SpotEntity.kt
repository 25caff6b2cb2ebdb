/*
 * Room row for one saved fishing spot: name, water type, depth, bottom, season, usual bait and a
 * star rating (0 means unset). An id of 0 lets Room generate the key.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "spots")
data class SpotEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val waterType: String = "",
    val depth: String = "",
    val bottom: String = "",
    val season: String = "",
    val bait: String = "",
    val rating: Int = 0,
)
