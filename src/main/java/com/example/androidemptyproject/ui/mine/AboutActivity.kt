/*
 * About screen: the app's name, version (from the package) and contact details from AppConfig.
 */
package com.example.androidemptyproject.ui.mine

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.androidemptyproject.R
import com.example.androidemptyproject.config.AppConfig
import com.google.android.material.appbar.MaterialToolbar

class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = "关于"
        toolbar.setNavigationOnClickListener { finish() }
        val container = findViewById<ViewGroup>(R.id.content)
        val page = layoutInflater.inflate(R.layout.activity_about, container, false)
        container.addView(page)

        // runCatching turns a failed package lookup into null, and versionName can itself be null.
        // Both cases show as "未标注".
        val version = runCatching { packageManager.getPackageInfo(packageName, 0).versionName }.getOrNull()
        page.findViewById<TextView>(R.id.about_name).text = AppConfig.APP_NAME
        page.findViewById<TextView>(R.id.about_version).text = "版本 ${version ?: "未标注"} · ${AppConfig.PACKAGE_NAME}"
        // CONTACT_EMAIL is empty until a mailbox is set up.
        val email = AppConfig.CONTACT_EMAIL.ifEmpty { "暂未开放" }
        // Three lines are joined with "\n" into one TextView: the email fallback above and the two
        // URLs from AppConfig.
        page.findViewById<TextView>(R.id.about_contact).text =
            "联系邮箱：$email\n关于我们：${AppConfig.ABOUT_US_URL}\n商务合作：${AppConfig.BUSINESS_COOPERATION_URL}"
    }
}
