/*
 * A rating screen that sends the user one of two ways by star value. A rating of 4 or less reveals
 * a feedback box and submit button. A 5 opens the app's store listing and closes the screen.
 * onCreate stores the application context and calls rateUs, which binds the four lateinit views
 * and attaches the listeners. showFeedbackDialog uses those same views, so it only works after
 * rateUs has run. Submitting builds an email from the typed text, the device name, the SDK level
 * and the Android ID, then closes the screen.
 */
package com.pelvilor.aitranslate

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.activity.ComponentActivity

import com.kikt.view.CustomRatingBar

class RateUsActivity : ComponentActivity() {
    lateinit var negativeButton: TextView
    lateinit var ratingBar: CustomRatingBar
    lateinit var editText: EditText
    lateinit var positiveButton: TextView
    /**
     * Holds the application context. Toasts, the package name, the package manager and the
     * settings lookup all go through it.
     */
    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate)

        // Must be assigned before rateUs, because its listeners read mContext. Reading it earlier
        // throws UninitializedPropertyAccessException.
        mContext = application.applicationContext

        rateUs()
    }

    fun toast(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    protected fun rateUs() {
        val activity = this

        negativeButton = findViewById(R.id.dialog_rating_button_negative)
        ratingBar = findViewById(R.id.dialog_rating_rating_bar)
        editText = findViewById(R.id.dialog_rating_feedback)
        positiveButton = findViewById(R.id.dialog_rating_button_feedback_submit)

        // Low ratings ask for feedback, top ratings open the store page
        ratingBar.setOnStarChangeListener { customRatingBar, rating ->
            if (rating <= 4) {
                // The screen stays open here, so changing the stars to 5 afterwards still takes
                // the store branch.
                activity.showFeedbackDialog()
            } else {
                // The package name fills the id parameter of the market URI; without a store app
                // the store page opens on the web.
                val uri = Uri.parse("market://details?id=" + mContext.applicationContext.packageName)
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                try {
                    activity.startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.applicationContext.packageName)))
                }
                activity.finish()
            }
        }

        negativeButton.setOnClickListener {
            activity.finish()
        }
    }

    /**
     * Example: manufacturer "acme" with model "acme x1" gives "Acme X1". Model "X1" gives "Acme
     * X1" through the else branch, where the model itself is left uncapitalized. The startsWith
     * check is case-sensitive.
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else {
            "" + capitalize(manufacturer) + " " + model
        }
    }

    /**
     * Uppercases the first letter after the start or after any whitespace. A non-letter does not
     * clear the flag, so "1st gen" becomes "1St Gen". Empty input is returned unchanged.
     */
    private fun capitalize(s: String): String {
        if (TextUtils.isEmpty(s)) {
            return s
        }
        val arr = s.toCharArray()
        var capitalizeNext = true

        val phrase = StringBuilder()
        for (c in arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c))
                capitalizeNext = false
                continue
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true
            }
            phrase.append(c)
        }

        return phrase.toString()
    }

    private fun showFeedbackDialog() {
        val activity = this

        editText.visibility = View.VISIBLE
        positiveButton.visibility = View.VISIBLE

        positiveButton.setOnClickListener {
            val empty = editText.getText().toString().length == 0

            // Text shorter than 10 characters, spaces included, only shows a toast and leaves the
            // screen open for another try.
            if (empty || editText.getText().toString().length < 10) {
                activity.toast(mContext, "Please explain the issue")
            } else {
                // Stays empty if the package lookup throws, so the subject then ends in a bare
                // "v".
                var versionName = ""
                try {
                    val packInfo = mContext.packageManager.getPackageInfo(mContext.packageName, 0)
                    versionName = packInfo.versionName
                } catch (e: Exception) {
                }

                // SENDTO with a bare mailto: URI limits the chooser to email apps. The recipient
                // comes from a string resource.
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                emailIntent.data = Uri.parse("mailto:")
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.developers_email)))
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Lite AI Translate App Feedback v" + versionName)
                emailIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    editText.getText().toString() + "\n\n\nDevice: " + getDeviceName() + "\nOS: " + Build.VERSION.SDK_INT + "\nHash: #" + Settings.Secure.getString(
                        mContext.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                )
                try {
                    activity.startActivity(Intent.createChooser(emailIntent, "Send E-mail"))
                } catch (ex: ActivityNotFoundException) {
                    activity.toast(mContext, "No email app found.")
                } catch (e: Exception) {
                    activity.toast(mContext, "Network Error")
                }

                // Reached after the chooser starts or after either toast, so the screen closes
                // even when sending failed.
                activity.finish()
            }
        }
    }
}
