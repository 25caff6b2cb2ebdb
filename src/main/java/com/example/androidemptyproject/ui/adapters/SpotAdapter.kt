/*
 * RecyclerView adapter that renders SpotEntity rows as cards. It combines each entity's own fields
 * with per-spot figures that statsProvider supplies at bind time. The list is replaced wholesale
 * through submit, and a tap hands the bound entity back to onClick. The layout is configurable
 * through itemLayoutRes.
 */
package com.example.androidemptyproject.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.SpotEntity

class SpotAdapter(
    private var items: List<SpotEntity>,
    private val statsProvider: (SpotEntity) -> SpotCardStats,
    private val itemLayoutRes: Int = R.layout.item_spot,
    private val onClick: (SpotEntity) -> Unit
) : RecyclerView.Adapter<SpotAdapter.VH>() {

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.name)
        val env: TextView = v.findViewById(R.id.env)
        /**
         * Nullable because an alternative itemLayoutRes may not contain this view; binding then
         * silently skips the species/bait line.
         */
        val radarSpeciesBait: TextView? = v.findViewById(R.id.radar_species_bait)
        val stats: TextView = v.findViewById(R.id.stats)
        val rating: TextView = v.findViewById(R.id.rating)
    }

    fun submit(list: List<SpotEntity>) {
        items = list
        // No diffing: the whole list is swapped, and every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(itemLayoutRes, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val s = items[position]
        val ctx = holder.itemView.context
        holder.name.text = s.name

        // Only non-blank parts are joined. For example, waterType "lake", depth "" and bottom
        // "mud" give "lake · 底质 mud". If all three are blank, the empty join falls back to
        // spot_value_none.
        holder.env.text =
            listOfNotNull(
                s.waterType.takeIf { it.isNotBlank() },
                s.depth.takeIf { it.isNotBlank() }?.let { "水深 $it" },
                s.bottom.takeIf { it.isNotBlank() }?.let { "底质 $it" },
            ).joinToString(" · ").ifBlank { ctx.getString(R.string.spot_value_none) }

        // Called on every bind, so its cost is paid each time a row scrolls into view.
        val stats = statsProvider(s)
        // With no known common species it falls back to the spot's season text, then to a
        // placeholder.
        val speciesShow = stats.commonSpecies.ifBlank {
            if (s.season.isNotBlank()) s.season else "待录鱼种"
        }
        val baitShow = stats.latestBait.ifBlank { "待录配方" }
        holder.radarSpeciesBait?.text = "常出：$speciesShow · 最近用饵：$baitShow"

        // An average of 0 means no records, so the suffix is dropped. Otherwise 3.46 formats as "
        // · 均口 3.5★", using the default locale's decimal separator.
        val biteSuffix = if (stats.avgBiteScore > 0.0) {
            val avg = String.format("%.1f", stats.avgBiteScore)
            " · 均口 $avg★"
        } else {
            ""
        }
        // With zero fish, the trips-only string is used; the bite suffix is appended in both
        // cases.
        holder.stats.text = if (stats.fish > 0) {
            ctx.getString(R.string.spot_item_stats, stats.trips, stats.fish) + biteSuffix
        } else {
            ctx.getString(R.string.spot_item_stats_trips_only, stats.trips) + biteSuffix
        }
        // A rating of 0 or below shows the unset text instead of a number.
        holder.rating.text = if (s.rating > 0) {
            ctx.getString(R.string.spot_item_rating, s.rating)
        } else {
            ctx.getString(R.string.spot_rating_unset)
        }
        holder.itemView.setOnClickListener { onClick(s) }
    }

    override fun getItemCount() = items.size
}
