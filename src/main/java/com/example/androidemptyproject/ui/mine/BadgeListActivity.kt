/*
 * Shows the badge wall inside the shared toolbar screen. A coroutine tied to the activity
 * lifecycle loads encyclopedia and journal data and passes it to BadgeCalculator.compute. It then
 * fills a summary line and a two-column grid from the result, so the grid has no adapter until
 * loading finishes.
 */
package com.example.androidemptyproject.ui.mine

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.BadgeCalculator
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.adapters.BadgeGridAdapter
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch

class BadgeListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = "勋章墙"
        toolbar.setNavigationOnClickListener { finish() }

        val container = findViewById<ViewGroup>(R.id.content)
        // Inflated with attachToRoot false and then added explicitly, so later lookups search
        // content.
        val content = layoutInflater.inflate(R.layout.activity_badge_wall, container, false)
        container.addView(content)

        val summary = content.findViewById<TextView>(R.id.badge_summary)
        val grid = content.findViewById<RecyclerView>(R.id.badge_grid)
        grid.layoutManager = GridLayoutManager(this, 2)

        lifecycleScope.launch {
            // Called before articles is read, because the category map is built from it.
            EncyclopediaRepository.load(this@BadgeListActivity)
            // Article id -> category id, used for reading-related badges
            val articleCategoryMap = EncyclopediaRepository.articles.associate { it.id to it.categoryId }
            val repo = journalRepository()
            // Arguments are positional: trips (getTrips called with true), catches, spot count,
            // read progress, bait recipe count, category map.
            val badges = BadgeCalculator.compute(
                repo.getTrips(true),
                repo.allCatches(),
                repo.spotCount(),
                repo.readProgressDao().getAll(),
                repo.baitRecipeCount(),
                articleCategoryMap,
            )
            val unlocked = BadgeCalculator.unlockedCount(badges)
            // The format receives unlocked and total, e.g. 3 and 12 when three of twelve badges
            // are unlocked.
            summary.text = getString(R.string.badge_wall_summary, unlocked, badges.size)
            grid.adapter = BadgeGridAdapter(badges)
        }
    }
}
