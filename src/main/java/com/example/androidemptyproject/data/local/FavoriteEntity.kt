/*
 * One favourite article, keyed by articleId, so an article is favoured at most once.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "favorites")
data class FavoriteEntity(
    @PrimaryKey val articleId: String,
    val createdAt: Long = System.currentTimeMillis(),
)
