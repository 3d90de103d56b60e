/*
 * Runs the app's launcher screen on the host JVM under Robolectric and reports what it shows.
 * start finds the launcher activity through the manifest's launch intent and builds it through
 * full setup. It then drains the main looper long enough for posted work to land, walks the decor
 * view for visible texts, and draws it into a PNG. main runs that one test through JUnitCore, so
 * the class also works as a plain program whose exit code reports the result.
 */
package com.tormerio.billieeilishfakevideocall.example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * The host's part of a start: launches the manifest's launcher activity through Robolectric, as
 * Android would, lets the main looper settle, prints the screen's texts and writes a screenshot to
 * target/main-screen.png. The config server must answer at config.example:8102 (see README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The !! makes the run fail at once when the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(screen, launch).setup().get()
        // 200 rounds of idling, each followed by a 10 ms sleep, give about two seconds for
        // background work to post back to the main looper; a single idle would only run what is
        // already queued.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val root = activity.window.decorView
        println("${screen.simpleName} shows: " + texts(root).joinToString(" | "))
        // The decor view's size follows the w360dp-h640dp qualifier, and NATIVE graphics mode lets
        // draw render real pixels into the bitmap.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/main-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    /**
     * Walks depth-first in child order; a view that is not VISIBLE drops its whole subtree, and
     * blank texts are skipped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Prints each failure's stack trace and exits 0 only when the test passed.
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
