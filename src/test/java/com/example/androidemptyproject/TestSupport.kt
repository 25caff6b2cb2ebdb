/*
 * Shared steps of the Robolectric tests: let the main looper and Room's background work settle,
 * and empty the journal database.
 */
package com.example.androidemptyproject

import android.os.Looper
import com.example.androidemptyproject.data.local.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

fun settle(rounds: Int = 20) {
    repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(25)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Empties the journal database, which outlives a test as a singleton. */
fun clearJournal() = runBlocking(Dispatchers.IO) {
    AppDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables()
}
