/*
 * Runs the main translation screen. Text can come from typing, the clipboard, the camera screen,
 * speech, or a share or text-selection intent; it is sent through Helper as a translate request
 * with the chosen source and target languages, and the decoded reply is shown in the second box.
 * onCreate loads the layout, then on a background thread reuses or signs up a username and logs
 * in; only an OK login posts appLoad, which wires the buttons, the language list and
 * text-to-speech. The two languages are display names from the languages table, stored in default
 * shared preferences and reread by languageLoad after every change.
 */
package com.pelvilor.aitranslate

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.util.Base64
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout

import com.pelvilor.aitranslate.permission.PermissionUtils

import java.util.Locale

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.simple.JSONObject
import org.json.simple.parser.JSONParser

class MainActivity : ComponentActivity(), TextToSpeech.OnInitListener {

    /**
     * Set in onCreate before any background work starts, so the async blocks and later clicks can
     * use it.
     */
    lateinit var helper: Helper
    /**
     * True while the language list replaces the main panels; onBackPressed reads it to decide
     * between closing the list and showing the exit dialog.
     */
    private var languageViewShowed = false
    /**
     * Set by handleSendText when an intent supplied text, and read once at the end of appLoad to
     * translate that text right away.
     */
    private var start_translate = false
    var tts: TextToSpeech? = null
    /**
     * Records which label opened the language list, so the item click knows whether to store the
     * pick as the first (source) or the second (target) language.
     */
    private var firstLanguageSelected = true
    /**
     * Both languages hold display names that must match column 0 of languages for the lookup
     * helpers to find them; languageLoad overwrites them from preferences.
     */
    private var firstLanguage = "English"
    private var secondLanguage = "English"
    /**
     * Empty until it is read from Helper or returned by a signup request; it is sent with every
     * login, translate and rate request.
     */
    var username: String = ""
    /**
     * Filled from the login reply's info.rate; the value "yes" makes appLoad open RateUsActivity.
     */
    private var rate: String = "no"
    /**
     * Starts true and becomes false only when a text-selection intent marks its text as editable;
     * only then can translate hand the result back to the caller.
     */
    var read_only = true

    /**
     * Each row is display name, three-letter language code, country code, two-letter language
     * code. Lookups scan rows in order and return the first match, so "fas" maps back to "Farsi"
     * and "swe" to "Swedish", never to the later rows that share those codes.
     */
    val languages = arrayOf(
        arrayOf("Afrikaans", "afr", "ZA", "af"),
        arrayOf("Albanian", "sqi", "AL", "sq"),
        arrayOf("Amharic", "amh", "ET", "am"),
        arrayOf("Arabic", "ara", "SA", "ar"),
        arrayOf("Arabic (Algeria)", "arq", "DZ", "ar"),
        arrayOf("Arabic (Bahrain)", "arb", "BH", "ar"),
        arrayOf("Arabic (Libya)", "apc", "LY", "ar"),
        arrayOf("Arabic (Morocco)", "ary", "MA", "ar"),
        arrayOf("Armenian", "hye", "AM", "hy"),
        arrayOf("Azerbaijani", "aze", "AZ", "az"),
        arrayOf("Bambara", "bam", "ML", "bm"),
        arrayOf("Basque", "eus", "ES", "eu"),
        arrayOf("Belarusian", "bel", "BY", "be"),
        arrayOf("Bengali", "ben", "BD", "bn"),
        arrayOf("Bosnian", "bos", "BA", "bs"),
        arrayOf("Bulgarian", "bul", "BG", "bg"),
        arrayOf("Burmese", "mya", "MM", "my"),
        arrayOf("Catalan", "cat", "ES", "ca"),
        arrayOf("Cebuano", "ceb", "PH", "ceb"),
        arrayOf("Chichewa", "nya", "MW", "ny"),
        arrayOf("Chinese", "zho", "CN", "zh"),
        arrayOf("Corsican", "cos", "FR", "co"),
        arrayOf("Croatian", "hrv", "HR", "hr"),
        arrayOf("Czech", "ces", "CZ", "cs"),
        arrayOf("Danish", "dan", "DK", "da"),
        arrayOf("Dutch", "nld", "NL", "nl"),
        arrayOf("English", "eng", "US", "en"),
        arrayOf("Esperanto", "epo", "XX", "eo"),
        arrayOf("Estonian", "est", "EE", "et"),
        arrayOf("Farsi", "fas", "IR", "fa"),
        arrayOf("Finnish", "fin", "FI", "fi"),
        arrayOf("French", "fra", "FR", "fr"),
        arrayOf("Galician", "glg", "ES", "gl"),
        arrayOf("Georgian", "kat", "GE", "ka"),
        arrayOf("German", "deu", "DE", "de"),
        arrayOf("Greek", "ell", "GR", "el"),
        arrayOf("Gujarati", "guj", "IN", "gu"),
        arrayOf("Haitian Creole", "hat", "HT", "ht"),
        arrayOf("Hausa", "hau", "NG", "ha"),
        arrayOf("Hawaiian", "haw", "US", "haw"),
        arrayOf("Hebrew", "heb", "IL", "he"),
        arrayOf("Hindi", "hin", "IN", "hi"),
        arrayOf("Hmong", "hmn", "CN", "hmn"),
        arrayOf("Hungarian", "hun", "HU", "hu"),
        arrayOf("Icelandic", "isl", "IS", "is"),
        arrayOf("Igbo", "ibo", "NG", "ig"),
        arrayOf("Indonesian", "ind", "ID", "id"),
        arrayOf("Irish", "gle", "IE", "ga"),
        arrayOf("Italian", "ita", "IT", "it"),
        arrayOf("Japanese", "jpn", "JP", "ja"),
        arrayOf("Javanese", "jav", "ID", "jv"),
        arrayOf("Kannada", "kan", "IN", "kn"),
        arrayOf("Kazakh", "kaz", "KZ", "kk"),
        arrayOf("Khmer", "khm", "KH", "km"),
        arrayOf("Kinyarwanda", "kin", "RW", "rw"),
        arrayOf("Korean", "kor", "KR", "ko"),
        arrayOf("Kurdish", "kur", "IQ", "ku"),
        arrayOf("Kyrgyz", "kir", "KG", "ky"),
        arrayOf("Lao", "lao", "LA", "lo"),
        arrayOf("Latin", "lat", "XX", "la"),
        arrayOf("Latvian", "lav", "LV", "lv"),
        arrayOf("Lithuanian", "lit", "LT", "lt"),
        arrayOf("Luxembourgish", "ltz", "LU", "lb"),
        arrayOf("Macedonian", "mkd", "MK", "mk"),
        arrayOf("Malagasy", "mlg", "MG", "mg"),
        arrayOf("Malay", "msa", "MY", "ms"),
        arrayOf("Malayalam", "mal", "IN", "ml"),
        arrayOf("Maltese", "mlt", "MT", "mt"),
        arrayOf("Maori", "mri", "NZ", "mi"),
        arrayOf("Marathi", "mar", "IN", "mr"),
        arrayOf("Mongolian", "mon", "MN", "mn"),
        arrayOf("Nepali", "nep", "NP", "ne"),
        arrayOf("Norwegian", "nor", "NO", "no"),
        arrayOf("Oriya", "ori", "IN", "or"),
        arrayOf("Pashto", "pus", "AF", "ps"),
        arrayOf("Persian", "fas", "IR", "fa"),
        arrayOf("Polish", "pol", "PL", "pl"),
        arrayOf("Portuguese", "por", "PT", "pt"),
        arrayOf("Punjabi", "pan", "IN", "pa"),
        arrayOf("Romanian", "ron", "RO", "ro"),
        arrayOf("Russian", "rus", "RU", "ru"),
        arrayOf("Samoan", "smo", "WS", "sm"),
        arrayOf("Scots Gaelic", "gla", "GB", "gd"),
        arrayOf("Serbian", "srp", "RS", "sr"),
        arrayOf("Sesotho", "sot", "LS", "st"),
        arrayOf("Shona", "sna", "ZW", "sn"),
        arrayOf("Sindhi", "snd", "PK", "sd"),
        arrayOf("Sinhala", "sin", "LK", "si"),
        arrayOf("Slovak", "slk", "SK", "sk"),
        arrayOf("Slovenian", "slv", "SI", "sl"),
        arrayOf("Somali", "som", "SO", "so"),
        arrayOf("Spanish", "spa", "ES", "es"),
        arrayOf("Sundanese", "sun", "ID", "su"),
        arrayOf("Swahili", "swa", "KE", "sw"),
        arrayOf("Swedish", "swe", "SE", "sv"),
        arrayOf("Swedish (Finland)", "swe", "FI", "sv"),
        arrayOf("Tajik", "tgk", "TJ", "tg"),
        arrayOf("Tamil", "tam", "IN", "ta"),
        arrayOf("Tatar", "tat", "RU", "tt"),
        arrayOf("Telugu", "tel", "IN", "te"),
        arrayOf("Thai", "tha", "TH", "th"),
        arrayOf("Turkish", "tur", "TR", "tr"),
        arrayOf("Turkmen", "tuk", "TM", "tk"),
        arrayOf("Tswana", "tsn", "ZA", "tn"),
        arrayOf("Ukrainian", "ukr", "UA", "uk"),
        arrayOf("Urdu", "urd", "PK", "ur"),
        arrayOf("Uyghur", "uig", "CN", "ug"),
        arrayOf("Uzbek", "uzb", "UZ", "uz"),
        arrayOf("Vietnamese", "vie", "VN", "vi"),
        arrayOf("Welsh", "cym", "GB", "cy"),
        arrayOf("Xhosa", "xho", "ZA", "xh"),
        arrayOf("Yiddish", "yid", "XX", "yi"),
        arrayOf("Yoruba", "yor", "NG", "yo"),
        arrayOf("Zulu", "zul", "ZA", "zu")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // read_only still holds its initial true here, because handleSendText only runs further
        // down; this branch therefore runs on every create.
        if (read_only) {
            setContentView(R.layout.activity_main)
            findViewById<LinearLayout>(R.id.loading_container).visibility = View.VISIBLE
            helper = Helper(this)
            val now = this
            // Network calls run off the main thread; the only way to reach the UI from here is the
            // uiThread block after a successful login.
            doAsync {
                username = helper.username
                // An empty stored username means no account yet, so one is requested by signup and
                // saved through Helper before logging in.
                if (username == "") {
                    val response1 = helper.getApiRequest(arrayOf("signup"))
                    if (response1 != "") {
                        // An empty reply, a status other than OK or a JSON shape that fails the
                        // casts is dropped, and login then goes ahead with the empty username.
                        try {
                            val jsonObject1 = JSONParser().parse(response1) as JSONObject
                            val status1 = jsonObject1["status"] as String
                            if (status1 == "OK") {
                                val info =
                                    jsonObject1["info"] as JSONObject
                                username = info["username"] as String
                                helper.setUsername(username)
                            }
                        } catch (e: java.lang.Exception) {
                        }
                    }
                }
                val response = helper.getApiRequest(arrayOf("login", username))
                // Only an OK login calls appLoad. An empty, failed or unparseable reply leaves the
                // loading view visible, and no listeners are attached.
                if (response != "") {
                    try {
                        val jsonObject = JSONParser().parse(response) as JSONObject
                        val status = jsonObject["status"] as String
                        if (status == "OK") {
                            val info =
                                jsonObject["info"] as JSONObject
                            rate = info["rate"] as String
                            // appLoad is posted to the main thread, so it runs after onCreate has
                            // returned and after any handleSendText call below has filled the
                            // input and set start_translate.
                            uiThread {
                                now.appLoad()
                            }
                        }
                    } catch (e: java.lang.Exception) {
                    }
                }
            }
        }
        // Share, text-selection and translate actions all put plain text into the input; other
        // actions or MIME types leave the screen empty.
        if (intent?.action == Intent.ACTION_SEND) {
            if ("text/plain" == intent!!.type) {
                handleSendText(intent) // Handle text being sent
            }
        } else if (intent?.action == "android.intent.action.PROCESS_TEXT") {
            if ("text/plain" == intent!!.type) {
                handleSendText(intent!!) // Handle text being sent
            }
        } else if (intent?.action == "android.intent.action.TRANSLATE") {
            if ("text/plain" == intent!!.type) {
                handleSendText(intent!!) // Handle text being sent
            }
        }

    }

    /**
     * A missing read-only extra gives true, so shared text and read-only selections are only
     * translated and never returned to the caller.
     */
    private fun handleSendText(intent: Intent) {
        read_only =
            intent.getBooleanExtra("android.intent.extra.PROCESS_TEXT_READONLY", true)
        // Share intents carry EXTRA_TEXT; text-selection intents carry the PROCESS_TEXT extra,
        // which is used only when EXTRA_TEXT is null.
        val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT) ?: intent.getStringExtra("android.intent.extra.PROCESS_TEXT")
        findViewById<EditText>(R.id.edt_input).setText(sharedText)
        start_translate = true
    }
    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // tts is null when appLoad never ran, as after a failed login, so it is only shut down
        // when it exists.
        tts?.shutdown()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        // Only the first grant result is checked, and requestCode is not checked, so any granted
        // request opens the camera screen.
        if (grantResults.size > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val intent1 = Intent(this, CameraActivity::class.java)
                resultLauncher.launch(intent1)
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

     /**
      * Both launchers are created in property initializers, which registers them during
      * construction, before the activity starts; the Activity Result API requires that.
      */
     var resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK || PreferenceManager.getDefaultSharedPreferences(
                    applicationContext
                ).getString("imgok", "OK") == "OK"
            ) {
                val recognizedText = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                    .getString("imgText", "").toString()
                findViewById<EditText>(R.id.edt_input).setText(recognizedText)
            }
        }

    var resultLauncherVoice =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                if (data != null) {
                    val matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    findViewById<EditText>(R.id.edt_input).setText(matches!![0])
                    findViewById<TextView>(R.id.text_translate).performClick()
                }
            }
        }

    /**
     * Runs once on the main thread after a successful login. It must run before any button works,
     * since every listener below is attached here.
     */
    fun appLoad() {
        findViewById<LinearLayout>(R.id.loading_container).visibility = View.GONE
        // Loads the saved languages before start_translate is checked below, so an intent-supplied
        // text is translated with the stored language pair.
        languageLoad()
        var now = this
        findViewById<LinearLayout>(R.id.camera_icon).setOnClickListener({
            camera_click()
        })
        findViewById<LinearLayout>(R.id.voice_icon).setOnClickListener({
            startRecognize()
        })
        // Flips the "auto" flag, which defaults to true. Example: on the first tap nothing is
        // stored, true is read, false is written, and "Manual" is shown.
        findViewById<LinearLayout>(R.id.auto_icon).setOnClickListener{
            PreferenceManager.getDefaultSharedPreferences(now).edit()
                .putBoolean("auto",!PreferenceManager.getDefaultSharedPreferences(now).getBoolean("auto", true))
                .apply()
            if (PreferenceManager.getDefaultSharedPreferences(now).getBoolean("auto", true)) {
                Toast.makeText(
                    applicationContext,
                    "Selection Text Auto Translate",
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else {
                Toast.makeText(
                    applicationContext,
                    "Selection Text Manual Translate",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
            now.updateAuto()
        }
        updateAuto()
        findViewById<FrameLayout>(R.id.img_camera).setOnClickListener({
            camera_click()
        })

        // Created here instead of in onCreate, so onDestroy has to allow for it being null; onInit
        // is called back once the engine is ready.
        this.tts = TextToSpeech(this.applicationContext, this)

        findViewById<FrameLayout>(R.id.img_speak).setOnClickListener({
            val text = findViewById<TextView>(R.id.edt_input_2).text.toString()
            // The voice is set to the target language on every tap, because the output box always
            // holds text in secondLanguage.
            this.tts!!.setLanguage(toLocale(secondLanguage))
            this.tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)
        })
        findViewById<FrameLayout>(R.id.img_voice).setOnClickListener({
            startRecognize()
        })
        findViewById<FrameLayout>(R.id.img_clear).setOnClickListener({
            findViewById<TextView>(R.id.edt_input).setText("");
        })

        findViewById<FrameLayout>(R.id.img_paste).setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            if (clipboard.hasPrimaryClip()) {
                findViewById<EditText>(R.id.edt_input).setText(
                    clipboard?.getPrimaryClip()?.getItemAt(
                        0
                    )?.text.toString()
                )
            }
            Toast.makeText(applicationContext, "Pasted", Toast.LENGTH_SHORT).show()
        }
        findViewById<FrameLayout>(R.id.img_copy_input).setOnClickListener({
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("AI Translate", findViewById<TextView>(R.id.edt_input).text.toString())
            clipboard.setPrimaryClip(clip)
            Toast.makeText(applicationContext, "Copied", Toast.LENGTH_SHORT).show()
        })
        findViewById<FrameLayout>(R.id.img_copy).setOnClickListener({
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("AI Translate", findViewById<TextView>(R.id.edt_input_2).text.toString())
            clipboard.setPrimaryClip(clip)
            Toast.makeText(applicationContext, "Copied", Toast.LENGTH_SHORT).show()
        })

        // Hides the main panels and shows the shared language list; the flag set afterwards routes
        // the next pick to the first language.
        findViewById<TextView>(R.id.text_first_lan).setOnClickListener(
            View.OnClickListener { v ->
                findViewById<TextView>(R.id.appTitle).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.constraint_text).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.constraint_text_2).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.constraint_lang).visibility = View.GONE
                findViewById<LinearLayout>(R.id.icon_buttons).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.language_list_layout).visibility = View.VISIBLE
                languageViewShowed = true
                firstLanguageSelected = true
            })

        // Same as the first label, but the pick will go to the second language.
        findViewById<TextView>(R.id.text_second_lan).setOnClickListener(
            View.OnClickListener { v ->
                findViewById<TextView>(R.id.appTitle).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.constraint_text).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.constraint_text_2).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.constraint_lang).visibility = View.GONE
                findViewById<LinearLayout>(R.id.icon_buttons).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.language_list_layout).visibility = View.VISIBLE
                languageViewShowed = true
                firstLanguageSelected = false
            })


        // The list shows column 0 of languages in table order, so the clicked string can be stored
        // directly and later matched by the name lookups.
        val simpleList = findViewById<ListView>(R.id.languageList)
        val languageList = ArrayList<String>()
        for (i in languages.indices) {
            languageList.add(languages[i][0])
        }
        simpleList.setAdapter(
            ArrayAdapter(
                this, R.layout.listview, R.id.textView,
                languageList.toList()
            )
        )

        simpleList.setOnItemClickListener { parent, view, position, id ->
            val selected = simpleList.getItemAtPosition(position) as String
            // Only the chosen slot is written to preferences; languageLoad below then rereads both
            // slots, so the fields and labels come from the stored values.
            if (firstLanguageSelected) {
                firstLanguage = selected
                PreferenceManager.getDefaultSharedPreferences(applicationContext)
                    .edit()
                    .putString("firstLanguage", firstLanguage)
                    .apply()
            } else {
                secondLanguage = selected
                PreferenceManager.getDefaultSharedPreferences(applicationContext)
                    .edit()
                    .putString("secondLanguage", secondLanguage)
                    .apply()
            }
            findViewById<TextView>(R.id.appTitle).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.constraint_text).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.constraint_text_2).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.constraint_lang).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.icon_buttons).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.language_list_layout).visibility = View.GONE
            languageLoad()
        }

        // Swaps the pair in preferences as well as in memory, because languageLoad rereads both
        // keys. Example: English to German becomes German to English.
        findViewById<FrameLayout>(R.id.img_sweep).setOnClickListener {
            val temp = secondLanguage
            secondLanguage = firstLanguage
            firstLanguage = temp
            PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .edit()
                .putString("firstLanguage", firstLanguage)
                .apply()
            PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .edit()
                .putString("secondLanguage", secondLanguage)
                .apply()
            languageLoad()
        }

        findViewById<TextView>(R.id.text_translate).setOnClickListener {
            // The button stays unclickable until translate's final UI block turns it back on,
            // which blocks a second request while one is running.
            it.setClickable(false)
            // translate only starts background work, so the keyboard is hidden at once, without
            // waiting for the reply.
            translate()
            // Hide the keyboard if a view has focus
            val view = this.currentFocus
            if (view != null) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
        if (start_translate) {
            translate()
        }

        // Checked after everything else is wired, so the main screen is ready underneath when the
        // rate screen opens.
        if (rate == "yes") {
            val intent = Intent(this, RateUsActivity::class.java)
            startActivity(intent)

        }
    }

    /**
     * Reads the input on the main thread before going to the background, sends the translate
     * request with the current pair, and shows the Base64-decoded info.content in the output box.
     */
    fun translate() {

        val t = findViewById<EditText>(R.id.edt_input)
        val text = t.text.toString()

        val now = this
        findViewById<ProgressBar>(R.id.translateLoading).visibility = View.VISIBLE
        doAsync {
            val response =
                helper.getApiRequest(
                    arrayOf(
                        "translate", username, firstLanguage, secondLanguage,
                        text
                    )
                )
            // An empty, failed or unparseable reply leaves the output unchanged; the error is
            // swallowed without any message.
            if (response != "") {
                try {
                    val jsonObject = JSONParser().parse(response) as JSONObject
                    val status = jsonObject["status"] as String
                    if (status == "OK") {
                        val info =
                            jsonObject["info"] as JSONObject
                        val content = info["content"] as String
                        // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
                        val decoded_content =
                            String(Base64.decode(content, Base64.DEFAULT))
                        uiThread {
                            findViewById<EditText>(R.id.edt_input_2).setText(decoded_content)
                            // For an editable text selection with auto on, the translation is put
                            // back into the calling intent under the PROCESS_TEXT extra and
                            // returned as RESULT_OK. Under the ACTION_PROCESS_TEXT convention the
                            // caller replaces the selected text with it, and this screen closes.
                            if (read_only == false) {
                                if (PreferenceManager.getDefaultSharedPreferences(now).getBoolean("auto", true)) {
                                    now.intent.putExtra("android.intent.extra.PROCESS_TEXT", decoded_content)
                                    setResult(Activity.RESULT_OK, now.intent)
                                    finish()
                                }
                            }

                        }
                    }
                } catch (e: java.lang.Exception) {

                }
            }
            // Runs on every path, success or not, so the spinner always hides and the translate
            // button always becomes clickable again.
            uiThread {
                findViewById<ProgressBar>(R.id.translateLoading).visibility = View.GONE
                findViewById<TextView>(R.id.text_translate).setClickable(true)
            }
        }
    }

    /**
     * The label reflects the stored "auto" flag, true when unset; it is called at load and after
     * each toggle.
     */
    fun updateAuto() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("auto", true)) {
            findViewById<TextView>(R.id.auto_text).setText(resources.getString(R.string.Auto_Button_Text))
        } else {
            findViewById<TextView>(R.id.auto_text).setText(resources.getString(R.string.Manual_Button_Text))
        }
    }

    fun startRecognize() {
        val i = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        i.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        // Builds a language tag from the table. Example: "Spanish" gives "es" and "ES", so
        // "es-ES"; a name not in the table gives "EN-EN".
        i.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE,
            toLocaleLang(firstLanguage) + "-" + toCountry(firstLanguage)
        )
        i.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak to text")
        // If no app can handle speech recognition, launch throws, and the exception message is
        // shown as a toast.
        try {
            resultLauncherVoice.launch(i)
        } catch (e: Exception) {
            Toast.makeText(
                applicationContext,
                e.message,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * The next four lookups scan the table linearly by exact match and return a fixed fallback
     * when nothing matches.
     */
    fun toCountry(name: String): String {
        for (i in languages.indices) {
            val l = languages[i]
            if (name == l[0]) {
                return l[2]
            }
        }
        return "EN"
    }

    fun toLocaleLang(name: String): String {
        for (i in languages.indices) {
            val l = languages[i]
            if (name == l[0]) {
                return l[3]
            }
        }
        return "EN"
    }

    fun toISO3(name: String): String {
        for (i in languages.indices) {
            val l = languages[i]
            if (name == l[0]) {
                return l[1]
            }
        }
        return "eng"
    }

    /**
     * Matching ignores case, and the earlier row wins on shared codes. Example: "fas" gives
     * "Farsi", and an unknown code gives "English".
     */
    fun iso3toname(iso3: String): String {
        for (i in languages.indices) {
            val l = languages[i]
            if (iso3.uppercase() == l[1].uppercase()) {
                return l[0]
            }
        }
        return "English"
    }

    /**
     * Returns the first available locale whose ISO3 language equals the table code, so its country
     * follows the platform's locale order. Without a match, for example when no locale uses the
     * code, it returns Locale.US.
     */
    fun toLocale(name: String): Locale {
        val iso3 = toISO3(name)
        for (locale in Locale.getAvailableLocales()) {
            if (iso3 == locale.getISO3Language()) {
                return locale
            }
        }
        return Locale.US
    }

    fun languageLoad() {
        // The device's ISO3 language code is matched against the language-code column. "deu"
        // gives German; a code that matches nothing gives English.
        val iso3 = Locale.getDefault().getISO3Language()
        // When no first language is stored, the default follows the device language every time
        // until the user picks one.
        firstLanguage =
            PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .getString(
                    "firstLanguage",
                    iso3toname(iso3)
                )
                .toString()
        // The target language defaults to English when nothing is stored.
        secondLanguage =
            PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .getString(
                    "secondLanguage",
                    "English"
                )
                .toString()
        // The labels always show the values just read, so after a pick or swap the UI matches
        // preferences.
        findViewById<TextView>(R.id.text_first_lan).setText(firstLanguage)
        findViewById<TextView>(R.id.text_second_lan).setText(secondLanguage)
    }

    /**
     * Back first closes the language list and restores the main views, leaving the current
     * selection unchanged. Only when the list is hidden does it ask to leave the app.
     */
    override fun onBackPressed() {
        if (languageViewShowed) {
            findViewById<TextView>(R.id.appTitle).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.constraint_text).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.constraint_text_2).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.constraint_lang).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.icon_buttons).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.language_list_layout).visibility = View.GONE
            languageViewShowed = false
        } else {
            // With the list hidden, back never closes the screen directly; leaving happens only
            // through the dialog's buttons.
            ExitDialog()
        }
    }

    /**
     * Without camera permission this only asks for it; the camera screen then opens from
     * onRequestPermissionsResult once it is granted, and through the same resultLauncher.
     */
    private fun camera_click() {
        if (!PermissionUtils.isCameraPermissionGranted(this)) {
            PermissionUtils.requestCameraPermission(this)
        } else {
            val intent = Intent(this, CameraActivity::class.java)
            resultLauncher.launch(intent)
        }
    }

    /**
     * The dialog cannot be cancelled, so back or an outside tap does not close it; only its
     * buttons act.
     */
    private fun ExitDialog() {
        val dialog = Dialog(this@MainActivity, R.style.DialogTheme)
        dialog.setContentView(R.layout.popup_exit_dialog)
        dialog.setCancelable(false)
        val btnNo = dialog.findViewById<RelativeLayout>(R.id.no)
        val btnRate = dialog.findViewById<RelativeLayout>(R.id.rate)
        val btnYes = dialog.findViewById<RelativeLayout>(R.id.yes)
        btnNo.setOnClickListener {
            dialog.dismiss()
        }
        // Opens the store page for this app's own package name and leaves the dialog open.
        btnRate.setOnClickListener {
            val appPackageName = packageName // getPackageName() from Context or Activity object
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
        // Dismisses the dialog, finishes the activity and ends the process.
        btnYes.setOnClickListener {
            dialog.dismiss()
            finish()
            System.exit(0)
        }
        dialog.show()
    }

    private fun RateDialog() {
        val dialog = Dialog(this@MainActivity, R.style.DialogTheme)
        dialog.setContentView(R.layout.popup_rate_dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnCancelListener {
            dialog.dismiss()
        }
        val btnRateOutside = dialog.findViewById<RelativeLayout>(R.id.rate_outside)
        val btnNo = dialog.findViewById<RelativeLayout>(R.id.no)
        val btnRate = dialog.findViewById<RelativeLayout>(R.id.rate)
        val btnYes = dialog.findViewById<RelativeLayout>(R.id.yes)
        btnRateOutside.setOnClickListener {
            dialog.dismiss()
        }
        btnNo.setOnClickListener {
            dialog.dismiss()
        }
        btnRate.setOnClickListener {
            val appPackageName = packageName // getPackageName() from Context or Activity object
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
            dialog.dismiss()
            doAsync {
                helper.getApiRequest(arrayOf("rate", username))
            }
        }
        btnYes.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Sets US English once the engine reports in, whatever the status. Errors are ignored, since
     * the speak button sets the language again before each use.
     */
    public override fun onInit(status: Int) {
        try {
            this.tts!!.setLanguage(Locale.US)
        } catch (e: java.lang.Exception) {
        }
    }

}
