/*
 * Checks the launcher's first-run flow and MainActivity's web shell under Robolectric. launch
 * builds IntroductoryActivity and advances the main looper 1.5 seconds. A second launch in the
 * same test then finds the pager without an adapter and goes straight to MainActivity, so the
 * first run's outcome carries over within a test. The second test checks the WebView's loaded URL,
 * bridge and clients, then drives the back key through the history and on to the exit toast.
 */
package com.prirelix.trust

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import app.bridge.CustomWebViewClient
import app.bridge.JsBridge
import com.prirelix.trust.activity.IntroductoryActivity
import com.prirelix.trust.activity.MainActivity
import com.prirelix.trust.activity.MyWebChromeClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The launcher's first-run guide, then the portal shell. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private fun launch(): IntroductoryActivity {
        val activity = Robolectric.buildActivity(IntroductoryActivity::class.java).setup().get()
        // Advances the paused main looper 1500 ms so that work posted with up to that delay runs
        // before the activity is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        return activity
    }

    @Test
    fun firstRunShowsTheGuideThenMainActivityAndLaterRunsSkipIt() {
        val first = launch()
        val pager = first.findViewById<ViewPager>(R.id.vPage)
        val next = first.findViewById<Button>(R.id.btn_next)
        assertEquals(2, pager.adapter!!.count)
        // The next button stays hidden on the first of the two pages and shows once the pager is
        // on the last.
        assertEquals(View.INVISIBLE, next.visibility)
        pager.currentItem = 1
        assertEquals(View.VISIBLE, next.visibility)
        next.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        assertTrue(first.isFinishing)

        // Relies on the first run having been recorded by the click above; otherwise this launch
        // would show the guide again.
        val second = launch()
        assertNull(second.findViewById<ViewPager>(R.id.vPage).adapter)
        assertEquals(MainActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
    }

    @Test
    fun mainActivityLoadsThePortalWithTheBridgeAndBackWalksTheHistory() {
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent()).setup().get()
        val web = shadowOf(activity.findViewById<WebView>(R.id.wv))
        assertEquals("https://app.portal.example", web.lastLoadedUrl)
        assertTrue(web.getJavascriptInterface("android") is JsBridge)
        assertTrue(web.webViewClient is CustomWebViewClient)
        assertTrue(web.webChromeClient is MyWebChromeClient)

        web.pushEntryToHistory("https://app.portal.example")
        web.pushEntryToHistory("https://app.portal.example/next")
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(1, web.goBackInvocations)
        // After one goBack the history is back at its first entry, so there is nothing left to go
        // back to.
        assertTrue(!activity.findViewById<WebView>(R.id.wv).canGoBack())

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        // The first back press with no history only shows the toast; the activity stays open.
        assertTrue(!activity.isFinishing)
    }
}
