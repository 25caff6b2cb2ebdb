/*
 * Lists the saved spots with the spot tab's card stats, newest first; a tap opens
 * SpotDetailActivity. Reloads on each resume so edits show on return.
 */
package com.example.androidemptyproject.ui.bait

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.ui.adapters.SpotAdapter
import com.example.androidemptyproject.ui.adapters.SpotCardStats
import com.example.androidemptyproject.ui.adapters.spotCardStats
import com.example.androidemptyproject.ui.spot.SpotDetailActivity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch

class SpotListActivity : AppCompatActivity() {

    private lateinit var page: View
    /**
     * Card figures keyed by spot id. The map is replaced on each resume before the new list is
     * submitted.
     */
    private var stats: Map<Long, SpotCardStats> = emptyMap()
    /**
     * statsProvider reads the current map each time a card binds. A spot with no entry shows zero
     * figures instead of failing.
     */
    private val adapter = SpotAdapter(
        items = emptyList(),
        statsProvider = { spot -> stats[spot.id] ?: SpotCardStats(0, 0) },
        onClick = { spot -> startActivity(SpotDetailActivity.intent(this, spot.id)) },
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = "我的钓点"
        toolbar.setNavigationOnClickListener { finish() }
        val container = findViewById<ViewGroup>(R.id.content)
        page = layoutInflater.inflate(R.layout.activity_spot_list, container, false)
        container.addView(page)
        page.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(this@SpotListActivity)
            adapter = this@SpotListActivity.adapter
        }
    }

    /**
     * onCreate loads nothing, so this reload on every resume also fills the list on first display
     * and shows edits made in SpotDetailActivity.
     */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            val repo = journalRepository()
            val spots = repo.getSpots()
            // Only ended trips feed the card figures, together with all catches; spotCardStats
            // combines them per spot.
            val trips = repo.getTrips(endedOnly = true)
            // stats is assigned before submit, so the cards bound by submit read the new figures
            // rather than the previous map.
            stats = spotCardStats(spots, trips, repo.allCatches())
            // The empty message is visible only when there are no saved spots, and it is hidden
            // again once one exists.
            page.findViewById<View>(R.id.spots_empty).visibility = if (spots.isEmpty()) View.VISIBLE else View.GONE
            adapter.submit(spots)
        }
    }
}
