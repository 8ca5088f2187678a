/*
 * Drives the app from its launcher activity through each screen it opens, with StubServer
 * listening on the port taken from upload_base_url. start() builds the launcher activity and then
 * loops. On a screen with a guide pager it jumps to the last page and presses btn_next, and it
 * follows each newly started activity until there is none. show() prints the screen's view tree
 * through dump() and saves the decor view as a PNG named with a running step number.
 */
package com.prirelix.trust

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.StubServer
import java.io.File
import java.time.Duration

/**
 * The README's start command (mvn test -Dtest=StartApp): runs the manifest's launcher under
 * Robolectric through the real Application, follows the app where it goes, and prints each
 * screen's view tree and saves its screenshot under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // the stand-in server, on the port that the app's setting names
        val server = StubServer.start(android.net.Uri.parse(app.getString(R.string.upload_base_url)).port, File("target/stub-server"))
        println("stand-in server: ${server.baseUrl()}")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup() takes the activity through create, start and resume. The cast lets the launcher
        // class named in the manifest be built without a compile-time reference.
        var activity: Activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        // Runs main-looper work due within 1.5 s of Robolectric's clock, so the first screen's
        // delayed posts happen before it is captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        show(activity, "1-start")
        var step = 2
        // Each pass handles one screen. With steps counted from 2, names run like
        // 2-guide-last-page and then 3-<activity class>.
        while (true) {
            val pager = activity.findViewById<ViewPager?>(R.id.vPage)
            if (pager?.adapter != null && !activity.isFinishing) {
                // Jumps to the last page without animation, so btn_next acts on the final guide
                // page.
                pager.setCurrentItem(pager.adapter!!.count - 1, false)
                show(activity, "$step-guide-last-page"); step++
                activity.findViewById<View>(R.id.btn_next).performClick()
            }
            // nextStartedActivity also removes the intent, so each started activity is followed
            // once, and null ends the walk.
            val next: Intent = shadowOf(activity).nextStartedActivity ?: break
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            show(activity, "$step-${activity.javaClass.simpleName}"); step++
        }
        server.close()
    }

    private fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        println("== $name: ${activity.javaClass.name}")
        dump(root, "  ")
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode on the class makes
        // draw() fill it with real pixels.
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        File("target/screens").mkdirs()
        File("target/screens/$name.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun dump(view: View, indent: String) {
        // Ids of 0 or less get no name. An id the resources cannot name prints as nothing instead
        // of failing the dump.
        val id = if (view.id > 0) try { "#" + view.resources.getResourceEntryName(view.id) } catch (e: Exception) { "" } else ""
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        val shown = when (view.visibility) { View.VISIBLE -> ""; View.INVISIBLE -> " (invisible)"; else -> " (gone)" }
        println("$indent${view.javaClass.simpleName}$id$text$shown ${view.width}x${view.height}")
        // Each level of children prints two more spaces in, so the indent shows nesting depth.
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), "$indent  ")
    }
}
