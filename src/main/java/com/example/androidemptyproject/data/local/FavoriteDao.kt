/*
 * Favourite articles: list newest first, count, check one, and toggle one in a single transaction
 * (toggle returns the new state).
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

/**
 * Each query and the toggle below read or write only the favorites table, and each favourite is
 * one row keyed by articleId.
 */
@Dao
abstract class FavoriteDao {
    @Query("SELECT * FROM favorites ORDER BY createdAt DESC")
    abstract suspend fun getAll(): List<FavoriteEntity>

    @Query("SELECT COUNT(*) FROM favorites")
    abstract suspend fun count(): Int

    @Query("SELECT EXISTS(SELECT 1 FROM favorites WHERE articleId = :articleId)")
    abstract suspend fun isFavorite(articleId: String): Boolean

    /**
     * REPLACE means inserting an article that is already favoured overwrites its row, so createdAt
     * moves to the new time instead of the insert failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insert(favorite: FavoriteEntity)

    @Query("DELETE FROM favorites WHERE articleId = :articleId")
    abstract suspend fun delete(articleId: String)

    /** 已收藏则取消，否则收藏；返回切换后的状态。 */
    @Transaction
    open suspend fun toggle(articleId: String): Boolean {
        // fav is the state after the toggle: true means the row is being inserted. The check and
        // the write run in one transaction, so they see the same table state.
        val fav = !isFavorite(articleId)
        if (fav) insert(FavoriteEntity(articleId)) else delete(articleId)
        return fav
    }
}
