/*
 * Draws label and value pairs as vertical bars scaled against the largest value, each with its
 * value above it and its label below. Whole numbers print as they are, others with one decimal,
 * so count series and rate series share this view. setData replaces the bars and redraws.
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
import java.util.Locale

/** 竖向柱状图：月度出钓次数、时段效率 */
class JournalBarChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.brand_primary)
    }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = sp(10f)
        color = ContextCompat.getColor(context, R.color.text_secondary)
    }
    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = sp(10f)
        color = ContextCompat.getColor(context, R.color.text_primary)
    }

    var items: List<Pair<String, Number>> = emptyList()
        private set

    fun setData(data: List<Pair<String, Number>>) {
        items = data
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(resolveSize(dp(140f).toInt(), heightMeasureSpec), MeasureSpec.EXACTLY))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (items.isEmpty()) return
        // Floored so an all-zero series draws flat bars instead of dividing by zero.
        val maxV = items.maxOf { it.second.toDouble() }.coerceAtLeast(1e-6)
        val slot = width.toFloat() / items.size
        val barW = (slot * 0.5f).coerceAtMost(dp(28f))
        val top = dp(16f)
        val bottom = height - dp(18f)
        items.forEachIndexed { i, (label, v) ->
            val cx = slot * i + slot / 2f
            val barTop = bottom - ((bottom - top) * v.toDouble() / maxV).toFloat()
            canvas.drawRoundRect(RectF(cx - barW / 2f, barTop, cx + barW / 2f, bottom), dp(3f), dp(3f), barPaint)
            val d = v.toDouble()
            val text = if (d == Math.floor(d)) d.toLong().toString() else String.format(Locale.US, "%.1f", d)
            canvas.drawText(text, cx, barTop - dp(4f), valuePaint)
            canvas.drawText(label, cx, height - dp(4f), labelPaint)
        }
    }

    private fun dp(v: Float) = v * resources.displayMetrics.density
    private fun sp(v: Float) = v * resources.displayMetrics.scaledDensity
}
