package com.example.unitv

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the host (a device) does for the app under Robolectric: runs the main looper and hands on started activities. */
object Host {
    /** The manifest's content providers, which a device creates before the application. */
    fun createProviders() {
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.example.unitv.com.squareup.picasso")
    }

    /** Runs the main looper, with the background threads let run between turns, until [done] or the time is up. */
    fun runUntil(seconds: Long = 10, done: () -> Boolean) {
        // Wall-clock deadline: the default 10 seconds gives 10,000 ms.
        val end = System.currentTimeMillis() + seconds * 1000
        val looper = shadowOf(Looper.getMainLooper())
        while (System.currentTimeMillis() < end) {
            // Each turn moves the looper's clock on 100 ms and runs the posts that fall due in
            // that time.
            looper.idleFor(Duration.ofMillis(100))
            // Checked after the looper has run, so done sees results posted in this turn. Running
            // out of time returns quietly; callers assert afterwards.
            if (done()) return
            // A real sleep, so background threads (network, disk) can finish and post to the main
            // looper.
            Thread.sleep(20)
        }
    }

    /** The next activity the app asked the host to start, if any (taken off the queue). */
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** The texts a screen shows, in view order. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /** The texts a view and its children show, in view order. */
    fun texts(view: View): List<String> = mutableListOf<String>().also { collect(view, it) }

    /** Taps the list row (or the view) that shows [label], as a user would. */
    fun tap(activity: Activity, label: String) {
        // Waits up to 5 seconds for the label, then fails and lists what is shown.
        runUntil(5) { find(activity.window.decorView, label) != null }
        val shown = find(activity.window.decorView, label) ?: error("'$label' is not on screen: ${texts(activity)}")
        var row: View = shown
        // Climbs to the row, the child of the nearest RecyclerView, because the click listener is
        // on the row. Outside any list, the matched view itself is clicked.
        while (row.parent is View && row.parent !is RecyclerView) row = row.parent as View
        (if (row.parent is RecyclerView) row else shown).performClick()
    }

    private fun find(view: View, label: String): View? {
        // A hidden view, INVISIBLE or GONE, is skipped together with all its children.
        if (view.visibility != View.VISIBLE) return null
        if (view is TextView && view.text.toString() == label) return view
        // Depth-first, so the first match in view order wins.
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), label)?.let { return it }
        return null
    }

    private fun collect(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        // Blank texts are left out.
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }
}
