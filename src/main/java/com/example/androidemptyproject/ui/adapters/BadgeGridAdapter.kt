/*
 * Lists every badge of the badge wall in a grid, one item_mine_badge_chip card each: the icon
 * dimmed while locked, the title, and a status tag styled for unlocked or locked.
 */
package com.example.androidemptyproject.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.Badge

/**
 * The badge list is fixed when the adapter is built, and the adapter offers no way to swap it, so
 * a different badge set needs a new adapter.
 */
class BadgeGridAdapter(
    private val items: List<Badge>,
) : RecyclerView.Adapter<BadgeGridAdapter.VH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(LayoutInflater.from(parent.context).inflate(R.layout.item_mine_badge_chip, parent, false))

    /**
     * Both branches set text, background and colour, and alpha is set for every badge. This is
     * needed because a recycled holder still carries the previous badge's look.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        val b = items[position]
        val ctx = holder.itemView.context
        holder.icon.setImageResource(b.iconRes)
        // Locked badges draw their icon at 35% opacity, unlocked ones at full opacity.
        holder.icon.alpha = if (b.unlocked) 1f else 0.35f
        holder.title.text = b.title
        if (b.unlocked) {
            holder.status.text = ctx.getString(R.string.badge_unlocked)
            holder.status.setBackgroundResource(R.drawable.bg_badge_status)
            // Unlocked tags use the brand colour on the unlocked background; locked ones use gray
            // text on the locked background.
            holder.status.setTextColor(ContextCompat.getColor(ctx, R.color.brand_primary))
        } else {
            holder.status.text = ctx.getString(R.string.badge_locked)
            holder.status.setBackgroundResource(R.drawable.bg_badge_status_locked)
            holder.status.setTextColor(ContextCompat.getColor(ctx, R.color.text_gray))
        }
    }

    override fun getItemCount() = items.size

    /**
     * The three views are looked up once per holder, so binding does no view searches.
     */
    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val icon: ImageView = v.findViewById(R.id.badge_icon)
        val title: TextView = v.findViewById(R.id.badge_title)
        val status: TextView = v.findViewById(R.id.badge_status)
    }
}
