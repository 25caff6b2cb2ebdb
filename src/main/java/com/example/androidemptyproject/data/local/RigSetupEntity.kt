/*
 * One rig setup row in rig_setups: name and detail; an id of 0 lets Room generate the key on insert.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "rig_setups")
data class RigSetupEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val detail: String = "",
)
