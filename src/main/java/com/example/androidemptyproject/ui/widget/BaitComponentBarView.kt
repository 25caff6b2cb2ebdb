/*
 * Draws BaitMixEngine's mix as one stacked bar: base bait, conditioner, gluten and water, each a
 * segment as wide as its share of the total weight, with a legend row of swatches and amounts
 * below (water in ml counts as grams).
 */
package com.example.androidemptyproject.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.example.androidemptyproject.R

class BaitComponentBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val names = listOf("主饵", "状态粉", "拉丝粉", "清水")
    private val units = listOf("g", "g", "g", "ml")
    private val paints = listOf(R.color.widget_base, R.color.widget_cond, R.color.widget_gluten, R.color.widget_water).map {
        Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, it) }
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = sp(10.5f)
        color = ContextCompat.getColor(context, R.color.text_secondary)
    }

    /** base, cond, gluten, water in that order. */
    var parts: List<Double> = listOf(0.0, 0.0, 0.0, 0.0)
        private set

    fun setMixBreakdown(base: Double, cond: Double, gluten: Double, water: Double) {
        parts = listOf(base, cond, gluten, water)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(resolveSize(dp(48f).toInt(), heightMeasureSpec), MeasureSpec.EXACTLY))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val total = parts.sum()
        if (total <= 0.0) return
        val w = width.toFloat()
        var x = 0f
        parts.forEachIndexed { i, v ->
            val segW = (w * v / total).toFloat()
            canvas.drawRect(RectF(x, 0f, x + segW, dp(16f)), paints[i])
            x += segW
        }
        val cell = w / parts.size
        parts.forEachIndexed { i, v ->
            val cx = cell * i
            canvas.drawRect(RectF(cx, dp(27f), cx + dp(8f), dp(35f)), paints[i])
            canvas.drawText("${names[i]} ${v.toInt()}${units[i]}", cx + dp(11f), dp(35f), textPaint)
        }
    }

    private fun dp(v: Float) = v * resources.displayMetrics.density
    private fun sp(v: Float) = v * resources.displayMetrics.scaledDensity
}
