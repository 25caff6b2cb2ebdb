/*
 * Shows a packing checklist for the selected fishing scene and saves every change through the
 * journal repository. Scene chips set activeScene and store it in JournalPrefs, then loadItems
 * reads that scene's rows. If the scene has no rows yet, loadItems first saves a default list. The
 * activity keeps the current rows in items, and each action follows the same order: write to the
 * repository, replace items, call adapter.submit, then refreshProgress. The adapter holds no logic
 * of its own; it reports checkbox and delete actions by id through its two callbacks.
 */
package com.example.androidemptyproject.ui.bait

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.GearCheckEntity
import com.example.androidemptyproject.util.JournalPrefs
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.LinearProgressIndicator

import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * 出钓工具交互打包清单。
 */
class GearChecklistActivity : AppCompatActivity() {

    private lateinit var progressText: TextView
    private lateinit var progressBar: LinearProgressIndicator
    private lateinit var adapter: GearAdapter
    /**
     * In-memory copy of the active scene's rows; every path that changes it then calls
     * adapter.submit and refreshProgress, so the list and the progress bar match.
     */
    private var items: List<GearCheckEntity> = emptyList()
    /**
     * Read once when the activity is built, so the scene chosen last time is the one shown on
     * reopening.
     */
    private var activeScene: String = JournalPrefs.gearScene

    /**
     * Pair order sets chip order; the keys become each row's scene, and defaultItemsForScene
     * matches "light" and "big_fish" by name, so "night" and any other key get its else list.
     */
    private val scenes = listOf(
        "light" to "岸矶轻装",
        "big_fish" to "守大物",
        "night" to "夜钓专备"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gear_checklist)

        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        progressText = findViewById(R.id.progress_text)
        progressBar = findViewById(R.id.progress_bar)

        setupSceneChips()

        val list = findViewById<RecyclerView>(R.id.list)
        // Both callbacks save to the repository first, then patch items by id instead of reloading
        // the scene.
        adapter = GearAdapter(
            onToggle = { id, checked ->
                lifecycleScope.launch {
                    val repo = journalRepository()
                    repo.setGearChecked(id, checked)
                    // Keeps row order and replaces only the matching row, e.g. ids 1,2,3 with id 2
                    // checked gives the same three rows with only the second one changed.
                    items = items.map {
                        if (it.id == id) it.copy(checked = checked) else it
                    }
                    adapter.submit(items)
                    refreshProgress()
                }
            },
            onDelete = { id ->
                lifecycleScope.launch {
                    val repo = journalRepository()
                    repo.deleteGearCheck(id)
                    // Only the deleted row is removed; the other rows keep their sortOrder values,
                    // which are not renumbered.
                    items = items.filter { it.id != id }
                    adapter.submit(items)
                    refreshProgress()
                    Toast.makeText(this@GearChecklistActivity, "已删除条目", Toast.LENGTH_SHORT).show()
                }
            }
        )
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter

        findViewById<View>(R.id.btn_add_custom).setOnClickListener {
            showAddCustomDialog()
        }

        findViewById<TextView>(R.id.btn_reset).setOnClickListener {
            lifecycleScope.launch {
                val repo = journalRepository()
                repo.resetGearScene(activeScene)
                // Clears checks on the local list directly instead of reading the scene again
                // after resetGearScene.
                items = items.map { it.copy(checked = false) }
                adapter.submit(items)
                refreshProgress()
                Toast.makeText(this@GearChecklistActivity, "已重置当前模板勾选", Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<MaterialButton>(R.id.btn_done).setOnClickListener {
            // With 8 rows and 5 checked, the toast says 3 items are left and the screen stays; an
            // empty list counts as fully checked (0 == 0) and closes.
            val checkedCount = items.count { it.checked }
            val msg = if (checkedCount == items.size) "全部已勾选，放心出发！" else "还有 ${items.size - checkedCount} 项未勾选"
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            if (checkedCount == items.size) finish()
        }

        loadItems()
    }

    private fun setupSceneChips() {
        val wrap = findViewById<LinearLayout>(R.id.scene_chips)
        // Removing the existing chips lets this method run again without adding duplicates.
        wrap.removeAllViews()
        val views = mutableListOf<TextView>()
        scenes.forEach { (key, label) ->
            val chip = layoutInflater.inflate(R.layout.item_filter_chip, wrap, false) as TextView
            chip.text = label
            chip.isSelected = key == activeScene
            chip.setOnClickListener {
                activeScene = key
                JournalPrefs.gearScene = key
                // views and scenes are filled in the same order, so scenes[index] is the pair for
                // each chip, and only the clicked key stays selected.
                views.forEachIndexed { index, view -> view.isSelected = scenes[index].first == key }
                loadItems()
            }
            views += chip
            wrap.addView(chip)
        }
    }

    /**
     * Builds the two input fields in code and saves the entry as a custom row of the active scene.
     */
    private fun showAddCustomDialog() {
        val input = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 0)
        }
        val etLabel = EditText(this).apply { hint = "装备名称（如：备用潮汐表/防风打火机）" }
        val etCat = EditText(this).apply { hint = "分类（默认：自定义）" }
        input.addView(etLabel)
        input.addView(etCat)

        AlertDialog.Builder(this)
            .setTitle("新增打包条目")
            .setView(input)
            .setPositiveButton(R.string.common_confirm) { _, _ ->
                val label = etLabel.text.toString().trim()
                // The standard dialog button still closes the dialog after this early return, so
                // any typed category is lost.
                if (label.isEmpty()) {
                    Toast.makeText(this, "请填写装备名称", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                val cat = etCat.text.toString().trim().ifEmpty { "自定义" }
                lifecycleScope.launch {
                    val repo = journalRepository()
                    repo.saveGearCheck(
                        GearCheckEntity(
                            label = label,
                            category = cat,
                            sortOrder = items.size + 1,
                            isCustom = true,
                            scene = activeScene
                        )
                    )
                    // Reads the scene again instead of adding to items, so the new row comes back
                    // with the id the repository gave it, which the adapter needs for toggle and
                    // delete.
                    items = repo.getGearChecksByScene(activeScene)
                    adapter.submit(items)
                    refreshProgress()
                }
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    private fun loadItems() {
        lifecycleScope.launch {
            val repo = journalRepository()
            // Taken once, so a scene chip tapped while defaults are saved cannot take this
            // scene's rows.
            val scene = activeScene
            // A scene is seeded only while it has no rows at all; once any row exists, nothing is
            // added again.
            var rows = repo.getGearChecksByScene(scene)
            if (rows.isEmpty()) {
                val defaults = defaultItemsForScene(scene)
                // Each default gets its list index as sortOrder; isCustom is not set here, so
                // these rows show no delete button unless the entity's own default makes them
                // custom.
                defaults.forEachIndexed { index, (label, category) ->
                    repo.saveGearCheck(
                        GearCheckEntity(
                            label = label,
                            category = category,
                            sortOrder = index,
                            scene = scene
                        )
                    )
                }
                rows = repo.getGearChecksByScene(scene)
            }
            items = rows
            adapter.submit(items)
            refreshProgress()
        }
    }

    private fun defaultItemsForScene(scene: String): List<Pair<String, String>> {
        return when (scene) {
            "light" -> {
                // The asset must hold an "items" array of objects, each with string "label" and
                // "category" fields; org.json throws JSONException if any of these is missing.
                val json = assets.open("gear_checklist.json").bufferedReader().use { it.readText() }
                val seed = JSONObject(json).getJSONArray("items")
                // Builds the pairs in the array's order, which in turn sets their sortOrder.
                List(seed.length()) { i ->
                    val o = seed.getJSONObject(i)
                    o.getString("label") to o.getString("category")
                }
            }
            "big_fish" -> listOf(
                "硬调长竿与失手绳" to "竿具",
                "大号耐磨主线与前导线" to "线组",
                "加粗伊势尼/千叉钩盒" to "钩组",
                "大吃铅防流浮漂" to "浮漂",
                "加重颗粒与螺蛳窝料" to "窝饵",
                "大口径抄网与搭钩" to "工具",
                "稳固钓箱与架竿" to "坐具",
                "防滑胶鞋与救生绳" to "安全"
            )
            else -> listOf(
                "头灯 + 备用充电宝" to "照明",
                "夜光棒/电子感应漂" to "浮漂",
                "高反光救生衣与防滑鞋" to "安全",
                "驱蚊液与防风外套" to "防护",
                "腥香加重夜钓主饵" to "饵料",
                "备用子线 3 副（防夜切）" to "线组",
                "长柄抄网与摘钩钳" to "工具",
                "保温热水与应急哨" to "补给"
            )
        }
    }

    private fun refreshProgress() {
        // Keeping the total at least 1 stops the bar's max from being 0; an empty scene shows "0 /
        // 1".
        val total = items.size.coerceAtLeast(1)
        val done = items.count { it.checked }
        progressText.text = "已打包 $done / $total"
        progressBar.max = total
        progressBar.setProgressCompat(done, true)
    }

    /**
     * Shows rows and reports user actions upward by id; it never changes rows itself, so the
     * activity must call submit after each change.
     */
    class GearAdapter(
        private val onToggle: (Long, Boolean) -> Unit,
        private val onDelete: (Long) -> Unit
    ) : RecyclerView.Adapter<GearAdapter.VH>() {

        private var rows: List<GearCheckEntity> = emptyList()

        fun submit(list: List<GearCheckEntity>) {
            rows = list
            // Rebinds every row; simple, and the lists are short checklists.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_gear_check, parent, false)
            return VH(v)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = rows[position]
            holder.label.text = item.label
            holder.category.text = item.category

            // A recycled holder still has the previous row's listener, so setting isChecked first
            // would call onToggle with that row's id.
            holder.check.setOnCheckedChangeListener(null)
            holder.check.isChecked = item.checked
            holder.check.setOnCheckedChangeListener { _, checked ->
                onToggle(item.id, checked)
            }
            // Flipping the checkbox fires the listener set just above, so a tap on the row goes
            // through onToggle in the same way.
            holder.itemView.setOnClickListener {
                // 点击整行也可以勾选
                holder.check.isChecked = !holder.check.isChecked
            }

            if (item.isCustom) {
                holder.btnDelete.visibility = View.VISIBLE
                holder.btnDelete.setOnClickListener { onDelete(item.id) }
            } else {
                holder.btnDelete.visibility = View.GONE
                // The listener is cleared as well as hidden, so a holder reused from a custom row
                // cannot delete a non-custom one.
                holder.btnDelete.setOnClickListener(null)
            }
        }

        override fun getItemCount(): Int = rows.size

        /**
         * Looks up the child views once per holder so binding does not search the layout again.
         */
        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val check: CheckBox = v.findViewById(R.id.check)
            val label: TextView = v.findViewById(R.id.label)
            val category: TextView = v.findViewById(R.id.category)
            val btnDelete: TextView = v.findViewById(R.id.btn_delete)
        }
    }
}
