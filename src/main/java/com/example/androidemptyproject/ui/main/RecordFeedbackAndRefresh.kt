/*
 * Writes a star score and hit flag for a mix session, then rebinds the list and shows a short
 * confirmation toast.
 */
package com.example.androidemptyproject.ui.main

import android.content.Context
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.BaitMixSessionEntity
import com.example.androidemptyproject.util.journalRepository

internal suspend fun BaitFragment.recordFeedbackAndRefresh(
    ctx: Context,
    session: BaitMixSessionEntity,
    score: Int,
    hit: Boolean
) {
    ctx.journalRepository().recordMixFeedback(session.id, score, hit)
    // Skipped when the fragment has no view; running after the write lets the rebound list reflect
    // the new feedback.
    view?.findViewById<RecyclerView>(R.id.list)?.let { bindList(it) }
    Toast.makeText(ctx, "已回写 ${score}★ 口情并更新命中率", Toast.LENGTH_SHORT).show()
}
