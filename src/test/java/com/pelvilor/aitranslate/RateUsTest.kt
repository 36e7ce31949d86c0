/*
 * Tests the rating screen and how the main screen opens it. A star is chosen by touching the
 * middle of its fifth of the bar. A low rating shows a feedback box that needs at least ten
 * characters before an email chooser opens. Five stars open the store page, first through the
 * store app, and on the web when only a browser can handle the link. Each path closes the screen.
 */
package com.pelvilor.aitranslate

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.kikt.view.CustomRatingBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RateUsTest {
    private fun rateScreen() = Robolectric.buildActivity(RateUsActivity::class.java).setup().get()

    /** Touches the bar where the given star lies, as a finger would. */
    private fun touchStar(activity: RateUsActivity, star: Int) {
        val bar = activity.view<CustomRatingBar>(R.id.dialog_rating_rating_bar)
        // For star 4, x is width × 3.5 / 5, which is 70% of the bar's width. The y value of 10
        // keeps the touch inside the bar.
        val x = bar.width * (star - 0.5f) / 5
        val time = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 10f, 0))
    }

    @Test
    fun loginAnsweringRateYesOpensTheRateScreen() {
        launchMain()
        launchMain()
        val third = launchMain()
        // Only the third launch's next started activity is checked to be RateUsActivity.
        assertEquals(RateUsActivity::class.java.name, shadowOf(third).nextStartedActivity.component!!.className)
    }

    @Test
    fun lowStarsAskForFeedbackOfTenCharactersThenSendAnEmail() {
        val rate = rateScreen()
        touchStar(rate, 4)
        assertEquals(View.VISIBLE, rate.view<EditText>(R.id.dialog_rating_feedback).visibility)

        // "too short" has nine characters, one fewer than required. The screen shows a toast and
        // starts nothing.
        rate.view<EditText>(R.id.dialog_rating_feedback).setText("too short")
        rate.view<TextView>(R.id.dialog_rating_button_feedback_submit).performClick()
        assertEquals("Please explain the issue", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(rate).nextStartedActivity)

        rate.view<EditText>(R.id.dialog_rating_feedback).setText("The camera button does nothing")
        rate.view<TextView>(R.id.dialog_rating_button_feedback_submit).performClick()
        val chooser = shadowOf(rate).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The feedback goes through a chooser wrapping a SENDTO intent addressed to
        // developers_email.
        val email = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals(rate.getString(R.string.developers_email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertTrue(rate.isFinishing)
    }

    @Test
    fun fiveStarsOpenTheStorePageInTheStoreAppElseOnTheWeb() {
        val rate = rateScreen()
        touchStar(rate, 5)
        val market = shadowOf(rate).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        // Without activity checks Robolectric records any intent as started, so the store-app link
        // is taken first.
        assertEquals(Uri.parse("market://details?id=com.pelvilor.aitranslate"), market.data)
        assertTrue(rate.isFinishing)

        // A phone with a browser but no store app: the store page opens on the web instead.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pelvilor.aitranslate"))
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(rate.packageManager).addResolveInfoForIntent(web, browser)
        // With checks on, an intent that resolves to nothing fails to start. The store link fails,
        // and the web intent, which the browser resolves, opens instead.
        shadowOf(rate.application).checkActivities(true)
        val noStore = rateScreen()
        touchStar(noStore, 5)
        assertEquals(web.data, shadowOf(noStore).nextStartedActivity.data)
        assertTrue(noStore.isFinishing)
    }

    @Test
    fun negativeButtonCloses() {
        val rate = rateScreen()
        // The negative button just finishes the screen.
        rate.view<TextView>(R.id.dialog_rating_button_negative).performClick()
        assertTrue(rate.isFinishing)
    }
}
