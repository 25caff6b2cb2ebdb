/*
 * Robolectric test that clicking a category in the spot tab's wiki strip opens that category's
 * article list, titled with the category name and showing its article count in the summary and the
 * list.
 */
package com.example.androidemptyproject.ui.wiki

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.clickRow
import com.example.androidemptyproject.ui.launchStarted
import com.example.androidemptyproject.ui.openTab
import com.google.android.material.appbar.MaterialToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The hub's category grid and search are covered in encyclopedia/WikiTest; this is the spot tab's strip. */
@RunWith(RobolectricTestRunner::class)
class WikiScreensTest {

    @Test
    fun categoryFromSpotTabListsItsArticles() {
        val tab = openTab(R.id.tab_spot)
        // Row 1 of the strip is expected to be category 1, so the strip must list categories in
        // repository order.
        tab.requireView().findViewById<RecyclerView>(R.id.spot_wiki_strip).clickRow(1)
        // Categories are read after the tab opens; no load call is made here.
        val cat = EncyclopediaRepository.categories[1]
        val n = EncyclopediaRepository.byCategory(cat.id).size
        // A nonzero count keeps the checks below from passing on an empty list.
        assertTrue(n > 0)
        val page = tab.launchStarted(WikiArticlesActivity::class.java)
        assertEquals(cat.name, page.findViewById<MaterialToolbar>(R.id.toolbar).title.toString())
        // The summary and the adapter must both match the repository's count for the category.
        assertEquals("共 $n 篇", page.findViewById<TextView>(R.id.articles_summary).text.toString())
        assertEquals(n, page.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
    }
}
