package com.pelvilor.aitranslate

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TranslateTest {
    /**
     * Builds the intent another app sends for selected text; readOnly picks which SelectActivity
     * path the test exercises.
     */
    private fun processText(readOnly: Boolean) = Intent(Intent.ACTION_PROCESS_TEXT)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_PROCESS_TEXT, "I have a red car.")
        .putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, readOnly)

    /** Types "I have a red car." with [output] already in the output, taps Translate and waits for the answer. */
    private fun translateTyped(first: String, second: String, output: String = ""): MainActivity {
        setLanguages(first, second)
        val main = launchMain()
        val button = main.view<TextView>(R.id.text_translate)
        main.view<EditText>(R.id.edt_input_2).setText(output)
        main.view<EditText>(R.id.edt_input).setText("I have a red car.")
        button.performClick()
        // The button stops taking clicks while a request is out, so this confirms the request
        // started before the wait below can pass.
        assertFalse(button.isClickable)
        waitUntil("the answer") { button.isClickable }
        assertEquals(View.GONE, main.view<View>(R.id.translateLoading).visibility)
        return main
    }

    @Test
    fun typedTextComesBackTranslated() {
        val main = translateTyped("English", "Spanish")
        assertEquals("Tengo un coche rojo.", main.view<EditText>(R.id.edt_input_2).text.toString())
    }

    @Test
    fun failedTranslationLeavesOutputAndButtonUsable() {
        // A non-empty preset tells "left untouched" apart from "cleared", since French is expected
        // to fail.
        val main = translateTyped("English", "French", "before")
        assertEquals("before", main.view<EditText>(R.id.edt_input_2).text.toString())
    }

    @Test
    fun readOnlyTextOpensMainActivityTranslated() {
        setLanguages("English", "Spanish")
        val select = Robolectric.buildActivity(SelectActivity::class.java, processText(true)).setup().get()
        val opened = shadowOf(select).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertTrue(select.isFinishing)

        // Starts MainActivity from the exact intent SelectActivity sent, as the system would.
        val main = Robolectric.buildActivity(MainActivity::class.java, opened).setup().get()
        assertEquals("I have a red car.", main.view<EditText>(R.id.edt_input).text.toString())
        // The translation arrives later, so this polls instead of reading once.
        waitUntil("translation") { main.view<EditText>(R.id.edt_input_2).text.toString() == "Tengo un coche rojo." }
    }

    @Test
    fun writableTextWithAutoOnGoesBackTranslated() {
        setLanguages("English", "Spanish")
        val select = Robolectric.buildActivity(SelectActivity::class.java, processText(false)).setup().get()
        // With writable text, SelectActivity finishes only after the answer, so this waits on
        // finishing.
        waitUntil("the result") { select.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)
        // Under ACTION_PROCESS_TEXT, the returned EXTRA_PROCESS_TEXT replaces the caller's
        // selection.
        assertEquals("Tengo un coche rojo.", shadowOf(select).resultIntent.getStringExtra(Intent.EXTRA_PROCESS_TEXT))
    }
}
