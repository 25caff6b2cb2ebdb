/*
 * Shared steps of the tab tests: MainActivity opened on a tab, the screen a click starts, and
 * waiting on the main looper's clock (the journal and list rows: ui/ScreenSupport.kt).
 */
package com.example.androidemptyproject.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.example.androidemptyproject.settle
import com.example.androidemptyproject.util.journalRepository
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

val app get() = RuntimeEnvironment.getApplication()

fun repo() = app.journalRepository()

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

fun waitFor(ms: Long) {
    settle()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    settle()
}

fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog
