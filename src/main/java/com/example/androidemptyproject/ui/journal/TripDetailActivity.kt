/*
 * Shows one trip with its catch lines, read from JournalRepository.getTripWithCatches, and opens
 * TripEditorActivity to edit it. Reloads on each resume so edits show on return.
 */
package com.example.androidemptyproject.ui.journal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class TripDetailActivity : AppCompatActivity() {
    companion object {
        private const val EXTRA_TRIP_ID = "trip_id"

        fun intent(context: Context, tripId: Long): Intent =
            Intent(context, TripDetailActivity::class.java).putExtra(EXTRA_TRIP_ID, tripId)
    }

    private lateinit var page: View
    /**
     * The id is read from the intent on each access; it is 0 when the extra is absent.
     */
    private val tripId get() = intent.getLongExtra(EXTRA_TRIP_ID, 0L)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = "出钓详情"
        toolbar.setNavigationOnClickListener { finish() }
        val container = findViewById<ViewGroup>(R.id.content)
        page = layoutInflater.inflate(R.layout.activity_trip_detail, container, false)
        container.addView(page)
        page.findViewById<View>(R.id.btn_edit).setOnClickListener {
            // The editor gets this trip's id, and the page reloads in onResume on return.
            startActivity(TripEditorActivity.intent(this, tripId = tripId))
        }
    }

    /**
     * Loading here rather than in onCreate makes the page show edits made in TripEditorActivity
     * when the user comes back.
     */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            val data = journalRepository().getTripWithCatches(tripId)
            val title = page.findViewById<TextView>(R.id.trip_title)
            val meta = page.findViewById<TextView>(R.id.trip_meta)
            val catches = page.findViewById<TextView>(R.id.trip_catches)
            // Edit is hidden while no trip is found and shown again once one is, so it stays in
            // step with data on every reload.
            page.findViewById<View>(R.id.btn_edit).visibility = if (data == null) View.GONE else View.VISIBLE
            if (data == null) {
                title.text = "这条记录不存在"
                meta.text = ""
                catches.text = ""
                return@launch
            }
            val t = data.trip
            // The date is formatted in the device's default locale and time zone from dateMillis.
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(t.dateMillis))
            title.text = "$date · ${t.spotNameSnapshot.ifBlank { "未填钓点" }}"
            // Only non-blank values become lines. biteScore 0 maps to "" and so drops out, and any
            // status other than "draft" shows as ended. Example: weather "晴" with an empty tide
            // yields just the line "天气：晴".
            meta.text = listOf(
                "状态" to (if (t.status == "draft") "草稿" else "已结束"),
                "时长" to "${t.durationMinutes} 分钟",
                "时段" to t.timePeriod,
                "天气" to t.weather,
                "潮汐" to t.tide,
                "风力" to t.wind,
                "口评" to (if (t.biteScore > 0) "${t.biteScore} 星" else ""),
                "钓法" to t.method,
                "用饵" to t.bait,
                "备注" to t.remark,
            ).filter { it.second.isNotBlank() }.joinToString("\n") { "${it.first}：${it.second}" }
            catches.text = if (data.catches.isEmpty()) {
                "本次没有收获记录"
            } else {
                // Weight prefers totalWeightKg, falls back to singleWeightKg, and is left out when
                // both are null. Example: species 鲈鱼, count 2, total null, single 1.5 gives "鲈鱼 ×
                // 2 · 1.5 kg".
                data.catches.joinToString("\n") { c ->
                    val weight = (c.totalWeightKg ?: c.singleWeightKg)?.let { " · ${it} kg" } ?: ""
                    "${c.species} × ${c.count}$weight${if (c.released) " · 已放流" else ""}"
                }
            }
        }
    }
}
