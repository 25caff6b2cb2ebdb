/*
 * Lists the favourite articles ("fav") or the read history ("read") from the journal database,
 * newest first, matched to encyclopedia articles; ids with no article are skipped. Reloads on each
 * resume so changes made in ArticleDetailActivity show on return.
 */
package com.example.androidemptyproject.ui.mine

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
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.example.androidemptyproject.ui.wiki.ArticleRowAdapter
import com.example.androidemptyproject.util.ReadTimeFormat
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch

class ArticleListActivity : AppCompatActivity() {
    companion object {
        private const val EXTRA_TYPE = "type"

        /** type is "fav" for favourites; anything else lists read articles. */
        fun intent(context: Context, type: String): Intent =
            Intent(context, ArticleListActivity::class.java).putExtra(EXTRA_TYPE, type)
    }

    private lateinit var page: View
    /**
     * Any type other than "fav", including a missing extra, selects read-history mode. The value
     * is re-read from the intent on each use.
     */
    private val isFav get() = intent.getStringExtra(EXTRA_TYPE) == "fav"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = if (isFav) "我的收藏" else "阅读记录"
        toolbar.setNavigationOnClickListener { finish() }
        val container = findViewById<ViewGroup>(R.id.content)
        page = layoutInflater.inflate(R.layout.activity_article_list, container, false)
        container.addView(page)
        page.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this)
        // load runs here once, before any onResume lookup through byId.
        EncyclopediaRepository.load(this)
    }

    /**
     * Both lists are rebuilt from the database on every resume, so a favourite removed or an
     * article read elsewhere shows on return.
     */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            val repo = journalRepository()
            // (article id, time) pairs: when favoured, or when last read.
            val entries = if (isFav) {
                repo.favoriteDao().getAll().map { it.articleId to it.createdAt }
            } else {
                repo.readProgressDao().getAll().map { it.articleId to it.readAt }
            }
            // The verb matches the timestamp that was paired in: createdAt for favourites, readAt
            // for history.
            val verb = if (isFav) "收藏于" else "读于"
            // mapNotNull drops ids that byId cannot resolve. Example: five favourites where one
            // article no longer resolves give four rows and "共 4 篇".
            val rows = entries.mapNotNull { (id, at) ->
                EncyclopediaRepository.byId(id)?.let { it to "${it.category} · $verb ${ReadTimeFormat.formatReadAt(at)}" }
            }
            page.findViewById<TextView>(R.id.articles_summary).text = "共 ${rows.size} 篇"
            // The empty-state view follows the resolved rows, not the raw DAO rows.
            page.findViewById<View>(R.id.articles_empty).visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
            // A new adapter replaces the old one on each resume. A tap opens the article by its
            // id.
            page.findViewById<RecyclerView>(R.id.list).adapter = ArticleRowAdapter(rows) { article ->
                startActivity(ArticleDetailActivity.intent(this@ArticleListActivity, article.id))
            }
        }
    }
}
