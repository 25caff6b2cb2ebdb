/*
 * Shows a form for creating or editing one fishing trip and its catches, then passes both to the
 * journal repository. onCreate places the editor inside the toolbar layout and wires up the
 * dropdowns, date picker, tabs and catch rows. A coroutine then loads spots, mix sessions and bait
 * recipes and, for an existing trip, fills the form through loadTrip. Several methods share
 * tripId, the loaded spots and baitOptions lists, the selected indexes and tripDateMillis.
 * loadTrip must run after those lists are loaded, because it restores selections by looking up ids
 * in them.
 */
package com.example.androidemptyproject.ui.journal

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.BaitMixSessionEntity
import com.example.androidemptyproject.data.local.BaitRecipeEntity
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * A tripId above 0 edits that stored trip; 0 starts a new one.
 */
class TripEditorActivity : AppCompatActivity() {
    companion object {
        private const val EXTRA_TRIP_ID = "trip_id"
        private const val EXTRA_SPECIES = "species"
        private const val EXTRA_SPOT_ID = "spot_id"
        private const val EXTRA_BAIT = "bait"
        private const val EXTRA_MIX_SESSION_ID = "mix_session_id"
        private const val EXTRA_SPOT_NAME = "spot_name"

        /**
         * Every extra is always written, so the zero and null defaults are what onCreate reads as
         * "no preset": it only acts on ids above 0 and on non-blank bait text.
         * A spot name fills only a new trip that has no spot id.
         */
        fun intent(
            context: Context,
            tripId: Long = 0L,
            presetSpecies: String? = null,
            spotId: Long = 0L,
            presetBait: String? = null,
            mixSessionId: Long = 0L,
            spotName: String? = null
        ): Intent = Intent(context, TripEditorActivity::class.java)
            .putExtra(EXTRA_TRIP_ID, tripId)
            .putExtra(EXTRA_SPECIES, presetSpecies)
            .putExtra(EXTRA_SPOT_ID, spotId)
            .putExtra(EXTRA_BAIT, presetBait)
            .putExtra(EXTRA_MIX_SESSION_ID, mixSessionId)
            .putExtra(EXTRA_SPOT_NAME, spotName)
    }

    /**
     * The order of these lists matters: save, loadTrip and parseBiteScore map positions to stored
     * values, and the last entry of each list is its "unset" choice.
     */
    private val periods = listOf("清晨", "白天", "午后", "傍晚", "夜间", "未标注")
    private val weathers = listOf("晴", "阴", "雨", "风", "未填")
    private val tides = listOf("涨潮", "落潮", "平潮", "未填")
    private val winds = listOf("微风", "和风", "大风", "未填")
    /**
     * Positions 0 to 4 stand for bite scores 1 to 5; the sixth label means no score, which is
     * saved as 0.
     */
    private val bites = listOf("1 星", "2 星", "3 星", "4 星", "5 星", "未评")

    /**
     * Used only to display the date; the stored value stays in tripDateMillis.
     */
    private val dateFmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    private var tripId: Long = 0L
    /** Set by the first save, so a second tap before the screen closes inserts nothing more. */
    private var saving = false
    private lateinit var editorRoot: View
    private var spotLabels: List<String> = emptyList()
    /**
     * Indexes spots, not spotLabels, which has an extra first entry. -1 means no existing spot,
     * and save then gets null from getOrNull.
     */
    private var selectedSpotIndex = -1
    private var selectedBaitOption: BaitOption = BaitOption.None
    private lateinit var baitRecipePicker: MaterialAutoCompleteTextView
    /**
     * Holds the moment the screen was created until the user picks a date or loadTrip replaces it.
     */
    private var tripDateMillis: Long = System.currentTimeMillis()
    private lateinit var tripDateField: TextInputEditText
    private lateinit var tabLayout: TabLayout
    private lateinit var pageSpot: View
    private lateinit var pageCatch: View
    private lateinit var catchSummary: TextView

    private lateinit var spotPicker: MaterialAutoCompleteTextView
    private lateinit var periodPicker: MaterialAutoCompleteTextView
    private lateinit var weatherPicker: MaterialAutoCompleteTextView
    private lateinit var tidePicker: MaterialAutoCompleteTextView
    private lateinit var windPicker: MaterialAutoCompleteTextView
    private lateinit var bitePicker: MaterialAutoCompleteTextView
    private lateinit var catchesContainer: LinearLayout
    private var spots: List<SpotEntity> = emptyList()
    /**
     * Holds None, then every mix session, then every recipe, so a dropdown position is also an
     * index into this list.
     */
    private var baitOptions: List<BaitOption> = emptyList()

    /**
     * Each option carries the label shown in the bait dropdown, with a prefix that tells mix
     * sessions apart from recipes; save writes the id of at most one of them.
     */
    private sealed class BaitOption(val label: String) {
        data object None : BaitOption("不绑定饵方")
        data class Recipe(val entity: BaitRecipeEntity) : BaitOption("[手写] ${entity.name}")
        data class MixSession(val entity: BaitMixSessionEntity) : BaitOption("[配比] ${entity.title}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = "记出钓"
        toolbar.setNavigationOnClickListener { finish() }

        val contentHost = findViewById<ViewGroup>(R.id.content)
        // Inflated with attachToRoot false and then added by hand, so layout params are generated
        // from contentHost.
        editorRoot = layoutInflater.inflate(R.layout.activity_trip_editor, contentHost, false)
        contentHost.addView(editorRoot)

        catchesContainer = editorRoot.findViewById(R.id.catches_container)
        spotPicker = editorRoot.findViewById(R.id.spot_picker)
        periodPicker = editorRoot.findViewById(R.id.period)
        baitRecipePicker = editorRoot.findViewById(R.id.bait_recipe_picker)
        weatherPicker = editorRoot.findViewById(R.id.weather)
        tidePicker = editorRoot.findViewById(R.id.tide)
        windPicker = editorRoot.findViewById(R.id.wind)
        bitePicker = editorRoot.findViewById(R.id.bite)
        tripDateField = editorRoot.findViewById(R.id.trip_date)
        tabLayout = editorRoot.findViewById(R.id.trip_tabs)
        pageSpot = editorRoot.findViewById(R.id.page_spot)
        pageCatch = editorRoot.findViewById(R.id.page_catch)
        catchSummary = editorRoot.findViewById(R.id.catch_summary)

        // Period starts on its first entry, while weather, tide, wind and bite start on their last
        // "unset" entry.
        setupTabs()
        setupDropdown(periodPicker, periods, 0)
        setupDropdown(weatherPicker, weathers, weathers.lastIndex)
        setupDropdown(tidePicker, tides, tides.lastIndex)
        setupDropdown(windPicker, winds, winds.lastIndex)
        setupDropdown(bitePicker, bites, bites.lastIndex)
        refreshDateField()
        tripDateField.setOnClickListener { pickDate() }

        val presetSpecies = intent.getStringExtra(EXTRA_SPECIES)
        val presetBait = intent.getStringExtra(EXTRA_BAIT)
        val presetMixId = intent.getLongExtra(EXTRA_MIX_SESSION_ID, 0L)
        tripId = intent.getLongExtra(EXTRA_TRIP_ID, 0L)
        val presetSpotId = intent.getLongExtra(EXTRA_SPOT_ID, 0L)
        // A preset bait only fills the bait name text field; it does not select anything in the
        // bait dropdown.
        if (!presetBait.isNullOrBlank()) {
            editorRoot.findViewById<TextInputEditText>(R.id.bait).setText(presetBait)
        }
        if (tripId == 0L && presetSpotId == 0L) {
            editorRoot.findViewById<TextInputEditText>(R.id.spot_name).setText(intent.getStringExtra(EXTRA_SPOT_NAME))
        }

        // The first row and every row added by the button start with presetSpecies filled in.
        editorRoot.findViewById<MaterialButton>(R.id.btn_add_catch).setOnClickListener { addCatchRow(presetSpecies) }
        addCatchRow(presetSpecies)
        refreshCatchSummary()

        editorRoot.findViewById<MaterialButton>(R.id.btn_save_ended).setOnClickListener { save("ended") }
        editorRoot.findViewById<MaterialButton>(R.id.btn_save_draft).setOnClickListener { save("draft") }

        // Everything that needs repository data runs in this coroutine. Until it finishes, the
        // spot and bait pickers have no adapter, and save would find spots and baitOptions empty.
        lifecycleScope.launch {
            val repo = journalRepository()
            spots = repo.getSpots()
            // Labels are shifted by one: position 0 means "no existing spot", so spots[i] appears
            // at label i + 1.
            spotLabels = listOf("不选已有钓点") + spots.map { it.name }
            setupDropdown(spotPicker, spotLabels, 0)
            // Position 0 gives -1 and clears the selection; position 3, for example, selects
            // spots[2].
            spotPicker.setOnItemClickListener { _, _, position, _ ->
                selectedSpotIndex = position - 1
            }
            // A preset spot id is applied only when it matches a loaded spot; an unknown id leaves
            // the picker on its first label.
            if (presetSpotId > 0L) {
                val idx = spots.indexOfFirst { it.id == presetSpotId }
                if (idx >= 0) {
                    selectedSpotIndex = idx
                    spotPicker.setText(spotLabels[idx + 1], false)
                }
            }

            val sessions = repo.getMixSessions()
            val recipes = repo.getBaitRecipes()
            baitOptions = listOf(BaitOption.None) +
                sessions.map { BaitOption.MixSession(it) } +
                recipes.map { BaitOption.Recipe(it) }
            setupDropdown(baitRecipePicker, baitOptions.map { it.label }, 0)
            // getOrNull turns a position outside baitOptions into None.
            baitRecipePicker.setOnItemClickListener { _, _, position, _ ->
                val opt = baitOptions.getOrNull(position) ?: BaitOption.None
                selectedBaitOption = opt
                // 饵料名称为空时，按所选配比存档或手写饵方填入名称
                val nameField = editorRoot.findViewById<TextInputEditText>(R.id.bait)
                // This listener fills the name only when the field is blank, so a typed or preset
                // name is kept; choosing None changes nothing.
                if (nameField.text.isNullOrBlank()) {
                    when (opt) {
                        is BaitOption.MixSession -> nameField.setText(opt.entity.title)
                        is BaitOption.Recipe -> nameField.setText(opt.entity.name)
                        BaitOption.None -> {}
                    }
                }
            }
            // Only mix sessions are looked up here; the intent has no way to preset a recipe.
            if (presetMixId > 0L) {
                val idx = baitOptions.indexOfFirst { it is BaitOption.MixSession && it.entity.id == presetMixId }
                if (idx >= 0) {
                    selectedBaitOption = baitOptions[idx]
                    baitRecipePicker.setText(baitOptions[idx].label, false)
                }
            }

            // Existing trips open on the spot tab. New trips open on the catch tab, unless a mix
            // session was preset, in which case they open on the spot tab.
            if (tripId > 0L) {
                loadTrip()
                tabLayout.getTabAt(0)?.select()
            } else {
                tabLayout.getTabAt(if (presetMixId > 0L) 0 else 1)?.select()
            }
        }
    }

    /**
     * Tab 0 shows pageSpot and tab 1 shows pageCatch. pageCatch starts hidden so that only one
     * page is visible before any tab is selected.
     */
    private fun setupTabs() {
        tabLayout.addTab(tabLayout.newTab().setText(R.string.trip_tab_spot))
        tabLayout.addTab(tabLayout.newTab().setText(R.string.trip_tab_catch))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val showSpot = tab.position == 0
                pageSpot.visibility = if (showSpot) View.VISIBLE else View.GONE
                pageCatch.visibility = if (showSpot) View.GONE else View.VISIBLE
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        pageCatch.visibility = View.GONE
    }

    /**
     * The dialog opens on the current tripDateMillis. Every picked day is stored at 12:00:00.000
     * local time, so the value does not carry the time at which it was picked; the zero-based
     * month goes straight from the dialog into Calendar.set.
     */
    private fun pickDate() {
        val cal = Calendar.getInstance().apply { timeInMillis = tripDateMillis }
        DatePickerDialog(
            this,
            { _, y, m, d ->
                val c = Calendar.getInstance().apply {
                    set(y, m, d, 12, 0, 0)
                    set(Calendar.MILLISECOND, 0)
                }
                tripDateMillis = c.timeInMillis
                refreshDateField()
            },
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    private fun refreshDateField() {
        tripDateField.setText(dateFmt.format(tripDateMillis))
    }

    /**
     * default is clamped into the list's index range, so 7 on a four-item list becomes 3; an empty
     * list gets the adapter but no text.
     */
    private fun setupDropdown(view: MaterialAutoCompleteTextView, items: List<String>, default: Int) {
        view.setAdapter(ArrayAdapter(this, R.layout.item_dropdown, items))
        if (items.isNotEmpty()) view.setText(items[default.coerceIn(items.indices)], false)
    }

    /**
     * Returns without touching the form when the repository has no trip for tripId.
     */
    private suspend fun loadTrip() {
        val data = journalRepository().getTripWithCatches(tripId) ?: return
        tripDateMillis = data.trip.dateMillis
        refreshDateField()
        editorRoot.findViewById<TextInputEditText>(R.id.spot_name)
            .setText(data.trip.spotNameSnapshot)
        // A duration of 0 or less shows an empty field instead of 0.
        editorRoot.findViewById<TextInputEditText>(R.id.duration)
            .setText(if (data.trip.durationMinutes > 0) data.trip.durationMinutes.toString() else "")
        editorRoot.findViewById<TextInputEditText>(R.id.method).setText(data.trip.method)
        editorRoot.findViewById<TextInputEditText>(R.id.bait).setText(data.trip.bait)
        editorRoot.findViewById<TextInputEditText>(R.id.remark).setText(data.trip.remark)
        // Tags are stored as one comma-joined string, and these checks are substring tests on it.
        editorRoot.findViewById<Chip>(R.id.tag_night).isChecked = "night" in data.trip.tags
        editorRoot.findViewById<Chip>(R.id.tag_match).isChecked = "match" in data.trip.tags
        // An unknown stored period falls back to the first period, while weather, tide and wind
        // fall back to their last entry through setFieldOrDefault.
        val pIdx = periods.indexOf(data.trip.timePeriod).coerceAtLeast(0)
        periodPicker.setText(periods[pIdx], false)
        setFieldOrDefault(weatherPicker, weathers, data.trip.weather)
        setFieldOrDefault(tidePicker, tides, data.trip.tide)
        setFieldOrDefault(windPicker, winds, data.trip.wind)
        // A score of 3 shows bites[2]; 0 or any value outside 1..5 shows the last, unrated label.
        bitePicker.setText(
            if (data.trip.biteScore in 1..5) bites[data.trip.biteScore - 1] else bites.last(),
            false
        )
        val mixIdx = data.trip.mixSessionId?.let { id ->
            baitOptions.indexOfFirst { it is BaitOption.MixSession && it.entity.id == id }
        } ?: -1
        val recipeIdx = data.trip.baitRecipeId?.let { id ->
            baitOptions.indexOfFirst { it is BaitOption.Recipe && it.entity.id == id }
        } ?: -1
        // When both a mix session id and a recipe id are stored and found, the mix session wins;
        // if neither is found, index 0 gives None.
        val opt = when {
            mixIdx >= 0 -> mixIdx
            recipeIdx >= 0 -> recipeIdx
            else -> 0
        }
        selectedBaitOption = baitOptions.getOrNull(opt) ?: BaitOption.None
        baitRecipePicker.setText(selectedBaitOption.label, false)
        data.trip.spotId?.let { id ->
            val idx = spots.indexOfFirst { it.id == id }
            if (idx >= 0) {
                selectedSpotIndex = idx
                spotPicker.setText(spotLabels.getOrNull(idx + 1) ?: "", false)
            }
        }
        // Removes the row added in onCreate before rebuilding. A trip with no catches still gets
        // one blank row.
        catchesContainer.removeAllViews()
        if (data.catches.isEmpty()) {
            addCatchRow()
        } else {
            data.catches.forEach {
                // A null weight becomes empty text; released restores the switch.
                addCatchRow(it.species, it.count.toString(), it.totalWeightKg?.toString() ?: "", it.released)
            }
        }
        refreshCatchSummary()
    }

    /**
     * Blank or unknown stored values show the last option, the "not filled" choice.
     */
    private fun setFieldOrDefault(view: MaterialAutoCompleteTextView, options: List<String>, value: String) {
        val text = value.ifBlank { options.last() }
        view.setText(if (text in options) text else options.last(), false)
    }

    /**
     * The row label comes from the child count before the row is added, so rows are numbered 1, 2,
     * 3 in the order they are inserted; after removeAllViews in loadTrip the numbering starts
     * again at 1.
     */
    private fun addCatchRow(species: String? = null, count: String = "", weight: String = "", released: Boolean = false) {
        val row = LayoutInflater.from(this).inflate(R.layout.item_catch_editor, catchesContainer, false)
        row.findViewById<TextView>(R.id.catch_index).text =
            "收获 ${catchesContainer.childCount + 1}"
        row.findViewById<TextInputEditText>(R.id.species).setText(species ?: "")
        row.findViewById<TextInputEditText>(R.id.count).setText(count)
        row.findViewById<TextInputEditText>(R.id.weight).setText(weight)
        row.findViewById<SwitchMaterial>(R.id.released).isChecked = released
        // Only species and count edits refresh the summary, because those are the only row inputs
        // it reads.
        row.findViewById<TextInputEditText>(R.id.species).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    refreshCatchSummary()
                }
            }
        )
        row.findViewById<TextInputEditText>(R.id.count).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    refreshCatchSummary()
                }
            }
        )
        catchesContainer.addView(row)
        refreshCatchSummary()
    }

    /**
     * Rows with a non-blank species count as kinds, and their parseable counts are summed. For
     * example, rows (carp, "3"), (blank, "5") and (bream, "x") give kinds 2 and total 3. Tab 1
     * gets the total as a suffix only when total is above 0.
     */
    private fun refreshCatchSummary() {
        var kinds = 0
        var total = 0
        for (i in 0 until catchesContainer.childCount) {
            val row = catchesContainer.getChildAt(i)
            val species = row.findViewById<TextInputEditText>(R.id.species).text?.toString()
                ?.trim().orEmpty()
            if (species.isNotBlank()) {
                kinds++
                total += row.findViewById<TextInputEditText>(R.id.count).text?.toString()
                    ?.toIntOrNull() ?: 0
            }
        }
        catchSummary.text = if (kinds == 0) {
            getString(R.string.trip_catch_summary_empty)
        } else {
            getString(R.string.trip_catch_summary_format, kinds, total)
        }
        tabLayout.getTabAt(1)?.text = if (total > 0) {
            "${getString(R.string.trip_tab_catch)} · ${total}尾"
        } else {
            getString(R.string.trip_tab_catch)
        }
    }

    /**
     * The label at index 2 returns 3; the unrated label at index 5, null, or any unknown text
     * returns 0.
     */
    private fun parseBiteScore(label: String?): Int {
        val idx = bites.indexOf(label.orEmpty())
        return if (idx in 0..4) idx + 1 else 0
    }

    /**
     * status comes from the buttons as either "ended" or "draft".
     */
    private fun save(status: String) {
        if (saving) return
        saving = true
        // A blank or non-numeric duration is saved as 0.
        val durationMin = editorRoot.findViewById<TextInputEditText>(R.id.duration).text.toString()
            .toIntOrNull() ?: 0
        val spotNameInput = editorRoot.findViewById<TextInputEditText>(R.id.spot_name).text.toString().trim()
        // getOrNull turns the -1 "no spot" index into null, so no spotId is saved.
        val selectedSpot = spots.getOrNull(selectedSpotIndex)
        val spotId = selectedSpot?.id
        // A typed spot name wins. When it is blank, the selected spot's name is used as the
        // snapshot; otherwise the snapshot is empty.
        val spotName = spotNameInput.ifBlank { selectedSpot?.name ?: "" }
        val tags = buildList {
            if (editorRoot.findViewById<Chip>(R.id.tag_night).isChecked) add("night")
            if (editorRoot.findViewById<Chip>(R.id.tag_match).isChecked) add("match")
        }.joinToString(",")
        val period = periodPicker.text?.toString().orEmpty().ifBlank { "未标注" }
        // "Not filled" choices are saved as empty strings, which setFieldOrDefault maps back to
        // the last option on load.
        val weather = weatherPicker.text?.toString().orEmpty().takeUnless { it.endsWith("未填") }.orEmpty()
        val tide = tidePicker.text?.toString().orEmpty().takeUnless { it.endsWith("未填") }.orEmpty()
        val wind = windPicker.text?.toString().orEmpty().takeUnless { it.endsWith("未填") }.orEmpty()

        val catches = buildList {
            for (i in 0 until catchesContainer.childCount) {
                val row = catchesContainer.getChildAt(i)
                val species = row.findViewById<TextInputEditText>(R.id.species).text.toString().trim()
                // Rows without a species are dropped entirely, even if they have a count or
                // weight.
                if (species.isBlank()) continue
                // An empty or non-numeric count is saved as 1, although the summary counts the
                // same row as 0.
                val count = row.findViewById<TextInputEditText>(R.id.count).text.toString().toIntOrNull() ?: 1
                val weight = row.findViewById<TextInputEditText>(R.id.weight).text.toString().toDoubleOrNull()
                val released = row.findViewById<SwitchMaterial>(R.id.released).isChecked
                // Each catch is built with tripId 0; linking it to the trip is left to saveTrip.
                add(CatchEntity(tripId = 0L, species = species, count = count, totalWeightKg = weight, released = released))
            }
        }
        // selectedBaitOption holds a single option, so at most one of these ids is non-null; None
        // leaves both null.
        val mixSessionId = (selectedBaitOption as? BaitOption.MixSession)?.entity?.id
        val baitRecipeId = (selectedBaitOption as? BaitOption.Recipe)?.entity?.id
        // id is 0 for a new trip and the loaded id when editing.
        val trip = TripEntity(
            id = tripId,
            dateMillis = tripDateMillis,
            spotId = spotId,
            spotNameSnapshot = spotName,
            method = editorRoot.findViewById<TextInputEditText>(R.id.method).text.toString(),
            bait = editorRoot.findViewById<TextInputEditText>(R.id.bait).text.toString(),
            remark = editorRoot.findViewById<TextInputEditText>(R.id.remark).text.toString(),
            tags = tags,
            status = status,
            timePeriod = period,
            baitRecipeId = baitRecipeId,
            mixSessionId = mixSessionId,
            weather = weather,
            tide = tide,
            wind = wind,
            biteScore = parseBiteScore(bitePicker.text?.toString()),
            durationMinutes = durationMin
        )
        // The toast and finish run only after saveTrip returns inside the coroutine.
        lifecycleScope.launch {
            journalRepository().saveTrip(trip, catches)
            Toast.makeText(this@TripEditorActivity, "已保存", Toast.LENGTH_SHORT).show()
            finish()
        }
    }
}
