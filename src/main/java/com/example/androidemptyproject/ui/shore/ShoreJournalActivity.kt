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

    /**
     * The page is kept in a field so reload can find the two lists after onCreate.
     */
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

        // The repository is captured once for both save lambdas, which bindShoreForm runs on the
        // IO dispatcher.
        val repo = journalRepository()
        // A blank title is refused with the toast, and the body may be empty. After the insert,
        // bindShoreForm clears both fields and calls reload.
        bindShoreForm(page, R.id.btn_add_sea_note, R.id.sea_note_title, R.id.sea_note_body, "请填写标题", ::reload) { title, body ->
            repo.seaNoteDao().insert(SeaNoteEntity(title = title, body = body))
        }
        // The rig form follows the same rules: a name is required and the detail is optional.
        bindShoreForm(page, R.id.btn_add_rig, R.id.rig_name, R.id.rig_detail, "请填写钓组名称", ::reload) { name, detail ->
            repo.rigSetupDao().insert(RigSetupEntity(name = name, detail = detail))
        }
        // The first fill runs in onCreate only. Later refreshes come from the forms' saved
        // callbacks, not from resume.
        reload()
    }

    /**
     * Both tables are re-read and both lists redrawn after any single add, not just the one that
     * changed.
     */
    private fun reload() {
        val repo = journalRepository()
        lifecycleScope.launch {
            // The two reads run one after the other on IO, and the lists are filled back on the
            // main thread only after both return.
            val notes = withContext(Dispatchers.IO) { repo.seaNoteDao().getAll() }
            val rigs = withContext(Dispatchers.IO) { repo.rigSetupDao().getAll() }
            // fillShoreRows clears each list first, so repeated reloads never stack duplicate
            // rows. An empty table shows its grey line.
            fillShoreRows(page.findViewById(R.id.sea_note_list), notes.map { it.title to it.body }, "还没有海况手记")
            fillShoreRows(page.findViewById(R.id.rig_list), rigs.map { it.name to it.detail }, "还没有钓组配置")
        }
    }
}
