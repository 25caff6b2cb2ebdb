/*
 * Draws a fixed-height grouped bar chart comparing two periods metric by metric: a legend of two
 * colour swatches on top, then one group per MetricPair with the previous-period bar left of
 * centre and the current-period bar right of it, each topped by its value, and the metric label
 * along the bottom. setComparison stores the labels and pairs and asks for layout and redraw, and
 * onDraw reads that state.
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
import kotlin.math.max

/** 本月 vs 上月，同一指标并列柱对比 */
class DualPeriodComparisonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /**
     * One group in the chart; isInt picks whole-number or one-decimal value text for both bars of
     * the group.
     */
    data class MetricPair(
        val label: String,
        val thisVal: Float,
        val lastVal: Float,
        val isInt: Boolean = true,
    )

    private val thisPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.brand_primary)
    }
    private val lastPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.chart_prev_month)
    }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = sp(12f)
        color = ContextCompat.getColor(context, R.color.text_primary)
    }
    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = sp(10f)
        color = ContextCompat.getColor(context, R.color.text_secondary)
    }
    private val legendPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = sp(11f)
        color = ContextCompat.getColor(context, R.color.text_gray)
    }

    private var metrics = emptyList<MetricPair>()
    private var thisLabel: String = "本月"
    private var lastLabel: String = "上月"

    /**
     * Replaces all state at once, so both legend labels and the pairs take effect together on the
     * next draw.
     */
    fun setComparison(thisLabel: String, lastLabel: String, pairs: List<MetricPair>) {
        this.thisLabel = thisLabel
        this.lastLabel = lastLabel
        metrics = pairs
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is always 176dp whatever the parent allows; width follows the normal measure
        // spec.
        val h = dp(176f).toInt()
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val pad = dp(12f)
        val legendY = dp(14f)

        // 图例
        canvas.drawRoundRect(RectF(pad, legendY - dp(8f), pad + dp(12f), legendY + dp(2f)), dp(2f), dp(2f), thisPaint)
        canvas.drawText(thisLabel, pad + dp(16f), legendY, legendPaint)
        // The second legend entry starts a fixed 68dp from the padding, not after the measured
        // width of the first label.
        val lastLegendX = pad + dp(68f)
        canvas.drawRoundRect(RectF(lastLegendX, legendY - dp(8f), lastLegendX + dp(12f), legendY + dp(2f)), dp(2f), dp(2f), lastPaint)
        canvas.drawText(lastLabel, lastLegendX + dp(16f), legendY, legendPaint)

        // With no metrics only the legend is drawn.
        if (metrics.isEmpty()) return

        val chartTop = dp(38f)
        val chartBottom = height - dp(28f)
        // The plot runs from 38dp down to 28dp above the bottom edge and is kept at least 40dp
        // tall.
        val chartH = (chartBottom - chartTop).coerceAtLeast(dp(40f))
        val groupCount = metrics.size
        // Width is split evenly between groups; each bar takes 24% of its group but never more
        // than 26dp.
        val groupW = (width - pad * 2) / groupCount
        val barW = minOf(groupW * 0.24f, dp(26f))
        val barGap = dp(6f)

        metrics.forEachIndexed { i, m ->
            val maxV = max(m.thisVal, m.lastVal).coerceAtLeast(1f)
            val cx = pad + groupW * i + groupW / 2f
            val lastH = chartH * (m.lastVal / maxV)
            val thisH = chartH * (m.thisVal / maxV)

            // The bars sit 3dp either side of the group centre, with the previous period on the
            // left.
            val lastLeft = cx - barGap / 2f - barW
            val lastTop = chartBottom - lastH
            canvas.drawRoundRect(RectF(lastLeft, lastTop, lastLeft + barW, chartBottom), dp(4f), dp(4f), lastPaint)
            canvas.drawText(formatVal(m.lastVal, m.isInt), lastLeft + barW / 2f, lastTop - dp(4f), valuePaint)

            val thisLeft = cx + barGap / 2f
            val thisTop = chartBottom - thisH
            canvas.drawRoundRect(RectF(thisLeft, thisTop, thisLeft + barW, chartBottom), dp(4f), dp(4f), thisPaint)
            canvas.drawText(formatVal(m.thisVal, m.isInt), thisLeft + barW / 2f, thisTop - dp(4f), valuePaint)

            canvas.drawText(m.label, cx, height - dp(6f), labelPaint)
        }
    }

    /**
     * isInt truncates toward zero (3.9 shows as 3); otherwise one decimal with Locale.US, so the
     * separator is always a dot.
     */
    private fun formatVal(v: Float, isInt: Boolean): String = if (isInt) v.toInt().toString()
    else String.format(Locale.US, "%.1f", v)

    private fun dp(v: Float): Float = v * resources.displayMetrics.density
    private fun sp(v: Float): Float = v * resources.displayMetrics.scaledDensity
}
