/*
 * One row per article, keyed by articleId; updatedAt defaults to when the object is constructed,
 * not when it is saved.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "article_checklist_progress")
data class ArticleChecklistEntity(
    @PrimaryKey val articleId: String,
    val checkedMask: Int,
    val totalCount: Int,
    val updatedAt: Long = System.currentTimeMillis(),
)
