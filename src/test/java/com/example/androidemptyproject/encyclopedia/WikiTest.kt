package com.example.androidemptyproject.encyclopedia

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.settle
import com.example.androidemptyproject.ui.journal.TripEditorActivity
import com.example.androidemptyproject.ui.launchStarted
import com.example.androidemptyproject.ui.text
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.example.androidemptyproject.ui.wiki.WikiArticlesActivity
import com.example.androidemptyproject.ui.wiki.WikiHubActivity
import com.example.androidemptyproject.util.ArticleSectionParser
import com.example.androidemptyproject.util.ArticleSectionParser.Section
import com.example.androidemptyproject.util.journalRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.example.androidemptyproject.clearJournal

@RunWith(RobolectricTestRunner::class)
class WikiTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun clear() = clearJournal()

    private fun RecyclerView.texts(id: Int) = children.map { it.findViewById<TextView>(id).text.toString() }.toList()

    private fun articles(intent: Intent): Pair<String, List<String>> {
        val page = Robolectric.buildActivity(WikiArticlesActivity::class.java, intent).setup().get()
        settle()
        return page.findViewById<TextView>(R.id.articles_summary).text.toString() to
            page.findViewById<RecyclerView>(R.id.list).texts(android.R.id.text1)
    }

    @Test
    fun hubListsCategoriesOpensOneAndSearchesByWord() {
        val hub = Robolectric.buildActivity(WikiHubActivity::class.java).setup().get()
        settle()
        val grid = hub.findViewById<RecyclerView>(R.id.list)
        assertEquals(8, grid.adapter!!.itemCount)
        assertEquals(listOf("入门基础", "实战技巧"), grid.texts(R.id.name).take(2))

        grid.getChildAt(1).performClick()
        assertEquals(
            "共 3 篇" to listOf("调四钓二的实用调法", "平潮期找口三步", "降压天气的钓法调整"),
            articles(shadowOf(hub).nextStartedActivity),
        )
        hub.findViewById<EditText>(R.id.search).apply { setText(" 潮汐 ") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("找到 1 篇" to listOf("看懂潮汐表"), articles(shadowOf(hub).nextStartedActivity))
    }

    @Test
    fun sectionParserKeepsLeadingTextAndDropsAnEmptyOne() {
        assertEquals(
            listOf(Section(null, "引言"), Section("甲", "正文"), Section("乙", "")),
            ArticleSectionParser.parse("引言\n## 甲\n正文\n\n## 乙\n"),
        )
        assertEquals(listOf(Section("甲", "")), ArticleSectionParser.parse("\n \n## 甲"))
    }

    @Test
    fun articleShowsSectionsKeepsChecklistTicksAndRecordsFavouriteAndRead() = runBlocking {
        fun open() = Robolectric.buildActivity(ArticleDetailActivity::class.java, ArticleDetailActivity.intent(app, "rumen-01"))
            .setup().get().also { settle() }
        fun ArticleDetailActivity.boxes() = findViewById<LinearLayout>(R.id.checklist_container).children.map { it as CheckBox }.toList()
        var page = open()
        val sections = page.findViewById<LinearLayout>(R.id.article_sections).children.toList()
        assertEquals(6, sections.size)
        assertEquals("看流向", (sections[0] as TextView).text.toString())
        assertEquals(listOf("1. 现场核对：看流向", "2. 现场核对：看底质", "3. 现场核对：看退路"), page.boxes().map { it.text.toString() })
        page.findViewById<View>(R.id.btn_log).performClick()
        assertEquals("礁石", page.launchStarted(TripEditorActivity::class.java).text(R.id.spot_name))

        page.boxes()[0].performClick()
        page.boxes()[2].performClick()
        page.findViewById<View>(R.id.btn_fav).performClick()
        settle()
        assertEquals("已核对 2 / 3", page.findViewById<TextView>(R.id.checklist_progress).text.toString())
        val repo = app.journalRepository()
        assertEquals(5, repo.getArticleChecklist("rumen-01")!!.checkedMask)
        assertTrue(repo.favoriteDao().isFavorite("rumen-01"))
        assertEquals(listOf("rumen-01"), repo.readProgressDao().getAll().map { it.articleId })

        page = open()
        assertEquals(listOf(true, false, true), page.boxes().map { it.isChecked })
        assertEquals("已收藏", page.findViewById<TextView>(R.id.btn_fav).text.toString())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tv_read_status).visibility)
    }
}
