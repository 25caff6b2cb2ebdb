/*
 * RecyclerView adapter for trip cards. Each row shows a formatted date, the spot name, a summary
 * line from metaProvider, and duration, status and bait. The data is replaced through submit, and
 * taps return the bound TripEntity to onClick.
 */
package com.example.androidemptyproject.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.TripEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TripAdapter(
    private var items: List<TripEntity>,
    private val metaProvider: (TripEntity) -> String,
    private val onClick: (TripEntity) -> Unit
) : RecyclerView.Adapter<TripAdapter.VH>() {

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val date: TextView = v.findViewById(R.id.date)
        val spot: TextView = v.findViewById(R.id.spot)
        val catchesSummary: TextView = v.findViewById(R.id.catches_summary)
        val meta: TextView = v.findViewById(R.id.meta)
    }

    /**
     * A single formatter per adapter, in the device locale and default time zone, so dateMillis
     * shows as the local calendar day. SimpleDateFormat is not thread-safe; here it is only used
     * in onBindViewHolder.
     */
    private val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    fun submit(list: List<TripEntity>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_trip_card, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val t = items[position]
        holder.date.text = fmt.format(Date(t.dateMillis))
        holder.spot.text = t.spotNameSnapshot.ifBlank { "未填钓点" }
        // The same provider string feeds both the summary view and the badge.
        val catchLine = metaProvider(t)
        holder.catchesSummary.text = catchLine
        // For example, duration 90, status done and bait corn give "时长 90 分钟 · done · 用饵 corn". A
        // blank bait drops the last segment.
        val baitSuffix = if (t.bait.isNotBlank()) " · 用饵 ${t.bait}" else ""
        holder.meta.text = "时长 ${t.durationMinutes} 分钟 · ${t.status}$baitSuffix"
        // This is a nullable lookup on each bind, so a layout without catch_badge simply skips the
        // badge.
        val badge = holder.itemView.findViewById<TextView?>(R.id.catch_badge)
        // The badge shows at most the first 12 characters of the summary. If those characters are
        // blank, it shows a dash.
        badge?.text = catchLine.take(12).ifBlank { "—" }
        holder.itemView.setOnClickListener { onClick(t) }
    }

    override fun getItemCount() = items.size
}
