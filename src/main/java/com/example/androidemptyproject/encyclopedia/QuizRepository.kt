/*
 * Holds the quiz questions read once from assets/quiz.json and picks the day's question. Each
 * question has a stable id, a prompt, its options and the index of the right option.
 */
package com.example.androidemptyproject.encyclopedia

import android.content.Context
import org.json.JSONObject
import java.util.TimeZone

object QuizRepository {

    data class Question(
        val id: String,
        val prompt: String,
        val options: List<String>,
        val answerIndex: Int,
    ) {
        fun isCorrect(choice: Int): Boolean = choice == answerIndex
    }

    private var questions: List<Question> = emptyList()

    fun load(context: Context) {
        if (questions.isNotEmpty()) return
        val json = context.assets.open("quiz.json").bufferedReader().use { it.readText() }
        val arr = JSONObject(json).getJSONArray("questions")
        questions = List(arr.length()) { i ->
            val o = arr.getJSONObject(i)
            val opts = o.getJSONArray("options")
            Question(
                id = o.getString("id"),
                prompt = o.getString("prompt"),
                options = List(opts.length()) { opts.getString(it) },
                answerIndex = o.getInt("answer"),
            )
        }
    }

    /** The same question all day, moving one question on each local calendar day. */
    fun questionForToday(): Question {
        val now = System.currentTimeMillis()
        val day = (now + TimeZone.getDefault().getOffset(now)) / 86_400_000L
        return questions[(day % questions.size).toInt()]
    }
}
