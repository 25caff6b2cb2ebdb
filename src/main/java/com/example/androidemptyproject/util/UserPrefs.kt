/*
 * Keeps the signed-in account (access token, phone, nickname) in its own SharedPreferences file.
 * A non-empty token means signed in. init must run once with a Context before any other call.
 */
package com.example.androidemptyproject.util

import android.content.Context
import android.content.SharedPreferences

object UserPrefs {

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
    }

    /** Called by the sign-in screen after a successful login. */
    fun saveLogin(token: String, phone: String, nickname: String) {
        prefs.edit()
            .putString("access_token", token)
            .putString("user_phone", phone)
            .putString("nickname", nickname)
            .apply()
    }

    fun getAccessToken(): String? = prefs.getString("access_token", null)

    fun isLoggedIn(): Boolean = !getAccessToken().isNullOrEmpty()

    val userPhone: String get() = prefs.getString("user_phone", null).orEmpty()

    val nickname: String get() = prefs.getString("nickname", null).orEmpty()

    /** 13800000000 -> 138****0000; shorter numbers are returned as they are. */
    fun maskPhone(phone: String): String =
        if (phone.length >= 7) phone.take(3) + "****" + phone.takeLast(4) else phone

    fun clear() {
        prefs.edit().clear().apply()
    }
}
