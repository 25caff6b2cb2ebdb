/*
 * Reads and upserts per-article checklist progress; save with REPLACE overwrites any row with the
 * same articleId, and get returns null if there is none.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ArticleChecklistDao {
    @Query("SELECT * FROM article_checklist_progress WHERE articleId = :articleId")
    suspend fun get(articleId: String): ArticleChecklistEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(entity: ArticleChecklistEntity)
}
