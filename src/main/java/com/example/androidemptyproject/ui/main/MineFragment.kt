/*
 * Runs the personal page: it shows the login header, the nickname and bio, three stat counts, a
 * horizontal badge shelf and menu rows that open other screens. onViewCreated looks up the views
 * and wires every click handler. onResume refreshes both the login header and the stats, so each
 * return to this tab shows current data. The login result and the edit-profile sheet also trigger
 * these refreshes. Stats are computed in a coroutine from the encyclopedia and journal
 * repositories, passed through BadgeCalculator, then written to the stat views and the shelf
 * adapter.
 */
package com.example.androidemptyproject.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.Badge
import com.example.androidemptyproject.data.BadgeCalculator
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.bait.GearChecklistActivity
import com.example.androidemptyproject.ui.login.LoginActivity
import com.example.androidemptyproject.ui.mine.AboutActivity
import com.example.androidemptyproject.ui.mine.ArticleListActivity
import com.example.androidemptyproject.ui.mine.BadgeListActivity
import com.example.androidemptyproject.ui.mine.EditProfileBottomSheet
import com.example.androidemptyproject.ui.mine.FaqActivity
import com.example.androidemptyproject.ui.shore.ShoreChartActivity
import com.example.androidemptyproject.ui.shore.ShoreJournalActivity
import com.example.androidemptyproject.ui.webview.WebViewActivity
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.ui.wiki.WikiHubActivity
import com.example.androidemptyproject.util.JournalPrefs
import com.example.androidemptyproject.util.UserPrefs
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

class MineFragment : Fragment() {

    /**
     * These lateinit views are assigned in onViewCreated, and refreshLoginState and refreshStats
     * read them, so neither refresh may run before the view exists.
     */
    private lateinit var tvUserInfo: TextView
    private lateinit var tvLoginHint: TextView
    private lateinit var btnLogout: MaterialButton
    private lateinit var tvNickname: TextView
    private lateinit var tvBio: TextView
    private lateinit var badgeShelfAdapter: MineBadgeShelfAdapter

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the fragment is started. A cancelled result, or one without the success extra, leaves
     * the header untouched here.
     */
    private val loginLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        // 登录页成功后回来，刷新个人中心展示。
        if (result.resultCode == android.app.Activity.RESULT_OK &&
            result.data?.getBooleanExtra("extra_login_success", false) == true
        ) {
            refreshLoginState()
        }
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_mine, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TabVisuals.bindBackground(view, R.drawable.bg_tab_mine)
        // Overwrites the shared row_title text in four menu rows, so it must run after inflation
        // and before the user sees the rows.
        bindMenuTitles(view)
        tvUserInfo = view.findViewById(R.id.tv_user_info)
        tvLoginHint = view.findViewById(R.id.tv_login_hint)
        btnLogout = view.findViewById(R.id.btn_logout)
        tvNickname = view.findViewById(R.id.tv_nickname)
        tvBio = view.findViewById(R.id.tv_bio)

        // 顶部成就长廊（横向滚动徽章卡片）
        val shelf = view.findViewById<RecyclerView>(R.id.mine_badge_shelf)
        // Horizontal and not reversed, so the first badge in the list sits at the left edge.
        shelf.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        // Every shelf card opens the badge room, the same screen that row_badges opens.
        badgeShelfAdapter = MineBadgeShelfAdapter { startActivity(Intent(requireContext(), BadgeListActivity::class.java)) }
        shelf.adapter = badgeShelfAdapter

        // The header and the hint both decide at click time: when logged in they ask to log out,
        // otherwise they start login.
        view.findViewById<LinearLayout>(R.id.ll_user_info).setOnClickListener {
            if (UserPrefs.isLoggedIn()) showLogoutConfirm() else goLogin()
        }
        tvLoginHint.setOnClickListener {
            if (UserPrefs.isLoggedIn()) showLogoutConfirm() else goLogin()
        }
        // This button is only visible while logged in, because refreshLoginState sets it to GONE
        // otherwise.
        btnLogout.setOnClickListener { showLogoutConfirm() }

        view.findViewById<View>(R.id.row_wiki).setOnClickListener {
            startActivity(WikiHubActivity.intent(requireContext()))
        }
        view.findViewById<View>(R.id.row_shore_chart).setOnClickListener {
            startActivity(ShoreChartActivity.intent(requireContext()))
        }
        view.findViewById<View>(R.id.row_fav).setOnClickListener {
            // The same list screen serves favorites and read history; the mode string "fav" or
            // "read" selects which one.
            startActivity(ArticleListActivity.intent(requireContext(), "fav"))
        }
        view.findViewById<View>(R.id.row_read).setOnClickListener {
            startActivity(ArticleListActivity.intent(requireContext(), "read"))
        }
        view.findViewById<View>(R.id.row_badges).setOnClickListener {
            startActivity(Intent(requireContext(), BadgeListActivity::class.java))
        }
        view.findViewById<View>(R.id.row_shore_journal).setOnClickListener {
            startActivity(ShoreJournalActivity.intent(requireContext()))
        }
        view.findViewById<View>(R.id.row_gear).setOnClickListener {
            startActivity(Intent(requireContext(), GearChecklistActivity::class.java))
        }
        view.findViewById<View>(R.id.row_edit_profile).setOnClickListener { showEditProfile() }
        view.findViewById<View>(R.id.row_faq).setOnClickListener {
            startActivity(Intent(requireContext(), FaqActivity::class.java))
        }
        view.findViewById<View>(R.id.row_about).setOnClickListener {
            startActivity(Intent(requireContext(), AboutActivity::class.java))
        }
        view.findViewById<View>(R.id.row_privacy).setOnClickListener {
            // The privacy and agreement rows open a fixed page in WebViewActivity, titled with a
            // localized string.
            val url = "https://api.app-host.example/agreement/YOUR_AGREEMENT_APP_ID/privacy"
            WebViewActivity.start(requireContext(), url, getString(R.string.privacy_policy_title))
        }
        view.findViewById<View>(R.id.row_agreement).setOnClickListener {
            val url = "https://api.app-host.example/agreement/YOUR_AGREEMENT_APP_ID/user"
            WebViewActivity.start(requireContext(), url, getString(R.string.user_agreement_title))
        }
    }

    /**
     * Each row layout is expected to contain a TextView with id row_title. The safe calls skip a
     * missing row, or a row without that child, without error. Two titles are literal text and two come
     * from string resources.
     */
    private fun bindMenuTitles(root: View) {
        mapOf(
            R.id.row_faq to "常见问题",
            R.id.row_about to "关于",
            R.id.row_privacy to getString(R.string.privacy_policy_link),
            R.id.row_agreement to getString(R.string.user_agreement_link)
        ).forEach { (rowId, title) ->
            root.findViewById<View>(rowId)?.findViewById<TextView>(R.id.row_title)?.text = title
        }
    }

    /**
     * Running both refreshes on every resume picks up changes made on other screens, such as a new
     * login, articles read or favourited, or new journal entries.
     */
    override fun onResume() { super.onResume(); refreshLoginState(); refreshStats() }

    /** 从本地计算真实个人页数据，填满三格统计与成就长廊。 */
    private fun refreshStats() {
        // The nickname and bio come from JournalPrefs, which is separate from the UserPrefs
        // nickname used in the login header.
        tvNickname.text = JournalPrefs.nickname
        val bio = JournalPrefs.bio
        // A bio that is empty or only whitespace shows the placeholder prompt instead.
        tvBio.text = if (bio.isBlank()) "写一句签名，记录你的渔路" else bio
        // The repositories are queried inside a coroutine; the results are applied only after all
        // of them return.
        lifecycleScope.launch {
            val ctx = requireContext()
            EncyclopediaRepository.load(ctx)
            // Maps each article id to its category for badge rules; if two articles share an id,
            // the later one wins.
            val cats = EncyclopediaRepository.articles.associate { it.id to it.categoryId }
            val repo = ctx.journalRepository()
            val badges = BadgeCalculator.compute(
                endedTrips = repo.getTrips(true), catches = repo.allCatches(),
                spotCount = repo.spotCount(), readHistory = repo.readProgressDao().getAll(),
                baitRecipeCount = repo.baitRecipeCount() + repo.getMixSessions().size,
                articleCategoryMap = cats
            )
            // view?. skips these writes when the fragment's view is already gone by the time the
            // coroutine resumes.
            view?.findViewById<TextView>(R.id.stat_read_num)?.text = repo.readCount().toString()
            view?.findViewById<TextView>(R.id.stat_fav_num)?.text = repo.favoriteCount().toString()
            // The badge count is taken from the same list that the shelf displays, so the number
            // and the cards agree.
            view?.findViewById<TextView>(R.id.stat_badge_num)?.text =
                BadgeCalculator.unlockedCount(badges).toString()
            // Replaces the shelf's whole list with the freshly computed badges.
            badgeShelfAdapter.submit(badges)
        }
    }

    private fun showEditProfile() {
        // The callback re-runs refreshStats so the edited nickname and bio appear without waiting
        // for a resume.
        EditProfileBottomSheet.show(this) { refreshStats() }
    }

    private fun refreshLoginState() {
        // This is also called from the activity-result callback and from the dialog, so it returns
        // early when the fragment is not attached.
        if (!isAdded) return
        val loggedIn = UserPrefs.isLoggedIn()
        if (loggedIn) {
            val phone = UserPrefs.maskPhone(UserPrefs.userPhone)
            val nick = UserPrefs.nickname
            // With an empty nickname, the middle segment and its separator are dropped, leaving
            // only the account label followed by the masked phone.
            tvUserInfo.text = buildString {
                append("账号 · ")
                if (nick.isNotEmpty()) append(nick).append(" · ")
                append(phone)
            }
            // The hint now reads as logout, matching what its click handler does while logged in.
            tvLoginHint.text = getString(R.string.mine_logout)
            btnLogout.visibility = View.VISIBLE
        } else {
            tvUserInfo.text = "未登录也可完整使用本地记录与百科"
            tvLoginHint.text = getString(R.string.mine_login_now)
            btnLogout.visibility = View.GONE
        }
    }

    private fun goLogin() {
        // The outcome arrives in loginLauncher's callback, which refreshes the header on success.
        loginLauncher.launch(Intent(requireContext(), LoginActivity::class.java))
    }

    /**
     * Confirming clears UserPrefs, updates the header to the logged-out state and shows a toast.
     * Cancel only dismisses the dialog.
     */
    private fun showLogoutConfirm() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.mine_logout_confirm_title)
            .setMessage(R.string.mine_logout_confirm_message)
            .setPositiveButton(R.string.common_confirm) { _, _ ->
                UserPrefs.clear()
                refreshLoginState()
                Toast.makeText(requireContext(), R.string.mine_logout_done, Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    /** 个人页顶部成就长廊的徽章卡片适配器（点卡片进徽章室）。 */
    private class MineBadgeShelfAdapter(
        private val onClick: () -> Unit
    ) : RecyclerView.Adapter<MineBadgeShelfAdapter.VH>() {

        /**
         * Starts empty, so the shelf shows nothing until the first refreshStats finishes.
         */
        private var items: List<Badge> = emptyList()
        /**
         * notifyDataSetChanged rebinds every card, because the list is swapped whole with no
         * diffing.
         */
        fun submit(list: List<Badge>) { items = list; notifyDataSetChanged() }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_mine_badge_chip, parent, false))

        override fun onBindViewHolder(holder: VH, position: Int) {
            val b = items[position]
            val ctx = holder.itemView.context
            holder.icon.setImageResource(b.iconRes)
            // Locked badges are dimmed to 0.35 alpha; unlocked ones are fully opaque.
            holder.icon.alpha = if (b.unlocked) 1f else 0.35f
            holder.title.text = b.title
            // Both branches set the text, background and color, so a recycled holder never keeps
            // the previous badge's style.
            if (b.unlocked) {
                holder.status.text = ctx.getString(R.string.badge_unlocked)
                holder.status.setBackgroundResource(R.drawable.bg_badge_status)
                holder.status.setTextColor(ContextCompat.getColor(ctx, R.color.brand_primary))
            } else {
                holder.status.text = ctx.getString(R.string.badge_locked)
                holder.status.setBackgroundResource(R.drawable.bg_badge_status_locked)
                holder.status.setTextColor(ContextCompat.getColor(ctx, R.color.text_gray))
            }
            // The listener is reset on each bind; every card runs the same action whatever its
            // position.
            holder.itemView.setOnClickListener { onClick() }
        }

        override fun getItemCount() = items.size

        /**
         * The child views are looked up once per holder rather than on every bind.
         */
        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val icon: ImageView = v.findViewById(R.id.badge_icon)
            val title: TextView = v.findViewById(R.id.badge_title)
            val status: TextView = v.findViewById(R.id.badge_status)
        }
    }
}
