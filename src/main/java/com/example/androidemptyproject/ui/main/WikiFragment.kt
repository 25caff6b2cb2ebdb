/*
 * Shows an encyclopedia tab with a two-column grid of categories and a search box, each of which
 * opens an article list. It also builds a swipeable hero carousel above the grid, with a row of
 * dots that tracks the current page. The repository is loaded first, so the grid, the carousel and
 * the read counter can all read its categories and articles. The read-count line is filled by a
 * coroutine that queries the journal repository. That coroutine runs when the carousel is built
 * and again on each resume.
 */
package com.example.androidemptyproject.ui.main

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.EditText
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.BadgeCalculator
import com.example.androidemptyproject.encyclopedia.Article
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.example.androidemptyproject.ui.wiki.WikiArticlesActivity
import com.example.androidemptyproject.util.journalRepository
import kotlinx.coroutines.launch

class WikiFragment : Fragment() {

    /**
     * Assigned in onViewCreated, so reading it before the view exists throws.
     */
    private lateinit var adapter: WikiMagazineAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wiki, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TabVisuals.bindBackground(view, R.drawable.bg_tab_wiki)

        val list = view.findViewById<RecyclerView>(R.id.list)
        val search = view.findViewById<EditText>(R.id.search)

        // Must run before categories, articles or today's article are read below.
        EncyclopediaRepository.load(requireContext())

        // A category tap passes its id, its name and false, while the search launch passes an
        // empty id, a query title, true and the query.
        adapter = WikiMagazineAdapter(EncyclopediaRepository.categories) { cat ->
            startActivity(WikiArticlesActivity.intent(requireContext(), cat.id, cat.name, false))
        }
        list.layoutManager = GridLayoutManager(requireContext(), 2)
        list.isNestedScrollingEnabled = false
        list.setHasFixedSize(false)
        list.adapter = adapter

        // A search action always returns true, so a blank query is consumed without opening
        // anything. Other actions return false, which leaves them to default handling.
        search.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Null text becomes empty, and trimming turns "  carp " into "carp", so
                // whitespace-only input launches nothing.
                val q = v.text?.toString()?.trim().orEmpty()
                if (q.isNotEmpty()) {
                    startActivity(WikiArticlesActivity.intent(requireContext(), "", "搜索：$q", true, q))
                }
                true
            } else false
        }

        setupHeroCarousel(view)
    }

    override fun onResume() {
        super.onResume()
        // The view is null once it has been destroyed, and let then skips the refresh. On first
        // display this runs after the call in setupHeroCarousel, so the counter is bound twice.
        view?.let { bindDailyStreak(it) }
    }

    private fun setupHeroCarousel(root: View) {
        val ctx = requireContext()
        val today = EncyclopediaRepository.articleForToday()
        val slides = buildList {
            add(
                WikiSlide(
                    badge = "专题领读 · 今日一文",
                    title = today.title,
                    sub = "${today.summary} · ${getString(R.string.read_minutes, EncyclopediaRepository.readingMinutes(today))}",
                    drawableRes = R.drawable.img_tab_promo_wiki,
                    assetCover = null,
                    article = today,
                )
            )
            // Takes the first article of each category and drops empty categories. It then removes
            // today's article and keeps at most three. For example, five categories with one empty
            // and one whose first article is today's leaves three chapters, giving four slides.
            val chapters = EncyclopediaRepository.categories
                .mapNotNull { EncyclopediaRepository.byCategory(it.id).firstOrNull() }
                .filter { it.id != today.id }
                .take(3)
            chapters.forEach { article ->
                add(
                    WikiSlide(
                        badge = "${article.category} · 精选教程",
                        title = article.title,
                        sub = article.summary,
                        drawableRes = null,
                        assetCover = article.cover,
                        article = article,
                    )
                )
            }
        }

        val pager = root.findViewById<ViewPager2>(R.id.wiki_hero_pager)
        pager.adapter = WikiCarouselAdapter(slides) { slide ->
            startActivity(ArticleDetailActivity.intent(ctx, slide.article.id))
        }

        val dotsRow = root.findViewById<LinearLayout>(R.id.wiki_pager_dots)
        val dots = mutableListOf<View>()
        dotsRow.removeAllViews()
        // Converts dp to pixels: at density 2.0 the dot is 12 px and the gap is 10 px.
        val dotSize = (6 * resources.displayMetrics.density).toInt()
        val dotMargin = (5 * resources.displayMetrics.density).toInt()
        slides.indices.forEach { index ->
            val dot = View(ctx).apply {
                layoutParams = LinearLayout.LayoutParams(dotSize, dotSize).apply {
                    // Only dots after the first get a leading margin, so spacing falls between
                    // dots.
                    marginStart = if (index == 0) 0 else dotMargin
                }
                background = ContextCompat.getDrawable(ctx, R.drawable.bg_read_badge)
                // The first dot starts opaque to match the pager's initial page 0.
                alpha = if (index == 0) 1f else 0.35f
            }
            dots.add(dot)
            dotsRow.addView(dot)
        }
        // Dots were created one per slide, so the selected position indexes its dot directly.
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                dots.forEachIndexed { i, dot -> dot.alpha = if (i == position) 1f else 0.35f }
            }
        })
        bindDailyStreak(root)
    }

    private fun bindDailyStreak(root: View) {
        lifecycleScope.launch {
            val ctx = requireContext()
            val repo = ctx.journalRepository()
            val readArticles = repo.readProgressDao().getAll()
            val readCount = readArticles.size
            // Gives the badge calculator each article's category; with duplicate ids, the last
            // article wins.
            val articleCategoryById = EncyclopediaRepository.articles.associate { it.id to it.categoryId }
            val badges = BadgeCalculator.compute(
                endedTrips = repo.getTrips(endedOnly = true),
                catches = repo.allCatches(),
                spotCount = repo.spotCount(),
                readHistory = readArticles,
                baitRecipeCount = repo.baitRecipeCount(),
                articleCategoryMap = articleCategoryById,
            )
            // A badge that is missing or still locked both count as false.
            val readerUnlocked = badges.find { it.id == "reader" }?.unlocked == true
            val seasonUnlocked = badges.find { it.id == "season_bait" }?.unlocked == true
            // When both badges are unlocked the season badge takes precedence; with neither, no
            // suffix is added.
            val badgeHint = when {
                seasonUnlocked -> " · 四季饵已点亮"
                readerUnlocked -> " · 手不释卷已点亮"
                else -> ""
            }
            root.findViewById<TextView>(R.id.daily_streak).text =
                "已读 $readCount 篇$badgeHint"
        }
    }

    /**
     * Holds either a drawable resource or an asset path for the cover; the adapter prefers the
     * drawable when both are set.
     */
    private data class WikiSlide(
        val badge: String,
        val title: String,
        val sub: String,
        @DrawableRes val drawableRes: Int?,
        val assetCover: String?,
        val article: Article,
    )

    /**
     * Binds slides by position; clicks report the bound slide back to the fragment.
     */
    private class WikiCarouselAdapter(
        private val slides: List<WikiSlide>,
        private val onClick: (WikiSlide) -> Unit,
    ) : RecyclerView.Adapter<WikiCarouselAdapter.VH>() {

        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val cover: ImageView = v.findViewById(R.id.slide_cover)
            val badge: TextView = v.findViewById(R.id.slide_badge)
            val title: TextView = v.findViewById(R.id.slide_title)
            val sub: TextView = v.findViewById(R.id.slide_sub)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_wiki_carousel_slide, parent, false)
            return VH(v)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val slide = slides[position]
            holder.badge.text = slide.badge
            holder.title.text = slide.title
            holder.sub.text = slide.sub
            when {
                // For an asset cover, open or decode failures are caught by runCatching, which
                // leaves the cover image unchanged.
                slide.drawableRes != null -> holder.cover.setImageResource(slide.drawableRes)
                slide.assetCover != null -> {
                    runCatching {
                        holder.itemView.context.assets.open(slide.assetCover).use { input ->
                            holder.cover.setImageBitmap(BitmapFactory.decodeStream(input))
                        }
                    }
                }
            }
            // The listener is replaced on every bind, so a recycled holder reports its current
            // slide.
            holder.itemView.setOnClickListener { onClick(slide) }
        }

        override fun getItemCount(): Int = slides.size
    }
}
