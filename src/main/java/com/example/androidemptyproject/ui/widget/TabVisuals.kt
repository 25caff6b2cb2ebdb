/*
 * Shared look of the main tabs: the page background, and the empty-state panel (the include of
 * layout view_empty_state) filled with an image, a title, a message, a row of feature chips and
 * a primary button, plus a secondary text action that shows only when it has a label.
 */
package com.example.androidemptyproject.ui.widget

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.androidemptyproject.R

object TabVisuals {

    fun bindBackground(root: View, drawableRes: Int) {
        root.setBackgroundResource(drawableRes)
    }

    fun setupEmptyState(
        panel: View,
        imageRes: Int,
        title: String,
        description: String,
        chips: List<String>,
        primaryLabel: String,
        secondaryLabel: String? = null,
        onPrimary: () -> Unit,
        onSecondary: (() -> Unit)? = null,
    ) {
        val ctx = panel.context
        panel.findViewById<ImageView>(R.id.empty_image).setImageResource(imageRes)
        panel.findViewById<TextView>(R.id.empty_title).text = title
        panel.findViewById<TextView>(R.id.empty_message).text = description

        val row = panel.findViewById<LinearLayout>(R.id.empty_chips)
        row.removeAllViews()
        val density = ctx.resources.displayMetrics.density
        chips.forEach { text ->
            row.addView(TextView(ctx).apply {
                this.text = text
                textSize = 12f
                setTextColor(ContextCompat.getColor(ctx, R.color.brand_primary))
                setPadding((10 * density).toInt(), (4 * density).toInt(), (10 * density).toInt(), (4 * density).toInt())
                background = GradientDrawable().apply {
                    cornerRadius = 12 * density
                    setColor(ContextCompat.getColor(ctx, R.color.widget_tab_selected_bg))
                }
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply { marginStart = (4 * density).toInt(); marginEnd = (4 * density).toInt() }
            })
        }

        panel.findViewById<TextView>(R.id.empty_primary).apply {
            text = primaryLabel
            setOnClickListener { onPrimary() }
        }
        panel.findViewById<TextView>(R.id.empty_secondary).apply {
            visibility = if (secondaryLabel == null) View.GONE else View.VISIBLE
            text = secondaryLabel
            setOnClickListener { onSecondary?.invoke() }
        }
    }
}
