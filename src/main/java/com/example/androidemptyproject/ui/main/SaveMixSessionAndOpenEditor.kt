/*
 * Saves a session entity built from the mix input and result, then opens the trip editor seeded
 * with the title.
 */
package com.example.androidemptyproject.ui.main

import com.example.androidemptyproject.data.engine.BaitMixEngine
import com.example.androidemptyproject.ui.journal.TripEditorActivity
import com.example.androidemptyproject.util.journalRepository

private suspend fun BaitFragment.saveMixSessionAndOpenEditor(
    title: String,
    input: BaitMixEngine.BaitMixInput,
    result: BaitMixEngine.BaitMixResult
) {
    val ctx = requireContext()
    val repository = ctx.journalRepository()
    // The repository returns the new id, which is both stored on the fragment and passed to the
    // editor.
    val id = repository.saveMixSession(buildEntity(title, input, result))
    lastSavedSessionId = id
    startActivity(TripEditorActivity.intent(requireContext(), seedTitle = title, mixSessionId = id))
}
