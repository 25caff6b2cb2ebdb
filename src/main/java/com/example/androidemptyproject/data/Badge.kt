/*
 * One achievement badge: stable id, title, how to earn it, whether it is unlocked and its icon.
 */
package com.example.androidemptyproject.data

data class Badge(
    val id: String,
    val title: String,
    val description: String,
    val unlocked: Boolean,
    val iconRes: Int,
)
