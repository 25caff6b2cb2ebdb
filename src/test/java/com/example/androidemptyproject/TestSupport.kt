/*
 * Shared steps of the Robolectric tests: let the main looper and Room's background work settle.
 */
package com.example.androidemptyproject

import android.os.Looper
import org.robolectric.Shadows.shadowOf

fun settle(rounds: Int = 20) {
    repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(25)
    }
    shadowOf(Looper.getMainLooper()).idle()
}
