package com.example.androidemptyproject.encyclopedia

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.settle
import com.example.androidemptyproject.ui.bait.BaitRecipeDetailActivity
import com.example.androidemptyproject.ui.bait.GearChecklistActivity
import com.example.androidemptyproject.ui.journal.QuizActivity
import com.example.androidemptyproject.util.JournalPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.example.androidemptyproject.clearJournal

@RunWith(RobolectricTestRunner::class)
class AssetScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun clear() = clearJournal()

    private fun TextView.str() = text.toString()

    @Test
    fun dailyQuizJudgesAnswersAndKeepsTheDaysAnswer() {
        QuizRepository.load(app)
        val q = QuizRepository.questionForToday()
        fun launch() = Robolectric.buildActivity(QuizActivity::class.java).setup().get().also { settle() }
        fun QuizActivity.buttons() = findViewById<LinearLayout>(R.id.quiz_options).children.map { it as Button }.toList()
        fun QuizActivity.result() = findViewById<TextView>(R.id.quiz_result).str()
        val wrongText = "答错了，正确答案：${q.options[q.answerIndex]}"

        var quiz = launch()
        assertEquals(q.prompt, quiz.findViewById<TextView>(R.id.quiz_prompt).str())
        quiz.buttons()[(q.answerIndex + 1) % q.options.size].performClick()
        settle()
        assertEquals(wrongText, quiz.result())
        quiz = launch()
        assertEquals(wrongText, quiz.result())
        assertTrue(quiz.buttons().none { it.isEnabled })

        clear()
        quiz = launch()
        quiz.buttons()[q.answerIndex].performClick()
        assertEquals("回答正确！明天再来挑战新题", quiz.result())
    }

    @Test
    fun baitPresetsOpenByIdAndSeasonTipsFollowWaterAndSeason() {
        BaitPresetRepository.load(app)
        assertEquals(listOf("p01", "p02", "p03", "p07", "p11", "p13"), BaitPresetRepository.recipes.map { it.id })
        fun shown(id: String) = Robolectric.buildActivity(BaitRecipeDetailActivity::class.java, BaitRecipeDetailActivity.preset(app, id))
            .setup().get().run { findViewById<TextView>(R.id.recipe_name).str() to findViewById<TextView>(R.id.recipe_meta).str() }
        assertEquals("鲤鱼香甜搓饵" to "对象鱼 鲤鱼 · 季节 夏 · 饵水比 1:0.72", shown("p02"))
        assertEquals("没有找到这个饵方" to "", shown("p99"))

        BaitSeasonRepository.load(app)
        assertEquals(
            listOf("春季野钓主攻浅滩草边，鲫鱼靠岸产卵，饵偏腥香。", "春水上涨，钓回水湾与缓流边，饵要抗流。", "夏季野钓避开正午，早晚钓浅、白天钓深。"),
            listOf("spring" to "wild", "spring" to "river", "summer" to "wild").map { (s, w) -> BaitSeasonRepository.tip(s, w).message },
        )
    }

    @Test
    fun gearChecklistSeedsItsScenes() {
        JournalPrefs.init(app)
        val gear = Robolectric.buildActivity(GearChecklistActivity::class.java).setup().get()
        settle()
        val chips = gear.findViewById<LinearLayout>(R.id.scene_chips).children.map { it as TextView }.toList()
        assertEquals(listOf("岸矶轻装", "守大物", "夜钓专备"), chips.map { it.str() })
        fun shown() = gear.findViewById<RecyclerView>(R.id.list).getChildAt(0).findViewById<TextView>(R.id.label).str() to
            gear.findViewById<TextView>(R.id.progress_text).str()
        assertTrue(chips[0].isSelected)
        assertEquals("短节便携矶竿" to "已打包 0 / 8", shown())

        chips[1].performClick()
        settle()
        assertEquals(listOf(false, true, false), chips.map { it.isSelected })
        assertEquals("硬调长竿与失手绳" to "已打包 0 / 8", shown())
    }
}
