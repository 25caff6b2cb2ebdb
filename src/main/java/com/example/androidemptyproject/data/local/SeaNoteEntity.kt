/*
 * One sea-condition note row in sea_notes: title and body; an id of 0 lets Room generate the key on insert.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sea_notes")
data class SeaNoteEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val body: String = "",
)
