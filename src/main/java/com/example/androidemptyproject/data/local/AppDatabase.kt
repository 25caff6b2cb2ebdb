/*
 * Room database for the app's fourteen tables at schema version 6, with one process-wide instance
 * handed out by getInstance. Callers get each table's DAO from the abstract accessors, which Room
 * implements. Opening a version 5 file runs MIGRATION_5_6. Any other upgrade with no migration
 * path makes Room drop and recreate all tables, losing their rows.
 */
package com.example.androidemptyproject.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Raising version needs either a matching Migration or accepting the destructive fallback set in
 * getInstance; exportSchema = false means no schema JSON is written for migration tests.
 */
@Database(
    entities = [
        SeaNoteEntity::class,
        CatchEntity::class,
        FavoriteEntity::class,
        TripEntity::class,
        SpotEntity::class,
        DailyQuizEntity::class,
        BaitRecipeEntity::class,
        BaitMixSessionEntity::class,
        ReadProgressEntity::class,
        TideNoteEntity::class,
        GearCheckEntity::class,
        ArticleChecklistEntity::class,
        RigSetupEntity::class,
        ChartPinEntity::class,
    ],
    version = 6,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun seaNoteDao(): SeaNoteDao
    abstract fun catchDao(): CatchDao
    abstract fun favoriteDao(): FavoriteDao
    abstract fun tripDao(): TripDao
    abstract fun spotDao(): SpotDao
    abstract fun dailyQuizDao(): DailyQuizDao
    abstract fun baitRecipeDao(): BaitRecipeDao
    abstract fun baitMixSessionDao(): BaitMixSessionDao
    abstract fun readProgressDao(): ReadProgressDao
    abstract fun tideNoteDao(): TideNoteDao
    abstract fun gearCheckDao(): GearCheckDao
    abstract fun articleChecklistDao(): ArticleChecklistDao
    abstract fun rigSetupDao(): RigSetupDao
    abstract fun chartPinDao(): ChartPinDao

    companion object {
        /**
         * Volatile so a thread taking the unlocked fast path in getInstance sees the instance
         * written inside the lock.
         */
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * The SQL here must match what Room derives from the entities, including nullability and
         * primary keys, or Room rejects the migrated file on open.
         */
        val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Added as nullable, so existing trip rows get NULL.
                db.execSQL("ALTER TABLE trips ADD COLUMN mix_session_id INTEGER")
                // A NOT NULL column added to a table that already has rows needs a DEFAULT;
                // existing checks get scene 'light'.
                db.execSQL("ALTER TABLE gear_checks ADD COLUMN scene TEXT NOT NULL DEFAULT 'light'")
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS bait_mix_sessions (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        title TEXT NOT NULL,
                        targetFish TEXT NOT NULL,
                        waterTemp TEXT NOT NULL,
                        flowSpeed TEXT NOT NULL,
                        baseGrams INTEGER NOT NULL,
                        conditionerPct INTEGER NOT NULL,
                        glutenPct INTEGER NOT NULL,
                        waterRatio REAL NOT NULL,
                        waterMl REAL NOT NULL,
                        totalWetGrams REAL NOT NULL,
                        restMinutes INTEGER NOT NULL,
                        atomizationScore INTEGER NOT NULL,
                        hookRetentionScore INTEGER NOT NULL,
                        stepsSummary TEXT NOT NULL,
                        linkedTripId INTEGER,
                        biteScoreFeedback INTEGER NOT NULL,
                        hitCount INTEGER NOT NULL,
                        useCount INTEGER NOT NULL,
                        syncState TEXT NOT NULL,
                        syncReceiptId TEXT NOT NULL,
                        syncedAt INTEGER NOT NULL,
                        createdAt INTEGER NOT NULL
                    )
                    """.trimIndent(),
                )
                // Matches ArticleChecklistEntity: text key articleId, so one row per article.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS article_checklist_progress (
                        articleId TEXT NOT NULL PRIMARY KEY,
                        checkedMask INTEGER NOT NULL,
                        totalCount INTEGER NOT NULL,
                        updatedAt INTEGER NOT NULL
                    )
                    """.trimIndent(),
                )
            }
        }

        /**
         * Double-checked locking: once the database is built, the first read skips the lock. The
         * application context keeps the singleton from holding an Activity.
         */
        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                // Re-checked under the lock because another thread may have built the database
                // while this one waited.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "fishing_journal.db",
                )
                    .addMigrations(MIGRATION_5_6)
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { instance = it }
            }
    }
}
