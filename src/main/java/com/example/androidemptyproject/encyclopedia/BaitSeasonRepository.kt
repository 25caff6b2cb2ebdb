/*
 * Holds the seasonal bait tips read once from assets/bait_season.json: for each season id
 * (spring, summer, autumn, winter) one tip per water type (wild, pit, reservoir, river).
 */
package com.example.androidemptyproject.encyclopedia

import android.content.Context
import org.json.JSONObject
import java.util.Calendar

object BaitSeasonRepository {

    data class Tip(val message: String, val baitState: String)

    private var tips: Map<String, Tip> = emptyMap()

    fun load(context: Context) {
        if (tips.isNotEmpty()) return
        val json = context.assets.open("bait_season.json").bufferedReader().use { it.readText() }
        val root = JSONObject(json)
        tips = buildMap {
            root.keys().forEach { season ->
                val waters = root.getJSONObject(season)
                waters.keys().forEach { water ->
                    val o = waters.getJSONObject(water)
                    put("$season/$water", Tip(o.getString("message"), o.getString("baitState")))
                }
            }
        }
    }

    /** March to May is spring, June to August summer, September to November autumn, else winter. */
    fun currentSeasonId(): String = when (Calendar.getInstance().get(Calendar.MONTH) + 1) {
        in 3..5 -> "spring"
        in 6..8 -> "summer"
        in 9..11 -> "autumn"
        else -> "winter"
    }

    fun tip(seasonId: String, water: String): Tip = tips.getValue("$seasonId/$water")
}
