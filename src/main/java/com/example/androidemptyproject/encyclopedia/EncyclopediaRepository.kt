/*
 * Holds the categories and articles read once from assets/encyclopedia.json. load parses the file
 * on its first call and does nothing after that; every other member reads the loaded lists.
 * Articles take their category's name and cover, and each category counts its articles.
 */
package com.example.androidemptyproject.encyclopedia

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import org.json.JSONObject
import java.util.TimeZone

object EncyclopediaRepository {

    var categories: List<Category> = emptyList()
        private set
    var articles: List<Article> = emptyList()
        private set

    fun load(context: Context) {
        if (articles.isNotEmpty()) return
        val json = context.assets.open("encyclopedia.json").bufferedReader().use { it.readText() }
        val root = JSONObject(json)
        val cats = root.getJSONArray("categories")
        val catList = List(cats.length()) { cats.getJSONObject(it) }
        val byCat = catList.associateBy { it.getString("id") }
        val arr = root.getJSONArray("articles")
        val list = List(arr.length()) { i ->
            val o = arr.getJSONObject(i)
            val cat = byCat.getValue(o.getString("category"))
            val tags = o.getJSONArray("tags")
            Article(
                id = o.getString("id"),
                categoryId = cat.getString("id"),
                category = cat.getString("name"),
                title = o.getString("title"),
                summary = o.getString("summary"),
                content = o.getString("content"),
                tags = List(tags.length()) { tags.getString(it) },
                cover = cat.getString("cover"),
            )
        }
        categories = catList.map { c ->
            val id = c.getString("id")
            Category(id, c.getString("name"), c.getString("desc"), c.getString("cover"), list.count { it.categoryId == id })
        }
        articles = list
    }

    fun byId(id: String): Article? = articles.firstOrNull { it.id == id }

    fun byCategory(categoryId: String): List<Article> = articles.filter { it.categoryId == categoryId }

    /** Articles whose title, summary, body or tags contain the trimmed query, ignoring case. */
    fun search(query: String): List<Article> {
        val q = query.trim()
        return articles.filter { a ->
            listOf(a.title, a.summary, a.content, a.tags.joinToString(" ")).any { it.contains(q, ignoreCase = true) }
        }
    }

    /** The same article all day, moving one article on each local calendar day. */
    fun articleForToday(): Article {
        val now = System.currentTimeMillis()
        val day = (now + TimeZone.getDefault().getOffset(now)) / 86_400_000L
        return articles[(day % articles.size).toInt()]
    }

    /** About 300 characters a minute, at least one minute. */
    fun readingMinutes(article: Article): Int = ((article.content.length + 299) / 300).coerceAtLeast(1)

    /** Decodes the asset at path, or null when it cannot be opened or decoded. */
    fun coverBitmap(context: Context, path: String): Bitmap? {
        return runCatching { context.assets.open(path).use { BitmapFactory.decodeStream(it) } }.getOrNull()
    }
}
