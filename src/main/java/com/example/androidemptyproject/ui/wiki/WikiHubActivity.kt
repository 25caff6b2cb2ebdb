/*
 * Encyclopedia hub: hosts WikiFragment (category grid, search, carousel) under the shared toolbar.
 */
package com.example.androidemptyproject.ui.wiki

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.example.androidemptyproject.R
import com.example.androidemptyproject.ui.main.WikiFragment
import com.google.android.material.appbar.MaterialToolbar

class WikiHubActivity : AppCompatActivity() {
    companion object {
        fun intent(context: Context): Intent = Intent(context, WikiHubActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = "岸矶百科"
        toolbar.setNavigationOnClickListener { finish() }
        val container = findViewById<ViewGroup>(R.id.content)
        container.addView(layoutInflater.inflate(R.layout.activity_wiki_hub, container, false))
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.wiki_host, WikiFragment()).commit()
        }
    }
}
