/*
 * Stand-in for the sign-in service, which is not rebuilt here: no server is asked. It takes a
 * phone number and a nickname, makes a local token (random UUID), stores the account through
 * UserPrefs.saveLogin and returns RESULT_OK with extra_login_success = true, as MineFragment reads.
 */
package com.example.androidemptyproject.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.example.androidemptyproject.R
import com.example.androidemptyproject.util.UserPrefs
import com.google.android.material.appbar.MaterialToolbar
import java.util.UUID

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = "登录"
        toolbar.setNavigationOnClickListener { finish() }
        val container = findViewById<ViewGroup>(R.id.content)
        val page = layoutInflater.inflate(R.layout.activity_login, container, false)
        container.addView(page)

        val phone = page.findViewById<EditText>(R.id.login_phone)
        val nickname = page.findViewById<EditText>(R.id.login_nickname)
        page.findViewById<View>(R.id.btn_login).setOnClickListener {
            val p = phone.text.toString().trim()
            val n = nickname.text.toString().trim()
            if (p.isEmpty()) return@setOnClickListener run { phone.error = "请输入手机号" }
            if (n.isEmpty()) return@setOnClickListener run { nickname.error = "请输入昵称" }
            UserPrefs.saveLogin(UUID.randomUUID().toString(), p, n)
            setResult(RESULT_OK, Intent().putExtra("extra_login_success", true))
            finish()
        }
    }
}
