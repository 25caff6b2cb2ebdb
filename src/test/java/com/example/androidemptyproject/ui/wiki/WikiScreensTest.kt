package com.example.androidemptyproject.ui.wiki

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.clickRow
import com.example.androidemptyproject.ui.launchStarted
import com.example.androidemptyproject.ui.openTab
import com.google.android.material.appbar.MaterialToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WikiScreensTest {

    private fun WikiArticlesActivity.shows(title: String, summary: String, count: Int) {
        assertEquals(title, findViewById<MaterialToolbar>(R.id.toolbar).title.toString())
        assertEquals(summary, findViewById<TextView>(R.id.articles_summary).text.toString())
        assertEquals(count, findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
    }

    @Test
    fun categoryFromSpotTabListsItsArticles() {
        val tab = openTab(R.id.tab_spot)
        tab.requireView().findViewById<RecyclerView>(R.id.spot_wiki_strip).clickRow(1)
        val cat = EncyclopediaRepository.categories[1]
        val n = EncyclopediaRepository.byCategory(cat.id).size
        assertTrue(n > 0)
        tab.launchStarted(WikiArticlesActivity::class.java).shows(cat.name, "共 $n 篇", n)
    }

    @Test
    fun searchFromWikiHubListsMatchesAndIgnoresBlank() {
        val tab = openTab(R.id.tab_spot)
        tab.requireView().findViewById<View>(R.id.card_wiki_entry).performClick()
        val hub = tab.launchStarted(WikiHubActivity::class.java)
        val search = hub.findViewById<EditText>(R.id.search)
        search.setText("   ")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertNull(shadowOf(hub).nextStartedActivity)

        search.setText(" 鲫 ")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val n = EncyclopediaRepository.search("鲫").size
        assertTrue(n > 0)
        hub.launchStarted(WikiArticlesActivity::class.java).shows("搜索：鲫", "找到 $n 篇", n)
    }
}
