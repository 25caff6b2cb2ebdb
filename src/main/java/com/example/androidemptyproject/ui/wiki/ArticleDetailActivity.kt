/*
 * Shows one encyclopedia article chosen by the id extra, or closes at once when no article matches
 * it. onCreate builds the page inside the shared toolbar layout and fills in the text, cover and
 * sections. It then builds a practical checklist whose ticks are stored as a bitmask, and wires
 * the favourite, read, bait-mix and trip-log buttons. The fields articleId, tvReadStatus and
 * btnRead are shared with recordRead and updateReadUi, so onCreate assigns all of them before it
 * launches any coroutine that records a read.
 */
package com.example.androidemptyproject.ui.wiki

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.engine.BaitMixEngine
import com.example.androidemptyproject.data.local.ArticleChecklistEntity
import com.example.androidemptyproject.data.local.ReadProgressEntity
import com.example.androidemptyproject.encyclopedia.Article
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.bait.MixCalculatorActivity
import com.example.androidemptyproject.ui.journal.TripEditorActivity
import com.example.androidemptyproject.util.ArticleSectionBinder
import com.example.androidemptyproject.util.ArticleSectionParser
import com.example.androidemptyproject.util.ReadTimeFormat
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton

import kotlinx.coroutines.launch

class ArticleDetailActivity : AppCompatActivity() {

    companion object {
        /**
         * Extra key that only intent() writes and onCreate reads, so callers should build the
         * launch Intent through intent().
         */
        private const val EXTRA_ID = "id"

        fun intent(context: Context, articleId: String): Intent =
            Intent(context, ArticleDetailActivity::class.java).putExtra(EXTRA_ID, articleId)
    }

    /**
     * A missing extra becomes "", which is then looked up like any other id.
     */
    var articleId: String = ""
    /**
     * Assigned in onCreate before the first recordRead coroutine is launched, because updateReadUi
     * writes to this view and the next one.
     */
    private lateinit var tvReadStatus: TextView
    private lateinit var btnRead: MaterialButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        articleId = intent.getStringExtra(EXTRA_ID).orEmpty()
        // Called before byId, readingMinutes and coverBitmap are used below.
        EncyclopediaRepository.load(this)
        val item = EncyclopediaRepository.byId(articleId)
        // An unknown id finishes the screen before anything is inflated, so none of the later
        // setup runs.
        if (item == null) {
            finish()
            return
        }
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.article_toolbar_title)
        toolbar.setNavigationOnClickListener { finish() }
        val root = findViewById<ViewGroup>(R.id.content)
        // Inflated without attaching and then added by hand, so the page takes the layout params
        // of the content container.
        val page = layoutInflater.inflate(R.layout.activity_article_detail, root, false)
        root.addView(page)
        bindArticle(page, item)
        bindPracticalChecklist(page, item)
        tvReadStatus = page.findViewById(R.id.tv_read_status)
        btnRead = page.findViewById(R.id.btn_read)
        val btnFav = page.findViewById<MaterialButton>(R.id.btn_fav)
        // The favourite label starts from the stored state, read in a coroutine off the click
        // path.
        lifecycleScope.launch {
            val fav = this@ArticleDetailActivity.journalRepository().favoriteDao().isFavorite(articleId)
            btnFav.text = getString(
                if (fav) R.string.article_action_fav_done else R.string.article_action_fav
            )
        }
        btnFav.setOnClickListener {
            lifecycleScope.launch {
                val dao = this@ArticleDetailActivity.journalRepository().favoriteDao()
                // toggle returns the new state, and that value alone decides the label.
                val fav = dao.toggle(articleId)
                btnFav.text = getString(
                    if (fav) R.string.article_action_fav_done else R.string.article_action_fav
                )
            }
        }
        btnRead.setOnClickListener {
            lifecycleScope.launch {
                recordRead()
            }
        }
        page.findViewById<MaterialButton>(R.id.btn_apply_bait).setOnClickListener {
            val fish = inferFish(item)
            startActivity(MixCalculatorActivity.intent(this, fish.name))
        }
        page.findViewById<MaterialButton>(R.id.btn_log).setOnClickListener {
            // The first tag becomes the spot name; when there are no tags or the first one is
            // blank, the title is used instead.
            val spot = item.tags.firstOrNull().orEmpty().ifBlank { item.title }
            startActivity(TripEditorActivity.intent(this, spotName = spot))
        }
        // Opening the page counts as a read. The read button calls the same method again, which
        // refreshes the shown time.
        lifecycleScope.launch {
            recordRead()
        }
    }

    private fun bindArticle(page: View, item: Article) {
        page.findViewById<TextView>(R.id.title).text = item.title
        page.findViewById<TextView>(R.id.article_category).text = item.category
        val minutes = EncyclopediaRepository.readingMinutes(item)
        // At most two tags, joined by " · "; with no tags the meta line shows the category in
        // their place.
        val tagPreview = item.tags.take(2).joinToString(" · ")
        page.findViewById<TextView>(R.id.article_read_meta).text = getString(
            R.string.article_meta_format,
            getString(R.string.read_minutes, minutes),
            tagPreview.ifBlank { item.category },
        )
        page.findViewById<TextView>(R.id.summary).text = item.summary
        val coverCard = page.findViewById<View>(R.id.cover_card)
        val cover = EncyclopediaRepository.coverBitmap(this, item.cover)
        // Without a cover bitmap, the whole card is hidden rather than left empty.
        if (cover != null) {
            page.findViewById<ImageView>(R.id.cover).setImageBitmap(cover)
        } else {
            coverCard.visibility = View.GONE
        }
        val sectionsContainer = page.findViewById<LinearLayout>(R.id.article_sections)
        val legacyTextView = page.findViewById<TextView>(R.id.article_body)
        ArticleSectionBinder.bind(
            container = sectionsContainer,
            inflater = LayoutInflater.from(this),
            markdown = item.content,
            legacyTextView = legacyTextView,
            collapsible = false,
        )
    }

    private fun bindPracticalChecklist(page: View, item: Article) {
        val container = page.findViewById<LinearLayout>(R.id.checklist_container)
        val progressText = page.findViewById<TextView>(R.id.checklist_progress)
        val sections = ArticleSectionParser.parse(item.content)
        // Trimmed, non-blank section titles from the article body, capped at four.
        val derivedItems = sections
            .mapNotNull { it.title?.trim()?.takeIf { title -> title.isNotBlank() } }
            .take(4)
        // Two or more titles become numbered check steps; otherwise three fixed steps are used,
        // one naming the category. For example, 5 titled sections give steps 1 to 4, and 1 titled
        // section gives the fixed list.
        val items = if (derivedItems.size >= 2) {
            derivedItems.mapIndexed { index, title ->
                "${index + 1}. 现场核对：$title"
            }
        } else {
            listOf(
                "1. 确认岸位安全、水深底质与风浪线",
                "2. 对照「${item.category}」匹配饵方与线组",
                "3. 实钓后将口情与用饵写进矶录复盘",
            )
        }
        lifecycleScope.launch {
            val saved = this@ArticleDetailActivity.journalRepository().getArticleChecklist(articleId)
            // Bit i of the mask is set when step i is checked.
            var mask = saved?.checkedMask ?: 0
            // Cleared first, so running this again cannot add a second set of boxes.
            container.removeAllViews()
            items.forEachIndexed { index, text ->
                val check = CheckBox(this@ArticleDetailActivity).apply {
                    this.text = text
                    textSize = 13.5f
                    setTextColor(getColor(R.color.text_dark))
                    // For example, mask 5 (binary 101) ticks steps 0 and 2.
                    isChecked = mask and (1 shl index) != 0
                    setOnCheckedChangeListener { _, checked ->
                        mask = if (checked) {
                            mask or (1 shl index)
                        } else {
                            mask and (1 shl index).inv()
                        }
                        updateProgressLabel(items, mask, progressText)
                        // Each change stores the whole mask together with the step count.
                        lifecycleScope.launch {
                            this@ArticleDetailActivity.journalRepository()
                                .saveArticleChecklist(
                                    ArticleChecklistEntity(articleId, mask, items.size),
                                )
                        }
                    }
                }
                container.addView(check)
            }
            updateProgressLabel(items, mask, progressText)
        }
    }

    private fun updateProgressLabel(
        items: List<String>,
        mask: Int,
        label: TextView,
    ) {
        // Only bits below items.size are counted. Mask 5 with 3 items shows "已核对 2 / 3".
        val done = items.indices.count { mask and (1 shl it) != 0 }
        label.text = "已核对 $done / ${items.size}"
    }

    private fun inferFish(item: Article): BaitMixEngine.TargetFish {
        val text = "${item.title} ${item.summary} ${item.tags.joinToString(" ")}"
        // The first match wins. Text holding both 鲤 and 海 gives CARP, and text matching nothing
        // falls back to CRUCIAN.
        return when {
            text.contains("鲤") -> BaitMixEngine.TargetFish.CARP
            text.contains("草") -> BaitMixEngine.TargetFish.GRASS
            text.contains("海") || text.contains("鲷") -> BaitMixEngine.TargetFish.SEABREAM
            text.contains("翘嘴") || text.contains("路亚") -> BaitMixEngine.TargetFish.TOPFIN
            else -> BaitMixEngine.TargetFish.CRUCIAN
        }
    }

    /**
     * Marks the article, then reads back all rows to find this article's stored readAt. The
     * current time is used if no row is found.
     */
    suspend fun recordRead() {
        val dao = journalRepository().readProgressDao()
        dao.mark(ReadProgressEntity(articleId = articleId))
        val rows = dao.getAll()
        val record = rows.firstOrNull { it.articleId == articleId }
        updateReadUi(record?.readAt ?: System.currentTimeMillis())
    }

    /**
     * Relies on tvReadStatus and btnRead already being assigned in onCreate.
     */
    private fun updateReadUi(readAtMillis: Long) {
        tvReadStatus.visibility = View.VISIBLE
        tvReadStatus.text = getString(
            R.string.article_read_status,
            ReadTimeFormat.formatReadAt(readAtMillis),
        )
        btnRead.text = getString(R.string.article_marked_read)
        btnRead.alpha = 0.85f
    }
}
