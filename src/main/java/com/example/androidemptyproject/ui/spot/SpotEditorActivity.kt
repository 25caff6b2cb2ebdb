/*
 * Adds a new spot, or edits a saved one when started with its id, and stores it through
 * JournalRepository.saveSpot. Water type and bottom are picked from the same labels SpotFragment
 * filters by; a spot without a name is refused.
 */
package com.example.androidemptyproject.ui.spot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch

class SpotEditorActivity : AppCompatActivity() {
    companion object {
        /**
         * The id extra defaults to 0 when absent, which this screen treats as adding a new spot.
         */
        private const val EXTRA_SPOT_ID = "spot_id"

        /** A spotId above 0 edits that spot; 0 adds a new one. */
        fun intent(context: Context, spotId: Long = 0L): Intent =
            Intent(context, SpotEditorActivity::class.java).putExtra(EXTRA_SPOT_ID, spotId)
    }

    /** The first entry of each list means "not filled" and is stored as an empty string. */
    private val waterOptions = listOf("未填", "江河水系", "水库", "湖泊", "池塘", "海钓")
    private val bottomOptions = listOf("未填", "礁石", "砂砾", "泥底", "水草")
    /**
     * Each position equals the stored rating value: position 3 is "3 星" and saves as 3, and
     * position 0 saves as 0.
     */
    private val ratingOptions = listOf("未评分", "1 星", "2 星", "3 星", "4 星", "5 星")
    private lateinit var page: View
    private val spotId get() = intent.getLongExtra(EXTRA_SPOT_ID, 0L)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        // Any spotId above 0 puts the screen in edit mode. The same test guards loading below.
        toolbar.title = if (spotId > 0L) "编辑钓点" else "添加钓点"
        toolbar.setNavigationOnClickListener { finish() }
        val container = findViewById<ViewGroup>(R.id.content)
        page = layoutInflater.inflate(R.layout.activity_spot_editor, container, false)
        container.addView(page)
        // The adapters are attached before the load coroutine runs, so its setSelection calls have
        // items to select.
        spinner(R.id.spot_water).adapter = options(waterOptions)
        spinner(R.id.spot_bottom).adapter = options(bottomOptions)
        spinner(R.id.spot_rating).adapter = options(ratingOptions)

        // Loading happens only on first creation. After rotation the restored state is not
        // overwritten with database values.
        if (spotId > 0L && savedInstanceState == null) {
            lifecycleScope.launch {
                // If the spot is not found, the form keeps its defaults and stays editable.
                val s = journalRepository().getSpot(spotId) ?: return@launch
                field(R.id.spot_name).setText(s.name)
                field(R.id.spot_depth).setText(s.depth)
                field(R.id.spot_season).setText(s.season)
                field(R.id.spot_bait).setText(s.bait)
                // A label not in the list gives indexOf -1, which is coerced to position 0. For
                // example, a stored "海湾" shows as "未填", and saving then stores "" through picked.
                spinner(R.id.spot_water).setSelection(waterOptions.indexOf(s.waterType).coerceAtLeast(0))
                spinner(R.id.spot_bottom).setSelection(bottomOptions.indexOf(s.bottom).coerceAtLeast(0))
                // The rating is clamped to 0..5 so it maps directly to a position. A stored 7
                // shows as "5 星".
                spinner(R.id.spot_rating).setSelection(s.rating.coerceIn(0, 5))
            }
        }
        page.findViewById<View>(R.id.btn_save_spot).setOnClickListener { save() }
    }

    /**
     * These adapters share the platform's plain spinner item and dropdown layouts.
     */
    private fun options(items: List<String>) =
        ArrayAdapter(this, android.R.layout.simple_spinner_item, items).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

    private fun field(id: Int) = page.findViewById<EditText>(id)

    private fun spinner(id: Int) = page.findViewById<Spinner>(id)

    /**
     * Position 0 is read as "" and any other position as its label. Example: bottom position 2
     * returns "砂砾".
     */
    private fun picked(id: Int): String =
        spinner(id).selectedItemPosition.let { if (it > 0) spinner(id).selectedItem as String else "" }

    /**
     * Only the name is required. Every other field may be blank and is stored trimmed.
     */
    private fun save() {
        val name = field(R.id.spot_name).text.toString().trim()
        if (name.isEmpty()) {
            Toast.makeText(this, "请填写钓点名称", Toast.LENGTH_SHORT).show()
            return
        }
        // The id is spotId, so a new spot goes to saveSpot with id 0 and an edited spot keeps its
        // own id.
        val spot = SpotEntity(
            id = spotId,
            name = name,
            waterType = picked(R.id.spot_water),
            depth = field(R.id.spot_depth).text.toString().trim(),
            bottom = picked(R.id.spot_bottom),
            season = field(R.id.spot_season).text.toString().trim(),
            bait = field(R.id.spot_bait).text.toString().trim(),
            rating = spinner(R.id.spot_rating).selectedItemPosition,
        )
        // The toast and finish run only after saveSpot returns, so the screen closes only once the
        // save has completed.
        lifecycleScope.launch {
            journalRepository().saveSpot(spot)
            Toast.makeText(this@SpotEditorActivity, "已保存", Toast.LENGTH_SHORT).show()
            finish()
        }
    }
}
