/*
 * One preset bait recipe from assets/bait_presets.json: target fish and season labels, the
 * bait-to-water ratio text (e.g. "1:0.80"), a summary, the mixing steps and its components, each a
 * named share in percent of the dry mix.
 */
package com.example.androidemptyproject.encyclopedia

data class BaitPreset(
    val id: String,
    val name: String,
    val targetFish: String,
    val season: String,
    val waterRatio: String,
    val summary: String,
    val steps: String,
    val components: List<Component>,
) {
    data class Component(val name: String, val pct: Int)
}
