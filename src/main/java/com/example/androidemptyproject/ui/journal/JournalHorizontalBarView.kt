/*
 * Draws a list of name and count pairs as rows, each with a left label and a right-aligned count
 * with unit on one line and a rounded bar below, scaled against the largest count. setData
 * replaces the items and unit and triggers layout, so the view grows by 46dp per row.
 */
package com.example.androidemptyproject.ui.journal

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.example.androidemptyproject.R

/** 每行一项：名称与数量在上，条形在下 */
class JournalHorizontalBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.brand_primary)
    }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = sp(12f)
        color = ContextCompat.getColor(context, R.color.text_primary)
    }
    private val countPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = sp(11f)
        color = ContextCompat.getColor(context, R.color.text_secondary)
        textAlign = Paint.Align.RIGHT
    }

    private var items: List<Pair<String, Int>> = emptyList()
    private var unitSuffix: String = "尾"

    fun setData(data: List<Pair<String, Int>>, unit: String = "尾") {
        items = data
        unitSuffix = unit
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val row = dp(46f)
        // An empty list still reserves one row, so the view is 52dp tall instead of collapsing.
        val n = items.size.coerceAtLeast(1)
        val h = (n * row + dp(6f)).toInt()
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (items.isEmpty()) return
        // Largest count, floored at 1 so an all-zero list gives zero-width bars instead of
        // dividing by zero; with a maximum of 10, a count of 5 fills half the bar width.
        val maxV = items.maxOf { it.second }.coerceAtLeast(1)
        val rowH = dp(46f)
        val padL = dp(8f)
        val padR = dp(8f)
        val barAreaW = width - padL - padR
        items.forEachIndexed { i, (name, v) ->
            val top = dp(2f) + i * rowH
            val baseline = top + dp(15f)
            // Names are cut to 55% of the bar area so they leave room for the count on the right.
            canvas.drawText(
                ellipsize(name, labelPaint, barAreaW * 0.55f),
                padL,
                baseline,
                labelPaint,
            )
            // trim drops the trailing space when the unit is empty.
            canvas.drawText(
                "$v $unitSuffix".trim(),
                width - padR,
                baseline,
                countPaint,
            )
            val barTop = top + dp(22f)
            val barH = dp(12f)
            val frac = v.toFloat() / maxV
            canvas.drawRoundRect(
                RectF(padL, barTop, padL + barAreaW * frac, barTop + barH),
                dp(4f),
                dp(4f),
                barPaint,
            )
        }
    }

    /**
     * Removes characters from the end until the text plus the ellipsis fits; it never goes below
     * one character, and trimEnd keeps a space from sitting right before the ellipsis.
     */
    private fun ellipsize(text: String, paint: Paint, maxW: Float): String {
        if (paint.measureText(text) <= maxW) return text
        var end = text.length
        while (end > 1 && paint.measureText(text.take(end) + "…") > maxW) end--
        return text.take(end).trimEnd() + "…"
    }

    private fun dp(v: Float) = v * resources.displayMetrics.density
    private fun sp(v: Float) = v * resources.displayMetrics.scaledDensity
}
