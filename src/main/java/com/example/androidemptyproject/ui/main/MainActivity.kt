/*
 * Runs a five-tab bottom navigation in which each tab's fragment is created once, on first visit,
 * and is afterwards hidden or shown rather than replaced. Taps, launch intents, new intents, back
 * presses and outside callers all go through switchTab. switchTab records currentTabId and then
 * calls updateNavSelection, which restyles the tab views and animates their layout weights. The
 * selected id is kept in the saved-state bundle, and fragments are found again by their tag. Back
 * on a non-home tab returns to home, while on home it asks for confirmation and only the next back
 * press finishes the task.
 */
package com.example.androidemptyproject.ui.main

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.example.androidemptyproject.R
import com.example.androidemptyproject.ui.widget.BottomNavTabView
import com.example.androidemptyproject.util.JournalPrefs
import com.example.androidemptyproject.util.SystemBars
import com.example.androidemptyproject.util.UserPrefs

class MainActivity : AppCompatActivity() {

    /**
     * The id is both the BottomNavTabView's view id in the layout and the key for lookups, and the
     * tag lets switchTab find an already added fragment instead of adding a duplicate.
     */
    private data class Tab(
        val id: Int,
        val tag: String,
        val iconRes: Int,
        val labelRes: Int,
        val factory: () -> Fragment
    )

    private val tabs = listOf(
        Tab(R.id.tab_home, "tag_home", R.drawable.ic_tab_home, R.string.tab_home, ::HomeFragment),
        Tab(R.id.tab_bait, "tag_bait", R.drawable.ic_tab_bait, R.string.tab_bait) { BaitFragment() },
        Tab(R.id.tab_spot, "tag_spot", R.drawable.ic_tab_spot, R.string.tab_spot, ::SpotFragment),
        Tab(R.id.tab_log, "tag_log", R.drawable.ic_tab_log, R.string.tab_log, ::LogFragment),
        Tab(R.id.tab_mine, "tag_mine", R.drawable.ic_tab_mine, R.string.tab_mine, ::MineFragment)
    )
    /**
     * Used by switchTab to hide every other tab's fragment.
     */
    private val allTags = tabs.map { it.tag }

    private var currentTabId: Int = R.id.tab_home
    /**
     * Set only by the dialog's confirm button and cleared when the user leaves home, so a back
     * press exits only after a confirmation made on home.
     */
    private var exitArmed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserPrefs.init(this)
        JournalPrefs.init(this)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_main)
        SystemBars.applySystemBarInsets(findViewById(R.id.fragment_container), top = true, right = true)
        SystemBars.applySystemBarInsets(findViewById(R.id.bottom_nav_bar), bottom = true, right = true)

        tabs.forEach { tab ->
            findViewById<BottomNavTabView>(tab.id).apply {
                bind(
                    tab.iconRes,
                    getString(tab.labelRes)
                )
                setOnClickListener { switchTab(tab.id) }
            }
        }

        // On a fresh start an unknown extra falls back to home; for example, a missing extra gives
        // home. On recreation only the id and styling are restored, without animation, and the tab
        // fragments are found again by tag.
        if (savedInstanceState == null) {
            val targetTabId = intent.getIntExtra(EXTRA_TAB, R.id.tab_home)
                .takeIf { requested -> tabs.any { it.id == requested } }
                ?: R.id.tab_home
            switchTab(targetTabId)
        } else {
            currentTabId = savedInstanceState.getInt(KEY_TAB_ID, R.id.tab_home)
            updateNavSelection(currentTabId, animate = false)
        }
        // Runs on a fresh start only, so after recreation the retained intent's extra does not
        // override the restored tab.
        if (savedInstanceState == null) handleTabIntent(intent)
        setupBackExitFlow()
    }

    private fun setupBackExitFlow() {
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleMainBack()
                }
            }
        )
    }

    /**
     * A non-home tab always goes home first, and the confirmation dialog only appears on home.
     */
    private fun handleMainBack() {
        if (currentTabId != R.id.tab_home) {
            exitArmed = false
            switchTab(R.id.tab_home)
            return
        }
        if (exitArmed) {
            finishAffinity()
        } else {
            showExitConfirmDialog()
        }
    }

    private fun showExitConfirmDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.exit_app_title)
            .setMessage(R.string.exit_app_message)
            .setPositiveButton(R.string.exit_app_confirm) { _, _ ->
                exitArmed = true
                Toast.makeText(this, R.string.exit_app_press_again, Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the intent means a later recreation reads this newer extra in onCreate.
        setIntent(intent)
        handleTabIntent(intent)
    }

    private fun handleTabIntent(intent: Intent?) {
        // An extra of 0, the default, means no tab was requested, and a null intent returns at
        // once.
        val targetTabId = intent?.getIntExtra(EXTRA_TAB, 0) ?: return
        if (targetTabId != 0 && tabs.any { it.id == targetTabId }) {
            switchTab(targetTabId)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TAB_ID, currentTabId)
    }

    /**
     * Public entry for other components, with the same validation as internal switches.
     */
    fun switchToTab(tabId: Int) {
        switchTab(tabId)
    }

    private fun switchTab(tabId: Int) {
        // Ids without a tab are ignored silently.
        val targetTag = tagFor(tabId) ?: return
        val existing = supportFragmentManager.findFragmentByTag(targetTag)
        // Skips a redundant transaction when the requested tab is already on screen.
        if (existing != null && existing.isVisible && currentTabId == tabId) return

        val transaction = supportFragmentManager.beginTransaction()
        allTags.forEach { tag ->
            supportFragmentManager.findFragmentByTag(tag)?.takeIf { it != existing }?.let { transaction.hide(it) }
        }
        if (existing == null) {
            transaction.add(R.id.fragment_container, createFragment(tabId), targetTag)
        } else {
            transaction.show(existing)
        }
        // Committed at once, so the second switch in onCreate (handleTabIntent) finds the fragment
        // by its tag instead of adding it twice.
        transaction.commitNow()
        // Switching to home leaves an armed exit in place.
        if (tabId != R.id.tab_home) exitArmed = false
        // For example, on first launch currentTabId already equals home and only the fragment just
        // added exists, so the initial styling is not animated.
        val shouldAnimate = !(currentTabId == tabId && supportFragmentManager.fragments.size <= 1)
        currentTabId = tabId
        updateNavSelection(tabId, animate = shouldAnimate)
    }

    /**
     * Kept so a newer selection or onDestroy can cancel a running animation.
     */
    private var navWeightAnimator: ValueAnimator? = null

    private fun updateNavSelection(selectedTabId: Int, animate: Boolean = true) {
        val entries = tabs.map { tab ->
            tab.id to findViewById<BottomNavTabView>(tab.id)
        }

        entries.forEach { (id, view) ->
            view.setTabSelected(selected = id == selectedTabId, animate = animate)
        }

        // Prevents two animators from writing weights at the same time.
        navWeightAnimator?.cancel()
        if (!animate) {
            entries.forEach { (id, view) ->
                val params = view.layoutParams as LinearLayout.LayoutParams
                params.weight = if (id == selectedTabId) WEIGHT_SELECTED else WEIGHT_UNSELECTED
                view.layoutParams = params
            }
            return
        }

        // Weights are read from the current params, so an interrupted animation resumes from where
        // it stopped; for example, 0.90 to 1.75 gives 1.325 at t = 0.5.
        val startWeights = entries.map { (it.second.layoutParams as LinearLayout.LayoutParams).weight }
        val targetWeights = entries.map { if (it.first == selectedTabId) WEIGHT_SELECTED else WEIGHT_UNSELECTED }

        navWeightAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 220L
            interpolator = DecelerateInterpolator()
            addUpdateListener { va ->
                val t = va.animatedValue as Float
                entries.forEachIndexed { idx, (_, view) ->
                    val params = view.layoutParams as LinearLayout.LayoutParams
                    params.weight = startWeights[idx] + (targetWeights[idx] - startWeights[idx]) * t
                    view.layoutParams = params
                }
            }
            start()
        }
    }

    override fun onDestroy() {
        // Stops the update listener from touching views after destruction.
        navWeightAnimator?.cancel()
        navWeightAnimator = null
        super.onDestroy()
    }

    private fun createFragment(tabId: Int): Fragment {
        // switchTab only calls this after tagFor found the id, so the error is not expected to be
        // reached.
        val tab = tabs.firstOrNull { it.id == tabId } ?: error("Unknown tab id: $tabId")
        return tab.factory()
    }

    private fun tagFor(tabId: Int): String? = tabs.firstOrNull { it.id == tabId }?.tag

    companion object {
        /**
         * Callers put one of the tab view ids as an Int.
         */
        const val EXTRA_TAB = "extra_tab"

        private const val KEY_TAB_ID = "key_tab_id"
        private const val WEIGHT_SELECTED  = 1.75f
        private const val WEIGHT_UNSELECTED = 0.90f
    }
}
