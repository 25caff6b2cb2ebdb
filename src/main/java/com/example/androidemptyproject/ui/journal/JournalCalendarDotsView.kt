/*
 * Draws one month as a seven-column grid of numbered circles whose fill is chosen by each day's
 * heat level. setMonthHeatmap (or setMonth, which gives every listed day level 3) stores the
 * levels and the month length, and onMeasure sizes the height to the number of week rows that
 * length needs. Day 1 always starts the first column; the weekday of the first is not used.
 */
package com.example.androidemptyproject.ui.journal

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.example.androidemptyproject.R
import java.util.Calendar

class JournalCalendarDotsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val dayPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = sp(11f)
        color = ContextCompat.getColor(context, R.color.text_secondary)
    }
    private val activeDayPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = sp(11f)
        isFakeBoldText = true
        color = ContextCompat.getColor(context, R.color.white)
    }
    /** 0 级及未知等级的底色 */
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.divider)
    }
    private val level1Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.heatmap_level_1)
    }
    private val level2Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.heatmap_level_2)
    }
    private val level3Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.heatmap_level_3)
    }

    /**
     * Keys are day-of-month numbers starting at 1; a day with no entry draws as level 0.
     */
    private var dayLevels = emptyMap<Int, Int>()
    private var daysInMonth = 30

    /**
     * month follows java.util.Calendar numbering, since it is passed straight to Calendar.set.
     */
    fun setMonth(year: Int, month: Int, active: Set<Int>) {
        setMonthHeatmap(year, month, active.associateWith { 3 })
    }

    /** 按日热度等级着色：0 为无，1–3 逐级加深 */
    fun setMonthHeatmap(year: Int, month: Int, levels: Map<Int, Int>) {
        dayLevels = levels
        // Day is set to 1 before asking for the month length, so the result does not depend on
        // today's date.
        val cal = Calendar.getInstance().apply { set(year, month, 1) }
        daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ceiling of days over seven: 31 days gives 5 rows, 28 gives 4.
        val rows = (daysInMonth + 6) / 7
        val cellH = dp(32f)
        val top = dp(20f)
        val height = (top + rows * cellH + dp(8f)).toInt()
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cellW = (width - dp(8f)) / 7f
        val cellH = dp(32f)
        val top = dp(20f)
        for (day in 1..daysInMonth) {
            val idx = day - 1
            val col = idx % 7
            val row = idx / 7
            val cx = dp(4f) + col * cellW + cellW / 2f
            // cy is the circle centre, so the first row's centre sits on the 20dp top offset with
            // its 12dp radius above it.
            val cy = top + row * cellH
            val radius = dp(12f)
            val level = dayLevels[day] ?: 0
            // Levels other than 1 to 3, including 0 and negatives, use the divider colour.
            val fillPaint = when (level) {
                1 -> level1Paint
                2 -> level2Paint
                3 -> level3Paint
                else -> dotPaint
            }
            // Levels 2 and above switch the number to bold white; levels 0 and 1 keep the secondary
            // text colour.
            val paint = if (level >= 2) activeDayPaint else dayPaint
            canvas.drawCircle(cx, cy, radius, fillPaint)
            val label = day.toString()
            // The text is centred by hand with measureText because these paints keep left
            // alignment; the 4dp drop puts the baseline near mid-circle.
            canvas.drawText(
                label,
                cx - paint.measureText(label) / 2f,
                cy + dp(4f),
                paint,
            )
        }
    }

    private fun dp(value: Float): Float = value * resources.displayMetrics.density

    private fun sp(value: Float): Float = value * resources.displayMetrics.scaledDensity
}
