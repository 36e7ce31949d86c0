package com.pelvilor.aitranslate

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start on this machine, where Robolectric is its phone: launches MainActivity as the
 * launcher does, against the backend stand-in, and reports what its screen shows. With -Dtext=...
 * it types that text and taps Translate (-Dfrom and -Dto choose the languages). The screen is
 * also drawn to target/screen.png. Run: stubs/backend/serve mvn -q test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AppHost {
    @Test
    fun launch() {
        setLanguages(System.getProperty("from", "English"), System.getProperty("to", "Spanish"))
        val main = launchMain()
        println("signed in as ${main.helper.username}")
        println("languages: ${main.view<TextView>(R.id.text_first_lan).text} -> ${main.view<TextView>(R.id.text_second_lan).text}")
        System.getProperty("text")?.let { text ->
            main.view<EditText>(R.id.edt_input).setText(text)
            val button = main.view<TextView>(R.id.text_translate)
            button.performClick()
            waitUntil("translation") { button.isClickable }
            println("input: $text")
            println("translation: ${main.view<EditText>(R.id.edt_input_2).text}")
        }
        val root = main.window.decorView
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screen))
        FileOutputStream(File("target/screen.png")).use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
