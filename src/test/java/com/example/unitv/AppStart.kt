package com.example.unitv

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): Robolectric is the host. It launches the launcher activity as a
 * device's launcher would (or, with -Dstart.at=main, MainActivity with a saved session), lets the
 * main looper run, prints what each screen shows, saves a screenshot of it under target/screens,
 * and follows the activity the screen starts. Not a test: the test command does not run it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class AppStart {
    @Test
    fun start() {
        stubs.Stubs.start()
        Host.createProviders()
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = if (System.getProperty("start.at") == "main") {
            // MainActivity needs a saved session, so one is stored before it starts.
            Session.save(app)
            Intent().setClassName(app, "com.example.unitv.activities.MainActivity")
        } else {
            app.packageManager.getLaunchIntentForPackage(app.packageName)
        }
        val dir = File(System.getProperty("shot.dir", "target"), "screens").apply { mkdirs() }
        var n = 0
        // Stops after at most 8 screens, so screens that keep starting each other still end the
        // run.
        while (intent != null && n < 8) {
            val name = intent.component!!.className
            val type = try { Class.forName(name).asSubclass(android.app.Activity::class.java) } catch (e: ClassNotFoundException) {
                // A screen class missing from this build ends the run instead of failing it.
                println("== ${++n}. $name: not in this build yet"); return
            }
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            var next: Intent? = null
            // Waits up to start.wait seconds (default 15) for the screen to start another. If none
            // does, next stays null and the loop ends after this screenshot.
            Host.runUntil(System.getProperty("start.wait", "15").toLong()) { next = Host.nextStarted(); next != null }
            val shot = File(dir, "%02d-%s.png".format(++n, type.simpleName))
            screenshot(activity, shot)
            println("== $n. ${type.simpleName} (screenshot $shot)")
            Host.texts(activity).forEach { println("   | $it") }
            intent = next
        }
    }

    private fun screenshot(activity: android.app.Activity, file: File) {
        val root = activity.window.decorView
        // A view not laid out yet has width or height 0, which createBitmap rejects, so the size
        // is at least 1x1.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        // Filled black first, so transparent areas come out black in the PNG.
        bitmap.eraseColor(Color.BLACK)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
