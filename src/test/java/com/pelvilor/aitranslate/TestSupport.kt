package com.pelvilor.aitranslate

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds; the app's server calls run on background threads. */
fun waitUntil(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}

fun prefs() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

fun setLanguages(first: String, second: String) =
    prefs().edit().putString("firstLanguage", first).putString("secondLanguage", second).commit()

/** Starts MainActivity as the launcher does and waits until login has loaded the screen. */
fun launchMain(): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    waitUntil("login") { activity.findViewById<View>(R.id.loading_container).visibility == View.GONE }
    return activity
}

fun <T : View> Activity.view(id: Int): T = findViewById(id)
