/*
 * Robolectric tests of the mine tab, each starting from a cleared journal: the profile sheet's
 * saved values show on the tab and blank input falls back to default texts, badges earned from
 * saved spots and trips show on the shelf and the badge wall, and the FAQ, about, privacy and
 * agreement rows each open their screen. Screens started by a row are rebuilt from the click's
 * intent with clickOpens and launchScreen.
 */
package com.example.androidemptyproject.ui.main

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.config.AppConfig
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.settle
import com.example.androidemptyproject.ui.mine.EditProfileBottomSheet
import com.example.androidemptyproject.ui.row
import com.example.androidemptyproject.clearJournal
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.example.androidemptyproject.ui.text

@RunWith(RobolectricTestRunner::class)
class MineTabTest {

    /**
     * Badge counts and profile texts depend on journal content, so each test starts from an empty
     * journal.
     */
    @Before
    fun setUp() = clearJournal()

    @Test
    fun profileEditedInTheSheetShowsOnTheTab() {
        val main = openTab(R.id.tab_mine).get()
        // Opens the sheet, fills both fields, saves, and checks the sheet fragment is gone, so
        // each call leaves the tab ready for the next.
        fun edit(nickname: String, bio: String) {
            main.findViewById<View>(R.id.row_edit_profile).performClick()
            settle()
            // The !! fails the test if the row click did not add the sheet under its tag.
            val sheet = main.supportFragmentManager.findFragmentByTag(EditProfileBottomSheet.TAG)!!.requireView()
            sheet.findViewById<EditText>(R.id.input_nickname).setText(nickname)
            sheet.findViewById<EditText>(R.id.input_bio).setText(bio)
            sheet.findViewById<View>(R.id.btn_save).performClick()
            settle()
            assertNull(main.supportFragmentManager.findFragmentByTag(EditProfileBottomSheet.TAG))
        }
        edit("老周", "只钓黑鲷")
        assertEquals("老周" to "只钓黑鲷", main.text(R.id.tv_nickname) to main.text(R.id.tv_bio))
        // A nickname of only a space and an empty bio must both be replaced by the default
        // nickname and bio hint on the tab.
        edit(" ", "")
        assertEquals("汐洲钓友" to "写一句签名，记录你的渔路", main.text(R.id.tv_nickname) to main.text(R.id.tv_bio))
    }

    @Test
    fun unlockedBadgesShowOnTheShelfAndTheWall() {
        runBlocking {
            // Three spots and one trip with one released catch are the whole journal; the stat,
            // shelf and wall below all expect exactly two badges lit from it.
            listOf("东矶", "西湾", "南湖").forEach { repo().saveSpot(SpotEntity(name = it)) }
            repo().saveTrip(TripEntity(dateMillis = System.currentTimeMillis()),
                listOf(CatchEntity(tripId = 0, species = "黑鲷", released = true)))
        }
        val main = openTab(R.id.tab_mine).get()
        assertEquals("2", main.text(R.id.stat_badge_num))
        val shelf = main.findViewById<RecyclerView>(R.id.mine_badge_shelf)
        // Only lit rows are kept, in shelf order, so the shelf may hold unlit badges too but the
        // lit ones must be these two, in this order.
        assertEquals(listOf("识途" to "已点亮", "轻放" to "已点亮"), (0 until shelf.adapter!!.itemCount)
            .map { shelf.row(it).text(R.id.badge_title) to shelf.row(it).text(R.id.badge_status) }.filter { it.second == "已点亮" })

        val wall = launchScreen<android.app.Activity>(main.clickOpens(R.id.row_badges))
        assertEquals("已点亮 2 / 6 枚勋章", wall.text(R.id.badge_summary))
        // The grid lists all six badges, lit or not, while the summary counts only the two lit
        // ones.
        assertEquals(6, wall.findViewById<RecyclerView>(R.id.badge_grid).adapter!!.itemCount)
    }

    @Test
    fun faqAboutPrivacyAndAgreementOpen() {
        val main = openTab(R.id.tab_mine).get()
        val faq = launchScreen<android.app.Activity>(main.clickOpens(R.id.row_faq))
        assertTrue(faq.text(R.id.body).startsWith("1. 潮饵台"))
        val about = launchScreen<android.app.Activity>(main.clickOpens(R.id.row_about))
        assertEquals(AppConfig.APP_NAME, about.text(R.id.about_name))
        // Each legal row must open a page whose toolbar title is the row's string resource and
        // whose WebView loaded a URL ending in that row's path.
        for ((row, title, path) in listOf(Triple(R.id.row_privacy, R.string.privacy_policy_title, "/privacy"),
            Triple(R.id.row_agreement, R.string.user_agreement_title, "/user"))) {
            val page = launchScreen<android.app.Activity>(main.clickOpens(row))
            assertEquals(main.getString(title), page.findViewById<MaterialToolbar>(R.id.toolbar).title)
            // The cast fails unless the WebView is the content view's first child.
            val web = page.findViewById<ViewGroup>(R.id.content).getChildAt(0) as WebView
            assertTrue(shadowOf(web).lastLoadedUrl.endsWith(path))
        }
    }
}
