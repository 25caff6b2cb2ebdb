/*
 * Shows one bait recipe: either a preset from BaitPresetRepository (by its string id) or one of
 * the user's own recipes (BaitRecipeEntity, by row id) read through JournalRepository.
 */
package com.example.androidemptyproject.ui.bait

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.BaitPresetRepository
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch

class BaitRecipeDetailActivity : AppCompatActivity() {
    /**
     * Each factory sets only one extra. onCreate checks the preset id first, so an intent carrying
     * both would show the preset.
     */
    companion object {
        private const val EXTRA_PRESET_ID = "preset_id"
        private const val EXTRA_RECIPE_ID = "recipe_id"

        fun preset(context: Context, presetId: String): Intent =
            Intent(context, BaitRecipeDetailActivity::class.java).putExtra(EXTRA_PRESET_ID, presetId)

        fun mine(context: Context, recipeId: Long): Intent =
            Intent(context, BaitRecipeDetailActivity::class.java).putExtra(EXTRA_RECIPE_ID, recipeId)
    }

    /**
     * The recipe layout is inflated into the toolbar shell's content container. show finds its
     * views through this field, so show must not run before onCreate assigns it.
     */
    private lateinit var page: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = "饵方详情"
        toolbar.setNavigationOnClickListener { finish() }
        val container = findViewById<ViewGroup>(R.id.content)
        page = layoutInflater.inflate(R.layout.activity_bait_recipe_detail, container, false)
        container.addView(page)

        val presetId = intent.getStringExtra(EXTRA_PRESET_ID)
        if (presetId != null) {
            // load returns at once after its first successful call, so calling it here makes
            // presets available even when this screen is the first to need them.
            BaitPresetRepository.load(this)
            val p = BaitPresetRepository.byId(presetId)
            if (p == null) {
                show("没有找到这个饵方", "", "", "")
            } else {
                // The preset body is the summary, a blank line, then one line per component, for
                // example a component named rice with pct 30 gives "rice  30%".
                show(
                    p.name,
                    meta(p.targetFish, p.season, p.waterRatio),
                    p.summary + "\n\n" + p.components.joinToString("\n") { "${it.name}  ${it.pct}%" },
                    p.steps,
                )
            }
        } else {
            // An own recipe is read from the database in a coroutine tied to this activity's
            // lifecycle. A missing extra falls back to id 0.
            lifecycleScope.launch {
                val r = journalRepository().getBaitRecipe(intent.getLongExtra(EXTRA_RECIPE_ID, 0L))
                // Own recipes have no summary or components, so their body is empty and show hides
                // it.
                if (r == null) show("没有找到这个饵方", "", "", "")
                else show(r.name, meta(r.targetFish, r.season, r.waterRatio), "", r.steps)
            }
        }
    }

    /**
     * Blank fields are dropped, so fish "carp", a blank season and ratio "1:0.80" give "对象鱼 carp ·
     * 饵水比 1:0.80".
     */
    private fun meta(fish: String, season: String, ratio: String): String =
        listOf("对象鱼" to fish, "季节" to season, "饵水比" to ratio)
            .filter { it.second.isNotBlank() }
            .joinToString(" · ") { "${it.first} ${it.second}" }

    private fun show(name: String, meta: String, body: String, steps: String) {
        page.findViewById<TextView>(R.id.recipe_name).text = name
        page.findViewById<TextView>(R.id.recipe_meta).text = meta
        page.findViewById<TextView>(R.id.recipe_body).apply {
            text = body
            // A blank body is hidden rather than leaving an empty gap above the steps.
            visibility = if (body.isBlank()) View.GONE else View.VISIBLE
        }
        // Blank steps are replaced by a placeholder, so the steps line is never empty.
        page.findViewById<TextView>(R.id.recipe_steps).text = steps.ifBlank { "未填写步骤" }
    }
}
