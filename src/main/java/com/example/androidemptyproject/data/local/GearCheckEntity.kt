/*
 * Room entity for one checklist row in gear_checks; an id of 0 lets Room generate the key on
 * insert.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "gear_checks")
data class GearCheckEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val label: String,
    val category: String = "",
    val checked: Boolean = false,
    val sortOrder: Int = 0,
    val isCustom: Boolean = false,
    // 预设清单分组，默认 light
    val scene: String = "light"
)
