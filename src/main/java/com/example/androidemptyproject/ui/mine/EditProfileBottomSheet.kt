/*
 * Edits the nickname and bio stored in JournalPrefs. The fields start with the stored values. Save
 * writes them back, calls onSaved and dismisses, while Cancel only dismisses. Callers use show,
 * which attaches the callback and shows the sheet through the host's parent fragment manager.
 */
package com.example.androidemptyproject.ui.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.example.androidemptyproject.R
import com.example.androidemptyproject.util.JournalPrefs
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

class EditProfileBottomSheet : BottomSheetDialogFragment() {

    /**
     * A plain field set by show and kept in neither arguments nor saved state, so a recreated
     * sheet has it null and the ?. call does nothing.
     */
    var onSaved: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.dialog_edit_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val nickname = view.findViewById<TextInputEditText>(R.id.input_nickname)
        val bio = view.findViewById<TextInputEditText>(R.id.input_bio)
        nickname.setText(JournalPrefs.nickname)
        bio.setText(JournalPrefs.bio)

        view.findViewById<MaterialButton>(R.id.btn_cancel).setOnClickListener { dismiss() }
        view.findViewById<MaterialButton>(R.id.btn_save).setOnClickListener {
            // Null, empty or whitespace-only input falls back to a fixed default name, while the
            // bio is stored as typed, even if empty.
            JournalPrefs.nickname = nickname.text?.toString().orEmpty().ifBlank { "汐洲钓友" }
            JournalPrefs.bio = bio.text?.toString().orEmpty()
            // The prefs are written first, so the host sees the new values when the callback runs.
            onSaved?.invoke()
            dismiss()
        }
    }

    companion object {
        const val TAG = "EditProfileBottomSheet"

        fun show(host: Fragment, onSaved: () -> Unit) {
            EditProfileBottomSheet().apply {
                this.onSaved = onSaved
            }.show(host.parentFragmentManager, TAG)
        }
    }
}
