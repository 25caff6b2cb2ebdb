/*
 * Daily quiz: today's question from QuizRepository with one button per option. The first answer
 * of the day is kept in DailyQuizEntity (keyed "yyyy-MM-dd"); once answered, the choice and the
 * right option are shown and the options are locked until the next day.
 */
package com.example.androidemptyproject.ui.journal

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.DailyQuizEntity
import com.example.androidemptyproject.encyclopedia.QuizRepository
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class QuizActivity : AppCompatActivity() {

    private lateinit var page: View
    private var optionButtons: List<MaterialButton> = emptyList()
    /**
     * The key is fixed when the activity is constructed, using the device's default time zone. A
     * screen left open past midnight keeps the earlier day's key.
     */
    private val dayKey = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = "今日一题"
        toolbar.setNavigationOnClickListener { finish() }
        val container = findViewById<ViewGroup>(R.id.content)
        page = layoutInflater.inflate(R.layout.activity_quiz, container, false)
        container.addView(page)

        QuizRepository.load(this)
        val question = QuizRepository.questionForToday()
        page.findViewById<TextView>(R.id.quiz_prompt).text = question.prompt
        val options = page.findViewById<LinearLayout>(R.id.quiz_options)
        // There is one button per option, and each button passes its own index i to answer. The
        // buttons are kept in optionButtons so showResult can lock them all.
        optionButtons = question.options.mapIndexed { i, text ->
            MaterialButton(this).apply {
                this.text = text
                isAllCaps = false
                setOnClickListener { answer(question, i) }
                options.addView(this, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            }
        }
        // A stored answer is applied only when its questionId matches today's question. A row
        // holding another question's id leaves the options open.
        lifecycleScope.launch {
            val saved = journalRepository().dailyQuizDao().get(dayKey)
            if (saved != null && saved.questionId == question.id) showResult(question, saved.chosenIndex)
        }
    }

    /**
     * showResult disables every option before the save is launched, so a second tap cannot reach
     * answer again.
     */
    private fun answer(question: QuizRepository.Question, choice: Int) {
        val entity = DailyQuizEntity(dayKey, question.id, choice, question.isCorrect(choice))
        showResult(question, choice)
        lifecycleScope.launch { journalRepository().dailyQuizDao().save(entity) }
    }

    /**
     * If the choice is the right one, only the ✓ mark appears, because the answerIndex branch is
     * tested first. Example: answerIndex 2 and choice 0 give button 2 "✓ …" and button 0 "✗ …",
     * and the rest stay unchanged.
     */
    private fun showResult(question: QuizRepository.Question, choice: Int) {
        optionButtons.forEachIndexed { i, b ->
            b.isEnabled = false
            if (i == question.answerIndex) b.text = "✓ ${question.options[i]}"
            else if (i == choice) b.text = "✗ ${question.options[i]}"
        }
        // isCorrect decides the message. When the answer is wrong, the right option's text is read
        // through answerIndex.
        page.findViewById<TextView>(R.id.quiz_result).text = if (question.isCorrect(choice)) {
            "回答正确！明天再来挑战新题"
        } else {
            "答错了，正确答案：${question.options[question.answerIndex]}"
        }
    }
}
