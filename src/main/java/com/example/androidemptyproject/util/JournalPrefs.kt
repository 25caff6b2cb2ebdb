/*
 * Keeps the journal's small local settings in one SharedPreferences file: the season goals, the
 * profile nickname and bio, the bait rest countdown, the home tide chip selections, the water type
 * memo and the gear checklist scene. init must run once with a Context before any property is read.
 */
package com.example.androidemptyproject.util

import android.content.Context
import android.content.SharedPreferences

object JournalPrefs {

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("journal_prefs", Context.MODE_PRIVATE)
    }

    var seasonGoalTrips: Int
        get() = prefs.getInt("season_goal_trips", 12)
        set(v) = prefs.edit().putInt("season_goal_trips", v).apply()
    var seasonGoalFish: Int
        get() = prefs.getInt("season_goal_fish", 60)
        set(v) = prefs.edit().putInt("season_goal_fish", v).apply()

    var nickname: String
        get() = prefs.getString("nickname", null) ?: "汐洲钓友"
        set(v) = prefs.edit().putString("nickname", v).apply()
    var bio: String
        get() = prefs.getString("bio", null).orEmpty()
        set(v) = prefs.edit().putString("bio", v).apply()

    /** Deadline on the SystemClock.elapsedRealtime clock; 0 means no countdown. */
    var baitRestEndElapsed: Long
        get() = prefs.getLong("bait_rest_end_elapsed", 0L)
        set(v) = prefs.edit().putLong("bait_rest_end_elapsed", v).apply()
    var baitRestTotalSeconds: Int
        get() = prefs.getInt("bait_rest_total_seconds", 0)
        set(v) = prefs.edit().putInt("bait_rest_total_seconds", v).apply()
    var baitRestTitle: String
        get() = prefs.getString("bait_rest_title", null).orEmpty()
        set(v) = prefs.edit().putString("bait_rest_title", v).apply()

    fun clearBaitRestTimer() {
        prefs.edit()
            .remove("bait_rest_end_elapsed")
            .remove("bait_rest_total_seconds")
            .remove("bait_rest_title")
            .apply()
    }

    /** Enum names; an empty string lets the caller fall back to its default. */
    var tidePhase: String
        get() = prefs.getString("tide_phase", null).orEmpty()
        set(v) = prefs.edit().putString("tide_phase", v).apply()
    var tideWind: String
        get() = prefs.getString("tide_wind", null).orEmpty()
        set(v) = prefs.edit().putString("tide_wind", v).apply()
    var tidePressure: String
        get() = prefs.getString("tide_pressure", null).orEmpty()
        set(v) = prefs.edit().putString("tide_pressure", v).apply()
    var tideWater: String
        get() = prefs.getString("tide_water", null).orEmpty()
        set(v) = prefs.edit().putString("tide_water", v).apply()

    var memoWater: String
        get() = prefs.getString("memo_water", null) ?: "wild"
        set(v) = prefs.edit().putString("memo_water", v).apply()

    var gearScene: String
        get() = prefs.getString("gear_scene", null) ?: "light"
        set(v) = prefs.edit().putString("gear_scene", v).apply()
}
