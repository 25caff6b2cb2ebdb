/*
 * Shows an article body in a container as one bold heading and one body text per parsed section,
 * built in code with the legacy body view's text size and colour. A body without any titled
 * section is shown as plain text in the legacy view instead, and the container is hidden. When
 * collapsible is true, tapping a heading hides or shows its body.
 */
package com.example.androidemptyproject.util

import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

object ArticleSectionBinder {

    fun bind(
        container: LinearLayout,
        inflater: LayoutInflater,
        markdown: String,
        legacyTextView: TextView,
        collapsible: Boolean,
    ) {
        val sections = ArticleSectionParser.parse(markdown)
        container.removeAllViews()
        if (sections.none { it.title != null }) {
            container.visibility = View.GONE
            legacyTextView.visibility = View.VISIBLE
            legacyTextView.text = markdown.trim()
            return
        }
        legacyTextView.visibility = View.GONE
        container.visibility = View.VISIBLE
        val ctx = inflater.context
        val size = legacyTextView.textSize
        val color = legacyTextView.currentTextColor
        val gap = (8 * ctx.resources.displayMetrics.density).toInt()
        sections.forEach { section ->
            val body = TextView(ctx).apply {
                text = section.body
                setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
                setTextColor(color)
                setLineSpacing(0f, 1.3f)
                visibility = if (section.body.isEmpty()) View.GONE else View.VISIBLE
            }
            section.title?.let { title ->
                val heading = TextView(ctx).apply {
                    text = title
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 1.15f)
                    setTextColor(color)
                    setTypeface(typeface, Typeface.BOLD)
                    setPadding(0, gap, 0, gap / 2)
                }
                if (collapsible) {
                    heading.setOnClickListener {
                        body.visibility = if (body.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                    }
                }
                container.addView(heading)
            }
            container.addView(body)
        }
    }
}
