package com.example.androidemptyproject.data

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import com.example.androidemptyproject.data.local.AppDatabase
import com.example.androidemptyproject.data.local.ArticleChecklistEntity
import com.example.androidemptyproject.data.local.GearCheckEntity
import com.example.androidemptyproject.data.local.TripEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MigrationTest {
    @Test
    fun version5FileKeepsItsTripsAndGainsTheNewTables() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val name = "migrate-test.db"
        app.deleteDatabase(name)
        fun open() = Room.databaseBuilder(app, AppDatabase::class.java, name).addMigrations(AppDatabase.MIGRATION_5_6).build()
        open().apply {
            tripDao().insert(TripEntity(id = 7, dateMillis = 1L, bait = "虾"))
            gearCheckDao().insert(GearCheckEntity(label = "矶竿", scene = "night"))
            close()
        }
        SQLiteDatabase.openDatabase(app.getDatabasePath(name).path, null, SQLiteDatabase.OPEN_READWRITE).apply {
            execSQL("ALTER TABLE trips DROP COLUMN mix_session_id")
            execSQL("ALTER TABLE gear_checks DROP COLUMN scene")
            execSQL("DROP TABLE bait_mix_sessions")
            execSQL("DROP TABLE article_checklist_progress")
            version = 5
            close()
        }

        val db = open()
        val trip = db.tripDao().getById(7)!!
        assertEquals("虾" to null, trip.bait to trip.mixSessionId)
        assertEquals("light", db.gearCheckDao().getAll().single().scene)
        val sid = db.baitMixSessionDao().insert(mixSession())
        db.tripDao().update(trip.copy(mixSessionId = sid))
        assertEquals(listOf(7L), db.tripDao().byMixSession(sid).map { it.id })
        db.articleChecklistDao().save(ArticleChecklistEntity("rumen-01", 5, 3))
        assertEquals(5, db.articleChecklistDao().get("rumen-01")!!.checkedMask)
        db.close()
    }
}
