/*
 * Outing timer: start and stop a running clock for the current outing, its elapsed time redrawn
 * every second through a main-looper Handler. The start time survives rotation in the saved state.
 */
package com.example.androidemptyproject.ui.journal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.androidemptyproject.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import java.util.Locale

/**
 * The timer has two states. A startElapsed above 0 means running; 0 means stopped, and then
 * stoppedMs holds the last length. Every branch below tests startElapsed > 0L to tell the two
 * apart.
 */
class OutingTimerActivity : AppCompatActivity() {
    companion object {
        /**
         * These keys are for the saved-state Bundle only. Bundle.getLong returns 0 for an absent
         * key, which reads as "not running" or as "no length".
         */
        private const val KEY_START = "start_elapsed"
        private const val KEY_STOPPED = "stopped_ms"

        fun intent(context: Context): Intent = Intent(context, OutingTimerActivity::class.java)
    }

    /** SystemClock.elapsedRealtime at start; 0 while not running. */
    private var startElapsed = 0L
    /** Length of the last stopped outing, shown while not running. */
    private var stoppedMs = 0L
    /**
     * The Handler is bound to the main looper, so tick runs on the UI thread, where it may touch
     * elapsedText and toggle.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var elapsedText: TextView
    private lateinit var toggle: MaterialButton

    /**
     * tick always renders once. It reposts itself only while running, so a stopped timer draws its
     * final text and label and the chain ends.
     */
    private val tick = object : Runnable {
        override fun run() {
            render()
            // Each redraw computes the time afresh from elapsedRealtime, so a late or early post
            // never builds up into error in the shown time.
            if (startElapsed > 0L) handler.postDelayed(this, 1000L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = "出钓计时"
        toolbar.setNavigationOnClickListener { finish() }
        val container = findViewById<ViewGroup>(R.id.content)
        val page = layoutInflater.inflate(R.layout.activity_outing_timer, container, false)
        container.addView(page)
        elapsedText = page.findViewById(R.id.timer_elapsed)
        toggle = page.findViewById(R.id.btn_timer_toggle)
        // elapsedRealtime counts from boot and does not reset on rotation, so the restored start
        // still gives the right elapsed time.
        startElapsed = savedInstanceState?.getLong(KEY_START) ?: 0L
        stoppedMs = savedInstanceState?.getLong(KEY_STOPPED) ?: 0L
        toggle.setOnClickListener {
            if (startElapsed > 0L) {
                // stoppedMs must be computed before startElapsed is zeroed, because it is derived
                // from the old start.
                stoppedMs = SystemClock.elapsedRealtime() - startElapsed
                startElapsed = 0L
                handler.removeCallbacks(tick)
                // This single render flips the label to the start text, because no further tick
                // will run.
                render()
            } else {
                startElapsed = SystemClock.elapsedRealtime()
                // Removing callbacks before posting keeps a single tick chain. Two chains would
                // each repost every second and redraw twice as often.
                handler.removeCallbacks(tick)
                handler.post(tick)
            }
        }
    }

    /**
     * Ticking restarts on each resume. If the timer is stopped, the one tick still sets the
     * initial text and button label.
     */
    override fun onResume() {
        super.onResume()
        handler.removeCallbacks(tick)
        handler.post(tick)
    }

    /**
     * Ticks stop while the screen is in the background. Any elapsed time is recovered from
     * startElapsed on resume.
     */
    override fun onPause() {
        handler.removeCallbacks(tick)
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(KEY_START, startElapsed)
        outState.putLong(KEY_STOPPED, stoppedMs)
    }

    private fun render() {
        val running = startElapsed > 0L
        // Worked example: ms = 3,725,000 gives sec = 3725, shown as 01:02:05.
        val ms = if (running) SystemClock.elapsedRealtime() - startElapsed else stoppedMs
        val sec = ms / 1000L
        // Hours do not wrap, and %02d is only a minimum width, so 100 hours shows as 100:00:00.
        // Locale.US keeps the digits ASCII.
        elapsedText.text = String.format(Locale.US, "%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60)
        toggle.text = if (running) "结束出钓" else "开始出钓"
    }
}
