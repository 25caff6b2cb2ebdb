/*
 * The README's start command: launches the real MainActivity (optionally on -Dtab=tab_bait, or
 * another screen with -Dactivity=ui.mine.FaqActivity) in Robolectric, its host here, and saves
 * what it shows to target/screenshot.png. Left out of the test run by the pom.
 */
package com.example.androidemptyproject

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.example.androidemptyproject.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val screen = System.getProperty("activity")
        @Suppress("UNCHECKED_CAST")
        val type = (if (screen.isNullOrEmpty()) MainActivity::class.java
            else Class.forName("${app.packageName}.$screen")) as Class<out Activity>
        val intent = Intent(app, type)
        System.getProperty("tab")?.takeIf { it.isNotEmpty() }?.let {
            intent.putExtra(MainActivity.EXTRA_TAB, app.resources.getIdentifier(it, "id", app.packageName))
        }
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshot.png").apply { parentFile.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${out.absolutePath} (${activity.javaClass.simpleName})")
    }
}
