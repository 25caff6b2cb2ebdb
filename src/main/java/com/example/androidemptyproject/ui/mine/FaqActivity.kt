/*
 * Shows a static FAQ screen on the shared toolbar layout, inflating a body layout into the content
 * container and setting fixed text on it.
 */
package com.example.androidemptyproject.ui.mine

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.androidemptyproject.R
import com.google.android.material.appbar.MaterialToolbar

class FaqActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = "常见问题"
        toolbar.setNavigationOnClickListener { finish() }
        val container = findViewById<ViewGroup>(R.id.content)
        // With attachToRoot true the body is already inside container, so the TextView is found by
        // searching container.
        layoutInflater.inflate(R.layout.activity_stats_body, container, true)
        // Four numbered question-and-answer entries in one string, where blank lines separate
        // entries and a single newline separates each question from its answer.
        container.findViewById<TextView>(R.id.body).text =
            "1. 潮饵台的「岸矶潮汐窗口仪」是如何计算的？\n" +
                "窗口仪基于本地引擎，根据您选择的潮汐阶段、风力等级、气压趋势与水域环境实时评估窗口得分、建议水深与站位安全提示，无需联网即可使用。\n\n" +
                "2. 开饵配比与实战方案会保存吗？\n" +
                "在「开饵室」保存的多组分方案、醒饵计时、口情回写及同步回执单号（MIX-YYYYMMDD-XXXX）均实时保存在本地数据库中，可随时带入出钓记录或在统计页查看命中率排行。\n\n" +
                "3. 没网能看 96 篇岸矶百科和实操清单吗？\n" +
                "可以。全套 96 篇岸矶技法百科、配图、实操要点勾选清单与装备打包模板均内置于本地，离线即可完整浏览与保存进度。\n\n" +
                "4. 登录是否必须？\n" +
                "不必。不登录也能完整使用潮饵台、开饵室、钓场志、矶录与百科功能；登录仅用于账号身份绑定（若已开通）。"
    }
}
