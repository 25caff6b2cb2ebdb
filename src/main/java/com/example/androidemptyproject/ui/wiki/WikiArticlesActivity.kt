/*
 * Lists one category's articles, or the articles matching a search query, and opens a tapped one
 * in ArticleDetailActivity. Also holds ArticleRowAdapter, the two-line article row shared with
 * ArticleListActivity.
 */
package com.example.androidemptyproject.ui.wiki

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.Article
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.google.android.material.appbar.MaterialToolbar

class WikiArticlesActivity : AppCompatActivity() {
    companion object {
        private const val EXTRA_CATEGORY_ID = "category_id"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_IS_SEARCH = "is_search"
        private const val EXTRA_QUERY = "query"

        fun intent(context: Context, categoryId: String, title: String, isSearch: Boolean, query: String = ""): Intent =
            Intent(context, WikiArticlesActivity::class.java)
                .putExtra(EXTRA_CATEGORY_ID, categoryId)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_IS_SEARCH, isSearch)
                .putExtra(EXTRA_QUERY, query)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        toolbar.setNavigationOnClickListener { finish() }
        val container = findViewById<ViewGroup>(R.id.content)
        val page = layoutInflater.inflate(R.layout.activity_wiki_articles, container, false)
        container.addView(page)

        EncyclopediaRepository.load(this)
        val isSearch = intent.getBooleanExtra(EXTRA_IS_SEARCH, false)
        val articles = if (isSearch) {
            EncyclopediaRepository.search(intent.getStringExtra(EXTRA_QUERY).orEmpty())
        } else {
            EncyclopediaRepository.byCategory(intent.getStringExtra(EXTRA_CATEGORY_ID).orEmpty())
        }
        page.findViewById<TextView>(R.id.articles_summary).text =
            if (isSearch) "找到 ${articles.size} 篇" else "共 ${articles.size} 篇"
        page.findViewById<View>(R.id.articles_empty).visibility = if (articles.isEmpty()) View.VISIBLE else View.GONE
        page.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(this@WikiArticlesActivity)
            adapter = ArticleRowAdapter(articles.map { it to "${it.category} · ${it.summary}" }) { article ->
                startActivity(ArticleDetailActivity.intent(this@WikiArticlesActivity, article.id))
            }
        }
    }
}

/** Rows of (article, second line) on the platform two-line list item; a tap reports the article. */
class ArticleRowAdapter(
    private val rows: List<Pair<Article, String>>,
    private val onClick: (Article) -> Unit,
) : RecyclerView.Adapter<ArticleRowAdapter.VH>() {

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(android.R.id.text1)
        val sub: TextView = view.findViewById(android.R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val (article, sub) = rows[position]
        holder.title.text = article.title
        holder.sub.text = sub
        holder.sub.maxLines = 2
        holder.itemView.setOnClickListener { onClick(article) }
    }

    override fun getItemCount() = rows.size
}
