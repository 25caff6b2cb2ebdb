/*
 * Shows the saved spots as a two-column card grid, with stats built from completed trips and their
 * catches. It also has two chip rows that filter the grid by water type and bottom type, and a
 * horizontal strip of encyclopedia categories. onViewCreated builds the views and an empty
 * adapter. onResume calls load, which fetches spots, trips and catches in lifecycleScope, computes
 * tripStats, and then calls applyFilter. Chip clicks change waterFilter or bottomFilter and rerun
 * applyFilter over the cached allSpots without fetching again.
 */
package com.example.androidemptyproject.ui.main

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.encyclopedia.Category
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.adapters.SpotAdapter
import com.example.androidemptyproject.ui.adapters.SpotCardStats
import com.example.androidemptyproject.ui.adapters.spotCardStats
import com.example.androidemptyproject.ui.spot.SpotDetailActivity
import com.example.androidemptyproject.ui.spot.SpotEditorActivity
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.ui.wiki.WikiArticlesActivity
import com.example.androidemptyproject.ui.wiki.WikiHubActivity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.launch

class SpotFragment : Fragment() {

    /**
     * Assigned in onViewCreated; applyFilter uses it only after its view null check has passed.
     */
    private lateinit var adapter: SpotAdapter
    /**
     * Result of the last load; filtering reads this cache and never queries the repository.
     */
    private var allSpots: List<SpotEntity> = emptyList()
    /**
     * Keyed by spot id; the adapter's statsProvider falls back to SpotCardStats(0, 0) for an id
     * missing here, such as before the first load finishes.
     */
    private var tripStats: Map<Long, SpotCardStats> = emptyMap()

    /**
     * Each starts at the first entry of its options list, which applyFilter treats as no
     * filtering. These are fragment fields, so they outlive a recreated view and setupFilters
     * preselects them.
     */
    private var waterFilter = "全部"
    private var bottomFilter = "全部底质"
    private val waterOptions = listOf("全部", "江河水系", "水库", "湖泊", "池塘", "海钓")
    private val bottomOptions = listOf("全部底质", "礁石", "砂砾", "泥底", "水草")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_spot, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TabVisuals.bindBackground(view, R.drawable.bg_tab_spot)

        // The card and the button share one listener, so both open the same hub.
        val openWiki = View.OnClickListener {
            startActivity(WikiHubActivity.intent(requireContext()))
        }
        view.findViewById<View>(R.id.card_wiki_entry).setOnClickListener(openWiki)
        view.findViewById<View>(R.id.btn_open_wiki_hub).setOnClickListener(openWiki)

        // categories is read on the next lines, so the repository is loaded first.
        EncyclopediaRepository.load(requireContext())
        view.findViewById<RecyclerView>(R.id.spot_wiki_strip).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = SpotWikiStripAdapter(EncyclopediaRepository.categories) { category ->
                startActivity(WikiArticlesActivity.intent(requireContext(), category.id, category.name, false))
            }
        }

        // Shared by the empty panel's primary action and the FAB.
        val openEditor = { startActivity(SpotEditorActivity.intent(requireContext())) }
        TabVisuals.setupEmptyState(
            panel = view.findViewById(R.id.empty_panel),
            imageRes = R.drawable.img_empty_spot,
            title = getString(R.string.empty_spot_title),
            description = getString(R.string.empty_spot_message),
            chips = listOf("水深底质", "常出鱼种", "口情均分"),
            primaryLabel = getString(R.string.empty_spot_primary),
            onPrimary = openEditor
        )

        setupFilters(view)

        val list = view.findViewById<RecyclerView>(R.id.list)
        // Starts empty and is filled by applyFilter. statsProvider reads tripStats when a card
        // binds, so stats computed later appear once a new list is submitted.
        adapter = SpotAdapter(
            items = emptyList(),
            statsProvider = { spot -> tripStats[spot.id] ?: SpotCardStats(0, 0) },
            itemLayoutRes = R.layout.item_spot_bento,
            onClick = { spot -> startActivity(SpotDetailActivity.intent(requireContext(), spot.id)) }
        )
        list.layoutManager = GridLayoutManager(requireContext(), 2)
        list.isNestedScrollingEnabled = false
        list.setHasFixedSize(false)
        list.adapter = adapter

        view.findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { openEditor() }
    }

    /**
     * Each row's callback stores its choice, then refilters using the other row's current value.
     */
    private fun setupFilters(root: View) {
        bindFilterRow(
            root.findViewById(R.id.spot_water_filters),
            waterOptions,
            waterFilter
        ) { value ->
            waterFilter = value
            applyFilter()
        }
        bindFilterRow(
            root.findViewById(R.id.spot_bottom_filters),
            bottomOptions,
            bottomFilter
        ) { value ->
            bottomFilter = value
            applyFilter()
        }
    }

    private fun bindFilterRow(
        container: LinearLayout,
        items: List<String>,
        selected: String,
        onSelect: (String) -> Unit
    ) {
        // Clears any earlier chips so a second bind does not duplicate the row.
        container.removeAllViews()
        val chips = mutableListOf<TextView>()
        items.forEach { label ->
            val chip = layoutInflater.inflate(R.layout.item_filter_chip, container, false) as TextView
            chip.text = label
            chip.isSelected = label == selected
            chip.setOnClickListener {
                // chips[i] matches items[i] because chips are added in the same order, so only the
                // chip whose label equals the clicked one stays selected.
                chips.forEachIndexed { i, tv -> tv.isSelected = items[i] == label }
                onSelect(label)
            }
            chips.add(chip)
            container.addView(chip)
        }
    }

    /**
     * Reloads on every resume, so spots or trips changed in the editor or detail screens show when
     * the user returns.
     */
    override fun onResume() {
        super.onResume()
        load()
    }

    /**
     * The coroutine follows the fragment's lifecycle rather than the view's, which is why view is
     * read with safe calls here and in applyFilter.
     */
    private fun load() {
        lifecycleScope.launch {
            val ctx = requireContext()
            EncyclopediaRepository.load(ctx)
            val repo = ctx.journalRepository()
            val readCount = repo.readCount()
            view?.findViewById<TextView>(R.id.wiki_entry_sub)?.text =
                "8 大实战专题 · 已读 $readCount / ${EncyclopediaRepository.articles.size} 篇"

            allSpots = repo.getSpots()
            val trips = repo.getTrips(endedOnly = true)
            val catches = repo.allCatches()

            tripStats = spotCardStats(allSpots, trips, catches)

            applyFilter()
        }
    }

    private fun applyFilter() {
        // Can run after the view is gone, from the load coroutine; in that case nothing is
        // updated.
        val root = view ?: return
        val filtered = allSpots.filter { spot ->
            val waterOk = waterFilter == "全部" || spot.waterType.contains(waterFilter)
            val bottomOk = bottomFilter == "全部底质" || spot.bottom.contains(bottomFilter)
            waterOk && bottomOk
        }
        adapter.submit(filtered)

        val empty = filtered.isEmpty()
        val emptyPanel = root.findViewById<View>(R.id.empty_panel)
        emptyPanel.visibility = if (empty) View.VISIBLE else View.GONE
        root.findViewById<RecyclerView>(R.id.list).visibility = if (empty) View.GONE else View.VISIBLE
        // Spots exist but the filters exclude all of them, so the panel shows a filter hint. With
        // no spots at all, the default texts are restored, since an earlier filter result may have
        // replaced them.
        if (empty && allSpots.isNotEmpty()) {
            emptyPanel.findViewById<TextView>(R.id.empty_title)?.text = "当前筛选下暂无钓点"
            emptyPanel.findViewById<TextView>(R.id.empty_message)?.text =
                "可切换上方水域/底质筛选条件，或新增一个新矶位"
        } else if (empty) {
            emptyPanel.findViewById<TextView>(R.id.empty_title)?.text = getString(R.string.empty_spot_title)
            emptyPanel.findViewById<TextView>(R.id.empty_message)?.text = getString(R.string.empty_spot_message)
        }
    }

    /**
     * Binds a fixed category list; a tap hands the Category to onClick.
     */
    private class SpotWikiStripAdapter(
        private val items: List<Category>,
        private val onClick: (Category) -> Unit
    ) : RecyclerView.Adapter<SpotWikiStripAdapter.VH>() {

        class VH(view: View) : RecyclerView.ViewHolder(view) {
            val cover: ImageView = view.findViewById(R.id.cover)
            val category: TextView = view.findViewById(R.id.category)
            val title: TextView = view.findViewById(R.id.title)
            val summary: TextView = view.findViewById(R.id.summary)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_home_wiki_strip, parent, false)
            return VH(view)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            // The category label shows the article count, not the category name.
            holder.category.text = "${item.articleCount} 篇"
            holder.title.text = item.name
            holder.summary.text = item.desc
            // The cover is a path into the app's assets. If opening or decoding it throws, the
            // failure is swallowed and no bitmap is set for this bind.
            runCatching {
                holder.itemView.context.assets.open(item.cover).use { input ->
                    holder.cover.setImageBitmap(BitmapFactory.decodeStream(input))
                }
            }
            holder.itemView.setOnClickListener { onClick(item) }
        }

        override fun getItemCount() = items.size
    }
}
