/*
 * Grid cards for WikiFragment: one per encyclopedia category with its cover, name, description and
 * article count; a tap reports the category.
 */
package com.example.androidemptyproject.ui.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.Category
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository

/**
 * The list is fixed at construction and nothing here replaces it, so showing other categories
 * takes a new adapter.
 */
class WikiMagazineAdapter(
    private val items: List<Category>,
    private val onClick: (Category) -> Unit,
) : RecyclerView.Adapter<WikiMagazineAdapter.VH>() {

    /**
     * The four child views are looked up once per inflated card and then reused on every rebind.
     */
    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.cover)
        val name: TextView = view.findViewById(R.id.name)
        val desc: TextView = view.findViewById(R.id.desc)
        val count: TextView = view.findViewById(R.id.count)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(LayoutInflater.from(parent.context).inflate(R.layout.item_wiki_magazine, parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        holder.desc.text = item.desc
        holder.count.text = "${item.articleCount} 篇"
        // The cover bitmap is requested from EncyclopediaRepository on every bind, using the
        // category's cover value.
        holder.cover.setImageBitmap(EncyclopediaRepository.coverBitmap(holder.itemView.context, item.cover))
        // The listener is set again on each bind, so a recycled card reports the category it now
        // shows.
        holder.itemView.setOnClickListener { onClick(item) }
    }

    override fun getItemCount() = items.size
}
