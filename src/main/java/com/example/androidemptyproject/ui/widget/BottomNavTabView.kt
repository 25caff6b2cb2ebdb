/*
 * One tab of the bottom bar: an icon above a label, built in code. setTabSelected colours the
 * selected tab with the brand colour on a light pill, greys the others and scales the icon up a
 * little, with a short animation when asked.
 */
package com.example.androidemptyproject.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.androidemptyproject.R

class BottomNavTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val icon = ImageView(context)
    private val label = TextView(context)
    private val pill = GradientDrawable().apply {
        cornerRadius = dp(18f)
        setColor(ContextCompat.getColor(context, R.color.widget_tab_selected_bg))
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        isClickable = true
        val pad = dp(6f).toInt()
        setPadding(pad, pad, pad, pad)
        addView(icon, LayoutParams(dp(24f).toInt(), dp(24f).toInt()))
        label.textSize = 11f
        label.maxLines = 1
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        setTabSelected(selected = false, animate = false)
    }

    fun bind(iconRes: Int, label: String) {
        icon.setImageResource(iconRes)
        this.label.text = label
        contentDescription = label
    }

    fun setTabSelected(selected: Boolean, animate: Boolean) {
        isSelected = selected
        val color = ContextCompat.getColor(context, if (selected) R.color.brand_primary else R.color.text_gray)
        icon.setColorFilter(color)
        label.setTextColor(color)
        label.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        background = if (selected) pill else null
        val scale = if (selected) 1.15f else 1f
        icon.animate().cancel()
        if (animate) {
            icon.animate().scaleX(scale).scaleY(scale).setDuration(220L).start()
        } else {
            icon.scaleX = scale
            icon.scaleY = scale
        }
    }

    private fun dp(v: Float) = v * resources.displayMetrics.density
}
