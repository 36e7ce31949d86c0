/*
 * Checks sign-up and login through MainActivity, using the "userid" value in the
 * Helper.MyPREFERENCES file. When no id is stored, the first launch signs up, stores a name and
 * shows English on both language labels. A later launch reuses that name. When the stored id is
 * unknown, the screen stays on its loading view.
 */
package com.pelvilor.aitranslate

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * An absent id reads as "", so the test can tell when a name has been stored.
     */
    private fun storedName() = RuntimeEnvironment.getApplication()
        .getSharedPreferences(Helper.MyPREFERENCES, Context.MODE_PRIVATE).getString("userid", "")

    @Test
    fun firstRunSignsUpStoresTheNameAndLogsIn() {
        val main = launchMain()
        val name = storedName()
        assertNotEquals("", name)
        assertEquals("English", main.view<TextView>(R.id.text_first_lan).text.toString())
        assertEquals("English", main.view<TextView>(R.id.text_second_lan).text.toString())

        // The name is already stored, so an equal value afterwards shows that login reused the
        // account rather than signing up again.
        launchMain()
        assertEquals(name, storedName())
    }

    @Test
    fun loginNotOkLeavesTheLoadingView() {
        // The value is committed synchronously before the activity is built, so its onCreate reads
        // "nobody".
        RuntimeEnvironment.getApplication().getSharedPreferences(Helper.MyPREFERENCES, Context.MODE_PRIVATE)
            .edit().putString("userid", "nobody").commit()
        // launchMain is not used here because it waits for the loading view to hide and would fail
        // when that never happens.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Nothing changes in the expected outcome, so there is no condition to wait for. Instead
        // the main looper runs for a fixed 3 seconds, every 50 ms, which lets any background reply
        // post its result.
        val end = System.currentTimeMillis() + 3_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertEquals(View.VISIBLE, main.view<View>(R.id.loading_container).visibility)
        assertEquals("", main.view<TextView>(R.id.text_first_lan).text.toString())
    }
}
