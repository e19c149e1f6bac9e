package com.example.unitv

import android.widget.TextView
import com.example.unitv.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashStartTest {
    @Test
    fun splashShowsItsStatusAndOpensChangePlaylistWhenThePanelRefuses() {
        // The panel stub refuses every device, so the splash must show its own refusal text, start
        // ChangePlaylistActivity and finish itself.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val status = splash.findViewById<TextView>(R.id.statusText)

        var next: android.content.Intent? = null
        Host.runUntil { next = Host.nextStarted(); next != null }

        assertEquals("Desculpe, Dispositivo não cadastrado", status.text.toString())
        assertEquals("com.example.unitv.activities.ChangePlaylistActivity", next!!.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
