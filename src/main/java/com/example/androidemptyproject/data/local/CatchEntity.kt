/*
 * Room row for one catch line of a trip: species, count, optional weights and whether the fish
 * were released. tripId points at the trip row; an id of 0 lets Room generate the key.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "catches")
data class CatchEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val tripId: Long,
    val species: String,
    val count: Int = 1,
    // 单尾重量与总重（kg），都可为空
    val singleWeightKg: Double? = null,
    val totalWeightKg: Double? = null,
    val released: Boolean = false,
)
