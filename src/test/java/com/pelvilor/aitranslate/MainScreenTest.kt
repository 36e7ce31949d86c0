/*
 * Drives the controls of the main screen after launchMain has loaded it. Each test checks what the
 * screen shows together with the side effect it leaves: language names and the auto flag saved in
 * the default preferences, toasts, clipboard contents, the last text-to-speech instance, the
 * intent sent to the speech recognizer, and the exit dialog. Languages are set with setLanguages
 * before launch, because the activity reads them when it is created.
 */
package com.pelvilor.aitranslate

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.speech.RecognizerIntent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private fun MainActivity.label(id: Int) = view<TextView>(id).text.toString()

    @Test
    fun choosingALanguageShowsAndSavesItAndBackChangesNothing() {
        val main = launchMain()
        // Tapping the source label hides the text area and shows the language list.
        main.view<TextView>(R.id.text_first_lan).performClick()
        val list = main.view<ListView>(R.id.languageList)
        assertEquals(View.VISIBLE, main.view<View>(R.id.language_list_layout).visibility)
        // Each entry of main.languages holds the language name at index 0. The row index found for
        // "Spanish" is clicked as if the user had tapped that row.
        val spanish = main.languages.indexOfFirst { it[0] == "Spanish" }
        list.performItemClick(null, spanish, 0)
        assertEquals("Spanish", main.label(R.id.text_first_lan))
        assertEquals("Spanish", prefs().getString("firstLanguage", null))
        assertEquals(View.GONE, main.view<View>(R.id.language_list_layout).visibility)

        // The second list is opened and then closed with back. The label keeps its English
        // default, the text area returns, and no exit dialog appears while a list is open.
        main.view<TextView>(R.id.text_second_lan).performClick()
        main.onBackPressed()
        assertEquals(View.GONE, main.view<View>(R.id.language_list_layout).visibility)
        assertEquals(View.VISIBLE, main.view<View>(R.id.constraint_text).visibility)
        assertEquals("English", main.label(R.id.text_second_lan))
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun swapExchangesLabelsAndSavedLanguages() {
        setLanguages("English", "Spanish")
        val main = launchMain()
        main.view<View>(R.id.img_sweep).performClick()
        assertEquals("Spanish", main.label(R.id.text_first_lan))
        assertEquals("English", main.label(R.id.text_second_lan))
        assertEquals("Spanish", prefs().getString("firstLanguage", null))
        assertEquals("English", prefs().getString("secondLanguage", null))
    }

    @Test
    fun autoIconFlipsTheMode() {
        val main = launchMain()
        assertEquals(main.getString(R.string.Auto_Button_Text), main.label(R.id.auto_text))
        // The mode starts as auto, so the first tap stores false and the second tap stores true.
        // Each tap shows its own toast and changes the label.
        main.view<View>(R.id.auto_icon).performClick()
        assertFalse(prefs().getBoolean("auto", true))
        assertEquals("Selection Text Manual Translate", ShadowToast.getTextOfLatestToast())
        assertEquals(main.getString(R.string.Manual_Button_Text), main.label(R.id.auto_text))
        main.view<View>(R.id.auto_icon).performClick()
        assertTrue(prefs().getBoolean("auto", false))
        assertEquals("Selection Text Auto Translate", ShadowToast.getTextOfLatestToast())
        assertEquals(main.getString(R.string.Auto_Button_Text), main.label(R.id.auto_text))
    }

    @Test
    fun pasteCopyAndClear() {
        val main = launchMain()
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard is filled first, so the paste icon has something to insert.
        clipboard.setPrimaryClip(ClipData.newPlainText("test", "from the clipboard"))
        main.view<View>(R.id.img_paste).performClick()
        assertEquals("from the clipboard", main.label(R.id.edt_input))
        assertEquals("Pasted", ShadowToast.getTextOfLatestToast())

        main.view<EditText>(R.id.edt_input).setText("input")
        main.view<View>(R.id.img_copy_input).performClick()
        assertEquals("input", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())

        main.view<EditText>(R.id.edt_input_2).setText("output")
        main.view<View>(R.id.img_copy).performClick()
        assertEquals("output", clipboard.primaryClip!!.getItemAt(0).text)

        // Clear empties the input field.
        main.view<View>(R.id.img_clear).performClick()
        assertEquals("", main.label(R.id.edt_input))
    }

    @Test
    fun speakSaysTheTranslationInTheTargetLanguage() {
        setLanguages("English", "Spanish")
        val main = launchMain()
        main.view<EditText>(R.id.edt_input_2).setText("Tengo un coche rojo.")
        main.view<View>(R.id.img_speak).performClick()
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertEquals("Tengo un coche rojo.", tts.lastSpokenText)
        // "spa" is the three-letter code of the language the speech engine was set to. It shows
        // that the target language, Spanish, was used, not the source.
        assertEquals("spa", tts.currentLanguage.isO3Language)
    }

    @Test
    fun voiceInputAsksInTheSourceLanguageAndTranslatesTheResult() {
        setLanguages("Spanish", "English")
        val main = launchMain()
        main.view<View>(R.id.voice_icon).performClick()
        val request = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.action)
        // The source language, Spanish, is sent to the recognizer as the tag "es-ES".
        assertEquals("es-ES", request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))

        // Two candidates are returned and only the first one goes into the input. Its translation
        // arrives from a background call, so the test waits for it.
        val result = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("Tengo un coche rojo.", "otra"))
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result)
        assertEquals("Tengo un coche rojo.", main.label(R.id.edt_input))
        waitUntil("translation") { main.label(R.id.edt_input_2) == "Have a red car." }
    }

    @Test
    fun backAsksBeforeLeaving() {
        val main = launchMain()
        main.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The dialog cannot be cancelled, so only its buttons close it. "No" dismisses it and the
        // activity keeps running.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.findViewById<View>(R.id.no).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(main.isFinishing)

        main.onBackPressed()
        // The rate button opens the app's store page in a web view intent for this package.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rate).performClick()
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.pelvilor.aitranslate"), store.data)
    }
}
