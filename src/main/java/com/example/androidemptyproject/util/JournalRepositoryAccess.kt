/*
 * Hands any Context a JournalRepository over the process-wide AppDatabase instance.
 */
package com.example.androidemptyproject.util

import android.content.Context
import com.example.androidemptyproject.data.JournalRepository
import com.example.androidemptyproject.data.local.AppDatabase

fun Context.journalRepository(): JournalRepository = JournalRepository(AppDatabase.getInstance(this))
