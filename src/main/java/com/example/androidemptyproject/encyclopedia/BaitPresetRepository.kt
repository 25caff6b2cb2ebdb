/*
 * Holds the preset bait recipes read once from assets/bait_presets.json, in file order.
 */
package com.example.androidemptyproject.encyclopedia

import android.content.Context
import org.json.JSONObject

object BaitPresetRepository {

    /**
     * Empty until load runs, so byId finds nothing before that.
     */
    var recipes: List<BaitPreset> = emptyList()
        private set

    fun load(context: Context) {
        // A non-empty list marks the file as read, so later calls return at once. A file with zero
        // presets would be read again on every call.
        if (recipes.isNotEmpty()) return
        val json = context.assets.open("bait_presets.json").bufferedReader().use { it.readText() }
        val arr = JSONObject(json).getJSONArray("presets")
        // Any missing key makes getString or getInt throw, which aborts the whole parse before
        // recipes is assigned, so recipes keeps its earlier value.
        recipes = List(arr.length()) { i ->
            val o = arr.getJSONObject(i)
            val parts = o.getJSONArray("components")
            BaitPreset(
                id = o.getString("id"),
                name = o.getString("name"),
                targetFish = o.getString("targetFish"),
                season = o.getString("season"),
                waterRatio = o.getString("waterRatio"),
                summary = o.getString("summary"),
                steps = o.getString("steps"),
                components = List(parts.length()) { j ->
                    val c = parts.getJSONObject(j)
                    BaitPreset.Component(c.getString("name"), c.getInt("pct"))
                },
            )
        }
    }

    /**
     * Linear scan in file order; null when no preset has that id or load has not run yet.
     */
    fun byId(id: String): BaitPreset? = recipes.firstOrNull { it.id == id }
}
