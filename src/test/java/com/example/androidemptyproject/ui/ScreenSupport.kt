/*
 * Shared steps of the screen tests: open a tab of MainActivity, click a list row, read a text, and
 * launch the activity that the last click started.
 */
package com.example.androidemptyproject.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.settle
import com.example.androidemptyproject.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts MainActivity, taps the tab and returns the fragment on screen. */
fun openTab(tabId: Int): Fragment {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    settle()
    main.findViewById<View>(tabId).performClick()
    settle()
    return main.supportFragmentManager.fragments.single { it.isVisible }
}

/** Checks that the last start went to [type] and runs that intent. */
fun <T : Activity> Activity.launchStarted(type: Class<T>): T {
    val intent = shadowOf(this).nextStartedActivity
    assertEquals(type.name, intent.component?.className)
    return Robolectric.buildActivity(type, intent).setup().get().also { settle() }
}

fun <T : Activity> Fragment.launchStarted(type: Class<T>): T = requireActivity().launchStarted(type)

/** Lays the list out in full, off screen, and returns the row at [position]. */
fun RecyclerView.row(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
    layout(0, 0, 1080, measuredHeight)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun RecyclerView.clickRow(position: Int) = row(position).performClick()

fun <T : View> View.all(type: Class<T>): List<T> = when {
    type.isInstance(this) -> listOf(type.cast(this)!!)
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).all(type) }
    else -> emptyList()
}
