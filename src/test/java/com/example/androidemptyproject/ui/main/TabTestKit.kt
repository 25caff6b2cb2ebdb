/*
 * Shared steps of the tab tests: an empty journal, MainActivity opened on a tab, the screen a
 * click starts, rows of a RecyclerView, and waiting on the main looper's clock.
 */
package com.example.androidemptyproject.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.data.local.AppDatabase
import com.example.androidemptyproject.settle
import com.example.androidemptyproject.util.journalRepository
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import kotlin.concurrent.thread

val app get() = RuntimeEnvironment.getApplication()

fun repo() = app.journalRepository()

fun emptyJournal() = thread { AppDatabase.getInstance(app).clearAllTables() }.join()

fun openTab(tabId: Int): ActivityController<MainActivity> =
    Robolectric.buildActivity(
        MainActivity::class.java,
        Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_TAB, tabId),
    ).setup().also { settle() }

/** Clicks [id] in [root] (or the activity) and returns the intent of the screen it started. */
fun Activity.clickOpens(id: Int, root: View = window.decorView): Intent {
    root.findViewById<View>(id).performClick()
    settle()
    return shadowOf(this).nextStartedActivity
}

@Suppress("UNCHECKED_CAST")
fun <T : Activity> launchScreen(intent: Intent): T =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent)
        .setup().get().also { settle() }

/** Lays the list out in full and returns the view of row [i]. */
fun RecyclerView.row(i: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
    layout(0, 0, 1000, measuredHeight)
    return findViewHolderForAdapterPosition(i)!!.itemView
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun waitFor(ms: Long) {
    settle()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    settle()
}

fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

fun View.editTexts(): List<EditText> = when (this) {
    is EditText -> listOf(this)
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).editTexts() }
    else -> emptyList()
}
