/*
 * Robolectric tests of screens reached from the mine tab: the favourite and read lists show their
 * stored articles, sign in checks phone then nickname and the tab shows the account until logout
 * is confirmed, and the shore journal and tide chart screens refuse a note without a title and
 * list one once added. Each test clears the journal first; screens a click starts are built with
 * launchStarted from the tab helper, and the login result is handed back to the main activity
 * through its shadow.
 */
package com.example.androidemptyproject.ui.mine

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.ReadProgressEntity
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.settle
import com.example.androidemptyproject.clearJournal
import com.example.androidemptyproject.ui.launchStarted
import com.example.androidemptyproject.ui.login.LoginActivity
import com.example.androidemptyproject.ui.openTab
import com.example.androidemptyproject.ui.row
import com.example.androidemptyproject.ui.shore.ShoreChartActivity
import com.example.androidemptyproject.ui.shore.ShoreJournalActivity
import com.example.androidemptyproject.util.UserPrefs
import com.example.androidemptyproject.util.journalRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.example.androidemptyproject.ui.text

@RunWith(RobolectricTestRunner::class)
class MineScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun clean() = clearJournal()

    @Test
    fun favouriteAndReadListsShowTheirArticles() {
        // Articles must be loaded before the first two are taken as the favourite and the read
        // one.
        EncyclopediaRepository.load(app)
        // Destructuring fails if fewer than two articles load.
        val (fav, read) = EncyclopediaRepository.articles.take(2)
        runBlocking {
            val repo = app.journalRepository()
            // On a cleared journal the toggle adds the favourite.
            repo.favoriteDao().toggle(fav.id)
            repo.favoriteDao().toggle("no-such-article") // has no article, so it is left out
            repo.readProgressDao().mark(ReadProgressEntity(read.id))
        }
        val tab = openTab(R.id.tab_mine)
        // Each row opens its own list, and both summaries expect one article, so the unknown
        // favourite id adds nothing.
        for ((rowId, article) in listOf(R.id.row_fav to fav, R.id.row_read to read)) {
            tab.requireView().findViewById<View>(rowId).performClick()
            val page = tab.launchStarted(ArticleListActivity::class.java).window.decorView
            assertEquals("共 1 篇", page.text(R.id.articles_summary))
            assertEquals(article.title, page.findViewById<RecyclerView>(R.id.list).row(0).text(android.R.id.text1))
        }
    }

    @Test
    fun signInRefusesEmptyFieldsThenMineShowsAccountUntilLogout() {
        val tab = openTab(R.id.tab_mine)
        val root = tab.requireView()
        // The login hint starts LoginActivity for a result; its request intent is reused below
        // both to build the login screen and to deliver the result.
        root.findViewById<View>(R.id.tv_login_hint).performClick()
        val main = tab.requireActivity()
        val request = shadowOf(main).nextStartedActivityForResult.intent
        val login = Robolectric.buildActivity(LoginActivity::class.java, request).setup().get()
        val phone = login.findViewById<EditText>(R.id.login_phone)
        val nickname = login.findViewById<EditText>(R.id.login_nickname)
        val go = login.findViewById<View>(R.id.btn_login)
        // Checks run in order: an empty phone is flagged first, and only with a phone set is the
        // empty nickname flagged; the screen stays open until both are filled.
        go.performClick()
        assertEquals("请输入手机号", phone.error?.toString())
        phone.setText("13812345678")
        go.performClick()
        assertEquals("请输入昵称", nickname.error?.toString())
        assertFalse(login.isFinishing)
        nickname.setText("老钓")
        go.performClick()
        assertTrue(login.isFinishing)

        // The login result is delivered to the main activity by hand through the shadow, then
        // settle lets the tab refresh.
        shadowOf(main).receiveResult(request, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        settle()
        // The phone 13812345678 shows masked as 138****5678, keeping its first three and last four
        // digits.
        assertEquals("账号 · 老钓 · 138****5678", root.text(R.id.tv_user_info))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.btn_logout).visibility)

        // Logout asks first; only the dialog's positive button logs out, which clears the
        // logged-in flag, restores the guest text and hides the button.
        root.findViewById<View>(R.id.btn_logout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertFalse(UserPrefs.isLoggedIn())
        assertEquals("未登录也可完整使用本地记录与百科", root.text(R.id.tv_user_info))
        assertEquals(View.GONE, root.findViewById<View>(R.id.btn_logout).visibility)
    }

    @Test
    fun shoreNotesAreRefusedWithoutTitleAndListedWhenAdded() {
        val tab = openTab(R.id.tab_mine)
        // Each form lists five ids in the order row, title, body, add button and list, matching
        // the destructuring below.
        val forms = listOf(
            listOf(R.id.row_shore_journal, R.id.sea_note_title, R.id.sea_note_body, R.id.btn_add_sea_note, R.id.sea_note_list),
            listOf(R.id.row_shore_chart, R.id.tide_note_title, R.id.tide_note_body, R.id.btn_add_tide_note, R.id.tide_note_list),
        )
        for ((index, form) in forms.withIndex()) {
            val (row, titleId, bodyId, addId, listId) = form
            tab.requireView().findViewById<View>(row).performClick()
            val type = if (index == 0) ShoreJournalActivity::class.java else ShoreChartActivity::class.java
            val page = tab.launchStarted(type).window.decorView
            // An empty title is refused with a screen-specific toast before any note is saved.
            page.findViewById<View>(addId).performClick()
            assertEquals(if (index == 0) "请填写标题" else "请填写潮汐阶段", ShadowToast.getTextOfLatestToast())
            // The index makes each screen's title unique, and each list must hold exactly one row,
            // so a note saved on one screen does not appear on the other.
            page.findViewById<EditText>(titleId).setText("北堤涌浪 $index")
            page.findViewById<EditText>(bodyId).setText("东北风两米浪")
            page.findViewById<View>(addId).performClick()
            settle()
            val list = page.findViewById<LinearLayout>(listId)
            assertEquals(1, list.childCount)
            assertEquals("北堤涌浪 $index", list.getChildAt(0).text(android.R.id.text1))
            assertEquals("东北风两米浪", list.getChildAt(0).text(android.R.id.text2))
        }
    }
}
