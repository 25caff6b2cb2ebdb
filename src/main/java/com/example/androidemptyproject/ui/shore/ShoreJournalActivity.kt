/*
 * Shore journal screen: sea-condition notes and rig setups, each listed with a small add form,
 * through JournalRepository's seaNoteDao and rigSetupDao.
 */
package com.example.androidemptyproject.ui.shore

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.RigSetupEntity
import com.example.androidemptyproject.data.local.SeaNoteEntity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShoreJournalActivity : AppCompatActivity() {
    companion object {
        fun intent(context: Context): Intent = Intent(context, ShoreJournalActivity::class.java)
    }

    private lateinit var page: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = "岸钓手记"
        toolbar.setNavigationOnClickListener { finish() }
        val container = findViewById<ViewGroup>(R.id.content)
        page = layoutInflater.inflate(R.layout.activity_shore_journal, container, false)
        container.addView(page)

        val repo = journalRepository()
        page.findViewById<View>(R.id.btn_add_sea_note).setOnClickListener {
            val title = page.findViewById<EditText>(R.id.sea_note_title)
            val body = page.findViewById<EditText>(R.id.sea_note_body)
            if (title.text.isBlank()) return@setOnClickListener toast("请填写标题")
            val note = SeaNoteEntity(title = title.text.toString().trim(), body = body.text.toString().trim())
            lifecycleScope.launch {
                withContext(Dispatchers.IO) { repo.seaNoteDao().insert(note) }
                title.text.clear(); body.text.clear()
                reload()
            }
        }
        page.findViewById<View>(R.id.btn_add_rig).setOnClickListener {
            val name = page.findViewById<EditText>(R.id.rig_name)
            val detail = page.findViewById<EditText>(R.id.rig_detail)
            if (name.text.isBlank()) return@setOnClickListener toast("请填写钓组名称")
            val rig = RigSetupEntity(name = name.text.toString().trim(), detail = detail.text.toString().trim())
            lifecycleScope.launch {
                withContext(Dispatchers.IO) { repo.rigSetupDao().insert(rig) }
                name.text.clear(); detail.text.clear()
                reload()
            }
        }
        reload()
    }

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    private fun reload() {
        val repo = journalRepository()
        lifecycleScope.launch {
            val notes = withContext(Dispatchers.IO) { repo.seaNoteDao().getAll() }
            val rigs = withContext(Dispatchers.IO) { repo.rigSetupDao().getAll() }
            fillShoreRows(page.findViewById(R.id.sea_note_list), notes.map { it.title to it.body }, "还没有海况手记")
            fillShoreRows(page.findViewById(R.id.rig_list), rigs.map { it.name to it.detail }, "还没有钓组配置")
        }
    }
}
