/*
 * One chart pin row in chart_pins: name and note; an id of 0 lets Room generate the key on insert.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "chart_pins")
data class ChartPinEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val note: String = "",
)
