/*
 * Receives text that other apps share or select and either forwards it to MainActivity or
 * translates it on this screen. onCreate hides the main layout, fills the input from a matching
 * intent, creates Helper for the username, then calls appLoad. appLoad reads the language pair and
 * forwards the text when auto mode is off or the request is read-only. It translates when
 * start_translate was set. handleSendText sets read_only and start_translate, so it must run
 * before appLoad. translate queries Helper off the UI thread, decodes the Base64 result and, for
 * editable requests in auto mode, returns it to the calling app.
 */
package com.pelvilor.aitranslate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.activity.ComponentActivity

import java.util.Locale

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.simple.JSONObject
import org.json.simple.parser.JSONParser

class SelectActivity : ComponentActivity() {

    private lateinit var helper: Helper
    /**
     * Only handleSendText sets this, so a launch without matching text never starts translate.
     */
    private var start_translate: Boolean = false
    private var firstLanguage: String = "English"
    private var secondLanguage: String = "English"
    private var username: String = ""

    /**
     * Defaults to true, so a launch without a matching intent is forwarded to MainActivity by
     * appLoad.
     */
    internal var read_only = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<RelativeLayout>(R.id.main_view).setVisibility(View.GONE)

        val intent = intent
        val action = intent?.action

        // Only these three actions with type text/plain fill the input. Any other launch leaves it
        // empty.
        if (action == Intent.ACTION_SEND) {
            if ("text/plain" == intent.type) {
                handleSendText(intent) // Handle text being sent
            }
        } else if (action == Intent.ACTION_PROCESS_TEXT) {
            if ("text/plain" == intent.type) {
                handleSendText(intent) // Handle text being sent
            }
        } else if (action == Intent.ACTION_TRANSLATE) {
            if ("text/plain" == intent.type) {
                handleSendText(intent) // Handle text being sent
            }
        }

        // Created after handleSendText and before appLoad, because translate reads helper on the
        // background thread.
        helper = Helper(this)
        username = helper.username

        appLoad()
    }

    private fun handleSendText(intent: Intent) {
        // A missing extra counts as read-only, which makes appLoad forward the text instead of
        // returning a result.
        read_only = intent.getBooleanExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true)
        var sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)

        // Falls back to the process-text extra. If both are null, setText leaves the input empty.
        if(sharedText == null){
            sharedText = intent.getStringExtra(Intent.EXTRA_PROCESS_TEXT)
        }

        findViewById<EditText>(R.id.edt_input).setText(sharedText)
        start_translate = true
    }

    fun appLoad() {
        languageLoad()

        /* Auto load */

        val context: Context = this
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // finish() only schedules closing, so execution continues to the start_translate check
        // below.
        if (!preferences.getBoolean("auto", true) || read_only) {
            val intent = Intent(context, MainActivity::class.java)
            intent.setAction(Intent.ACTION_PROCESS_TEXT)
            intent.putExtra(
                Intent.EXTRA_PROCESS_TEXT,
                findViewById<EditText>(R.id.edt_input).text.toString()
            )
            intent.putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, read_only)
            intent.setType("text/plain")
            startActivity(intent)
            finish()
        }

        if (start_translate) {
            translate()
        }
    }

    fun translate() {
        // Read on the UI thread before the background block starts.
        val content = findViewById<EditText>(R.id.edt_input).text.toString()

        findViewById<ProgressBar>(R.id.translateLoading).visibility = View.VISIBLE

        doAsync {
            var translatedContent = ""
            // Arguments are positional: action, username, source language, target language, text.
            // An empty string means no usable reply.
            val response = helper.getApiRequest(
                arrayOf<String>(
                    "translate",
                    username,
                    firstLanguage,
                    secondLanguage,
                    content
                )
            )

            if (response != "") {
                try {
                    // A parse error, missing key or failed cast falls into the empty catch,
                    // leaving the output field unchanged.
                    val parsed = JSONParser().parse(response) as JSONObject

                    val status = parsed.get("status") as String
                    if (status == "OK") {
                        var parsedData = parsed.get("info") as JSONObject
                        // Flag 0 is Base64.DEFAULT. The bytes are decoded with the platform
                        // default charset.
                        translatedContent =
                            String(Base64.decode(parsedData.get("content") as String, 0))

                        uiThread {
                            findViewById<EditText>(R.id.edt_input_2).setText(translatedContent)

                            // Editable process-text callers in auto mode get the translation back
                            // as the replacement text in the result intent.
                            if (!read_only) {
                                val context: Context = this@SelectActivity
                                val preferences =
                                    PreferenceManager.getDefaultSharedPreferences(context)
                                if (preferences.getBoolean("auto", true)) {

                                    intent.putExtra(
                                        Intent.EXTRA_PROCESS_TEXT,
                                        translatedContent
                                    );
                                    // call setResult
                                    setResult(RESULT_OK, intent)

                                    // call finish when done
                                    finish();
                                }
                            }

                        }
                    }
                } catch (e: Exception) {
                }
            }

            // Runs on every path, failures included, so the spinner always stops.
            uiThread {
                findViewById<ProgressBar>(R.id.translateLoading).visibility = View.GONE
            }
        }
    }

    fun languageLoad() {
        // Without stored values, the first language is the device locale's display name and the
        // second is English.
        firstLanguage =
            PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(
                "firstLanguage", Locale.getDefault().getDisplayLanguage()
            ).toString()
        secondLanguage =
            PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(
                "secondLanguage", "English"
            ).toString()
    }
}
