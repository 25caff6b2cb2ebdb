/*
 * Shore chart screen: the saved chart pins and tide notes, newest as the DAO returns them, each
 * with a small add form. Rows go through JournalRepository's chartPinDao and tideNoteDao. Also
 * holds bindShoreForm and fillShoreRows, the add forms and plain two-line rows shared with
 * ShoreJournalActivity.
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
        bindShoreForm(page, R.id.btn_add_pin, R.id.pin_name, R.id.pin_note, "请填写标记名称", ::reload) { name, note ->
            repo.chartPinDao().insert(ChartPinEntity(name = name, note = note))
        }
        bindShoreForm(page, R.id.btn_add_tide_note, R.id.tide_note_title, R.id.tide_note_body, "请填写潮汐阶段", ::reload) { title, body ->
            repo.tideNoteDao().insert(TideNoteEntity(title = title, body = body))
        }
        reload()
    }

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

/**
 * Wires an add button to its two fields: a blank first field is refused with missingMsg, else
 * save runs with the trimmed texts on IO, then the fields clear and saved runs.
 */
internal fun AppCompatActivity.bindShoreForm(
    page: View, buttonId: Int, firstId: Int, secondId: Int, missingMsg: String,
    saved: () -> Unit, save: suspend (String, String) -> Unit
) {
    page.findViewById<View>(buttonId).setOnClickListener {
        val first = page.findViewById<EditText>(firstId)
        val second = page.findViewById<EditText>(secondId)
        if (first.text.isBlank()) {
            Toast.makeText(this, missingMsg, Toast.LENGTH_SHORT).show()
            return@setOnClickListener
        }
        val firstText = first.text.toString().trim()
        val secondText = second.text.toString().trim()
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { save(firstText, secondText) }
            first.text.clear(); second.text.clear()
            saved()
        }
    }
}
