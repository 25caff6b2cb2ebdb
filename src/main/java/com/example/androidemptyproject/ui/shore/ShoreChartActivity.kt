/*
 * Shore chart screen: the saved chart pins and tide notes, newest as the DAO returns them, each
 * with a small add form. Rows go through JournalRepository's chartPinDao and tideNoteDao. Also
 * holds fillShoreRows, the plain two-line rows shared with ShoreJournalActivity.
 */
package com.example.androidemptyproject.ui.shore

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.ChartPinEntity
import com.example.androidemptyproject.data.local.TideNoteEntity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShoreChartActivity : AppCompatActivity() {
    companion object {
        fun intent(context: Context): Intent = Intent(context, ShoreChartActivity::class.java)
    }

    private lateinit var page: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = "岸矶海图"
        toolbar.setNavigationOnClickListener { finish() }
        val container = findViewById<ViewGroup>(R.id.content)
        page = layoutInflater.inflate(R.layout.activity_shore_chart, container, false)
        container.addView(page)

        val repo = journalRepository()
        page.findViewById<View>(R.id.btn_add_pin).setOnClickListener {
            val name = page.findViewById<EditText>(R.id.pin_name)
            val note = page.findViewById<EditText>(R.id.pin_note)
            if (name.text.isBlank()) return@setOnClickListener toast("请填写标记名称")
            val pin = ChartPinEntity(name = name.text.toString().trim(), note = note.text.toString().trim())
            lifecycleScope.launch {
                withContext(Dispatchers.IO) { repo.chartPinDao().insert(pin) }
                name.text.clear(); note.text.clear()
                reload()
            }
        }
        page.findViewById<View>(R.id.btn_add_tide_note).setOnClickListener {
            val title = page.findViewById<EditText>(R.id.tide_note_title)
            val body = page.findViewById<EditText>(R.id.tide_note_body)
            if (title.text.isBlank()) return@setOnClickListener toast("请填写潮汐阶段")
            val note = TideNoteEntity(title = title.text.toString().trim(), body = body.text.toString().trim())
            lifecycleScope.launch {
                withContext(Dispatchers.IO) { repo.tideNoteDao().insert(note) }
                title.text.clear(); body.text.clear()
                reload()
            }
        }
        reload()
    }

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    private fun reload() {
        val repo = journalRepository()
        lifecycleScope.launch {
            val pins = withContext(Dispatchers.IO) { repo.chartPinDao().getAll() }
            val notes = withContext(Dispatchers.IO) { repo.tideNoteDao().getAll() }
            fillShoreRows(page.findViewById(R.id.pin_list), pins.map { it.name to it.note }, "还没有海图标记")
            fillShoreRows(page.findViewById(R.id.tide_note_list), notes.map { it.title to it.body }, "还没有潮汐笔记")
        }
    }
}

/** Replaces list's children with one title/detail row per pair, or one grey line when empty. */
internal fun fillShoreRows(list: LinearLayout, rows: List<Pair<String, String>>, emptyText: String) {
    list.removeAllViews()
    val inflater = android.view.LayoutInflater.from(list.context)
    if (rows.isEmpty()) {
        list.addView(TextView(list.context).apply { text = emptyText; setPadding(0, 16, 0, 16) })
        return
    }
    for ((title, detail) in rows) {
        val row = inflater.inflate(android.R.layout.simple_list_item_2, list, false)
        row.findViewById<TextView>(android.R.id.text1).text = title
        row.findViewById<TextView>(android.R.id.text2).text = detail
        list.addView(row)
    }
}
