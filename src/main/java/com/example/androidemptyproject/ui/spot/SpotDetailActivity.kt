/*
 * Shows one saved spot with its trips (JournalRepository.tripsForSpot), each with a catch summary;
 * a trip opens TripDetailActivity. Buttons edit the spot in SpotEditorActivity or start a trip at
 * it in TripEditorActivity. Reloads on each resume so edits show on return.
 */
package com.example.androidemptyproject.ui.spot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.ui.adapters.TripAdapter
import com.example.androidemptyproject.ui.journal.TripDetailActivity
import com.example.androidemptyproject.ui.journal.TripEditorActivity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch

class SpotDetailActivity : AppCompatActivity() {
    companion object {
        private const val EXTRA_SPOT_ID = "spot_id"

        fun intent(context: Context, spotId: Long): Intent =
            Intent(context, SpotDetailActivity::class.java).putExtra(EXTRA_SPOT_ID, spotId)
    }

    private lateinit var page: View
    private val spotId get() = intent.getLongExtra(EXTRA_SPOT_ID, 0L)
    /**
     * onResume writes this map and the adapter's metaProvider reads it. It must be replaced before
     * submit, so that rows bound from the new trips see the new catches.
     */
    private var catchesByTrip: Map<Long, List<CatchEntity>> = emptyMap()
    /**
     * metaProvider is a lambda, so it reads catchesByTrip whenever TripAdapter calls it, not at
     * construction. Example: catches 鲫鱼×3 and 鲤鱼×1 give "鲫鱼×3、鲤鱼×1", and a trip with none gives
     * "无收获".
     */
    private val adapter = TripAdapter(
        items = emptyList(),
        metaProvider = { trip ->
            catchesByTrip[trip.id].orEmpty().joinToString("、") { "${it.species}×${it.count}" }.ifBlank { "无收获" }
        },
        onClick = { trip -> startActivity(TripDetailActivity.intent(this, trip.id)) },
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = "钓点详情"
        toolbar.setNavigationOnClickListener { finish() }
        val container = findViewById<ViewGroup>(R.id.content)
        page = layoutInflater.inflate(R.layout.activity_spot_detail, container, false)
        container.addView(page)
        // The RecyclerView holds this one adapter instance for the activity's life, and later data
        // arrives through adapter.submit.
        page.findViewById<RecyclerView>(R.id.trip_list).apply {
            layoutManager = LinearLayoutManager(this@SpotDetailActivity)
            adapter = this@SpotDetailActivity.adapter
        }
        page.findViewById<View>(R.id.btn_edit_spot).setOnClickListener {
            startActivity(SpotEditorActivity.intent(this, spotId))
        }
        page.findViewById<View>(R.id.btn_log_here).setOnClickListener {
            // Logging here passes this spot's id as spotId to the trip editor.
            startActivity(TripEditorActivity.intent(this, spotId = spotId))
        }
    }

    /**
     * The spot, its trips and their catches are all reloaded on every resume, so edits made in
     * either editor show on return.
     */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            val repo = journalRepository()
            val spot = repo.getSpot(spotId)
            // When no spot is found, the name becomes a notice and both action buttons are hidden.
            // The trip list and its title are left as they were.
            if (spot == null) {
                page.findViewById<TextView>(R.id.spot_name).text = "这个钓点不存在"
                page.findViewById<View>(R.id.btn_edit_spot).visibility = View.GONE
                page.findViewById<View>(R.id.btn_log_here).visibility = View.GONE
                return@launch
            }
            page.findViewById<TextView>(R.id.spot_name).text = spot.name
            // Blank fields are dropped, and a rating of 0 maps to "" so it disappears too.
            // Example: a depth of "3米" alone yields the single line "水深：3米".
            page.findViewById<TextView>(R.id.spot_info).text = listOf(
                "水域" to spot.waterType,
                "水深" to spot.depth,
                "底质" to spot.bottom,
                "季节" to spot.season,
                "常用饵" to spot.bait,
                "评分" to (if (spot.rating > 0) "${spot.rating} 星" else ""),
            ).filter { it.second.isNotBlank() }.joinToString("\n") { "${it.first}：${it.second}" }
            // Catches for all the trips are fetched in one call keyed by trip id, rather than one
            // query per trip.
            val trips = repo.tripsForSpot(spotId)
            // This assignment comes before submit, which is the order metaProvider depends on.
            catchesByTrip = repo.catchesByTripIds(trips.map { it.id })
            page.findViewById<TextView>(R.id.spot_trips_title).text = "出钓记录（${trips.size}）"
            adapter.submit(trips)
        }
    }
}
